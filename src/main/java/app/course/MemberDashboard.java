/*
 * Parses a member's dashboard header from a JSON response into a list item holding profile text,
 * summary stats and two flags. fromJson reads the name fields under data, then the optional
 * extras, defaults and stats objects, each of which may be missing without failing the parse. The
 * rest of the class is getters and setters over these values.
 */
package app.course;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class MemberDashboard extends ListItem {

    private String photo;
    private String name;
    private String surname;
    private String totalHours;
    private int totalCourses;
    private int completionRate;
    private int compliantRate;
    private int status;
    private boolean admin;
    private boolean enableRetired;

    /**
     * Returns null for null input or when parsing throws; otherwise an unselected item whose
     * fields stay at defaults for any missing part, so a response without data yields an
     * all-default item.
     */
    public static MemberDashboard fromJson(JSONObject response) {
        if (response == null)
            return null;
        MemberDashboard memberDashboard = new MemberDashboard();
        // Starts unselected through the ListItem setter.
        memberDashboard.setSelected(false);
        try {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                // optString returns an empty string for an absent key, so these fields become
                // empty rather than null when the keys are missing.
                memberDashboard.setPhoto(data.optString("photo"));
                memberDashboard.setName(data.optString("name"));
                memberDashboard.setSurname(data.optString("surname"));

                JSONObject extras = data.optJSONObject("extras");
                if (extras != null) {
                    // Without extras both flags stay false, the same as their explicit defaults
                    // here.
                    memberDashboard.setAdmin(extras.optBoolean("isAdmin", false));
                    memberDashboard.setEnableRetired(extras.optBoolean("enableRetired", false));
                }

                JSONObject defaults = data.optJSONObject("defaults");
                if (defaults != null) {
                    // status is 0 when defaults or its status key is missing.
                    memberDashboard.setStatus(defaults.optInt("status", 0));
                }

                JSONObject stats = data.optJSONObject("stats");
                if (stats != null) {
                    memberDashboard.setTotalCourses(stats.optInt("total_courses", 0));
                    // total_hours is kept as text, while the count and rates are ints that fall
                    // back to 0 when absent or unreadable.
                    memberDashboard.setTotalHours(stats.optString("total_hours"));
                    memberDashboard.setCompletionRate(stats.optInt("completion_rate", 0));
                    memberDashboard.setCompliantRate(stats.optInt("compliant_rate", 0));
                }
            }
            return memberDashboard;
        } catch (Exception e) {
            // Any exception is caught and logged, and the caller gets null.
            AppUtils.logException(e);
        }
        return null;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setTotalCourses(int totalCourses) {
        this.totalCourses = totalCourses;
    }

    public void setTotalHours(String totalHours) {
        this.totalHours = totalHours;
    }

    public int getCompletionRate() {
        return completionRate;
    }

    public int getCompliantRate() {
        return compliantRate;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSurname() {
        return surname;
    }

    public int getTotalCourses() {
        return totalCourses;
    }

    public String getTotalHours() {
        return totalHours;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isEnableRetired() {
        return enableRetired;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setCompletionRate(int completionRate) {
        this.completionRate = completionRate;
    }

    public void setCompliantRate(int compliantRate) {
        this.compliantRate = compliantRate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEnableRetired(boolean enableRetired) {
        this.enableRetired = enableRetired;
    }

    public void setName(String name) {
        this.name = name;
    }
}
