/*
 * Builds exam settings from a JSON object and exposes them through getters and setters. parse
 * reads the keys in a fixed order. A JSONException from any required key is logged and stops the
 * parse, so every field after that key keeps its default of false or null. The partly filled
 * object is still returned, so callers get a non-null result even from malformed input.
 */
package app.course.progress2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamSettings implements Serializable {

    private boolean scormExam, scoreEditable, settingsVisible, addable, deletable;
    private String scoreTypeLabel, passedWording, failedWording, fullScore, passScore;

    /**
     * For example, if "canDelete" is missing, deletable, addable, both scores, both wordings and
     * the score type label all stay at false or null, while scormExam, scoreEditable and
     * settingsVisible are already set.
     */
    public static ExamSettings parse(JSONObject root) {
        ExamSettings s = new ExamSettings();
        try {
            s.setScormExam(root.getBoolean("isScormExam"));
            s.setScoreEditable(root.getBoolean("canEditScore"));
            s.setSettingsVisible(root.getBoolean("showSettings"));
            s.setDeletable(root.getBoolean("canDelete"));
            s.setAddable(root.getBoolean("canAdd"));
            // optString does not throw on a missing key, so the two score reads and the label read
            // never stop the parse.
            s.setPassScore(root.optString("pass_score"));
            s.setFullScore(root.optString("full_score"));
            // The wordings come from a nested "examsWordings" object with required "passed" and
            // "failed" keys. If either key is missing, scoreTypeLabel is never set.
            JSONObject wordings = root.getJSONObject("examsWordings");
            s.setPassedWording(wordings.getString("passed"));
            s.setFailedWording(wordings.getString("failed"));
            s.setScoreTypeLabel(root.optString("scoreTypeLabel"));
        } catch (JSONException je) {
            AppUtils.logException(je);
        }
        return s;
    }

    /**
     * The full score and the pass score are kept as the raw strings from the JSON and are not
     * parsed as numbers.
     */
    public String getFullScore() {
        return fullScore;
    }


    public String getPassScore() {
        return passScore;
    }


    public String getScoreTypeLabel() {
        return scoreTypeLabel;
    }

    public String getFailedWording() {
        return failedWording;
    }

    public String getPassedWording() {
        return passedWording;
    }

    public boolean isAddable() {
        return addable;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isScoreEditable() {
        return scoreEditable;
    }

    public boolean isScormExam() {
        return scormExam;
    }

    public void setAddable(boolean addable) {
        this.addable = addable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setScoreEditable(boolean scoreEditable) {
        this.scoreEditable = scoreEditable;
    }

    public void setFullScore(String fullScore) {
        this.fullScore = fullScore;
    }

    public void setPassScore(String passScore) {
        this.passScore = passScore;
    }

    public void setScoreTypeLabel(String scoreTypeLabel) {
        this.scoreTypeLabel = scoreTypeLabel;
    }

    public void setScormExam(boolean scormExam) {
        this.scormExam = scormExam;
    }

    public void setSettingsVisible(boolean settingsVisible) {
        this.settingsVisible = settingsVisible;
    }

    public void setFailedWording(String failedWording) {
        this.failedWording = failedWording;
    }

    public void setPassedWording(String passedWording) {
        this.passedWording = passedWording;
    }
}
