/*
 * Holds one list entry, built from a JSON object by fromJson and read by the adapter and the
 * fragment through getters. A missing key gets a default value instead of causing a failure. A
 * progress string that is not a number, or a null object, is logged, and fromJson returns null.
 */
package syralor;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Serializable because items travel inside the section that FragmentState saves.
 */
public class SyraLorItem implements Serializable {
    private String itemId;
    private String name;
    private String courseTitle;
    private String photoUrl;
    private String creationDate;
    private String link;
    private boolean hideProgress;
    private String trainingId;
    private int syraLorType;
    private int progress;

    public static SyraLorItem fromJson(JSONObject itemObject) {
        SyraLorItem item = new SyraLorItem();
        try {
            item.setItemId(itemObject.optString("id", ""));
            item.setName(itemObject.optString("name", ""));
            item.setCourseTitle(itemObject.optString("course_title",""));
            item.setPhotoUrl(itemObject.optString("photo", ""));
            item.setCreationDate(itemObject.optString("date_creation", ""));
            item.setLink(itemObject.optString("link", ""));
            item.setHideProgress(itemObject.optBoolean("hideProgress", false));
            // The "0" default means the fragment's Long.parseLong and Integer.valueOf still get a
            // number when the key is absent.
            item.setTrainingId(itemObject.optString("training_id", "0"));
            item.setSyraLorType(itemObject.optInt("jtType", 0));
            // Progress may arrive as a decimal and is cut toward zero: "42.9" becomes 42 and
            // "-0.5" becomes 0, while a missing or empty value gives 0. Text that is not a number
            // throws, and the catch returns null for the whole item.
            String progress = AppUtils.emptyToNull(itemObject.optString("progress",""));
            if(progress != null)
                item.setProgress((int)Double.parseDouble(progress));
            else
                item.setProgress(0);
            return item;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public int getSyraLorType() {
        return syraLorType;
    }

    public String getName() {
        return name;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setHideProgress(boolean hideProgress) {
        this.hideProgress = hideProgress;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setSyraLorType(int syraLorType) {
        this.syraLorType = syraLorType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }


    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getProgress() {
        return progress;
    }

    public String getTrainingId() {
        return trainingId;
    }

    public boolean isHideProgress() {
        return hideProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTrainingId(String trainingId) {
        this.trainingId = trainingId;
    }
}
