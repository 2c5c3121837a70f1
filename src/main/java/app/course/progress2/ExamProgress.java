/*
 * Turns a JSON server response into exam results. listFromJson reads the "updateExams" array and
 * hands each element to fromJson. fromJson reads required keys with get* calls and optional keys
 * with opt* defaults, then builds unlockSteps as IdTitle pairs. A failure in fromJson is logged
 * and that element becomes null instead of the exception propagating.
 */
package app.course.progress2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.discussion2.IdTitle;

public class ExamProgress implements Serializable {
    private int courseId, courseProgress, examId;
    private String examProgress, courseTotalTime;
    private boolean retake;
    private boolean hasCertifications;
    private List unlockSteps;
    private boolean reloadCourseSteps;
    private boolean reloadCourseCard;
    private long bestAttemptDate;
    private int status;
    private int score;
    private boolean courseCompleted;

    /**
     * Null input gives null. A missing or mistyped required key (courseId, courseProgress, examId,
     * examProgress, retake, hasCertifications, courseTotalTime) throws inside the try, so the
     * whole result is null, not a partly filled object.
     */
    public static ExamProgress fromJson(JSONObject json) {
        if (json == null) return null;
        ExamProgress cs = new ExamProgress();
        try {
            // These two values are read as doubles and then cast, which truncates toward zero, so
            // a courseProgress of 42.9 becomes 42.
            cs.setCourseId((int) json.getDouble("courseId"));
            cs.setCourseProgress((int) json.getDouble("courseProgress"));
            cs.setExamId(json.getInt("examId"));
            cs.setExamProgress(json.getString("examProgress"));
            cs.setRetake(json.getBoolean("retake"));
            cs.setHasCertifications(json.getBoolean("hasCertifications"));
            cs.setCourseTotalTime(json.getString("courseTotalTime"));
            // Absent optional keys fall back to false, false and 0L, so a response without them
            // still parses.
            cs.setReloadCourseSteps(json.optBoolean("reloadCourseSteps", false));
            cs.setReloadCourseCard(json.optBoolean("reloadCourseCard", false));
            cs.setBestAttemptDate(json.optLong("bestAttemptDate", 0L));
            // The course status, exam score and course completion after this result, like a
            // vignette result's (absent: 0, 0, false).
            cs.status = json.optInt("status");
            cs.score = json.optInt("score");
            cs.courseCompleted = json.optBoolean("courseCompleted");
            // When "unlockSteps" is absent or not an array, the field stays null instead of
            // becoming an empty list, so callers of getUnlockSteps must check for null.
            JSONArray unlockSteps = json.optJSONArray("unlockSteps");
            if (unlockSteps != null) {
                ArrayList us = new ArrayList();
                for (int i = 0; i < unlockSteps.length(); i++) {
                    JSONObject stepData = unlockSteps.getJSONObject(i);
                    // Each entry needs an int "stepId" and a string "type"; a single bad entry
                    // throws and makes the whole fromJson call return null.
                    us.add(new IdTitle(stepData.getInt("stepId"), stepData.getString("type")));
                }
                cs.setUnlockSteps(us);
            }
            return cs;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * Null input gives null. A missing "updateExams" key is logged and yields an empty list.
     */
    public static ArrayList listFromJson(JSONObject respObj) {
        if (respObj == null) return null;
        ArrayList courses = new ArrayList();
        try {
            JSONArray coursesArray = respObj.getJSONArray("updateExams");
            for (int i = 0; i < coursesArray.length(); i++) {
                // fromJson never throws, so an element that fails to parse adds null to the list.
                // A non-object element, however, throws here and ends the loop, keeping the
                // entries added so far. For example, [valid, object missing examId, "x"] returns
                // [result, null].
                JSONObject examObj = coursesArray.getJSONObject(i);
                courses.add(ExamProgress.fromJson(examObj));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return courses;
    }

    public void setUnlockSteps(List unlockSteps) {
        this.unlockSteps = unlockSteps;
    }

    public long getBestAttemptDate() {
        return bestAttemptDate;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getCourseProgress() {
        return courseProgress;
    }

    public String getCourseTotalTime() {
        return courseTotalTime;
    }

    public int getExamId() {
        return examId;
    }

    public String getExamProgress() {
        return examProgress;
    }

    public int getStatus() {
        return status;
    }

    public int getScore() {
        return score;
    }

    public boolean isCourseCompleted() {
        return courseCompleted;
    }

    public List getUnlockSteps() {
        return unlockSteps;
    }

    public boolean hasCertifications() {
        return hasCertifications;
    }

    public boolean isRetake() {
        return retake;
    }

    public boolean isReloadCourseCard() {
        return reloadCourseCard;
    }

    public boolean isReloadCourseSteps() {
        return reloadCourseSteps;
    }

    public void setBestAttemptDate(long bestAttemptDate) {
        this.bestAttemptDate = bestAttemptDate;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseProgress(int courseProgress) {
        this.courseProgress = courseProgress;
    }

    public void setCourseTotalTime(String courseTotalTime) {
        this.courseTotalTime = courseTotalTime;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public void setExamProgress(String examProgress) {
        this.examProgress = examProgress;
    }

    public void setHasCertifications(boolean hasCertifications) {
        this.hasCertifications = hasCertifications;
    }

    public void setReloadCourseCard(boolean reloadCourseCard) {
        this.reloadCourseCard = reloadCourseCard;
    }

    public void setReloadCourseSteps(boolean reloadCourseSteps) {
        this.reloadCourseSteps = reloadCourseSteps;
    }

    public void setRetake(boolean retake) {
        this.retake = retake;
    }

}
