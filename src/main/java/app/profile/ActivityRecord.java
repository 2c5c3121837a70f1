/*
 * Builds a serializable activity record from a JSON object, filling each field through its setter
 * with a fallback when the key is absent: an empty string for activity and role, "-" for credits
 * and false for hidePoints. Any exception raised while parsing is logged, and the partly filled
 * object is still returned, so fromJson hands back an object rather than throwing.
 */
package app.profile;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ActivityRecord implements Serializable {

    private String activity;
    private String credits;
    private Boolean hidePoints;
    private String role;

    /**
     * A null source makes the first optString call throw. The catch logs it and returns a record
     * whose fields are all still null, including the Boolean hidePoints.
     */
    public static ActivityRecord fromJson(JSONObject source) {
        ActivityRecord object = new ActivityRecord();
        try {
            object.setActivity(source.optString("activity", ""));
            object.setCredits(source.optString("credits", "-"));
            object.setHidePoints(source.optBoolean("hidePoints", false));
            object.setRole(source.optString("role", ""));
        }
        catch (Exception ex) {
            AppUtils.logException(ex);
        }
        return object;
    }

    public String getActivity() {
        return activity;
    }

    public String getCredits() {
        return credits;
    }

    public Boolean getHidePoints() {
        return hidePoints;
    }

    public String getRole() {
        return role;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public void setHidePoints(Boolean hidePoint) {
        this.hidePoints = hidePoint;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
