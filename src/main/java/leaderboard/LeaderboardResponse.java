/*
 * Parses a leaderboard home block from a JSON string: an optional show-more link, the current and
 * next users, the list of leaderboard entries and the selected leaderboard's id and title.
 * fromJson builds the users with LeaderboardUser.fromJson and each entry with
 * LeaderboardEntry.fromJson. getSelectedRank later looks up the selected id in that list to pick
 * an icon value. Fields that fromJson leaves unset keep Java defaults: null objects, false and 0.
 */
package leaderboard;

import app.homepage.HomeBlock;

import app.profile.Badge;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardResponse extends HomeBlock
{
    private String selectedLeaderboardTitle;
    private String showMoreTitle;
    private String showMoreUrl;

    private boolean showMore;

    /**
     * Raw list of LeaderboardEntry, read back by casting; it stays null when the JSON has no
     * "data" object.
     */
    private ArrayList leaderboards;

    private LeaderboardUser me;
    private LeaderboardUser next;

    /**
     * Stays 0 when the response names no selected leaderboard.
     */
    private long selectedLeaderboardId;

    /**
     * Returns null for null input, and also when the text is not valid JSON or any step throws,
     * because the whole parse sits in one try block. An element of "leaderboards" that is not an
     * object therefore discards the entire response, not just that entry.
     */
    public static LeaderboardResponse fromJson(String json)
    {
        if (json == null)
        {
            return null;
        }
        LeaderboardResponse data = new LeaderboardResponse();
        try
        {
            JSONObject jo = new JSONObject(json);

            // showMore becomes true only when a "showMore" object exists; its title and url fall
            // back to empty strings when absent.
            if (jo.optJSONObject("showMore") != null)
            {
                data.setShowMore(true);
                data.setShowMoreTitle(jo.optJSONObject("showMore").optString("title"));
                data.setShowMoreUrl(jo.optJSONObject("showMore").optString("url"));
            }

            JSONObject mainData = jo.optJSONObject("data");

            if (mainData != null)
            {
                data.setMe(LeaderboardUser.fromJson(mainData.optJSONObject("me")));
                data.setNext(LeaderboardUser.fromJson(mainData.optJSONObject("next")));

                // An empty list is stored whenever "data" exists, even if "leaderboards" is
                // missing, so getLeaderboards returns null only when "data" itself is absent.
                ArrayList leaderboards = new ArrayList();
                JSONArray boards = mainData.optJSONArray("leaderboards");

                if (boards != null)
                {
                    for (int i = 0; i < boards.length(); i++)
                    {
                        leaderboards.add(LeaderboardEntry.fromJson(boards.getJSONObject(i)));
                    }
                }
                data.setLeaderboards(leaderboards);

                if (mainData.optJSONObject("selectedLeaderboard") != null)
                {
                    data.setSelectedLeaderboardId(mainData.optJSONObject("selectedLeaderboard").optLong("id", 0));
                    data.setSelectedLeaderboardTitle(mainData.optJSONObject("selectedLeaderboard").optString("title", ""));
                }
            }
        }
        catch (Exception e)
        {
            AppUtils.logException(e);
            return null;
        }
        return data;
    }

    public void setShowMoreTitle(String title)
    {
        this.showMoreTitle = title;
    }

    public void setShowMoreUrl(String showMoreUrl)
    {
        this.showMoreUrl = showMoreUrl;
    }

    public ArrayList getLeaderboards()
    {
        return leaderboards;
    }

    public LeaderboardUser getMe()
    {
        return me;
    }

    public LeaderboardUser getNext()
    {
        return next;
    }

    /**
     * Returns the icon value of the entry whose id equals the selected id, asking for a fallback.
     * For example, entries with ids 5 and 9 and selected id 9 give the second entry's
     * getIconResId(true). With no match it resolves a fixed learner icon class instead.
     */
    public int getSelectedRank()
    {
        // Skipped when leaderboards was never set, i.e. when the response had
        // no "data" object.
        if (leaderboards != null)
        for (LeaderboardEntry entry : (ArrayList<LeaderboardEntry>) leaderboards)
        {
            if (entry.getEntryId() == selectedLeaderboardId)
            {
                return entry.getIconResId(true);
            }
        }
        return Badge.resolveIcon("schoox-learner", true);
    }

    public String getSelectedLeaderboardTitle()
    {
        return selectedLeaderboardTitle;
    }

    public String getShowMoreTitle()
    {
        return showMoreTitle;
    }

    public boolean isShowMore()
    {
        return showMore;
    }

    public void setShowMore(boolean showMore)
    {
        this.showMore = showMore;
    }

    public void setLeaderboards(ArrayList leaderboards)
    {
        this.leaderboards = leaderboards;
    }

    public void setMe(LeaderboardUser me)
    {
        this.me = me;
    }

    public void setNext(LeaderboardUser next)
    {
        this.next = next;
    }

    public void setSelectedLeaderboardId(long selectedLeaderboardId)
    {
        this.selectedLeaderboardId = selectedLeaderboardId;
    }

    public void setSelectedLeaderboardTitle(String selectedLeaderboardTitle)
    {
        this.selectedLeaderboardTitle = selectedLeaderboardTitle;
    }
}
