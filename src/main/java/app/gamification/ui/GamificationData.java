/*
 * Holds the gamification home block parsed from JSON: the optional show-more link, the list of
 * games, the selected game, and the current and next levels with a needs text. fromJson fills it
 * through the setters, and GamificationFragment reads it through the getters. When the user picks
 * another game, the fragment also writes the new levels, needs text and game title back into it.
 */
package app.gamification.ui;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.homepage.HomeBlock;
import leaderboard.LeaderboardEntry;

public class GamificationData extends HomeBlock
{
	private boolean showMore;
	private String url;
	private String showMoreTitle;
	private String selectedGameTitle;
	private LevelInfo currentLevel;
	private LevelInfo nextLevel;
	private String needsText;
	private ArrayList games;
	private long selectedGameId;

	/**
	 * Parses the gamification block: an optional "showMore" object with "title" and "url",
	 * and a "data" object holding the "games" list, the "selectedGame" and the "levels"
	 * ("current", "next" and "needs" with its "needsText").
	 */
	public static GamificationData fromJson(String dataJson)
	{
		// A null input gives null, as does any parse failure below, so callers must handle a
		// missing block in both cases.
		if (dataJson == null)
		{
			return null;
		}

		GamificationData block = new GamificationData();
		try
		{
			JSONObject jo = new JSONObject(dataJson);
			// Show-more is switched on only when that object is present; its title and url become
			// empty strings when their keys are missing.
			if (jo.optJSONObject("showMore") != null)
			{
				block.setShowMore(true);
				block.setShowMoreTitle(jo.optJSONObject("showMore").optString("title"));
				block.setUrl(jo.optJSONObject("showMore").optString("url"));
			}
			JSONObject joData = jo.optJSONObject("data");
			if (joData != null)
			{
				ArrayList games = new ArrayList();
				// getJSONArray throws when "games" is missing or is not an array, which makes the
				// whole parse return null rather than a block with an empty list.
				JSONArray ja = joData.getJSONArray("games");
				if (ja != null)
				{
					for (int i = 0; i < ja.length(); i++)
					{
						games.add(
								LeaderboardEntry.fromJson(ja.getJSONObject(i))
						);
					}
				}
				block.setGames(games);

				// When "selectedGame" is absent, the id stays 0 and the title stays null.
				if (joData.optJSONObject("selectedGame") != null)
				{
					block.setSelectedGameId(joData.optJSONObject("selectedGame")
											  .optLong("id", 0L));
					block.setSelectedGameTitle(joData.optJSONObject("selectedGame")
												 .optString("title", ""));
				}

				JSONObject levels = joData.optJSONObject("levels");
				if (levels != null)
				{
					// A "levels" object without "needs" makes the chained call throw, so the whole
					// block parses to null; a missing "current" or "next" only leaves that level
					// null.
					block.setNeedsText(levels.optJSONObject("needs").optString("needsText", ""));
					block.setCurrentLevel(LevelInfo.fromJson(levels.optJSONObject("current")));
					block.setNextLevel(LevelInfo.fromJson(levels.optJSONObject("next")));
				}
			}
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
			return null;
		}

		return block;
	}

	public void setSelectedGameTitle(String selectedGameTitle)
	{
		this.selectedGameTitle = selectedGameTitle;
	}

	public void setShowMoreTitle(String title)
	{
		this.showMoreTitle = title;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public LevelInfo getCurrentLevel()
	{
		return currentLevel;
	}

	public ArrayList getGames()
	{
		return games;
	}

	public String getNeedsText()
	{
		return needsText;
	}

	public LevelInfo getNextLevel()
	{
		return nextLevel;
	}

	public String getSelectedGameTitle()
	{
		return selectedGameTitle;
	}

	public String getShowMoreTitle()
	{
		return showMoreTitle;
	}

	public boolean isShowMore()
	{
		return showMore;
	}

	public void setCurrentLevel(LevelInfo currentLevel)
	{
		this.currentLevel = currentLevel;
	}

	public void setGames(ArrayList games)
	{
		this.games = games;
	}

	public void setShowMore(boolean showMore)
	{
		this.showMore = showMore;
	}

	public void setNeedsText(String needsText)
	{
		this.needsText = needsText;
	}

	public void setNextLevel(LevelInfo nextLevel)
	{
		this.nextLevel = nextLevel;
	}

	public void setSelectedGameId(long selectedGameId)
	{
		this.selectedGameId = selectedGameId;
	}
}
