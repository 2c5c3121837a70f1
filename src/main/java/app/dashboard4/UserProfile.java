/*
 * Builds a user profile list item from a JSON response. Name and photo come from the data object.
 * The admin flag, status and event statistics come from its nested extras, defaults and stats
 * objects. Values absent from the response keep their defaults, so any non-null input that does
 * not throw gives a usable object.
 */
package app.dashboard4;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class UserProfile extends ListItem {
    private String photo;
    private String name;
    private String surname;
    private int totalEvents;
    private String totalHoursEvents;
    private int completionRate;
    private int status;
    private boolean isAdmin;

    /**
     * Returns null only for null input or a thrown exception. A response without a data object
     * still yields a profile: unselected, with null strings and zero counts.
     */
    public static UserProfile fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        UserProfile userProfile = new UserProfile();
        // The item starts unselected in the list.
        userProfile.setSelected(false);

        try {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // optString gives an empty string for a missing key, so these fields become ""
                // rather than null when data exists but lacks them.
                userProfile.setPhoto(data.optString("photo"));
                userProfile.setName(data.optString("name"));
                userProfile.setSurname(data.optString("surname"));
                JSONObject extras = data.optJSONObject("extras");
                if (extras != null) {
                    userProfile.setAdmin(extras.optBoolean("isAdmin", false));
                }
                JSONObject defaults = data.optJSONObject("defaults");
                if (defaults != null) {
                    userProfile.setStatus(defaults.optInt("status", 0));
                }
                // Event statistics live under "stats". When that object is absent, totals and
                // completion rate stay 0 and the hours text stays null.
                JSONObject events = data.optJSONObject("stats");
                if (events != null) {
                    userProfile.setTotalEvents(events.optInt("total_events", 0));
                    // Hours are kept as text exactly as received, not converted to a number.
                    userProfile.setTotalHoursEvents(events.optString("total_hours_events"));
                    userProfile.setCompletionRate(events.optInt("completion_rate_events", 0));
                }
            }


        } catch (Exception e) {
            AppUtils.logError(e);
            return null;
        }

        return userProfile;

    }


    public int getCompletionRate() {
        return completionRate;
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

    public int getTotalEvents() {
        return totalEvents;
    }

    public String getTotalHoursEvents() {
        return totalHoursEvents;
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

    public void setTotalEvents(int totalEvents) {
        this.totalEvents = totalEvents;
    }

    public void setTotalHoursEvents(String totalHoursEvents) {
        this.totalHoursEvents = totalHoursEvents;
    }
}
