/*
 * Turns learner records from JSON into list items holding an id, name parts, photo URL and
 * completed-session count. listFromJson parses an array string and hands each element object to
 * fromJson, and both log failures through AppUtils instead of throwing.
 */
package app.coaching;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LearnerSummary extends ListItem {
    private long id;
    private String firstName, lastName, middleName, photoUrl;
    private int completedSessions;

    /**
     * Returns null for null input or if any step throws; absent top-level keys become 0 for the id
     * and empty strings for the text fields.
     */
    public static LearnerSummary fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        LearnerSummary ls = new LearnerSummary();

        try {
            ls.setId(json.optLong("id", 0));
            ls.setPhotoUrl(json.optString("photoUrl", ""));
            ls.setFirstName(json.optString("firstName", ""));
            ls.setMiddleName(json.optString("middleName", ""));
            ls.setLastName(json.optString("lastName", ""));

            // The count sits at _embedded.sessionStatistics.completedSessions; if either object is
            // missing, completedSessions keeps its default of 0, and optInt also yields 0 when the
            // key is absent.
            JSONObject embedded = json.optJSONObject("_embedded");
            if (embedded != null) {
                JSONObject sessionStats = embedded.optJSONObject("sessionStatistics");
                if (sessionStats != null) {
                    ls.setCompletedSessions(sessionStats.optInt("completedSessions"));
                }
            }


        } catch (Exception x) {
            AppUtils.logException(x);
            return null;
        }

        return ls;
    }

    /**
     * Any parse error, or an element that is not a JSON object, logs the exception and returns an
     * empty list, dropping items already parsed; e.g. [{"id":1}, 5] gives an empty list, not one
     * item.
     */
    public static ArrayList listFromJson(String json) {
        if (AppUtils.nullIfEmpty(json) == null)
            return new ArrayList<>();

        ArrayList learners = new ArrayList<>();

        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                LearnerSummary ls = LearnerSummary.fromJson(arr.getJSONObject(i));
                learners.add(ls);
            }
        } catch (Exception x) {
            AppUtils.logException(x);
            return new ArrayList<>();
        }

        return learners;
    }

    public String getFirstName() { return firstName; }

    public long getId() { return id; }

    public String getPhotoUrl() { return photoUrl; }

    public String getLastName() { return lastName; }

    public String getMiddleName() { return middleName; }

    public int getCompletedSessions() { return completedSessions; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public void setId(long id) { this.id = id; }

    public void setPhotoUrl(String photoUrl) { this.photoUrl = photoUrl; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public void setMiddleName(String middleName) { this.middleName = middleName; }

    public void setCompletedSessions(int completedSessions) { this.completedSessions = completedSessions; }
}
