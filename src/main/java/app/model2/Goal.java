/*
 * Builds the full detail of one goal from a response string whose payload sits under data. Flat
 * values are copied with defaults, while settings, materials and user are nested objects with
 * different failure rules. A goal without settings or user is still returned, but a missing
 * materials object makes the whole parse return null. Six string setters store what
 * AppUtils.normalizeString returns instead of the raw argument, both when fromJson calls them and
 * when callers do.
 */
package app.model2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Goal implements Serializable {
    private long id;
    private String title;
    private String image;
    private String description;
    private String pillar;
    private String area;
    private String type;
    private boolean numeric;
    private String targetDate;
    private String startingDate;
    private String metric;
    /**
     * The current, target and starting values are kept as strings even when numeric is true.
     */
    private String currentValue;
    private String targetValue;
    private boolean canVerify;
    private boolean verified;
    private boolean archived;
    private boolean completed;
    private String startingValue;
    /**
     * Defaults to 0 when the key is absent, so a missing value cannot be told apart from a real
     * zero.
     */
    private long progress;
    private int taskCount;
    private boolean canEditValue;
    private boolean canManage;
    private boolean chatEnabled;
    private boolean canArchive;
    private boolean canComplete;
    /**
     * Null when the user object is missing or fails to parse.
     */
    private User user;
    /**
     * Null when Materials.fromJson fails on the nested object.
     */
    private Materials materials;

    /**
     * Expects JSON text such as {"data":{...}}. A string that is not JSON, or that lacks data,
     * throws, and the method returns null after logging. Take a data object holding id 7 and
     * "materials":{}. It gives a goal with id 7, blank text fields, progress 0, all flags false
     * and materials null, because Materials.fromJson returns null when its files object is
     * missing.
     */
    public static Goal fromJson(String jsonString) {
        Goal goal = new Goal();
        try {
            JSONObject object = new JSONObject(jsonString);
            JSONObject data = object.getJSONObject("data");
            goal.setId(data.optLong("id", 0));
            goal.setTitle(data.optString("title", ""));
            goal.setImage(data.optString("image", ""));
            goal.setDescription(data.optString("description", ""));
            goal.setType(data.optString("type", ""));
            goal.setNumeric(data.optBoolean("is_numeric", false));
            goal.setPillar(data.optString("pillar", ""));
            goal.setArea(data.optString("area", ""));
            // Dates are read from the UTC-suffixed keys and stored as strings; nothing here parses
            // them into a date type.
            goal.setTargetDate(data.optString("targetDateUTC", ""));
            goal.setStartingDate(data.optString("startingDateUTC", ""));
            goal.setMetric(data.optString("metric", ""));
            goal.setCurrentValue(data.optString("current_value", ""));
            goal.setTargetValue(data.optString("target_value", ""));
            goal.setStartingValue(data.optString("starting_value", ""));
            goal.setProgress(data.optLong("progress", 0));
            // The task count comes from the taskNum key, whereas GoalListItem reads the tasks key.
            goal.setTaskCount(data.optInt("taskNum", 0));
            goal.setVerified(data.optBoolean("verified", false));
            goal.setCanVerify(data.optBoolean("canVerify", false));
            goal.setArchived(data.optBoolean("isArchived", false));
            goal.setCompleted(data.optBoolean("isCompleted", false));
            // A separate try, so a goal without a settings object keeps the values already read;
            // the five permission flags then stay false.
            try {
                JSONObject settings = data.getJSONObject("settings");
                goal.setCanEditValue(settings.optBoolean("canEditValue", false));
                goal.setCanManage(settings.optBoolean("canManage", false));
                goal.setChatEnabled(settings.optBoolean("chatEnabled", false));
                goal.setCanArchive(settings.optBoolean("canArchive", false));
                goal.setCanComplete(settings.optBoolean("canComplete", false));
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            // Outside any inner try: if data has no materials object, getJSONObject throws to the
            // outer catch and the whole method returns null.
            Materials materials = Materials.fromJson(data.getJSONObject("materials"));
            goal.setMaterials(materials);
            // A separate try, so a missing or malformed user leaves user null while the goal is
            // still returned.
            try {
                goal.setUser(User.fromJson(data.getJSONObject("user")));
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            return goal;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public boolean isNumeric() {
        return numeric;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setArchived(boolean isArchived) {
        this.archived = isArchived;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCanArchive(boolean canArchive) {
        this.canArchive = canArchive;
    }

    public void setCanComplete(boolean canComplete) {
        this.canComplete = canComplete;
    }

    public void setCanEditValue(boolean canEditValue) {
        this.canEditValue = canEditValue;
    }

    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
    }

    public void setCanVerify(boolean canVerify) {
        this.canVerify = canVerify;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    public void setCompleted(boolean isCompleted) {
        this.completed = isCompleted;
    }

    /**
     * Like the metric, date and starting and target value setters, this one stores the result of
     * AppUtils.normalizeString rather than the raw argument.
     */
    public void setCurrentValue(String currentValue) {
        this.currentValue = AppUtils.normalizeString(currentValue);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNumeric(boolean isNumeric) {
        this.numeric = isNumeric;
    }

    public void setMaterials(Materials materials) {
        this.materials = materials;
    }

    public void setMetric(String metric) {
        this.metric = AppUtils.normalizeString(metric);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPillar(String pillar) {
        this.pillar = pillar;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setStartingDate(String startingDate) {
        this.startingDate = AppUtils.normalizeString(startingDate);
    }

    public boolean isCanVerify() {
        return canVerify;
    }

    public void setStartingValue(String startingValue) {
        this.startingValue = AppUtils.normalizeString(startingValue);
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = AppUtils.normalizeString(targetDate);
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = AppUtils.normalizeString(targetValue);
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

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getArea() {
        return area;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public Materials getMaterials() {
        return materials;
    }

    public String getMetric() {
        return metric;
    }

    public String getImage() {
        return image;
    }

    public String getPillar() {
        return pillar;
    }

    public long getProgress() {
        return progress;
    }

    public String getStartingDate() {
        return startingDate;
    }

    public String getStartingValue() {
        return startingValue;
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

    public boolean isCanArchive() {
        return canArchive;
    }

    public boolean isCanEditValue() {
        return canEditValue;
    }

    public boolean isCanManage() {
        return canManage;
    }
}
