/*
 * Builds a Member from a JSON object describing one user: identity, contact and photo fields, role
 * flags from a nested settings object, and training totals kept as strings. Only keys that are
 * present overwrite the defaults, so absent keys leave null, false or 0. hsUserIds starts as an
 * empty list that parsing appends to.
 */
package app.stats;

import core.schoox.utils.DateTimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Member implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private boolean superadmin;
    private String surname;
    private String username;
    /**
     * Filled by fromJson from the hsuserids array; the getter hands out this same list, so callers
     * that modify it change the member.
     */
    private List hsUserIds = new ArrayList();
    private String hsUserId;
    private String email;
    private String profileUrl;
    private String photo;
    private boolean me;
    private boolean admin;
    private boolean trainingManager;
    private boolean contentManager;
    private boolean professionalInstructor;
    private boolean hourlyWorker;
    private String role;
    private String totalHours;
    private String totalCourses;
    private String totalExams;
    private String formattedHours;
    private int completionRate;
    private String totalCompletions;
    private String timeDeleted;
    private int compliantRate;

    /**
     * Parses in one pass and is all-or-nothing: null input, malformed JSON or any exception raised
     * while reading a key returns null instead of a partly filled member.
     */
    public static Member fromJson(String json) {
        Member res = null;
        if (json == null) {
            return null;
        }

        res = new Member();
        JSONObject o = null;
        try {
            o = new JSONObject(json);

            // optLong also converts numeric strings, and gives 0 when the value cannot be read as
            // a number.
            if (o.has("id")) {
                res.setId(o.optLong("id"));
            }
            if (o.has("hsuserid")) {
                res.setHsUserId(o.optString("hsuserid"));
            }
            // getJSONArray and getInt throw when hsuserids is not an array or an element is not an
            // integer, which sends the whole parse to the null return; each id is appended, so
            // duplicates are kept.
            if (o.has("hsuserids")) {
                JSONArray a = o.getJSONArray("hsuserids");
                for (int i = 0; i < a.length(); i++) {
                    res.getHsUserIds().add(a.getInt(i));
                }
            }

            if (o.has("profile_url")) {
                res.setProfileUrl(o.optString("profile_url"));
            }
            if (o.has("photo")) {
                res.setPhoto(o.optString("photo"));
            }
            if (o.has("me")) {
                res.setMe(o.optBoolean("me"));
            }
            if (o.has("superadmin")) {
                res.setSuperadmin(o.optBoolean("superadmin"));
            }

            if (o.has("name")) {
                res.setName(o.optString("name"));
            }
            if (o.has("surname")) {
                res.setSurname(o.optString("surname"));
            }

            // Must run after name is read, because it appends to it: name John with middlename Lee
            // becomes John Lee. A middlename equal to the text null is skipped, and surname is
            // kept separately and never joined here.
            if (o.has("middlename") && o.optString("middlename") != null && !o.optString("middlename").equals("null")) {
                res.setName(res.getName() + " " + o.optString("middlename"));
            }

            if (o.has("username")) {
                res.setUsername(o.optString("username"));
            }
            if (o.has("email")) {
                res.setEmail(o.optString("email"));
            }
            if (o.has("role")) {
                res.setRole(o.optString("role"));
            }

            // If settings is present but not an object, optJSONObject gives null and the call on s
            // throws, so fromJson returns null. Each role flag is set only when its key exists.
            if (o.has("settings")) {
                JSONObject s = o.optJSONObject("settings");
                if (s.has("admin")) {
                    res.setAdmin(s.optBoolean("admin"));
                }
                if (s.has("training_manager")) {
                    res.setTrainingManager(s.optBoolean("training_manager"));
                }
                if (s.has("content_manager")) {
                    res.setContentManager(s.optBoolean("content_manager"));
                }
                if (s.has("professional_instructor")) {
                    res.setProfessionalInstructor(s.optBoolean("professional_instructor"));
                }
                if (s.has("hourly_worker")) {
                    res.setHourlyWorker(s.optBoolean("hourly_worker"));
                }
            }
            // The raw total_hours text is kept in totalHours, defaulting to empty, while
            // formattedHours holds what DateTimeUtils.splitTimePart returns for index 0.
            if (o.has("total_hours")) {
                res.setFormattedHours(DateTimeUtils.splitTimePart(o.optString("total_hours"), 0));
                res.setTotalHours(o.optString("total_hours", ""));
            }
            if (o.has("total_courses")) {
                res.setTotalCourses(o.optString("total_courses"));
            }
            if (o.has("total_exams")) {
                res.setTotalExams(o.optString("total_exams"));
            }
            // optInt gives 0 for a value that cannot be read as a number, as with compliant_rate
            // below, so an unreadable rate looks the same as a rate of zero.
            if (o.has("completion_rate")) {
                res.setCompletionRate(o.optInt("completion_rate"));
            }
            if (o.has("total_completions")) {
                res.setTotalCompletions(o.optString("total_completions"));
            }
            if (o.has("time_deleted")) {
                res.setTimeDeleted(o.optString("time_deleted"));
            }
            if (o.has("compliant_rate")) {
                res.setCompliantRate(o.optInt("compliant_rate"));
            }

        } catch (Exception e) {
            // The partly built member is discarded; callers see only null.
            return null;
        }
        return res;
    }

    public void setSuperadmin(boolean superadmin) {
        this.superadmin = superadmin;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setTimeDeleted(String timeDeleted) {
        this.timeDeleted = timeDeleted;
    }

    public void setTotalCompletions(String totalCompletions) {
        this.totalCompletions = totalCompletions;
    }

    public void setTotalCourses(String totalCourses) {
        this.totalCourses = totalCourses;
    }

    public void setTotalExams(String totalExams) {
        this.totalExams = totalExams;
    }

    public void setFormattedHours(String formattedHours) {
        this.formattedHours = formattedHours;
    }

    public void setTotalHours(String totalHours) {
        this.totalHours = totalHours;
    }

    public void setTrainingManager(boolean trainingManager) {
        this.trainingManager = trainingManager;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getCompletionRate() {
        return this.completionRate;
    }

    public int getCompliantRate() {
        return this.compliantRate;
    }

    public List getHsUserIds() {
        return this.hsUserIds;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPhoto() {
        return this.photo;
    }

    public String getSurname() {
        return this.surname;
    }

    public String getTotalHours() {
        return this.totalHours;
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

    public void setContentManager(boolean contentManager) {
        this.contentManager = contentManager;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHourlyWorker(boolean hourlyWorker) {
        this.hourlyWorker = hourlyWorker;
    }

    public void setHsUserId(String hsUserId) {
        this.hsUserId = hsUserId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProfessionalInstructor(boolean professionalInstructor) {
        this.professionalInstructor = professionalInstructor;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
