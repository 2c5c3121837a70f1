/*
 * Parses team-member records from a JSON object that holds a members array. Identity, contact and
 * role fields are stored through the parent class. This class adds its own attendance, assessment,
 * score and step-progress fields. fromJsonList walks the array and fromJson3 fills one member per
 * element, copying each key only when it is present. Nested settings and steps objects supply role
 * flags and progress counts.
 */
package app.team;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Member extends app.stats.Member {
    private boolean already;
    private String hours;
    private String attendance;
    private String assessment;
    private boolean attended;
    private String score;
    private int scoreVal;
    private int stepsSize;
    /**
     * Both start at -1, so a member whose steps object lacks these keys can be told apart from one
     * that really has zero.
     */
    private int stepsCompleted = -1;
    private int stepsProgress;
    private int stepsFound = -1;
    /**
     * Created empty, so fromJson3 can append to it directly; the getter returns this same list,
     * not a copy.
     */
    private List<String> multipleRegistrations = new ArrayList<>();

    /**
     * Returns null for null input or when any step throws; one bad nested value discards the whole
     * member.
     */
    private static Member fromJson3(String json) {
        Member member = new Member();
        if (json == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optLong coerces numeric strings, so "id":"42" becomes 42, and non-numeric text
            // becomes 0.
            if (jsonObject.has("id") && jsonObject.optString("id") != null) {
                member.setId(jsonObject.optLong("id"));
            }
            if (jsonObject.has("hsuserid")) {
                member.setHsUserId(jsonObject.optString("hsuserid"));
            }
            // getJSONArray throws if the value is not an array, and getInt throws on a non-numeric
            // element. Either way the catch turns the whole member into null.
            if (jsonObject.has("hsuserids")) {
                JSONArray jsonArray = jsonObject.getJSONArray("hsuserids");
                for (int i = 0; i < jsonArray.length(); i++) {
                    member.getHsUserIds().add(jsonArray.getInt(i));
                }
            }
            if (jsonObject.has("profile_url")) member.setProfileUrl(jsonObject.optString("profile_url"));
            if (jsonObject.has("photo")) member.setPhoto(jsonObject.optString("photo"));
            if (jsonObject.has("me")) member.setMe(jsonObject.optBoolean("me"));
            if (jsonObject.has("superadmin")) member.setSuperadmin(jsonObject.optBoolean("superadmin"));
            if (jsonObject.has("name"))
                member.setName(jsonObject.optString("name"));
            if (jsonObject.has("surname"))
                member.setSurname(jsonObject.optString("surname"));
            // This must come after name is set, since it appends to it; for example, name "Ann"
            // with middlename "B" becomes "Ann B". A JSON null comes back from optString as the
            // text "null", which the equals check rejects.
            if (jsonObject.has("middlename") && jsonObject.optString("middlename") != null && !jsonObject.optString("middlename").equals("null")) {
                member.setName(member.getName() + " " + jsonObject.optString("middlename"));
            }
            if (jsonObject.has("username"))
                member.setUsername(jsonObject.optString("username"));
            if (jsonObject.has("email"))
                member.setEmail(jsonObject.optString("email"));
            if (jsonObject.has("role"))
                member.setRole(jsonObject.optString("role"));
            // If settings is not an object, optJSONObject gives null and the following has() call
            // throws. The catch then returns null for the member. Each role flag is copied only
            // when its key is present.
            if (jsonObject.has("settings")) {
                JSONObject settings = jsonObject.optJSONObject("settings");
                if (settings.has("admin"))
                    member.setAdmin(settings.optBoolean("admin"));
                if (settings.has("training_manager"))
                    member.setTrainingManager(settings.optBoolean("training_manager"));
                if (settings.has("content_manager"))
                    member.setContentManager(settings.optBoolean("content_manager"));
                if (settings.has("professional_instructor"))
                    member.setProfessionalInstructor(settings.optBoolean("professional_instructor"));
                if (settings.has("hourly_worker"))
                    member.setHourlyWorker(settings.optBoolean("hourly_worker"));
            }
            // The raw total_hours text is not kept; only the result of DateTimeUtils.splitTimePart
            // with index 0 is stored.
            if (jsonObject.has("total_hours"))
                member.setFormattedHours(DateTimeUtils.splitTimePart(jsonObject.optString("total_hours"), 0));
            if (jsonObject.has("total_courses"))
                member.setTotalCourses(jsonObject.optString("total_courses"));
            if (jsonObject.has("total_exams"))
                member.setTotalExams(jsonObject.optString("total_exams"));
            if (jsonObject.has("completion_rate"))
                member.setCompletionRate(jsonObject.optInt("completion_rate"));
            if (jsonObject.has("total_completions"))
                member.setTotalCompletions(jsonObject.optString("total_completions"));
            if (jsonObject.has("already"))
                member.setAlready(jsonObject.optBoolean("already"));
            // Entries are appended to the list created with the member, in array order. A
            // non-array value throws and discards the member.
            if (jsonObject.has("multipleRegistrations")) {
                JSONArray jsonArray = jsonObject.getJSONArray("multipleRegistrations");
                for (int i = 0; i < jsonArray.length(); i++) {
                    member.getMultipleRegistrations().add(jsonArray.getString(i));
                }
            }
            if (jsonObject.has("assessment"))
                member.setAssessment(jsonObject.optString("assessment"));
            if (jsonObject.has("attendance"))
                member.setAttendance(jsonObject.optString("attendance"));
            if (jsonObject.has("attended"))
                member.setAttended(jsonObject.optBoolean("attended"));
            if (jsonObject.has("hours"))
                member.setHours(jsonObject.optString("hours"));
            if (jsonObject.has("score"))
                member.setScore(jsonObject.optString("score"));
            if (jsonObject.has("scoreVal"))
                member.setScoreVal(jsonObject.optInt("scoreVal"));
            // Steps follow the same rule as settings: a non-object value throws inside the try.
            // For example, steps {"size":5,"completed":2} leaves stepsFound at -1 and
            // stepsProgress at 0.
            if (jsonObject.has("steps")) {
                JSONObject steps = jsonObject.optJSONObject("steps");
                if (steps.has("size"))
                    member.setStepsSize(steps.optInt("size"));
                if (steps.has("found"))
                    member.setStepsFound(steps.optInt("found"));
                if (steps.has("completed"))
                    member.setStepsCompleted(steps.optInt("completed"));
                if (steps.has("progress"))
                    member.setStepsProgress(steps.optInt("progress"));
            }

        } catch (Exception e) {
            return null;
        }

        return member;
    }

    /**
     * The input must be a JSON object. Without a members key the result is an empty list, and a
     * malformed document is logged rather than thrown.
     */
    public static List<Member> fromJsonList(String jsonString) {
        List<Member> membersList = new ArrayList<>();
        JSONArray jsonArray;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("members")) {
                jsonArray = new JSONObject(jsonString).getJSONArray("members");
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    // getJSONObject throws on an element that is not an object. That ends the
                    // loop, so members parsed before it are kept and later ones are not.
                    Member member = fromJson3(jsonArray.getJSONObject(i).toString());
                    membersList.add(member);
                }
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return membersList;
    }

    public String getAssessment() {
        return assessment;
    }

    public String getAttendance() {
        return attendance;
    }

    /**
     * Returns -1 when the JSON carried no steps.completed value.
     */
    public int getStepsCompleted() {
        return stepsCompleted;
    }

    public int getStepsFound() {
        return stepsFound;
    }

    public String getHours() {
        return hours;
    }

    public List<String> getMultipleRegistrations() {
        return multipleRegistrations;
    }

    public String getScore() {
        return score;
    }

    public void setAlready(boolean already) {
        this.already = already;
    }

    public void setAssessment(String assessment) {
        this.assessment = assessment;
    }

    public void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    public void setAttended(boolean attended) {
        this.attended = attended;
    }

    public void setStepsCompleted(int stepsCompleted) {
        this.stepsCompleted = stepsCompleted;
    }

    public void setStepsFound(int stepsFound) {
        this.stepsFound = stepsFound;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setStepsProgress(int stepsProgress) {
        this.stepsProgress = stepsProgress;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setScoreVal(int scoreVal) {
        this.scoreVal = scoreVal;
    }

    public void setStepsSize(int stepsSize) {
        this.stepsSize = stepsSize;
    }
}
