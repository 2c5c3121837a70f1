/*
 * Builds a user's exam summary from a JSON response: photo, name and surname from "data", the
 * admin flag from data.extras, a status from data.defaults, and exam count, hours and success rate
 * from data.stats. Each nested object is optional, and a missing one simply leaves its fields at
 * their defaults. Any exception while reading is logged and yields null instead of a partial
 * summary.
 */
package dashboard.exams;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiResult;

import org.json.JSONObject;

public class UserSummary extends ApiResult {
    private String photo;
    private String name;
    private String surname;
    private int totalExams;
    private String totalHoursExams;
    private int successRate;
    private int status;
    private boolean admin;

    public UserSummary() {

    }

    /**
     * Null input gives null. A missing "data" still returns a summary with null strings, zero
     * counts and admin false. Absent string keys become "" through optString, and absent ints fall
     * back to 0. For example, {"data":{"stats":{"total_exams":5}}} gives totalExams 5, successRate
     * 0 and name "".
     */
    public static UserSummary fromJson(JSONObject jsonObject) {
        JSONObject data;
        JSONObject extras;
        JSONObject defaults;
        JSONObject stats;
        UserSummary summary;

        if (jsonObject == null) {
            return null;
        }

        summary = new UserSummary();
        // Each new summary starts with the inherited selected flag cleared.
        summary.setSelected(false);
        try {
            data = jsonObject.optJSONObject("data");

            if (data != null) {
                summary.setPhoto(data.optString("photo"));
                summary.setName(data.optString("name"));
                summary.setSurname(data.optString("surname"));

                extras = data.optJSONObject("extras");

                if (extras != null) {
                    summary.setAdmin(extras.optBoolean("isAdmin", false));
                }

                defaults = data.optJSONObject("defaults");

                if (defaults != null) {
                    summary.setStatus(defaults.optInt("status", 0));
                }

                stats = data.optJSONObject("stats");

                if (stats != null) {
                    summary.setTotalExams(stats.optInt("total_exams", 0));
                    // The hours are kept as the server's text rather than parsed as a number.
                    summary.setTotalHoursExams(stats.optString("total_hours_exams"));
                    summary.setSuccessRate(stats.optInt("success_rate", 0));
                }
            }
        } catch (Exception e) {
            // The partly filled summary is discarded, so callers see either a complete parse or
            // null.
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

    public int getTotalExams() {
        return totalExams;
    }

    public String getTotalHoursExams() {
        return totalHoursExams;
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

    public void setTotalExams(int totalExams) {
        this.totalExams = totalExams;
    }

    public void setTotalHoursExams(String totalHoursExams) {
        this.totalHoursExams = totalHoursExams;
    }
}
