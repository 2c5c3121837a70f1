/*
 * Parses the JSON for the overview of all onboardings into one object. It requires a top-level
 * "data" object, then reads showAssessments, an "onBoarding" section holding a more flag and a
 * list of OnBoardingSummary rows, and a "totalStats" section of aggregate numbers. Unlike
 * OnBoardingProgress, the list is set even when its section is absent, so getOnBoardings is
 * non-null on every object parse returns. Any exception is logged and yields null.
 */
package onboarding2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnBoardingStats implements Serializable {

    /**
     * Raw list of OnBoardingSummary elements. It is empty, never null, after a successful parse,
     * but it may hold null entries where a row failed to parse.
     */
    private ArrayList onBoardings;
    /**
     * Taken from onBoarding.more, and false when that section or key is absent.
     */
    private boolean hasMore;
    private boolean showAssessments;
    /**
     * Read with optLong, so a fractional value such as 12.8 is truncated to 12.
     */
    private long averageDaysDuration;
    private long totalOnBoardings;
    private double totalRequestAssessmentCompleted;
    private double totalRequestAssessmentOnTimeCompleted;
    private double totalTrainingCompleted;
    private double totalTrainingOnTimeCompleted;

    public long getAverageDaysDuration() {
        return averageDaysDuration;
    }

    public ArrayList getOnBoardings() {
        return onBoardings;
    }

    public long getTotalOnBoardings() {
        return totalOnBoardings;
    }

    public double getTotalRequestAssessmentCompleted() {
        return totalRequestAssessmentCompleted;
    }

    public double getTotalRequestAssessmentOnTimeCompleted() {
        return totalRequestAssessmentOnTimeCompleted;
    }

    public double getTotalTrainingCompleted() {
        return totalTrainingCompleted;
    }

    public double getTotalTrainingOnTimeCompleted() {
        return totalTrainingOnTimeCompleted;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isShowAssessments() {
        return showAssessments;
    }

    public void setAverageDaysDuration(long averageDaysDuration) {
        this.averageDaysDuration = averageDaysDuration;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setOnBoardings(ArrayList onBoardings) {
        this.onBoardings = onBoardings;
    }

    public void setShowAssessments(boolean showAssessments) {
        this.showAssessments = showAssessments;
    }

    public void setTotalOnBoardings(long totalOnBoardings) {
        this.totalOnBoardings = totalOnBoardings;
    }

    public void setTotalRequestAssessmentCompleted(double totalRequestAssessmentCompleted) {
        this.totalRequestAssessmentCompleted = totalRequestAssessmentCompleted;
    }

    public void setTotalRequestAssessmentOnTimeCompleted(double totalRequestAssessmentOnTimeCompleted) {
        this.totalRequestAssessmentOnTimeCompleted = totalRequestAssessmentOnTimeCompleted;
    }

    public void setTotalTrainingCompleted(double totalTrainingCompleted) {
        this.totalTrainingCompleted = totalTrainingCompleted;
    }

    public void setTotalTrainingOnTimeCompleted(double totalTrainingOnTimeCompleted) {
        this.totalTrainingOnTimeCompleted = totalTrainingOnTimeCompleted;
    }

    /**
     * Same contract as OnBoardingProgress.parse: a missing "data" object or malformed text leads
     * to null, while optional sections fall back to defaults.
     */
    public static OnBoardingStats parse(String data) {
        OnBoardingStats onBoardingStats = new OnBoardingStats();
        try {

            JSONObject jSONObject = new JSONObject(data);
            jSONObject = jSONObject.getJSONObject("data");

            onBoardingStats.setShowAssessments(jSONObject.optBoolean("showAssessments", false));
            // The list is created before the section check, so setOnBoardings below always
            // receives a list.
            ArrayList list = new ArrayList();
            // Holds the "onBoarding" object that contains both the "more" flag and the "list"
            // array.
            JSONObject jOnteams = jSONObject.optJSONObject("onBoarding");
            if (jOnteams != null) {
                onBoardingStats.setHasMore(jOnteams.optBoolean("more", false));
                JSONArray jsonArray = jOnteams.optJSONArray("list");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-object element makes getJSONObject throw and fail the whole parse.
                        // A summary that fails on its own adds null instead.
                        list.add(OnBoardingSummary.parse(jsonArray.getJSONObject(i)));
                    }
                }
            }
            // Runs outside the if block, so an absent "onBoarding" section still gives an empty
            // list rather than null.
            onBoardingStats.setOnBoardings(list);

            JSONObject totalStats = jSONObject.optJSONObject("totalStats");
            // Every total defaults to 0 when its key is absent. A missing totalStats object leaves
            // all of them at 0 as well.
            if (totalStats != null) {
                onBoardingStats.setAverageDaysDuration(totalStats.optLong("averageDaysDuration", 0));
                onBoardingStats.setTotalOnBoardings(totalStats.optLong("totalOnBoardings", 0));
                onBoardingStats.setTotalRequestAssessmentCompleted(totalStats.optDouble("totalRequestAssessmentCompleted", 0));
                onBoardingStats.setTotalRequestAssessmentOnTimeCompleted(totalStats.optDouble("totalRequestAssessmentOnTimeCompleted", 0));
                onBoardingStats.setTotalTrainingCompleted(totalStats.optDouble("totalTrainingCompleted", 0));
                onBoardingStats.setTotalTrainingOnTimeCompleted(totalStats.optDouble("totalTrainingOnTimeCompleted", 0));

            }

        } catch (Exception e) {
            AppUtils.logException(e);
            // Callers get null rather than a partly filled object.
            onBoardingStats = null;
        }

        return onBoardingStats;
    }

}
