/*
 * Holds one course-completion record built from a server JSON object: completion status and dates,
 * time spent, an optional comment and a set of permission flags, shown as a list item. fromJson
 * creates an empty record and copies each key it finds into the matching field through the
 * setters. A missing key leaves the field at its Java default of null, false or 0. A JSONException
 * while parsing is logged, and the method then returns null rather than a half-filled record. The
 * other methods read or write single fields with no checks or derived values.
 */
package app.course.task;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseCompletion extends ListItem {

    private static final long serialVersionUID = 1L;

    private String courseCode;
    private boolean completeByAdmin;
    /**
     * Kept as the server's string and never parsed here, unlike the int progress in
     * UserEnrollment.
     */
    private String progress;
    /**
     * Raw text of the "completed" key. The boolean completion state is kept separately in
     * completedFlag, which is read from "isCompleted".
     */
    private String completed;
    private String completedDate;
    /**
     * Read from "date_completed_timestamp". It is 0 when the key is absent or not numeric, so 0
     * cannot be told apart from a real zero.
     */
    private long dateCompletedTimestamp;
    private String externalId;
    private String totalTime;
    private String obligeToRetakeDueDate;
    /**
     * Read from "oblige_to_retake_dueDate_timestamp" and defaults to 0 in the same way as
     * dateCompletedTimestamp.
     */
    private long obligeToRetakeDueDateTimestamp;
    private String completedBy;

    private boolean completedFlag;
    private boolean canRetake;
    private boolean canForceUnassign;
    private boolean self;
    private boolean due;
    private boolean canChangeDue;
    /**
     * Set from the string form of "isArchived", not from a JSON boolean; fromJson shows the rule.
     */
    private boolean archived;
    private boolean canUnlock;
    private boolean canCompleteCourse;
    private boolean canExcludeFromRules;

    private String completedTime;

    private boolean showVignette;
    private String vignetteScore;

    /**
     * Both comment and canEdit come from the nested "comment" object (its "text" and "canEdit"
     * keys), not from top-level keys.
     */
    private String comment;
    private boolean canEdit;

    /**
     * Returns null for a null input or a parse failure, so callers must null-check the result.
     * Field order does not matter, because each key is read independently.
     */
    public static CourseCompletion fromJson(JSONObject object) {
        CourseCompletion completion = new CourseCompletion();

        if (object == null)
            return null;

        try {
            // The has() guard matters for string fields: optString returns an empty string for a
            // missing key, so without the guard an absent course_code would become "" instead of
            // staying null.
            if (object.has("course_code") && object.optString("course_code") != null) {
                completion.setCourseCode(object.optString("course_code"));
            }
            if (object.has("complete_by_admin")) {
                completion.setCompleteByAdmin(object.optBoolean("complete_by_admin"));
            }
            if (object.has("progress") && object.optString("progress") != null) {
                completion.setProgress(object.optString("progress"));
            }
            if (object.has("completed") && object.optString("completed") != null) {
                completion.setCompleted(object.optString("completed"));
            }
            if (object.has("completed_date") && object.optString("completed_date") != null) {
                completion.setCompletedDate(object.optString("completed_date"));
            }
            // Set unconditionally with a default of 0. A numeric string such as "15" is coerced to
            // 15, and any non-numeric value also yields 0.
            completion.setDateCompletedTimestamp(object.optLong("date_completed_timestamp", 0));

            if (object.has("external_id") && object.optString("external_id") != null) {
                completion.setExternalId(object.optString("external_id"));
            }
            if (object.has("total_time") && object.optString("total_time") != null) {
                completion.setTotalTime(object.optString("total_time"));
            }
            // optBoolean gives true only for a JSON true or the string "true" in any case. A value
            // of 1 or "1" gives false.
            if (object.has("isCompleted") && object.optString("isCompleted") != null) {
                completion.setCompletedFlag(object.optBoolean("isCompleted"));
            }
            if (object.has("can_retake")) {
                completion.setCanRetake(object.optBoolean("can_retake"));
            }
            if (object.has("completed_time") && object.optString("completed_time") != null) {
                completion.setCompletedTime(object.optString("completed_time"));
            }
            if (object.has("can_complete_course") && object.optString("can_complete_course") != null) {
                completion.setCanCompleteCourse(object.optBoolean("can_complete_course"));
            }
            if (object.has("can_force_unassign") && object.optString("can_force_unassign") != null) {
                completion.setCanForceUnassign(object.optBoolean("can_force_unassign"));
            }
            if (object.has("can_exclude_from_rules") && object.optString("can_exclude_from_rules") != null) {
                completion.setCanExcludeFromRules(object.optBoolean("can_exclude_from_rules"));
            }
            if (object.has("can_unlock")) {
                completion.setCanUnlock(object.optBoolean("can_unlock"));
            }
            if (object.has("showVignette")) {
                completion.setShowVignette(object.optBoolean("showVignette"));
            }
            if (object.has("vignette_score") && object.optString("vignette_score") != null) {
                completion.setVignetteScore(object.optString("vignette_score"));
            }
            if (object.has("comment") && object.optString("comment") != null) {
                // The value is turned into a string and parsed again, so both a nested object and
                // a string holding JSON object text are accepted. Any other value throws
                // JSONException, which drops the whole record, including fields already read.
                JSONObject commentObject = new JSONObject(object.get("comment").toString());
                if (commentObject.has("text") && commentObject.optString("text") != null) {
                    completion.setComment(commentObject.optString("text"));
                }
                if (commentObject.has("canEdit")) {
                    // canEdit stays false when the comment object has no usable "canEdit" value.
                    completion.setCanEdit(commentObject.optBoolean("canEdit", false));
                }
            }
            if (object.has("isSelf")) {
                completion.setSelf(object.optBoolean("isSelf"));
            }
            if (object.has("isArchived")) {
                // Unlike the other flags, this compares the string form with "1". For example, 1
                // or "1" sets archived to true, while true or "true" leaves it false.
                completion.setArchived(object.optString("isArchived").equalsIgnoreCase("1"));
            }
            if (object.has("oblige_to_retake_dueDate") && object.optString("oblige_to_retake_dueDate") != null) {
                completion.setObligeToRetakeDueDate(object.optString("oblige_to_retake_dueDate"));
            }
            // As with the completion timestamp, an absent or non-numeric value stores 0.
            completion.setObligeToRetakeDueDateTimestamp(object.optLong("oblige_to_retake_dueDate_timestamp", 0));

            if (object.has("canChangeDue")) {
                completion.setCanChangeDue(object.optBoolean("canChangeDue"));
            }

            if (object.has("isDue")) {
                completion.setDue(object.optBoolean("isDue"));
            }

            // Guarded only by has(). A present key is stored as optString returns it.
            if (object.has("completed_by")) {
                completion.setCompletedBy(object.optString("completed_by"));
            }

        } catch (JSONException e) {
            // The error is logged before returning null, so a bad record disappears from results
            // without any exception reaching the caller.
            AppUtils.logException(e);
            return null;
        }

        return completion;
    }

    public boolean isCanForceUnassign() {
        return canForceUnassign;
    }

    public boolean isCanRetake() {
        return canRetake;
    }

    public boolean isCanUnlock() {
        return canUnlock;
    }

    public boolean isCompleteByAdmin() {
        return completeByAdmin;
    }

    /**
     * True only when "isCompleted" held a JSON true or "true". This is separate from the string
     * returned by getCompleted.
     */
    public boolean isCompletedFlag() {
        return completedFlag;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isShowVignette() {
        return showVignette;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setCanChangeDue(boolean canChangeDue) {
        this.canChangeDue = canChangeDue;
    }

    public void setCanCompleteCourse(boolean canCompleteCourse) {
        this.canCompleteCourse = canCompleteCourse;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setCanExcludeFromRules(boolean canExcludeFromRules) {
        this.canExcludeFromRules = canExcludeFromRules;
    }

    public void setCanForceUnassign(boolean canForceUnassign) {
        this.canForceUnassign = canForceUnassign;
    }

    public void setCanRetake(boolean canRetake) {
        this.canRetake = canRetake;
    }

    public void setCanUnlock(boolean canUnlock) {
        this.canUnlock = canUnlock;
    }

    public void setCompleteByAdmin(boolean completeByAdmin) {
        this.completeByAdmin = completeByAdmin;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public void setCompletedBy(String completedBy) {
        this.completedBy = completedBy;
    }

    public void setCompletedDate(String completedDate) {
        this.completedDate = completedDate;
    }

    public void setDateCompletedTimestamp(long dateCompletedTimestamp) {
        this.dateCompletedTimestamp = dateCompletedTimestamp;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDue(boolean due) {
        this.due = due;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setCompletedFlag(boolean completedFlag) {
        this.completedFlag = completedFlag;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public void setObligeToRetakeDueDate(String obligeToRetakeDueDate) {
        this.obligeToRetakeDueDate = obligeToRetakeDueDate;
    }

    public String getCompleted() {
        return completed;
    }

    public void setObligeToRetakeDueDateTimestamp(long obligeToRetakeDueDateTimestamp) {
        this.obligeToRetakeDueDateTimestamp = obligeToRetakeDueDateTimestamp;
    }

    public String getCompletedDate() {
        return completedDate;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    /**
     * 0 means the timestamp was absent or not numeric in the source JSON.
     */
    public long getDateCompletedTimestamp() {
        return dateCompletedTimestamp;
    }

    public void setShowVignette(boolean showVignette) {
        this.showVignette = showVignette;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public void setVignetteScore(String vignetteScore) {
        this.vignetteScore = vignetteScore;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public String getComment() {
        return comment;
    }

    public String getExternalId() {
        return externalId;
    }

    public long getObligeToRetakeDueDateTimestamp() {
        return obligeToRetakeDueDateTimestamp;
    }

    public String getProgress() {
        return progress;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public String getVignetteScore() {
        return vignetteScore;
    }

    /**
     * True only when the source "isArchived" value read as "1".
     */
    public boolean isArchived() {
        return archived;
    }

    public boolean isCanChangeDue() {
        return canChangeDue;
    }

    public boolean isCanCompleteCourse() {
        return canCompleteCourse;
    }

    /**
     * False when the record had no comment object, or when that object lacked a true "canEdit".
     */
    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean isCanExcludeFromRules() {
        return canExcludeFromRules;
    }
}
