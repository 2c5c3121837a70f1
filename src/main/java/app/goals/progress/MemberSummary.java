/*
 * Builds the header summary for one member from the person response: name, photo, admin flag,
 * status and vignette totals. fromJson reads three optional blocks under data (extras, defaults
 * and stats) and fills only the blocks that are present, so a missing block leaves its fields at
 * false or 0. The fragment shows the totals and uses the status as the starting course filter.
 */
package app.goals.progress;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class MemberSummary extends ListItem {

    private boolean admin;
    private int status;
    private String name;
    private String photo;
    private String surname;
    private int totalVignettes;
    private String totalHours;
    private int successRate;

    /**
     * Returns null for a null response, and also on any exception after logging it. A response
     * without "data" still yields a summary, with only the selection flag set.
     */
    public static MemberSummary fromJson(JSONObject res) {
        if (res == null) {
            return null;
        }
        MemberSummary summary = new MemberSummary();
        // New summaries start in the unselected ListItem state.
        summary.setSelected(false);
        try {
            JSONObject data = res.optJSONObject("data");
            if (data != null) {
                summary.setPhoto(data.optString("photo"));
                summary.setName(data.optString("name"));
                summary.setSurname(data.optString("surname"));

                JSONObject extras = data.optJSONObject("extras");
                if (extras != null) {
                    summary.setAdmin(extras.optBoolean("isAdmin", false));
                }

                JSONObject defaults = data.optJSONObject("defaults");
                if (defaults != null) {
                    // This status later becomes the fragment's filtering value, so 0 preselects
                    // "All Courses" and 2 preselects "Archived Courses".
                    summary.setStatus(defaults.optInt("status", 0));
                }

                JSONObject stats = data.optJSONObject("stats");
                if (stats != null) {
                    summary.setTotalVignettes(stats.optInt("total_vignettes", 0));
                    // Hours are kept as the text received and are shown unchanged.
                    summary.setTotalHours(stats.optString("total_hours_vignettes"));
                    // Stored as a whole number; the fragment adds the percent sign, so 75 shows as
                    // "75%".
                    summary.setSuccessRate(stats.optInt("success_rate_vignette", 0));
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return summary;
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

    public int getSuccessRate() {
        return successRate;
    }

    public String getSurname() {
        return surname;
    }

    public String getTotalHours() {
        return totalHours;
    }

    public int getTotalVignettes() {
        return totalVignettes;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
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

    public void setSuccessRate(int successRate) {
        this.successRate = successRate;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setTotalHours(String totalHours) {
        this.totalHours = totalHours;
    }

    public void setTotalVignettes(int totalVignettes) {
        this.totalVignettes = totalVignettes;
    }
}
