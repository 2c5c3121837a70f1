/*
 * Represents one user's enrollment in a course as a list item: identity and photos, progress and
 * time figures, enrollment, due, expiration and retake dates, and state flags. fromJson reads all
 * values from the nested "data" object of the given JSON. It copies each key that is present
 * through its setter and leaves absent ones at their Java defaults (null, 0, false). The new
 * record is explicitly marked unselected. Any exception while reading is logged and turns the
 * whole result into null. The remaining methods are plain field accessors with no logic.
 */
package app.course.task;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class UserEnrollment extends ListItem {

    private String userName;
    private String surname;
    private String name;
    /**
     * Two separate photo values: photo comes from "photo" and userPhoto from "user_photo". Neither
     * is derived from the other.
     */
    private String photo;
    private String userPhoto;
    /**
     * Numeric progress from optInt. Unlike CourseCompletion's string progress, a missing or
     * non-numeric value reads as 0.
     */
    private int progress;
    private String timeProgress;
    private int completionsCount;
    /**
     * The three timestamps below are 0 when their key is absent or not numeric.
     */
    private long expirationDateTimestamp;
    private long lastRetakeDateTimestamp;
    private long dateEnrollmentTimestamp;
    /**
     * The past values are read from "past_time" and "past_progress" as they arrive. Nothing here
     * relates them to the current progress or time.
     */
    private String pastTime;
    private int pastProgress;
    /**
     * The course time arrives in two forms: a text value from "total_course_time" and an int from
     * "total_course_time_sec". Each is stored as given, with no conversion between them.
     */
    private String totalCourseTime;
    private int totalCourseTimeSec;
    private boolean locked;
    /**
     * The due date is kept both as text from "date_due" and as a number from "date_due_timestamp".
     * The two are not reconciled here.
     */
    private String dateDue;
    private long completedTimestamp;
    private long dateDueTimestamp;
    private boolean due;
    private boolean reassigned;
    private boolean required;
    private boolean archived;
    private boolean completeByAdmin;
    private boolean completeAsEquivalent;
    private boolean completeByAdminAsMaintainProgress;
    private int originalProgress;
    private boolean canSeeSettings;
    /**
     * Stored as a string from "last_progress", unlike the int progress field.
     */
    private String lastProgress;
    private String url;

    /**
     * Returns null when the input is null, when "data" is missing, or when any step throws.
     * Callers must handle all three cases the same way.
     */
    public static UserEnrollment fromJson(JSONObject object) {

        if (object == null)
            return null;

        UserEnrollment userEnrollment = new UserEnrollment();
        // Set before parsing so that every returned record starts unselected in its list.
        userEnrollment.setSelected(false);
        try {
            // getJSONObject throws when "data" is missing or is not an object. The catch below
            // then logs the error and returns null, so a top-level-only payload yields nothing.
            JSONObject data = object.getJSONObject("data");

            // Each has() guard leaves an absent key at its Java default. For example, with no
            // "user_photo", getUserPhoto returns null rather than the empty string optString would
            // give.
            if (data.has("user_photo"))
                userEnrollment.setUserPhoto(data.optString("user_photo"));

            if (data.has("user_name"))
                userEnrollment.setUserName(data.optString("user_name"));

            if (data.has("surname"))
                userEnrollment.setSurname(data.optString("surname"));

            if (data.has("name"))
                userEnrollment.setName(data.optString("name"));

            if (data.has("photo"))
                userEnrollment.setPhoto(data.optString("photo"));

            // optInt coerces its input: the string "75" becomes 75, 99.9 is truncated to 99, and
            // "abc" gives 0.
            if (data.has("progress"))
                userEnrollment.setProgress(data.optInt("progress"));

            if (data.has("time_progress"))
                userEnrollment.setTimeProgress(data.optString("time_progress"));

            if (data.has("completions_count"))
                userEnrollment.setCompletionsCount(data.optInt("completions_count"));

            // optLong without an explicit default still falls back to 0, so this behaves like the
            // explicit-default calls further down.
            if (data.has("expiration_date_timestamp"))
                userEnrollment.setExpirationDateTimestamp(data.optLong("expiration_date_timestamp"));

            if (data.has("isReassigned"))
                userEnrollment.setReassigned(data.optBoolean("isReassigned"));

            if (data.has("past_time"))
                userEnrollment.setPastTime(data.optString("past_time"));

            if (data.has("past_progress"))
                userEnrollment.setPastProgress(data.optInt("past_progress"));

            if (data.has("total_course_time"))
                userEnrollment.setTotalCourseTime(data.optString("total_course_time"));

            if (data.has("total_course_time_sec"))
                userEnrollment.setTotalCourseTimeSec(data.optInt("total_course_time_sec"));

            if (data.has("date_enrollment_timestamp"))
                userEnrollment.setDateEnrollmentTimestamp(data.optLong("date_enrollment_timestamp", 0));

            if (data.has("date_due"))
                userEnrollment.setDateDue(data.optString("date_due"));

            if (data.has("date_due_timestamp"))
                userEnrollment.setDateDueTimestamp(data.optLong("date_due_timestamp"));

            // optBoolean is true only for a JSON true or the string "true" in any case. For
            // example, 1 gives false.
            if (data.has("isDue"))
                userEnrollment.setDue(data.optBoolean("isDue"));

            if (data.has("isRequired"))
                userEnrollment.setRequired(data.optBoolean("isRequired"));

            if (data.has("archived"))
                userEnrollment.setArchived(data.optBoolean("archived"));

            if (data.has("complete_by_admin"))
                userEnrollment.setCompleteByAdmin(data.optBoolean("complete_by_admin"));

            if (data.has("complete_as_equivalent"))
                userEnrollment.setCompleteAsEquivalent(data.optBoolean("complete_as_equivalent"));

            if (data.has("complete_by_admin_as_maintain_progress"))
                userEnrollment.setCompleteByAdminAsMaintainProgress(data.optBoolean("complete_by_admin_as_maintain_progress"));

            if (data.has("original_progress"))
                userEnrollment.setOriginalProgress(data.optInt("original_progress"));

            if (data.has("canSeeSettings"))
                userEnrollment.setCanSeeSettings(data.optBoolean("canSeeSettings"));

            if (data.has("last_progress"))
                userEnrollment.setLastProgress(data.optString("last_progress"));

            if (data.has("completed_timestamp"))
                userEnrollment.setCompletedTimestamp(data.optLong("completed_timestamp"));

            // The explicit 0 default matches the no-argument form used for the other timestamps.
            if (data.has("last_retake_date_timestamp"))
                userEnrollment.setLastRetakeDateTimestamp(data.optLong("last_retake_date_timestamp", 0));

            if (data.has("isLocked"))
                userEnrollment.setLocked(data.optBoolean("isLocked"));

            if (data.has("url"))
                userEnrollment.setUrl(data.optString("url"));

        } catch (Exception e) {
            // Catches any exception, not only JSON errors. A single bad field therefore discards
            // the whole enrollment after logging it.
            AppUtils.logException(e);
            return null;
        }

        return userEnrollment;
    }

    public boolean isDue() {
        return due;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isRequired() {
        return required;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setCanSeeSettings(boolean canSeeSettings) {
        this.canSeeSettings = canSeeSettings;
    }

    public void setCompleteAsEquivalent(boolean completeAsEquivalent) {
        this.completeAsEquivalent = completeAsEquivalent;
    }

    public void setCompleteByAdmin(boolean completeByAdmin) {
        this.completeByAdmin = completeByAdmin;
    }

    public void setCompleteByAdminAsMaintainProgress(boolean completeByAdminAsMaintainProgress) {
        this.completeByAdminAsMaintainProgress = completeByAdminAsMaintainProgress;
    }

    public void setCompletedTimestamp(long completedTimestamp) {
        this.completedTimestamp = completedTimestamp;
    }

    public void setCompletionsCount(int completionsCount) {
        this.completionsCount = completionsCount;
    }

    public void setDue(boolean due) {
        this.due = due;
    }

    public void setDateDue(String dateDue) {
        this.dateDue = dateDue;
    }

    public void setDateDueTimestamp(long dateDueTimestamp) {
        this.dateDueTimestamp = dateDueTimestamp;
    }

    public void setDateEnrollmentTimestamp(long dateEnrollmentTimestamp) {
        this.dateEnrollmentTimestamp = dateEnrollmentTimestamp;
    }

    public void setExpirationDateTimestamp(long expirationDateTimestamp) {
        this.expirationDateTimestamp = expirationDateTimestamp;
    }

    public void setLastProgress(String lastProgress) {
        this.lastProgress = lastProgress;
    }

    public void setLastRetakeDateTimestamp(long lastRetakeDateTimestamp) {
        this.lastRetakeDateTimestamp = lastRetakeDateTimestamp;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalProgress(int originalProgress) {
        this.originalProgress = originalProgress;
    }

    public void setPastProgress(int pastProgress) {
        this.pastProgress = pastProgress;
    }

    public void setPastTime(String pastTime) {
        this.pastTime = pastTime;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setReassigned(boolean reassigned) {
        this.reassigned = reassigned;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setTimeProgress(String timeProgress) {
        this.timeProgress = timeProgress;
    }

    public void setTotalCourseTime(String totalCourseTime) {
        this.totalCourseTime = totalCourseTime;
    }

    /**
     * 0 when "completed_timestamp" was absent or not numeric.
     */
    public long getCompletedTimestamp() {
        return completedTimestamp;
    }

    public void setTotalCourseTimeSec(int totalCourseTimeSec) {
        this.totalCourseTimeSec = totalCourseTimeSec;
    }

    public int getCompletionsCount() {
        return completionsCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDateDue() {
        return dateDue;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public long getDateEnrollmentTimestamp() {
        return dateEnrollmentTimestamp;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public long getExpirationDateTimestamp() {
        return expirationDateTimestamp;
    }

    public long getLastRetakeDateTimestamp() {
        return lastRetakeDateTimestamp;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * 0 both for a real zero and for a missing or non-numeric "progress". The two cases cannot be
     * told apart here.
     */
    public int getProgress() {
        return progress;
    }

    public String getTimeProgress() {
        return timeProgress;
    }

    public String getTotalCourseTime() {
        return totalCourseTime;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getSurname() {
        return surname;
    }

    /**
     * False when the source had no "canSeeSettings" key, or a value optBoolean does not read as
     * true.
     */
    public boolean isCanSeeSettings() {
        return canSeeSettings;
    }

}
