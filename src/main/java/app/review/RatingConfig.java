/*
 * Parses a rating configuration from JSON into one of three display modes chosen by the type
 * string, plus an optional star count and a list of RatingOption entries built by
 * RatingOption.fromJson.
 */
package app.review;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingConfig
{
    private boolean percent;
    private boolean stars;
    private boolean custom;
    private int maxStars;
    private ArrayList list;

    public static RatingConfig fromJson(JSONObject o)
    {
        RatingConfig r = new RatingConfig();
        try {

            String type = o.getString("type");
            // maxStars is read only when present; otherwise it keeps the int default 0.
            if (o.has("maxStars")) {
                int maxStars = o.getInt("maxStars");
                r.setMaxStars(maxStars);
            }

            // The comparison ignores case and the three strings differ, so at most one flag is
            // true; an unrecognised type such as "slider" leaves all three false.
            r.setPercent(type.equalsIgnoreCase("percent"));
            r.setStars(type.equalsIgnoreCase("stars"));
            r.setCustom(type.equalsIgnoreCase("custom"));

            ArrayList list = new ArrayList();
            // The list key is required; if it is absent, getJSONArray throws and the whole config
            // becomes null.
            JSONArray lArray = o.getJSONArray("list");
            for (int i = 0; i < lArray.length(); i++)
            {
                // RatingOption.fromJson returns null for a malformed entry, and that null is still
                // added, so the list size always matches the JSON array length.
                RatingOption ratingOption = RatingOption.fromJson(lArray.getJSONObject(i));
                list.add(ratingOption);
            }
            r.setList(list);

            return r;
        }
        catch (Exception e)
        {
            AppUtils.logException(e);
            return null;
        }
    }

    public int getMaxStars() {
        return maxStars;
    }

    public ArrayList getList() {
        return list;
    }

    public boolean isCustom() {
        return custom;
    }

    public boolean isPercent() {
        return percent;
    }

    public boolean isStars() {
        return stars;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setPercent(boolean percent) {
        this.percent = percent;
    }

    public void setStars(boolean stars) {
        this.stars = stars;
    }

    public void setMaxStars(int maxStars) {
        this.maxStars = maxStars;
    }

    public void setList(ArrayList list) {
        this.list = list;
    }
}
