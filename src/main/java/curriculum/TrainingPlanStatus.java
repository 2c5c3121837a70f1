/*
 * Holds one training plan's status, its flags and its comment, parsed from JSON by fromJson and
 * exposed through getters and setters. fromJson sets each field only when its key is present; the
 * exception is completedDateTimestamp, which is set every time and defaults to 0. The "comment"
 * value is parsed again as its own JSON object to get its text and canEdit flag. A null input
 * returns null, and a JSONException is printed and also yields null.
 */
package curriculum;

import core.schoox.utils.ListItem;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingPlanStatus extends ListItem {
    private String tpId;
    /**
     * Kept as the text given by optString, not converted to a number.
     */
    private String progress;
    private long completedDateTimestamp;
    private String tpStatus;
    private boolean completed;

    private boolean self;
    private boolean archived;
    private boolean canForceUnassign;
    private boolean canChangeDue;
    private boolean completeByAdmin;
    private boolean due;
    private boolean canExcludeFromRules;
    private boolean canCompleteTp;
    private boolean canCompleteCourses;

    private String obligeToRetakeDueDate;
    private long obligeToRetakeDueDateTimestamp;
    private boolean canRetake;

    private String comment;
    private boolean canEdit;

    public TrainingPlanStatus() {
    }

    /**
     * Sets only these three fields; the rest keep Java defaults until set.
     */
    public TrainingPlanStatus(boolean completeByAdmin, String tpId, String progress) {
        this.completeByAdmin = completeByAdmin;
        this.tpId = tpId;
        this.progress = progress;
    }

    public static TrainingPlanStatus fromJson(JSONObject json) {
        TrainingPlanStatus trainingPlanStatus = new TrainingPlanStatus();

        // The object built on the line before is discarded for a null input.
        if (json == null) return null;
        try {
            if (json.has("tpId") && json.optString("tpId") != null)
                trainingPlanStatus.setTpId(json.optString("tpId"));
            if (json.has("complete_by_admin"))
                trainingPlanStatus.setCompleteByAdmin(json.optBoolean("complete_by_admin"));
            if (json.has("progress") && json.optString("progress") != null)
                trainingPlanStatus.setProgress(json.optString("progress"));
            // Set even when the key is missing: an absent or non-numeric value becomes 0.
            trainingPlanStatus.setCompletedDateTimestamp(json.optLong("completed_date_timestamp", 0));
            if (json.has("tpStatus") && json.optString("tpStatus") != null)
                trainingPlanStatus.setTpStatus(json.optString("tpStatus"));
            // A JSON true or the string "true" in any letter case counts as true; any other value
            // gives false.
            if (json.has("isCompleted") && json.optString("isCompleted") != null)
                trainingPlanStatus.setCompleted(json.optBoolean("isCompleted"));
            if (json.has("comment") && json.optString("comment") != null) {
                // The value is turned into text and parsed anew, which works whether "comment"
                // holds a nested object or a string of JSON. Plain text such as "ok" throws
                // JSONException, and the whole result becomes null.
                JSONObject comment = new JSONObject(json.get("comment").toString());
                if (comment.has("text") && comment.optString("text") != null)
                    trainingPlanStatus.setComment(comment.optString("text"));
                if (comment.has("canEdit"))
                    trainingPlanStatus.setCanEdit(comment.optBoolean("canEdit", false));
            }

            if (json.has("isSelf"))
                trainingPlanStatus.setSelf(json.optBoolean("isSelf"));
            if (json.has("isArchived"))
                trainingPlanStatus.setArchived(json.optBoolean("isArchived"));
            if (json.has("can_force_unassign"))
                trainingPlanStatus.setCanForceUnassign(json.optBoolean("can_force_unassign"));
            if (json.has("canChangeDue"))
                trainingPlanStatus.setCanChangeDue(json.optBoolean("canChangeDue"));
            if (json.has("isDue"))
                trainingPlanStatus.setDue(json.optBoolean("isDue"));

            // optLong gives 0 for a value that is not numeric, and a number with a fraction is cut
            // to a long.
            if (json.has("oblige_to_retake_dueDate_timestamp") && json.optString("oblige_to_retake_dueDate_timestamp") != null) {
                trainingPlanStatus.setObligeToRetakeDueDateTimestamp(json.optLong("oblige_to_retake_dueDate_timestamp"));
            }

            if (json.has("oblige_to_retake_dueDate") && json.optString("oblige_to_retake_dueDate") != null) {
                trainingPlanStatus.setObligeToRetakeDueDate(json.optString("oblige_to_retake_dueDate"));
            }

            if (json.has("can_exclude_from_rules") && json.optString("can_exclude_from_rules") != null) {
                trainingPlanStatus.setCanExcludeFromRules(json.optBoolean("can_exclude_from_rules"));
            }

            if (json.has("can_complete_tp") && json.optString("can_complete_tp") != null) {
                trainingPlanStatus.setCanCompleteTp(json.optBoolean("can_complete_tp"));
            }

            if (json.has("can_complete_courses") && json.optString("can_complete_courses") != null) {
                trainingPlanStatus.setCanCompleteCourses(json.optBoolean("can_complete_courses"));
            }

            if (json.has("can_retake") && json.optString("can_retake") != null) {
                trainingPlanStatus.setCanRetake(json.optBoolean("can_retake"));
            }
            return trainingPlanStatus;
        } catch (JSONException e) {
            // The stack trace is printed and control falls through to return null, so a bad
            // comment loses every other field parsed before it.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the value read from the "isSelf" key, or false when that key was absent.
     */
    public boolean getSelf() {
        return self;
    }

    public void setCanChangeDue(boolean canChangeDue) {
        this.canChangeDue = canChangeDue;
    }

    public void setCanCompleteCourses(boolean canCompleteCourses) {
        this.canCompleteCourses = canCompleteCourses;
    }

    public void setCanCompleteTp(boolean canCompleteTp) {
        this.canCompleteTp = canCompleteTp;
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

    public void setCompleteByAdmin(boolean completeByAdmin) {
        this.completeByAdmin = completeByAdmin;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCompletedDateTimestamp(long completedDateTimestamp) {
        this.completedDateTimestamp = completedDateTimestamp;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDue(boolean due) {
        this.due = due;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public void setObligeToRetakeDueDate(String obligeToRetakeDueDate) {
        this.obligeToRetakeDueDate = obligeToRetakeDueDate;
    }

    public void setObligeToRetakeDueDateTimestamp(long obligeToRetakeDueDateTimestamp) {
        this.obligeToRetakeDueDateTimestamp = obligeToRetakeDueDateTimestamp;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setTpId(String tpId) {
        this.tpId = tpId;
    }

    public void setTpStatus(String tpStatus) {
        this.tpStatus = tpStatus;
    }

    public long getCompletedDateTimestamp() {
        return completedDateTimestamp;
    }

    public String getComment() {
        return comment;
    }

    public String getObligeToRetakeDueDate() {
        return obligeToRetakeDueDate;
    }

    public String getProgress() {
        return progress;
    }

    public String getTpId() {
        return tpId;
    }

    public String getTpStatus() {
        return tpStatus;
    }

    public boolean getArchived() {
        return archived;
    }

    public boolean getCanChangeDue() {
        return canChangeDue;
    }

    public boolean getCanCompleteCourses() {
        return canCompleteCourses;
    }

    public boolean getCanCompleteTp() {
        return canCompleteTp;
    }

    public boolean getCanEdit() {
        return canEdit;
    }

    public boolean getCanExcludeFromRules() {
        return canExcludeFromRules;
    }

    public boolean getCanForceUnassign() {
        return canForceUnassign;
    }

    public boolean getCanRetake() {
        return canRetake;
    }

    /**
     * Comes from the "complete_by_admin" key, or from the constructor argument when the
     * three-argument constructor was used.
     */
    public boolean getCompleteByAdmin() {
        return completeByAdmin;
    }

    public boolean getCompleted() {
        return completed;
    }

}
