/*
 * Short form of a linked goal, as listed in the top-level goals array of Materials: title, org
 * node texts, photo, cascaded flag and progress.
 */
package app.model2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class GoalSummary implements Serializable {
    private long id;
    private String title;
    private String orgNodeTitle;
    private String orgNodeLabel;
    private String photo;
    private boolean cascaded;
    /**
     * Whole-number progress, and 0 when absent.
     */
    private long progress;

    /**
     * All seven keys are optional and default to 0, empty strings or false. Only a null argument,
     * which throws and is logged, leads to a null result, and Materials adds that null to its goal
     * list.
     */
    public static GoalSummary fromJson(JSONObject object) {
        GoalSummary goalSummary = new GoalSummary();
        try {
            goalSummary.setId(object.optLong("id", 0));
            goalSummary.setTitle(object.optString("title", ""));
            goalSummary.setOrgNodeTitle(object.optString("orgNodeTitle", ""));
            goalSummary.setPhoto(object.optString("photo", ""));
            goalSummary.setCascaded(object.optBoolean("cascaded", false));
            goalSummary.setProgress(object.optLong("progress", 0));
            // orgNodeLabel and orgNodeTitle are separate keys, and both are kept as received.
            goalSummary.setOrgNodeLabel(object.optString("orgNodeLabel", ""));
            return goalSummary;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public long getId() {
        return id;
    }

    public String getOrgNodeLabel() {
        return orgNodeLabel;
    }

    public String getOrgNodeTitle() {
        return orgNodeTitle;
    }

    public long getProgress() {
        return progress;
    }

    public String getTitle() {
        return title;
    }

    public void setCascaded(boolean cascaded) {
        this.cascaded = cascaded;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrgNodeLabel(String orgNodeLabel) {
        this.orgNodeLabel = orgNodeLabel;
    }

    public void setOrgNodeTitle(String orgNodeTitle) {
        this.orgNodeTitle = orgNodeTitle;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
