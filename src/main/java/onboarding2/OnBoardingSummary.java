/*
 * Represents one onboarding row inside OnBoardingStats' list, built by the static parse factory
 * from a single JSON element. The id, title and duration come from keys prefixed with
 * "onBoarding", and the completion figures come from plain keys. Missing keys fall back to 0 or an
 * empty string.
 */
package onboarding2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class OnBoardingSummary implements Serializable {

    private String id;
    private String title;
    /**
     * Read from "onBoardingDuration"; it has a setter but no getter here.
     */
    private long duration;
    private double skillsCompleted;
    private double skillsOnTimeCompleted;
    private double trainingCompleted;
    /**
     * Stored as a long, unlike the double completion figures, so optLong truncates a value such as
     * 2.5 to 2.
     */
    private long trainingDelayed;
    private double trainingOnTimeCompleted;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getSkillsCompleted() {
        return skillsCompleted;
    }

    public double getSkillsOnTimeCompleted() {
        return skillsOnTimeCompleted;
    }

    public double getTrainingCompleted() {
        return trainingCompleted;
    }

    public double getTrainingOnTimeCompleted() {
        return trainingOnTimeCompleted;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSkillsCompleted(double skillsCompleted) {
        this.skillsCompleted = skillsCompleted;
    }

    public void setSkillsOnTimeCompleted(double skillsOnTimeCompleted) {
        this.skillsOnTimeCompleted = skillsOnTimeCompleted;
    }

    public void setTrainingCompleted(double trainingCompleted) {
        this.trainingCompleted = trainingCompleted;
    }

    public void setTrainingDelayed(long trainingDelayed) {
        this.trainingDelayed = trainingDelayed;
    }

    public void setTrainingOnTimeCompleted(double trainingOnTimeCompleted) {
        this.trainingOnTimeCompleted = trainingOnTimeCompleted;
    }

    /**
     * Reads each field with an explicit default. The catch block is reached mainly when json is
     * null, and in that case the method logs and returns null, which OnBoardingStats.parse then
     * stores in its list.
     */
    public static OnBoardingSummary parse(JSONObject json) {
        OnBoardingSummary onBoardingSummary = new OnBoardingSummary();
        try{
            onBoardingSummary.setDuration(json.optLong("onBoardingDuration", 0));
            // The explicit "" fallback matches what optString returns for a missing key anyway.
            onBoardingSummary.setId(json.optString("onBoardingId", ""));
            onBoardingSummary.setTitle(json.optString("onBoardingTitle", ""));
            onBoardingSummary.setSkillsCompleted(json.optDouble("skillsCompleted", 0));
            onBoardingSummary.setSkillsOnTimeCompleted(json.optDouble("skillsOnTimeCompleted", 0));
            onBoardingSummary.setTrainingCompleted(json.optDouble("trainingCompleted", 0));
            onBoardingSummary.setTrainingDelayed(json.optLong("trainingDelayed", 0));
            onBoardingSummary.setTrainingOnTimeCompleted(json.optDouble("trainingOnTimeCompleted", 0));
        } catch (Exception e) {
            AppUtils.logException(e);
            // Null replaces the instance so that a failed row never looks like valid data.
            onBoardingSummary = null;
        }
        return onBoardingSummary;
    }

}
