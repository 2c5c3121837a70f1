/*
 * Builds a dashboard user summary from a JSON response and holds it as a list entry. parse reads
 * name, surname and photo from the data object. It then reads the admin flag, the status and
 * training statistics from the nested extras, defaults and stats objects, each of which is
 * optional. The other methods only store and return these values.
 */
package app.member.dashboard;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class UserSummary extends ListItem
{
    private String name;
    private String surname;
    private boolean admin;
    private int totalTps;
    private String totalHours;
    private int completionRateTps;
    private int compliantRate;
    private int status;
    private String photo;

    /**
     * Returns null for null input or for any exception while reading. A response without a data
     * object still yields a summary with every field at its default.
     */
    public static UserSummary parse(JSONObject uto) {

        if (uto == null)
            return null;

        UserSummary user = new UserSummary();
        // Starts unselected through the ListItem base.
        user.setSelected(false);

        try {

            JSONObject u = uto.optJSONObject("data");
            if (u != null) {

                // optString gives empty text rather than null for a missing key, so name, surname
                // and photo are never null once data exists.
                user.setPhoto(u.optString("photo"));
                user.setName(u.optString("name"));
                user.setSurname(u.optString("surname"));

                JSONObject extras = u.optJSONObject("extras");
                // Each nested object is optional. When one is absent, its fields keep 0 or false.
                if (extras != null) {
                    user.setAdmin(extras.optBoolean("isAdmin", false));
                }

                JSONObject defaults = u.optJSONObject("defaults");
                if (defaults != null) {
                    user.setStatus(defaults.optInt("status", 0));
                }

                JSONObject stats = u.optJSONObject("stats");
                if (stats != null) {
                    user.setTotalTps(stats.optInt("total_tps", 0));
                    // total_hours_tps is kept as text, so a missing key gives an empty string
                    // while the numeric keys beside it default to 0.
                    user.setTotalHours(stats.optString("total_hours_tps"));
                    user.setCompletionRateTps(stats.optInt("completion_rate_tps", 0));
                    user.setCompliantRate(stats.optInt("compliant_rate", 0));
                }
            }

        } catch (Exception e) {

            AppUtils.logError(e);
            return null;
        }

        return user;
    }

    public void setTotalTps(int totalTps) {
        this.totalTps = totalTps;
    }

    public void setTotalHours(String totalHours) {
        this.totalHours = totalHours;
    }

    public int getCompletionRateTps() {
        return completionRateTps;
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


    public int getTotalTps() {
        return totalTps;
    }


    public String getTotalHours() {
        return totalHours;
    }


    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setCompletionRateTps(int completionRateTps) {
        this.completionRateTps = completionRateTps;
    }

    public void setCompliantRate(int compliantRate) {
        this.compliantRate = compliantRate;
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


}
