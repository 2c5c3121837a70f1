/*
 * Turns one JSON object into a serializable leaderboard entry holding an id, a title and an icon
 * class name, and maps that icon class to an int through Badge.resolveIcon for display.
 */
package leaderboard;

import app.profile.Badge;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LeaderboardEntry implements Serializable
{
    private String title;
    private String iconClass;
    private long entryId;

    /**
     * Returns null for a null object, or after logging if parsing throws; missing keys give id 0
     * and empty strings instead of failing.
     */
    public static LeaderboardEntry fromJson(JSONObject jo)
    {
        if (jo == null)
        {
            return null;
        }
        LeaderboardEntry data = new LeaderboardEntry();
        try
        {
            data.setEntryId(jo.optLong("id", 0));
            data.setTitle(jo.optString("title", ""));
            data.setIconClass(jo.optString("icon-class", ""));
        }
        catch (Exception e)
        {
            AppUtils.logException(e);
            return null;
        }
        return data;
    }

    /**
     * Passes the stored icon class and the flag straight to Badge.resolveIcon; no lookup happens
     * here.
     */
    public int getIconResId(boolean fallbackIfUnknown)
    {
        return Badge.resolveIcon(iconClass, fallbackIfUnknown);
    }

    public long getEntryId()
    {
        return entryId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setIconClass(String iconClass)
    {
        this.iconClass = iconClass;
    }

    public void setEntryId(long entryId)
    {
        this.entryId = entryId;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
