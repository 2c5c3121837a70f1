/*
 * Holds the parsed reply of an image upload; UploadGoalImageTask builds it with fromJson and posts
 * it to its LiveData.
 */
package goal.tasks;

import java.io.Serializable;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class GoalImageUpload implements Serializable {
    private String src;
    private boolean crop;
    private String file;
    private String source;
    private long sourceId;

    public GoalImageUpload() {
    }

    /**
     * All five keys are read with defaults (empty strings, 0, false), so only text that is not a
     * JSON object makes this log and return null. UploadGoalImageTask already turns a null or
     * empty reply into null before calling here.
     */
    public static GoalImageUpload fromJson(String json){
        GoalImageUpload upload = new GoalImageUpload();
        try{
            JSONObject object = new JSONObject(json);
            upload.setSrc(object.optString("src", ""));
            upload.setSourceId(object.optLong("sourceId", 0));
            upload.setFile(object.optString("file", ""));
            upload.setSource(object.optString("source", ""));
            upload.setCrop(object.optBoolean("crop", false));
            return upload;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public String getSrc() {
        return src;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
