/*
 * Turns the JSON text for a single onboarding process into one object. parse requires a top-level
 * "data" object, then copies four optional sections: onBoardingProfile, processDetails, totalStats
 * and activities. A section that is absent leaves its fields at Java defaults: null strings, 0 and
 * false. The activities section becomes a list of OnBoardingActivity, which hasDelayedActivity and
 * hasPendingActivity scan by type code. Any exception during parsing is logged, and null is
 * returned instead of a partly filled object.
 */
package onboarding2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnBoardingProgress implements Serializable {

    /**
     * Raw list holding OnBoardingActivity elements, possibly including nulls from a failed element
     * parse. It stays null unless the response had an "activities" object. The two has*Activity
     * methods iterate it directly, so it must be non-null before they are called.
     */
    private ArrayList activities;
    /**
     * Copied from activities.more, defaulting to false; it tells the caller whether the server has
     * further activities beyond this list.
     */
    private boolean more;
    private boolean showAssessments;

    public void setRequestAssessmentCompleted(double requestAssessmentCompleted) {
        this.requestAssessmentCompleted = requestAssessmentCompleted;
    }

    /**
     * Read from totalStats.requestAssessmentCompleted; it is 0 when that section or key is absent.
     */
    private double requestAssessmentCompleted;
    /**
     * Filled from the processDetails key "assigmentDateUTC", not "assignmentDateUTC", so searching
     * for the field name will not find the JSON key.
     */
    private String assignmentDateUtc;
    private String assignmentDateLabel;
    private String currentDayLabel;
    private String currentDayProcessStatus;
    private String currentDayValue;
    private String profileTitle;
    private long profileDuration;
    /**
     * Read from onBoardingProfile.timeUnit alongside profileDuration; it has a setter here but no
     * getter.
     */
    private long profileTimeUnit;
    private double totalDuration;
    private double trainingCompleted;
    private double trainingDelayed;
    private double trainingOnTimeCompleted;

    public void setShowAssessments(boolean showAssessments) {
        this.showAssessments = showAssessments;
    }

    public void setProfileTimeUnit(long profileTimeUnit) {
        this.profileTimeUnit = profileTimeUnit;
    }

    public void setProfileTitle(String profileTitle) {
        this.profileTitle = profileTitle;
    }

    public void setTotalDuration(double totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setTrainingCompleted(double trainingCompleted) {
        this.trainingCompleted = trainingCompleted;
    }

    public void setTrainingDelayed(double trainingDelayed) {
        this.trainingDelayed = trainingDelayed;
    }

    public void setTrainingOnTimeCompleted(double trainingOnTimeCompleted) {
        this.trainingOnTimeCompleted = trainingOnTimeCompleted;
    }

    public ArrayList getActivities() {
        return activities;
    }

    public String getAssignmentDateUtc() {
        return assignmentDateUtc;
    }

    public String getAssignmentDateLabel() {
        return assignmentDateLabel;
    }

    public String getCurrentDayLabel() {
        return currentDayLabel;
    }

    public String getCurrentDayValue() {
        return currentDayValue;
    }

    public long getProfileDuration() {
        return profileDuration;
    }

    public double getRequestAssessmentCompleted() {
        return requestAssessmentCompleted;
    }

    public double getTrainingCompleted() {
        return trainingCompleted;
    }

    public double getTrainingDelayed() {
        return trainingDelayed;
    }

    public double getTrainingOnTimeCompleted() {
        return trainingOnTimeCompleted;
    }

    /**
     * Returns true at the first activity whose type is 4 and false otherwise. For example, types
     * [1, 4, 3] give true at the second element, while an empty list gives false. The unchecked
     * cast assumes every element is an OnBoardingActivity.
     */
    public boolean hasDelayedActivity() {
        for (OnBoardingActivity activity : (ArrayList<OnBoardingActivity>) activities) {
            if (activity.getType() == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as hasDelayedActivity but matches type 1 or 2. For example, types [3, 4] give
     * false, and [3, 2] give true.
     */
    public boolean hasPendingActivity() {
        for (OnBoardingActivity activity : (ArrayList<OnBoardingActivity>) activities) {
            if (activity.getType() == 1 || activity.getType() == 2) {
                return true;
            }
        }
        return false;
    }

    public boolean isMore() {
        return more;
    }

    public boolean isShowAssessments() {
        return showAssessments;
    }

    public void setActivities(ArrayList activities) {
        this.activities = activities;
    }

    public void setAssignmentDateUtc(String assignmentDateUtc) {
        this.assignmentDateUtc = assignmentDateUtc;
    }

    public void setAssignmentDateLabel(String assignmentDateLabel) {
        this.assignmentDateLabel = assignmentDateLabel;
    }

    public void setCurrentDayLabel(String currentDayLabel) {
        this.currentDayLabel = currentDayLabel;
    }

    public void setCurrentDayProcessStatus(String currentDayProcessStatus) {
        this.currentDayProcessStatus = currentDayProcessStatus;
    }

    public void setCurrentDayValue(String currentDayValue) {
        this.currentDayValue = currentDayValue;
    }

    public void setProfileDuration(long profileDuration) {
        this.profileDuration = profileDuration;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    /**
     * Expects a JSON object text. getJSONObject("data") throws JSONException when "data" is
     * missing or is not an object, and that path ends in the catch block with a null result. The
     * later sections use optJSONObject, so each one is simply skipped when absent.
     */
    public static OnBoardingProgress parse(String data) {
        OnBoardingProgress onBoardingProgress = new OnBoardingProgress();

        try {
            // Malformed or null text throws here before any field is set, so the method returns
            // null.
            JSONObject jSONObject = new JSONObject(data);
            jSONObject = jSONObject.getJSONObject("data");

            // Defaults to false when the key is absent.
            onBoardingProgress.setShowAssessments(jSONObject.optBoolean("showAssessments", false));

            JSONObject onBoardingProfile = jSONObject.optJSONObject("onBoardingProfile");
            if (onBoardingProfile != null) {
                onBoardingProgress.setProfileTitle(onBoardingProfile.optString("title"));
                onBoardingProgress.setProfileDuration(onBoardingProfile.optLong("duration", 0));
                onBoardingProgress.setProfileTimeUnit(onBoardingProfile.optLong("timeUnit", 0));
            }

            JSONObject processDetails = jSONObject.optJSONObject("processDetails");
            if (processDetails != null) {
                // Each optString call without a fallback stores "" for a missing key. The fields
                // stay null only when the whole processDetails object is missing.
                onBoardingProgress.setAssignmentDateUtc(processDetails.optString("assigmentDateUTC"));
                onBoardingProgress.setAssignmentDateLabel(processDetails.optString("assignmentDateLabel"));
                onBoardingProgress.setCurrentDayLabel(processDetails.optString("currentDayLabel"));
                onBoardingProgress.setCurrentDayProcessStatus(processDetails.optString("currentDayProcessStatus"));
                onBoardingProgress.setCurrentDayValue(processDetails.optString("currentDayValue"));
            }

            JSONObject totalStats = jSONObject.optJSONObject("totalStats");
            if (totalStats != null) {
                onBoardingProgress.setRequestAssessmentCompleted(totalStats.optDouble("requestAssessmentCompleted", 0));
                onBoardingProgress.setTotalDuration(totalStats.optDouble("totalDuration", 0));
                onBoardingProgress.setTrainingCompleted(totalStats.optDouble("trainingCompleted", 0));
                onBoardingProgress.setTrainingDelayed(totalStats.optDouble("trainingDelayed", 0));
                onBoardingProgress.setTrainingOnTimeCompleted(totalStats.optDouble("trainingOnTimeCompleted", 0));
            }

            // When "activities" exists, setActivities is always called, with an empty list if
            // "list" is missing. getActivities is therefore non-null exactly when this object was
            // present.
            JSONObject activities = jSONObject.optJSONObject("activities");
            if (activities != null) {
                onBoardingProgress.setMore(activities.optBoolean("more", false));
                ArrayList list = new ArrayList();
                JSONArray jsonArray = activities.optJSONArray("list");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject(i) throws if an element is not an object, which aborts the
                        // whole parse. A failure inside OnBoardingActivity.parse instead stores a
                        // null element.
                        list.add(OnBoardingActivity.parse(jsonArray.getJSONObject(i)));
                    }
                }
                onBoardingProgress.setActivities(list);
            }

        } catch (Exception e) {
            AppUtils.logException(e);
            // Discards the partially filled object so callers only ever see a complete parse or
            // null.
            onBoardingProgress = null;
        }

        return onBoardingProgress;
    }

}
