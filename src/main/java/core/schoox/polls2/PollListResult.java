/*
 * Serializable page of poll options with a title, a message, a total count and a flag that tells
 * whether more pages exist.
 */
package core.schoox.polls2;

import java.io.Serializable;
import java.util.ArrayList;

public class PollListResult implements Serializable
{
	private String title,message;
	private int count;
	private boolean hasMore;
	private ArrayList<PollOption> items;

	public ArrayList<PollOption> getItems() { return items; }
	public int getCount()
	{
		return count;
	}
	public String getTitle()
	{
		return title;
	}
	public boolean isHasMore()
	{
		return hasMore;
	}

	/**
	 * The list is raw and unchecked, so an element of another type fails only when it is read
	 * through getItems as a PollOption.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
	}

	public void setHasMore(boolean hasMore)
	{
		this.hasMore = hasMore;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
