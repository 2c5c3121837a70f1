/*
 * Parses a badge name and point total from JSON into a serializable value, defaulting to an empty
 * name and zero points. Parsing errors are logged and the object is returned anyway, so a null
 * source yields a summary with a null badge and zero points.
 */
package app.profile;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class BadgeSummary implements Serializable {

    private String badge;
    private long points;

    public static BadgeSummary fromJson(JSONObject source) {
        BadgeSummary object = new BadgeSummary();
        try {
            object.setBadge(source.optString("badge", ""));
            object.setPoints(source.optLong("points", 0));
        }
        catch (Exception ex) {
            AppUtils.logException(ex);
        }
        return object;
    }

    public String getBadge() {
        return badge;
    }

    public long getPoints() {
        return points;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setPoints(long points) {
        this.points = points;
    }
}
