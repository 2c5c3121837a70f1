/*
 * Serializable label and value pair with an integer id, used as an item of PollListResult.
 */
package core.schoox.polls2;

import java.io.Serializable;

public class PollOption implements Serializable
{
	private String label, value;
	private int id;

	public int getId()
	{
		return this.id;
	}
	public String getLabel()
	{
		return this.label;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}
	public void setValue(String value)
	{
		this.value = value;
	}
}
