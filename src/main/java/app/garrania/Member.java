/*
 * Parses the "members" array of a server reply into Member objects, adding a followed timestamp
 * and a progress value to the stats Member. parseList walks the array and hands the JSON text of
 * each element to parseMember. parseMember copies each known key that is present into a fresh
 * instance and reads the role flags from a nested "settings" object. A member that fails to parse
 * becomes a null entry in the list instead of being dropped.
 */
package app.garrania;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Member extends app.stats.Member {

    private static final long serialVersionUID = 1L;
    private long followedTimestamp;
    private Double progress;



    /**
     * Returns null for null input or on any exception. If "settings" is not an object,
     * optJSONObject returns null and the following has() throws; a non-integer entry in
     * "hsuserids" makes getInt throw. Either case loses the whole member.
     */
    private static Member parseMember(String json) {
        Member result = new Member();
        if (json == null)
            return null;
        try {
            JSONObject obj = new JSONObject(json);

            if (obj.has("id") && obj.optString("id") != null)
                result.setId(obj.optLong("id"));
            if (obj.has("hsuserid"))
                result.setHsUserId(obj.optString("hsuserid"));
            if (obj.has("hsuserids")) {
                JSONArray uIdsJSONArray = obj.getJSONArray("hsuserids");
                for (int i = 0; i < uIdsJSONArray.length(); i++) {
                    result.getHsUserIds().add(uIdsJSONArray.getInt(i));
                }
            }
            if (obj.has("profile_url"))
                result.setProfileUrl(obj.optString("profile_url"));
            if (obj.has("photo"))
                result.setPhoto(obj.optString("photo"));
            if (obj.has("me"))
                result.setMe(obj.optBoolean("me"));
            if (obj.has("superadmin"))
                result.setSuperadmin(obj.optBoolean("superadmin"));
            if (obj.has("name"))
                result.setName(obj.optString("name"));
            if (obj.has("surname"))
                result.setSurname(obj.optString("surname"));
            if (obj.has("username"))
                result.setUsername(obj.optString("username"));
            if (obj.has("email"))
                result.setEmail(obj.optString("email"));
            if (obj.has("role"))
                result.setRole(obj.optString("role"));

            // Role flags are read only from "settings"; the same keys at the top level are
            // ignored.
            if (obj.has("settings")) {

                JSONObject settingsObj = obj.optJSONObject("settings");

                if (settingsObj.has("admin"))
                    result.setAdmin(settingsObj.optBoolean("admin"));
                if (settingsObj.has("training_manager"))
                    result.setTrainingManager(settingsObj.optBoolean("training_manager"));
                if (settingsObj.has("content_manager"))
                    result.setContentManager(settingsObj.optBoolean("content_manager"));
                if (settingsObj.has("professional_instructor"))
                    result.setProfessionalInstructor(settingsObj.optBoolean("professional_instructor"));
                if (settingsObj.has("hourly_worker"))
                    result.setHourlyWorker(settingsObj.optBoolean("hourly_worker"));
            }
            if (obj.has("total_hours")){
                result.setFormattedHours(DateTimeUtils.splitTimePart(obj.optString("total_hours"), 0 ));
            }
            if (obj.has("total_courses"))
                result.setTotalCourses(obj.optString("total_courses"));

            if (obj.has("total_exams"))
                result.setTotalExams(obj.optString("total_exams"));

            if (obj.has("completion_rate"))
                result.setCompletionRate(obj.optInt("completion_rate"));

            if (obj.has("total_completions"))
                result.setTotalCompletions(obj.optString("total_completions"));

            // Unlike the other keys, this one is always set, using 0 when "followedDateTimestamp"
            // is absent.
            result.setFollowedTimestamp(obj.optLong("followedDateTimestamp", 0));

            // progress stays null when the key is absent, so callers must check for null before
            // unboxing.
            if (obj.has("progress"))
                result.setProgress(obj.optDouble("progress"));

        } catch (Exception ex) {
            return null;
        }

        return result;
    }

    /**
     * Returns an empty list when the reply has no "members" key or isn't valid JSON. A
     * JSONException inside the loop is logged and ends it, keeping the members parsed so far. With
     * three entries where the second is a string, the list holds only the first.
     */
    public static List parseList(String serverJSON) {
        List result = new ArrayList();
        try {
            // The reply is parsed twice, once to test for the key and once to read the array.
            if (new JSONObject(serverJSON).has("members")) {
                JSONArray members = new JSONObject(serverJSON).getJSONArray("members");
                int len = members.length();
                for (int i = 0; i < len; i++) {
                    // parseMember can return null, so list entries can be null.
                    result.add(parseMember(members.getJSONObject(i).toString()));
                }
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return result;
    }

    public long getFollowedTimestamp() {
        return followedTimestamp;
    }

    public Double getProgress() {
        return progress;
    }

    public void setFollowedTimestamp(long followedTimestamp) {
        this.followedTimestamp = followedTimestamp;
    }

    public void setProgress(Double progress) {
        this.progress = progress;
    }
}
