/*
 * Holds one goal as it appears in a listing row, built from a single JSON element by fromJson.
 * Unlike Goal, it reads flags such as canManage at the top level rather than under settings. It
 * also keeps value strings exactly as received, without normalization, and needs a user object to
 * be built at all.
 */
package app.model2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class GoalListItem implements Serializable {
    private long id;
    private String title;
    private String photo;
    private String description;
    private long progress;
    /**
     * Read from is_numeric, and false when absent.
     */
    private boolean numeric;

    /**
     * Read from is_continuous; Goal has no matching field.
     */
    private boolean continuous;
    private String type;
    private String targetDate;
    private String targetValue;
    private String startingValue;
    private String metric;
    private boolean archived;
    private boolean completed;
    /**
     * Read from createdAtUTC; of the goal classes, only this one carries a creation date.
     */
    private String createdAt;
    private int taskCount;
    /**
     * cascaded and canCascade are separate flags, read from the cascaded and canCascade keys.
     */
    private boolean cascaded;
    private boolean canManage;
    private boolean canEditValue;
    /**
     * Stored without normalization, unlike Goal.setCurrentValue.
     */
    private String currentValue;
    private boolean canCascade;
    /**
     * Never null on an item that fromJson returns, because a missing user makes fromJson return
     * null.
     */
    private User user;
    private String notes;
    private String category;

    /**
     * Optional keys fall back to 0, empty strings or false. The user object is the one required
     * key. When it is absent, getJSONObject throws, the catch logs it, and the method returns null
     * instead of a partly filled item. A null argument also ends in the catch.
     */
    public static GoalListItem fromJson(JSONObject jsonObject) {
        GoalListItem goalListItem = new GoalListItem();
        try {
            goalListItem.setId(jsonObject.optLong("id", 0));
            goalListItem.setTitle(jsonObject.optString("title", ""));
            goalListItem.setPhoto(jsonObject.optString("photo", ""));
            goalListItem.setDescription(jsonObject.optString("description", ""));
            goalListItem.setProgress(jsonObject.optLong("progress", 0));
            goalListItem.setNumeric(jsonObject.optBoolean("is_numeric", false));
            goalListItem.setContinuous(jsonObject.optBoolean("is_continuous", false));
            goalListItem.setType(jsonObject.optString("type", ""));
            // Target and creation dates come from the UTC-suffixed keys and stay strings.
            goalListItem.setTargetDate(jsonObject.optString("targetDateUTC", ""));
            goalListItem.setCreatedAt(jsonObject.optString("createdAtUTC", ""));
            goalListItem.setCanManage(jsonObject.optBoolean("canManage", false));
            goalListItem.setCanEditValue(jsonObject.optBoolean("canEditValue", false));
            goalListItem.setCanCascade(jsonObject.optBoolean("canCascade", false));
            goalListItem.setMetric(jsonObject.optString("metric", ""));
            goalListItem.setCurrentValue(jsonObject.optString("current_value", ""));
            goalListItem.setTargetValue(jsonObject.optString("target_value", ""));
            goalListItem.setStartingValue(jsonObject.optString("starting_value", ""));
            // notes and category have no setters and are assigned directly. Because of the
            // empty-string fallback, they are never null after fromJson.
            goalListItem.notes = jsonObject.optString("notes", "");
            goalListItem.category = jsonObject.optString("category", "");
            goalListItem.setArchived(jsonObject.optBoolean("isArchived", false));
            goalListItem.setCompleted(jsonObject.optBoolean("isCompleted", false));
            goalListItem.setCascaded(jsonObject.optBoolean("cascaded", false));
            // The task count comes from the tasks key here, not from taskNum as in Goal.
            goalListItem.setTaskCount(jsonObject.optInt("tasks", 0));
            // A missing user throws here after every other field is already set, but the partly
            // built item is dropped and null is returned.
            User user = User.fromJson(jsonObject.getJSONObject("user"));
            goalListItem.setUser(user);
            return goalListItem;

        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public void setNumeric(boolean numeric) {
        this.numeric = numeric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setStartingValue(String startingValue) {
        this.startingValue = startingValue;
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getNotes() {
        return notes;
    }

    public String getCategory() {
        return category;
    }

    /** The category icon goes with a category name. */
    public boolean hasCategoryIcon() {
        // True only for a non-empty category. After fromJson a missing category is the empty
        // string, so this returns false for it.
        return category != null && !category.isEmpty();
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public long getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public long getProgress() {
        return progress;
    }

    public String getTargetDate() {
        return targetDate;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isContinuous() {
        return continuous;
    }

    public boolean isNumeric() {
        return numeric;
    }

    public void setArchived(boolean isArchived) {
        this.archived = isArchived;
    }

    public void setCanCascade(boolean canCascade) {
        this.canCascade = canCascade;
    }

    public void setCanEditValue(boolean canEditValue) {
        this.canEditValue = canEditValue;
    }

    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
    }

    public void setCascaded(boolean isCascaded) {
        this.cascaded = isCascaded;
    }

    public void setCompleted(boolean isCompleted) {
        this.completed = isCompleted;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * A plain assignment: a caller passing null stores null, which fromJson never does because of
     * the empty-string fallback.
     */
    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
