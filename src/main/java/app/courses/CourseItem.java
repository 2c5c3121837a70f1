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

    public static CourseItem fromJson(JSONObject o) {
        CourseItem item = new CourseItem();
        try {
            item.setId(o.optLong("id"));
            item.setType(o.optString("type", "course"));
            item.setTitle(o.optString("title", ""));
            item.setDescription(o.optString("description", ""));
            item.setImage(o.optString("image", ""));
            item.progress = o.optInt("progress", 0);
            item.totalTime = o.optDouble("totalTime", 0);
            item.disabled = o.optBoolean("disabled", false);
            item.disabledReason = o.optString("disabledReason", "");
            item.retake = o.optBoolean("retake", false);
            JSONObject section = o.optJSONObject("section");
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

    public String getImageUrl() {
        return getImage();
    }
}
