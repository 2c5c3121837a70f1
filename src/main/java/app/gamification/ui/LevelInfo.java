/*
 * Holds one level from the gamification levels JSON: an id, plus the badge image url, title, level
 * and point total, all stored as strings. fromJson maps the keys "id", "img", "title", "lvl" and
 * "total", with defaults of 0 or empty strings, and returns null for a null object. The class is
 * Serializable so it can travel inside the fragment's saved state.
 */
package app.gamification.ui;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LevelInfo implements Serializable
{
	private long id;
	private String title;
	private String image;
	private String level;
	private String total;

	public static LevelInfo fromJson(JSONObject joCurrent)
	{
		if (joCurrent == null)
		{
			return null;
		}

		LevelInfo li = new LevelInfo();

		try
		{
			li.setId(joCurrent.optLong("id", 0));
			li.setImage(joCurrent.optString("img", ""));
			li.setTitle(joCurrent.optString("title", ""));
			li.setLevel(joCurrent.optString("lvl", ""));
			li.setTotal(joCurrent.optString("total", ""));
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
			return null;
		}

		return li;
	}

	public String getImage()
	{
		return image;
	}

	public String getLevel()
	{
		return level;
	}

	public String getTitle()
	{
		return title;
	}

	public String getTotal()
	{
		return total;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public void setImage(String image)
	{
		this.image = image;
	}

	public void setLevel(String level)
	{
		this.level = level;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setTotal(String total)
	{
		this.total = total;
	}
}
