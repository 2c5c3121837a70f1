/*
 * Builds a course step from one JSON object. Shared properties such as id, title, image and
 * section go through CurriculumItem's setters, while progress, timing and access flags are stored
 * here. Every read has a default and the whole body sits in a try, so even a null or broken object
 * yields an item.
 */
package app.courses;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

/**
 * A course step of a curriculum (any section id other than -1 and -2): its progress, time spent
 * and whether it is open to the learner.
 */
public class CourseItem extends CurriculumItem {

    private int progress;
    private double totalTime;
    private boolean disabled;
    private String disabledReason;
    private boolean retake;
    private String totalTimeString;
    private int stepsNum;
    private String tpMaterials;
    private boolean neededForCurriculumCompletion;

    public static CourseItem fromJson(JSONObject o) {
        CourseItem item = new CourseItem();
        // A null object throws at the first read; the catch logs it and returns an item with only
        // its field defaults, so callers never get null.
        try {
            item.setId(o.optLong("id"));
            item.setType(o.optString("type", "course"));
            item.setTitle(o.optString("title", ""));
            item.setDescription(o.optString("description", ""));
            item.setImage(o.optString("image", ""));
            // Progress is an int here, while the section's progress is read as a double.
            item.progress = o.optInt("progress", 0);
            item.totalTime = o.optDouble("totalTime", 0);
            item.disabled = o.optBoolean("disabled", false);
            item.disabledReason = o.optString("disabledReason", "");
            item.retake = o.optBoolean("retake", false);
            item.totalTimeString = o.optString("totalTimeString", "");
            item.stepsNum = o.optInt("stepsNum", 0);
            item.tpMaterials = o.optString("tpMaterials", "");
            // Unlike the other flags, this one defaults to true: a step without the key counts
            // toward completion.
            item.neededForCurriculumCompletion = o.optBoolean("neededForCurriculumCompletion", true);
            JSONObject section = o.optJSONObject("section");
            // Without a "section" object the section setters are not called, leaving whatever
            // CurriculumItem starts with.
            if (section != null) {
                item.setSectionId(section.optInt("id", 0));
                item.setSectionName(section.optString("name", ""));
                item.setSectionProgress(section.optDouble("progress", 0.0));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return item;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getDisabledReason() {
        return disabledReason;
    }

    public boolean isRetake() {
        return retake;
    }

    /**
     * Alias of getImage.
     */
    public String getImageUrl() {
        return getImage();
    }

    public String getTotalTimeString() {
        return totalTimeString;
    }

    public int getStepsNum() {
        return stepsNum;
    }

    /** The count of supplemental materials, as text ("0" or empty when none). */
    public String getTpMaterials() {
        return tpMaterials;
    }

    public boolean isNeededForCurriculumCompletion() {
        return neededForCurriculumCompletion;
    }
}
