/*
 * Parses a goals response: from the "data" object it reads "settings" into a RatingBlock and each
 * item of "goals" then "list" into a Goal.
 */
package app.goals.model;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.review.RatingBlock;

public class GoalsResponse
{
	private ArrayList goals;

	private RatingBlock settings;

	public static GoalsResponse fromJson(String json)
	{
		GoalsResponse response = new GoalsResponse();

		try
		{
			JSONObject jsonObject = new JSONObject(json);

			JSONObject dataObj = jsonObject.getJSONObject("data");

			// Each of these keys is required; a missing one throws, and the whole response becomes
			// null.
			response.setSettings(RatingBlock.fromJson(dataObj.getJSONObject("settings")));

			ArrayList list = new ArrayList();
			JSONObject goals = dataObj.getJSONObject("goals");
			JSONArray goalsArray = goals.getJSONArray("list");
			for (int i = 0; i < goalsArray.length(); i++)
			{
				// A goal that fails to parse is added as null, so the list keeps one slot per JSON
				// item and readers must skip nulls.
				list.add(Goal.fromJson(goalsArray.getJSONObject(i)));
			}

			response.setGoals(list);
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
			return null;
		}

		return response;
	}

	public ArrayList getGoals()
	{
		return goals;
	}

	public RatingBlock getSettings()
	{
		return settings;
	}

	public void setGoals(ArrayList goals)
	{
		this.goals = goals;
	}

	public void setSettings(RatingBlock settings)
	{
		this.settings = settings;
	}
}
