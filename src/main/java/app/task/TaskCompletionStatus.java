/*
 * Holds the learner-side and trainer-side completion state of one task. fromJson builds it from a
 * JSON string, and it is read or changed afterwards through plain getters and setters. The JSON
 * may carry two nested objects, byStudent and byTrainer, and each one fills its own group of
 * fields. A group that is missing or is not an object leaves its fields at Java defaults (false,
 * 0, null).
 */
package app.task;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskCompletionStatus implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The show flags select the "by Admin" texts in the list rows and take priority over the
     * matching value flags there.
     */
    private boolean byStudentShow;
    private boolean byStudentValue;
    private String byStudentDate;
    private String byStudentInfo;
    private boolean byTrainerShow;
    private boolean byTrainerValue;
    private boolean byTrainerByOther;
    private String byTrainerDate;
    private String byTrainerName;
    private String byTrainerInfo;
    /**
     * Timestamps are stored exactly as read from JSON. The list formats them as millisecond dates,
     * and it hides the trainer line when byTrainerTimestamp is 0.
     */
    private long byStudentTimestamp;
    private long byTrainerTimestamp;

    /**
     * Package-private, so code outside app.task can only get instances from fromJson.
     */
    TaskCompletionStatus() {
    }

    /**
     * Returns null for null input or when anything inside the try throws, such as text that is not
     * a JSON object, so callers must null-check. Any parsable object, even "{}", yields an
     * instance with every field at its default.
     */
    public static TaskCompletionStatus fromJson(String jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        TaskCompletionStatus s_taskCompleted = new TaskCompletionStatus();

        try {
            final JSONObject itemJson = new JSONObject(jsonObject);
            // optJSONObject returns null for a value that is not an object, so input like
            // "byStudent": true skips the whole learner group.
            if (itemJson.has("byStudent") && (itemJson.optJSONObject("byStudent") != null)) {

                JSONObject s_itemJson = itemJson.optJSONObject("byStudent");

                // Without the key the field stays false. A value that cannot be read as a boolean
                // also falls back to false.
                if (s_itemJson.has("value")) {
                    s_taskCompleted.setByStudentValue(s_itemJson.optBoolean("value", false));
                }

                if (s_itemJson.has("timestamp")) {
                    // optLong yields 0 for a value it cannot read as a number, so "timestamp":
                    // "abc" stores 0, which the list treats as no time.
                    s_taskCompleted.setByStudentTimestamp(s_itemJson.optLong("timestamp"));
                }

                s_taskCompleted.setByStudentShow(s_itemJson.optBoolean("show", false));
                // optString with no default returns "" for an absent key. Info is therefore ""
                // rather than null whenever the byStudent object exists, and stays null when it
                // does not.
                s_taskCompleted.setByStudentInfo(s_itemJson.optString("info"));

            }
            if (itemJson.has("byTrainer") && (itemJson.optJSONObject("byTrainer") != null)) {

                JSONObject s_itemJson = itemJson.optJSONObject("byTrainer");

                if (s_itemJson.has("value")) {
                    s_taskCompleted.setByTrainerValue(s_itemJson.optBoolean("value", false));
                }

                if (s_itemJson.has("timestamp")) {
                    s_taskCompleted.setByTrainerTimestamp(s_itemJson.optLong("timestamp"));
                }

                if (s_itemJson.has("byOther")) {
                    s_taskCompleted.setByTrainerByOther(s_itemJson.optBoolean("byOther", false));
                }

                // An explicit JSON null is skipped, so the name stays null instead of becoming the
                // text "null". Any other value is passed through AppUtils.emptyToNull before it is
                // stored.
                if (s_itemJson.has("name") && !s_itemJson.isNull("name")) {
                    s_taskCompleted.setByTrainerName(AppUtils.emptyToNull(s_itemJson.optString("name")));
                }

                s_taskCompleted.setByTrainerShow(s_itemJson.optBoolean("show", false));
                s_taskCompleted.setByTrainerInfo(s_itemJson.optString("info"));

            }
        } catch (Exception e) {
            // A failure anywhere discards the partly filled object rather than returning
            // half-parsed state.
            return null;
        }
        return s_taskCompleted;
    }

    public long getByStudentTimestamp() {
        return byStudentTimestamp;
    }

    public String getByTrainerName() {
        return byTrainerName;
    }

    public long getByTrainerTimestamp() {
        return byTrainerTimestamp;
    }

    public String getByStudentInfo() {
        return byStudentInfo;
    }

    public String getByTrainerInfo() {
        return byTrainerInfo;
    }

    public boolean isByStudentValue() {
        return byStudentValue;
    }

    public boolean isByTrainerByOther() {
        return byTrainerByOther;
    }

    public boolean isByTrainerValue() {
        return byTrainerValue;
    }

    public boolean isByStudentShow() {
        return byStudentShow;
    }

    public boolean isByTrainerShow() {
        return byTrainerShow;
    }

    public void setByStudentShow(boolean byStudentShow) {
        this.byStudentShow = byStudentShow;
    }

    public void setByTrainerInfo(String byTrainerInfo) {
        this.byTrainerInfo = byTrainerInfo;
    }

    public void setByStudentInfo(String byStudentInfo) {
        this.byStudentInfo = byStudentInfo;
    }

    public void setByTrainerShow(boolean byTrainerShow) {
        this.byTrainerShow = byTrainerShow;
    }

    public void setByStudentTimestamp(long byStudentTimestamp) {
        this.byStudentTimestamp = byStudentTimestamp;
    }

    public void setByStudentValue(boolean byStudentValue) {
        this.byStudentValue = byStudentValue;
    }

    public void setByTrainerByOther(boolean byTrainerByOther) {
        this.byTrainerByOther = byTrainerByOther;
    }

    public void setByTrainerTimestamp(long byTrainerTimestamp) {
        this.byTrainerTimestamp = byTrainerTimestamp;
    }

    public void setByTrainerName(String byTrainerName) {
        this.byTrainerName = byTrainerName;
    }

    public void setByTrainerValue(boolean byTrainerValue) {
        this.byTrainerValue = byTrainerValue;
    }

    /**
     * Prints only the value, date and trainer-name fields under the label S_TaskCompleted. The
     * info, show and timestamp fields are left out.
     */
    @Override
    public String toString() {
        return "S_TaskCompleted{" +
                "byStudentValue=" + byStudentValue +
                ", byStudentDate='" + byStudentDate + '\'' +
                ", byTrainerValue=" + byTrainerValue +
                ", byTrainerDate='" + byTrainerDate + '\'' +
                ", byTrainerByOther=" + byTrainerByOther +
                ", byTrainerName='" + byTrainerName + '\'' +
                '}';
    }
}
