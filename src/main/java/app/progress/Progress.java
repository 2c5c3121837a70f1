/*
 * Captures the result of a vignette progress update. It carries vignette and course identifiers,
 * course progress, flags telling the caller which course views to reload, and an optional list of
 * steps to unlock. fromJson first reads every scalar with opt calls, then builds the unlock list
 * from "unlockSteps", turning each element into an IdTitle of its "stepId" and "type". Failures
 * are only logged, so any non-null input yields a Progress, possibly without unlock steps.
 */
package app.progress;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.discussion2.IdTitle;

public class Progress extends ApiModel {
    private String vignetteStatus;
    private int vignetteId;
    private int courseId;
    private int courseProgress;
    private String courseTotalTime;
    private long bestAttemptDate;
    private List<IdTitle> unlockSteps;
    private boolean reloadCourseSteps;
    private boolean reloadCourseCard;
    private boolean hasCertifications;
    private boolean retake;
    private int status;
    private int score;
    private boolean courseCompleted;

    public static Progress fromJson(JSONObject in) {
        if(in == null){
            return null;
        }
        Progress progress = new Progress();
        try {
            // With no default given, optString returns an empty string for a missing key, and
            // optInt and optBoolean return 0 and false.
            progress.setVignetteStatus(in.optString("vignetteStatus"));
            progress.setVignetteId(in.optInt("vignetteId"));
            // courseId and courseProgress are read as doubles and then cast, which drops the
            // fraction; for example, 87.6 becomes 87. A missing key gives NaN, and casting NaN to
            // int yields 0.
            progress.setCourseId((int) in.optDouble("courseId"));
            progress.setCourseProgress((int) in.optDouble("courseProgress"));
            progress.setCourseTotalTime(in.optString("courseTotalTime"));
            // The explicit 0 matches optLong's own default for a missing key.
            progress.setBestAttemptDate(in.optLong("bestAttemptDate",0));
            progress.setHasCertifications(in.optBoolean("hasCertifications"));
            progress.setRetake(in.optBoolean("retake"));
            // status, score and courseCompleted are assigned directly because the class has
            // getters but no setters for them.
            progress.status = in.optInt("status");
            progress.score = in.optInt("score");
            progress.courseCompleted = in.optBoolean("courseCompleted");
            progress.setReloadCourseSteps(in.optBoolean("reloadCourseSteps",false));
            progress.setReloadCourseCard(in.optBoolean("reloadCourseCard",false));
            // The list stays null unless the key is present and holds an array. An empty array
            // gives an empty, non-null list. Example: "unlockSteps":[] gives an empty list, while
            // an absent key makes getUnlockSteps return null.
            if(in.has("unlockSteps")){
               JSONArray ja =  in.optJSONArray("unlockSteps");
               if(ja!=null){
                   List<IdTitle> unlockSteps = new ArrayList<>();
                   for(int i=0; i< ja.length(); i++){
                      // An element that is not an object makes step null. The resulting exception
                      // ends parsing here, and unlockSteps is left unset.
                      JSONObject step = ja.optJSONObject(i);
                      // A missing stepId becomes 0 and a missing type becomes an empty string.
                      unlockSteps.add(new IdTitle(step.optInt("stepId"),step.optString("type")));
                   }
                   progress.setUnlockSteps(unlockSteps);
               }
            }

        } catch (Exception e) {
            // Catching Exception also covers the NullPointerException from a non-object step, so
            // the scalars already read are kept.
            AppUtils.logException(e);
        }
        return progress;
    }

    /** The course's status after this vignette result. */
    public int getStatus() {
        return status;
    }

    /** The score of the attempt, in percent. */
    public int getScore() {
        return score;
    }

    public boolean isCourseCompleted() {
        return courseCompleted;
    }

    public long getBestAttemptDate() {
        return bestAttemptDate;
    }

    public void setBestAttemptDate(long bestAttemptDate) {
        this.bestAttemptDate = bestAttemptDate;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getCourseProgress() {
        return courseProgress;
    }

    public void setCourseProgress(int courseProgress) {
        this.courseProgress = courseProgress;
    }

    public void setCourseTotalTime(String courseTotalTime) {
        this.courseTotalTime = courseTotalTime;
    }

    /**
     * Returns null when the response had no unlockSteps array, so callers must check before
     * iterating.
     */
    public List<IdTitle> getUnlockSteps() {
        return unlockSteps;
    }

    public void setUnlockSteps(List<IdTitle> unlockSteps) {
        this.unlockSteps = unlockSteps;
    }

    public int getVignetteId() {
        return vignetteId;
    }

    public void setVignetteId(int vignetteId) {
        this.vignetteId = vignetteId;
    }

    public String getVignetteStatus() {
        return vignetteStatus;
    }

    public void setVignetteStatus(String vignetteStatus) {
        this.vignetteStatus = vignetteStatus;
    }

    public boolean isReloadCourseCard() {
        return reloadCourseCard;
    }

    public void setReloadCourseCard(boolean reloadCourseCard) {
        this.reloadCourseCard = reloadCourseCard;
    }

    public boolean isReloadCourseSteps() {
        return reloadCourseSteps;
    }

    public void setReloadCourseSteps(boolean reloadCourseSteps) {
        this.reloadCourseSteps = reloadCourseSteps;
    }

    public boolean isHasCertifications() {
        return hasCertifications;
    }

    public void setHasCertifications(boolean hasCertifications) {
        this.hasCertifications = hasCertifications;
    }

    public boolean isRetake() {
        return retake;
    }

    public void setRetake(boolean retake) {
        this.retake = retake;
    }
}
