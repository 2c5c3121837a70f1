/*
 * Builds one curriculum section step from JSON. It fills both its own flags and the fields
 * inherited from CurriculumItem, including section id, name and progress from a nested section
 * object. Missing keys fall back to empty strings, false, 0 or 0.0.
 */
package app.courses;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class CurriculumSection extends CurriculumItem {

    private String category;
    private int numOfQuestions;
    private boolean canViewStats;
    /**
     * Read straight from the neededForCurriculumCompletion key and defaults to false, so a section
     * counts as optional unless the server says otherwise.
     */
    private boolean neededForCurriculumCompletion;
    private boolean disabled;
    /**
     * Kept alongside disabled but read independently, so it is an empty string when absent even if
     * disabled is true.
     */
    private String disabledReason;

    private boolean completed;

    private boolean openEnded;
    private boolean canTakePoll;


    /**
     * Returns null for a null object or for any exception while reading. CurriculumResponse
     * reaches this for steps whose nested section id is -2, so getSectionId on such a step returns
     * -2.
     */
    public static CurriculumSection parse(JSONObject o) {
        if (o == null)
            return null;
        CurriculumSection m = new CurriculumSection();
        try {
            // optLong without a default gives 0 when id is missing.
            m.setId(o.optLong("id"));

            m.setType(o.optString("type", ""));
            m.setCategory(o.optString("category", ""));
            m.setTitle(o.optString("title", ""));
            m.setDescription(o.optString("description", ""));
            m.setCompleted(o.optBoolean("completed",false));
            m.setNumOfQuestions(o.optInt("numOfQuestions",0));
            m.setCanViewStats(o.optBoolean("canViewStats",false));
            m.setOpenEnded(o.optBoolean("isOpenEnded",false));
            m.setCanTakePoll(o.optBoolean("canTakePoll",false));
            m.setImage(o.optString("image", ""));
            m.setNeededForCurriculumCompletion(o.optBoolean("neededForCurriculumCompletion", false));
            m.setDisabled(o.optBoolean("disabled", false));
            m.setDisabledReason(o.optString("disabledReason", ""));

            // Without a section object the section fields keep their inherited defaults. If
            // section holds a non-object value, getJSONObject throws and parse returns null.
            if (o.has("section")) {
                m.setSectionId(o.getJSONObject("section").optInt("id", 0));
                m.setSectionName(o.getJSONObject("section").optString("name", ""));
                m.setSectionProgress(o.getJSONObject("section").optDouble("progress", 0.0));
            }

            return m;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }


    public boolean isNeededForCurriculumCompletion() {
        return neededForCurriculumCompletion;
    }

    public boolean isOpenEnded() {
        return openEnded;
    }

    public void setCanTakePoll(boolean canTakePoll) {
        this.canTakePoll = canTakePoll;
    }

    public void setCanViewStats(boolean canViewStats) {
        this.canViewStats = canViewStats;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setDisabledReason(String disabledReason) {
        this.disabledReason = disabledReason;
    }

    public void setNeededForCurriculumCompletion(boolean neededForCurriculumCompletion) {
        this.neededForCurriculumCompletion = neededForCurriculumCompletion;
    }

    public void setNumOfQuestions(int numOfQuestions) {
        this.numOfQuestions = numOfQuestions;
    }

    public void setOpenEnded(boolean openEnded) {
        this.openEnded = openEnded;
    }

    public boolean isCanTakePoll() {
        return canTakePoll;
    }

    public boolean isCanViewStats() {
        return canViewStats;
    }

    public String getDisabledReason() {
        return disabledReason;
    }

    public int getNumOfQuestions() {
        return numOfQuestions;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
