/*
 * Turns server JSON for exam members into Member objects, adding exam attempt, score and status
 * fields to profile fields set through the parent class. listFromJson takes each element of the
 * "members" array, converts it back to a string and passes it to fromJson4. Most keys are copied
 * only when present, but both attempt timestamps are always set and default to 0. Any exception
 * inside fromJson4 yields null, and listFromJson adds that null to its list as it stands.
 */
package app.dashboard.exam;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Member extends app.stats.Member {
    private static final long serialVersionUID = 1L;
    private int attempts;
    private String noAttemptsStatus;
    private String bestAttempt;
    private long lastAttemptTimestamp;
    private long realLastAttemptTimestamp;
    private String pointsGet;
    private String pointsAll;
    private String status;
    private String statusText;
    /**
     * Holds 0 when "score" is absent or not numeric, because optInt falls back to 0.
     */
    private int score;
    private String realLastAttempt;
    private String totalExamHours;

    /**
     * Returns null for null input and for any exception while reading. Otherwise it returns a
     * member that has each present key copied.
     */
    public static Member fromJson4(String json){
        Member u = new Member();
        if(json == null){
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            if(jsonObject.has("id") && jsonObject.optString("id") != null)
                u.setId(jsonObject.optLong("id"));

            if(jsonObject.has("hsuserid"))
                u.setHsUserId(jsonObject.optString("hsuserid"));

            if (jsonObject.has("hsuserids")) {
                // getJSONArray and getInt throw on a non-array or non-integer value, and the catch
                // below then discards the whole member.
                JSONArray jsonArray = jsonObject.getJSONArray("hsuserids");
                for (int i = 0; i < jsonArray.length(); i++) {
                    u.getHsUserIds().add(jsonArray.getInt(i));
                }
            }

            if(jsonObject.has("profile_url"))
                u.setProfileUrl(jsonObject.optString("profile_url"));

            if(jsonObject.has("photo"))
                u.setPhoto(jsonObject.optString("photo"));

            if(jsonObject.has("me"))
                u.setMe(jsonObject.optBoolean("me"));

            if(jsonObject.has("superadmin"))
                u.setSuperadmin(jsonObject.optBoolean("superadmin"));

            if(jsonObject.has("name"))
                u.setName(jsonObject.optString("name"));

            if(jsonObject.has("surname"))
                u.setSurname(jsonObject.optString("surname"));

            // Must run after "name" is read, because it appends to that value. The "null" check
            // skips JSON nulls, which optString returns as the text "null". Example: name "Ana"
            // with middlename "Maria" gives "Ana Maria".
            if(jsonObject.has("middlename")) {
                if (jsonObject.optString("middlename") != null && !jsonObject.optString("middlename").equals("null"))
                    u.setName(u.getName() + " " + jsonObject.optString("middlename"));
            }

            if(jsonObject.has("username"))
                u.setUsername(jsonObject.optString("username"));

            if(jsonObject.has("email"))
                u.setEmail(jsonObject.optString("email"));

            if(jsonObject.has("role"))
                u.setRole(jsonObject.optString("role"));

            JSONObject settings;
            if(jsonObject.has("settings")) {
                // optJSONObject returns null when "settings" is not an object. The has call below
                // then throws, and the member becomes null.
                settings = jsonObject.optJSONObject("settings");

                if(settings.has("admin")) u.setAdmin(settings.optBoolean("admin"));

                if(settings.has("training_manager")) u.setTrainingManager(settings.optBoolean("training_manager"));

                if(settings.has("content_manager")) u.setContentManager(settings.optBoolean("content_manager"));

                if(settings.has("professional_instructor")) u.setProfessionalInstructor(settings.optBoolean("professional_instructor"));

                if(settings.has("hourly_worker")) u.setHourlyWorker(settings.optBoolean("hourly_worker"));
            }

            if(jsonObject.has("total_hours"))
                u.setFormattedHours(DateTimeUtils.splitTimePart(jsonObject.optString("total_hours"), 0));

            if(jsonObject.has("total_courses"))
                u.setTotalCourses(jsonObject.optString("total_courses"));

            if(jsonObject.has("total_exams"))
                u.setTotalExams(jsonObject.optString("total_exams"));

            if(jsonObject.has("completion_rate"))
                u.setCompletionRate(jsonObject.optInt("completion_rate"));

            if(jsonObject.has("total_completions"))
                u.setTotalCompletions(jsonObject.optString("total_completions"));

            //Exam members call specific
            if(jsonObject.has("attempts"))
                u.setAttempts(jsonObject.optInt("attempts"));

            if(jsonObject.has("noAttemptsStatus"))
                u.setNoAttemptsStatus(jsonObject.optString("noAttemptsStatus"));

            if(jsonObject.has("bestAttempt"))
                u.setBestAttempt(jsonObject.optString("bestAttempt"));

            // No has check here: a missing or non-numeric value leaves the timestamp at 0.
            u.setLastAttemptTimestamp(jsonObject.optLong("lastAttemptTimestamp"));

            if(jsonObject.has("realLastAttempt"))
                u.setRealLastAttempt(jsonObject.optString("realLastAttempt"));

            // The explicit 0 fallback has the same effect as the default above.
            u.setRealLastAttemptTimestamp(jsonObject.optLong("realLastAttemptTimestamp", 0));

            if(jsonObject.has("points_get"))
                u.setPointsGet(jsonObject.optString("points_get"));

            if(jsonObject.has("points_all"))
                u.setPointsAll(jsonObject.optString("points_all"));

            if(jsonObject.has("status"))
                u.setStatus(jsonObject.optString("status"));

            if(jsonObject.has("statusText"))
                u.setStatusText(jsonObject.optString("statusText"));

            if(jsonObject.has("score"))
                u.setScore(jsonObject.optInt("score"));

            if(jsonObject.has("total_exam_hours"))
                u.setTotalExamHours(jsonObject.optString("total_exam_hours"));

        }catch (Exception e){
            u = null;
        }
        return u;
    }

    /**
     * Returns an empty list when "members" is absent. On a JSONException the error is logged, and
     * the elements parsed before it are kept.
     */
    public static List listFromJson(String json) {

        List members = new ArrayList();

        try {
            // The input is parsed twice, once for the key check and once to read the array.
            if(new JSONObject(json).has("members")) {
                JSONArray jsonArray = new JSONObject(json).getJSONArray("members");
                for (int p = 0; p < jsonArray.length(); p++) {
                    // getJSONObject throws on a non-object element, which stops the loop and drops
                    // every later element.
                    JSONObject object = jsonArray.getJSONObject(p);
                    // The round trip through toString lets the string-based fromJson4 be reused
                    // for each element.
                    Member m = Member.fromJson4(object.toString());
                    members.add(m);
                }
            }

        } catch (JSONException e) {
            AppUtils.logException(e);
        }

        return members;
    }

    public int getAttempts() {
        return attempts;
    }

    public String getNoAttemptsStatus() {
        return noAttemptsStatus;
    }

    public String getTotalExamHours() {
        return totalExamHours;
    }

    public int getScore() {
        return score;
    }

    public String getStatus() {
        return status;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setNoAttemptsStatus(String noAttemptsStatus) {
        this.noAttemptsStatus = noAttemptsStatus;
    }

    public void setBestAttempt(String bestAttempt) {
        this.bestAttempt = bestAttempt;
    }

    public void setLastAttemptTimestamp(long lastAttemptTimestamp) {
        this.lastAttemptTimestamp = lastAttemptTimestamp;
    }

    public void setTotalExamHours(String totalExamHours) {
        this.totalExamHours = totalExamHours;
    }

    public String getRealLastAttempt() {
        return realLastAttempt;
    }

    public void setRealLastAttempt(String realLastAttempt) {
        this.realLastAttempt = realLastAttempt;
    }

    public void setRealLastAttemptTimestamp(long realLastAttemptTimestamp) {
        this.realLastAttemptTimestamp = realLastAttemptTimestamp;
    }

    public void setPointsAll(String pointsAll) {
        this.pointsAll = pointsAll;
    }

    public void setPointsGet(String pointsGet) {
        this.pointsGet = pointsGet;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
