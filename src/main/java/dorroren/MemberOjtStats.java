/*
 * Turns the JSON reply for a member's on-the-job training summary into a list item that holds
 * name, photo, an admin flag, a status and three counters. parse reads everything from a nested
 * "data" object, in which "extras", "defaults" and "stats" are each optional, so any part that is
 * absent leaves its fields at their Java defaults. It returns null only for null input or when
 * reading throws. It returns an empty object when "data" is missing.
 */
package dorroren;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class MemberOjtStats extends ListItem {

    private String photo;
    private String name;
    private String surname;

    private int totalOjt;
    private int totalOjtTasks;
    private int completionRate;
    private boolean isAdmin;
    /**
     * The dashboard passes this value, as a string, as the initial "filtering" value in
     * initFilters.
     */
    private int status;

    /**
     * Reads data.photo, data.name and data.surname, then data.extras.isAdmin, data.defaults.status
     * and data.stats.total_ojt, total_ojt_tasks and completion_rate_ojt, falling back to false or
     * 0 for each missing key.
     */
    public static MemberOjtStats parse(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        MemberOjtStats rt = new MemberOjtStats();
        // New items start unselected in the ListItem selection state.
        rt.setSelected(false);

        try {
            JSONObject data = obj.optJSONObject("data");

            if (data == null) {
                // A response without "data" still yields a non-null object with null strings, zero
                // counters and isAdmin false, so callers cannot tell it apart from a member with
                // no data.
                return rt;
            }

            // org.json optString gives an empty string for a missing key, so name and surname can
            // be "" but are not null once "data" exists.
            rt.setPhoto(data.optString("photo"));
            rt.setName(data.optString("name"));
            rt.setSurname(data.optString("surname"));

            // EXTRAS
            JSONObject extras = data.optJSONObject("extras");
            if (extras != null) {
                rt.setAdmin(extras.optBoolean("isAdmin", false));
            }

            // DEFAULTS
            JSONObject defaults = data.optJSONObject("defaults");
            if (defaults != null) {
                rt.setStatus(defaults.optInt("status", 0));
            }

            // STATS
            JSONObject stats = data.optJSONObject("stats");
            if (stats != null) {

                rt.setTotalOjt(stats.optInt("total_ojt", 0));
                rt.setTotalOjtTasks(stats.optInt("total_ojt_tasks", 0));
                // The rate is stored as a whole number; the dashboard appends "%" to it, so 75
                // shows as "75%".
                rt.setCompletionRate(stats.optInt("completion_rate_ojt", 0));
            }

        } catch (Exception e) {
            // If anything throws, the partly filled object is dropped and null is returned after
            // logging.
            AppUtils.logException(e);
            return null;
        }

        return rt;
    }

    public int getCompletionRate() {
        return completionRate;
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

    public int getTotalOjt() {
        return totalOjt;
    }

    public int getTotalOjtTasks() {
        return totalOjtTasks;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public void setCompletionRate(int completionRate) {
        this.completionRate = completionRate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setTotalOjt(int totalOjt) {
        this.totalOjt = totalOjt;
    }

    public void setTotalOjtTasks(int totalOjtTasks) {
        this.totalOjtTasks = totalOjtTasks;
    }
}
