/*
 * Represents one task of a goal, read from a single JSON object; GoalTasksResponse calls fromJson
 * for each element of its task array and collects the results in order.
 */
package goal.tasks;

import java.io.Serializable;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class GoalTask implements Serializable {

    /**
     * Kept as text, unlike goalId, which is a long.
     */
    private String id;
    private long goalId;
    private String title;
    private String description;
    /**
     * Both date fields keep the raw strings from the reply; nothing here parses them, and an
     * absent value is stored as an empty string, not null.
     */
    private String dueDateUTC;
    private String completedUTC;
    private String academyId;
    private boolean canEdit;
    private boolean canSignOff;

    public GoalTask() {}

    /**
     * Every key is read with an opt method, so missing or mismatched keys give defaults (empty
     * text, 0 for goalId, false for canEdit and canSignOff) instead of an exception. In the shown
     * code the exception path is reached by a null object, which is logged and turns into a null
     * return.
     */
    public static GoalTask fromJson(JSONObject object){
        GoalTask task = new GoalTask();
        try {
            task.setId(object.optString("id", ""));
            task.setGoalId(object.optLong("goalId", 0));
            task.setTitle(object.optString("title", ""));
            task.setDescription(object.optString("description", ""));
            task.setDueDateUTC(object.optString("dueDateUTC", ""));
            task.setCompletedUTC(object.optString("completedUTC", ""));
            task.setAcademyId(object.optString("academyId", ""));
            task.setCanEdit(object.optBoolean("canEdit", false));
            task.setCanSignOff(object.optBoolean("canSignOff", false));
            return task;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public String getCompletedUTC() {
        return completedUTC;
    }

    public String getDescription() {
        return description;
    }

    public String getDueDateUTC() {
        return dueDateUTC;
    }

    public long getGoalId() {
        return goalId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean isCanSignOff() {
        return canSignOff;
    }

    public void setAcademyId(String academyId) {
        this.academyId = academyId;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setCanSignOff(boolean canSignOff) {
        this.canSignOff = canSignOff;
    }

    public void setCompletedUTC(String completedUTC) {
        this.completedUTC = completedUTC;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDueDateUTC(String dueDateUTC) {
        this.dueDateUTC = dueDateUTC;
    }

    public void setGoalId(long goalId) {
        this.goalId = goalId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
