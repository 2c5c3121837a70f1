/*
 * Maps one goal item's JSON fields onto a plain model of text, number and flag fields, including
 * the author read from a nested user object. GoalsResponse builds one per entry of its goals list;
 * only some fields have getters.
 */
package app.goals.model;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class Goal
{
	private int id;
	private String title;
	private String photo;
	private String description;
	private long progress;
	private boolean numeric;
	private String review;
	private int rating;
	private String type;
	private String createdAt;
	private String currentValue;
	private String targetValue;
	private String startingValue;
	private long userId;
	private String userName;

	public static Goal fromJson(JSONObject itemJo)
	{
		// A null itemJo fails on the first opt call inside the try, which also yields null.
		Goal goal = new Goal();

		try
		{
			// Missing numeric keys fall back to 0 for id and progress.
			goal.setId(itemJo.optInt("id"));
			goal.setTitle(itemJo.optString("title", ""));
			goal.setPhoto(itemJo.optString("photo", ""));
			goal.setDescription(itemJo.optString("description", ""));
			goal.setProgress(itemJo.optLong("progress"));
			goal.setNumeric(itemJo.optBoolean("is_numeric", false));
			goal.setReview(itemJo.optString("review", ""));
			// The rating falls back to -1 rather than 0 when the key is missing.
			goal.setRating(itemJo.optInt("rating", -1));
			goal.setType(itemJo.optString("type", ""));
			goal.setCreatedAt(itemJo.optString("created_at", ""));
			// The current, target and starting values stay as strings, defaulting to empty, and
			// are not parsed as numbers here.
			goal.setCurrentValue(itemJo.optString("current_value", ""));
			goal.setTargetValue(itemJo.optString("target_value", ""));
			goal.setStartingValue(itemJo.optString("starting_value", ""));

			// "user" is required: getJSONObject throws when it is missing, and the catch turns
			// that into a null goal even though every other field was already read.
			JSONObject author = itemJo.getJSONObject("user");
			goal.setUserId(author.optLong("id"));
			goal.setUserName(author.optString("name", ""));
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
			return null;
		}

		return goal;
	}

	public String getDescription()
	{
		return description;
	}

	public int getId()
	{
		return id;
	}

	public long getProgress()
	{
		return progress;
	}

	public int getRating()
	{
		return rating;
	}

	public String getReview()
	{
		return review;
	}

	public String getTargetValue()
	{
		return targetValue;
	}

	public String getTitle()
	{
		return title;
	}

	public String getType()
	{
		return type;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setCreatedAt(String createdAt)
	{
		this.createdAt = createdAt;
	}

	public void setCurrentValue(String currentValue)
	{
		this.currentValue = currentValue;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setNumeric(boolean numeric)
	{
		this.numeric = numeric;
	}

	public void setPhoto(String photo)
	{
		this.photo = photo;
	}

	public void setProgress(long progress)
	{
		this.progress = progress;
	}

	public void setRating(int rating)
	{
		this.rating = rating;
	}

	public void setReview(String review)
	{
		this.review = review;
	}

	public void setStartingValue(String startingValue)
	{
		this.startingValue = startingValue;
	}

	public void setTargetValue(String targetValue)
	{
		this.targetValue = targetValue;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}
}
