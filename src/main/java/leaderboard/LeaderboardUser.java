/*
 * Holds one user's leaderboard standing parsed from a JSON object: name, photo, rank and its
 * label, total, movement direction and its text, a needs-attention flag with its text, and the
 * user id. Rank and total are kept as strings exactly as the JSON gives them. Only the first and
 * last name, photo, rank, rank label, total and needs text have getters; the direction fields,
 * flag and id are write-only here.
 */
package leaderboard;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LeaderboardUser implements Serializable
{
    private String firstName;
    private String lastName;
    private String photo;
    private String rank;
    private String rankLabel;
    private String total;
    private String direction;
    private String needsText;
    private String directionText;

    private long userId;

    private boolean needsAttention;

    /**
     * Returns null for a null object, or after logging if parsing throws. Otherwise each missing
     * string key becomes an empty string, a missing id becomes 0 and a missing flag becomes false,
     * so an incomplete object still yields a user.
     */
    public static LeaderboardUser fromJson(JSONObject jo)
    {
        if (jo == null)
        {
            return null;
        }
        LeaderboardUser me = new LeaderboardUser();
        try
        {
            me.setUserId(jo.optLong("id", 0));
            me.setPhoto(jo.optString("photo", ""));
            me.setFirstName(jo.optString("firstname", ""));
            me.setLastName(jo.optString("lastname", ""));
            me.setRank(jo.optString("rank", ""));
            me.setRankLabel(jo.optString("rankLabel", ""));
            me.setDirection(jo.optString("direction", ""));
            me.setDirectionText(jo.optString("directionText", ""));
            me.setTotal(jo.optString("total", ""));

            // The JSON key "needs" feeds needsAttention, while the text that goes with it comes
            // from the separate "needsText" key.
            me.setNeedsAttention(jo.optBoolean("needs", false));
            me.setNeedsText(jo.optString("needsText", ""));
        }
        catch (Exception e)
        {
            AppUtils.logException(e);
            return null;
        }
        return me;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getNeedsText()
    {
        return needsText;
    }

    public String getPhoto()
    {
        return photo;
    }

    public String getRank()
    {
        return rank;
    }

    public String getRankLabel()
    {
        return rankLabel;
    }

    public String getTotal()
    {
        return total;
    }

    public void setDirection(String direction)
    {
        this.direction = direction;
    }

    public void setDirectionText(String directionText)
    {
        this.directionText = directionText;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setNeedsAttention(boolean needsAttention)
    {
        this.needsAttention = needsAttention;
    }

    public void setNeedsText(String needsText)
    {
        this.needsText = needsText;
    }

    public void setPhoto(String photo)
    {
        this.photo = photo;
    }

    public void setRank(String rank)
    {
        this.rank = rank;
    }

    public void setRankLabel(String rankLabel)
    {
        this.rankLabel = rankLabel;
    }

    public void setTotal(String total)
    {
        this.total = total;
    }

}
