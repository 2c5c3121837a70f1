/*
 * Builds and holds one assessment entry read from a JSON object, layered on the id, title, label,
 * count and required flag kept by ListItem. fromJson is the entry point: it copies each known key
 * into a setter, so the getters and the poll-named aliases below only read fields it filled.
 * Several accessors share a field, so a write through one name is visible through another.
 */
package app.discussion2;

import org.json.JSONObject;

public class Assessment extends ListItem {

    private String description;
    private boolean openEnded;
    private boolean statsVisible;
    private boolean pollEnabled;
    private String image;

    /**
     * Returns null for a null object; absent keys fall back to the defaults given, so a missing id
     * or question count reads as -1 and missing text as an empty string.
     */
    public static Assessment fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        Assessment assessment = new Assessment();
        assessment.setId(json.optInt("id", -1));
        assessment.setTitle(json.optString("title", ""));
        assessment.setDescription(json.optString("description", ""));
        // The "completed" key lands in ListItem's required flag and "disabledReason" in its label,
        // so callers read them under those names.
        assessment.setRequired(json.optBoolean("completed", false));
        assessment.setCount(json.optInt("numOfQuestions", -1));
        assessment.setOpenEnded(json.optBoolean("isOpenEnded", false));
        assessment.setStatsVisible(json.optBoolean("canViewStats", false));
        assessment.setPollEnabled(json.optBoolean("canTakePoll", false));
        assessment.setLabel(json.optString("disabledReason", ""));
        // The one-argument optString of org.json gives an empty string when the key is absent.
        assessment.setImage(json.optString("image"));
        return assessment;
    }

    public String getDescription() {
        return description;
    }

    public boolean isPollEnabled() {
        return pollEnabled;
    }

    public boolean isOpenEnded() {
        return openEnded;
    }

    public boolean isStatsVisible() {
        return statsVisible;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOpenEnded(boolean openEnded) {
        this.openEnded = openEnded;
    }

    public void setStatsVisible(boolean statsVisible) {
        this.statsVisible = statsVisible;
    }

    public void setPollEnabled(boolean pollEnabled) {
        this.pollEnabled = pollEnabled;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /** "canTakePoll". */
    public boolean canTakePoll() {
        return pollEnabled;
    }

    /** "canViewStats". */
    public boolean canViewStats() {
        return statsVisible;
    }

    /** "numOfQuestions". */
    public int getQuestionCount() {
        return getCount();
    }

    /** Results of a finished poll can be viewed. */
    public void setResults(boolean results) {
        // Writes the same field canViewStats and isStatsVisible read, so setResults(true) makes
        // both return true.
        this.statsVisible = results;
    }
}
