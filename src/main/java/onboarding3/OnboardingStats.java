/*
 * Holds the onboarding totals shown on the card: four percentages as doubles, two counts as ints,
 * and a flag saying whether the assessment figures should be shown. fromJson reads the numbers
 * from a nested "totalStats" object and returns null on null input or when that object cannot be
 * read.
 */
package onboarding3;

import java.io.Serializable;

import org.json.JSONObject;

public class OnboardingStats implements Serializable {
    private boolean showAssessments;
    private double totalTrainingCompleted;
    private double totalTrainingOnTime;
    private double totalAssessmentCompleted;
    private double totalAssessmentOnTime;
    private int totalOnboardings;
    private int averageDays;

    public static OnboardingStats fromJson(JSONObject object){
        if (object == null)
            return null;

        OnboardingStats model = new OnboardingStats();

        try {
            JSONObject totalStats = object.getJSONObject("totalStats");

            // optDouble returns NaN for a missing or non-numeric key, and NaN % 1.0 is NaN, so the
            // fragment formats such a value with the two-decimal pattern and shows "NaN%".
            model.setTrainingCompleted(totalStats.optDouble("totalTrainingCompleted"));
            model.setTrainingOnTime(totalStats.optDouble("totalTrainingOnTimeCompleted"));

            // Read even when showAssessments is false; the flag only decides whether they are
            // displayed.
            model.setAssessmentCompleted(totalStats.optDouble("totalRequestAssessmentCompleted"));
            model.setAssessmentOnTime(totalStats.optDouble("totalRequestAssessmentOnTimeCompleted"));

            // optInt gives 0 for missing keys, so absent counts show as zero rather than failing
            // the parse.
            model.setOnboardings(totalStats.optInt("totalOnBoardings"));
            model.setAverageDays(totalStats.optInt("averageDaysDuration"));
            // Read from the outer object, not from "totalStats", so this key sits beside the stats
            // block in the JSON.
            model.setShowAssessments(object.optBoolean("showAssessments"));
            return model;
        } catch (Exception e) {
            // Missing stats yield no model
        }

        return null;
    }

    public int getAverageDays() {
        return averageDays;
    }

    public int getOnboardings() {
        return totalOnboardings;
    }

    public double getAssessmentCompleted() {
        return totalAssessmentCompleted;
    }

    public double getAssessmentOnTime() {
        return totalAssessmentOnTime;
    }

    public double getTrainingCompleted() {
        return totalTrainingCompleted;
    }

    public double getTrainingOnTime() {
        return totalTrainingOnTime;
    }

    public boolean isShowAssessments() {
        return showAssessments;
    }

    public void setAverageDays(int averageDays) {
        this.averageDays = averageDays;
    }

    public void setShowAssessments(boolean showAssessments) {
        this.showAssessments = showAssessments;
    }

    public void setOnboardings(int totalOnboardings) {
        this.totalOnboardings = totalOnboardings;
    }

    public void setAssessmentCompleted(double totalAssessmentCompleted) {
        this.totalAssessmentCompleted = totalAssessmentCompleted;
    }

    public void setAssessmentOnTime(double totalAssessmentOnTime) {
        this.totalAssessmentOnTime = totalAssessmentOnTime;
    }

    public void setTrainingCompleted(double totalTrainingCompleted) {
        this.totalTrainingCompleted = totalTrainingCompleted;
    }

    public void setTrainingOnTime(double totalTrainingOnTime) {
        this.totalTrainingOnTime = totalTrainingOnTime;
    }
}
