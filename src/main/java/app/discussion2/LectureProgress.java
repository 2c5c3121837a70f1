/*
 * Carries the progress a server reports for a lecture: the lecture's own progress and time, the
 * course's progress and total time, retake and certification flags, optional exam scores, reload
 * hints and the steps the lecture unlocked. parse turns JSON text into an object by way of
 * fromJson. fromJson reads required keys with strict getters and optional ones with opt readers.
 * Any exception in either method is logged through AppUtils.logException and becomes null. A
 * second set of accessors exposes the same fields under other names, next to step-state fields
 * that fromJson does not fill.
 */
package app.discussion2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import core.schoox.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LectureProgress implements Serializable {

	/**
	 * lectureTime is an int, while the course total time is kept as the string the reply sends.
	 */
	private int lectureId, courseId, courseProgress, scormFullScore, scormPercent, scormScore, lectureTime;
	private String courseTotalTime, scormProgress;
	private double lectureProgress;
	private boolean retake, hasExam, hasCertifications, scormFinished, reloadCourseSteps, reloadCourseCard;

	/**
	 * Raw list of IdTitle entries; null when the reply had no "unlockSteps" array.
	 */
	private List unlockSteps;

	public static LectureProgress parse(String jsonString) {
        if(jsonString == null)
            return null;
	    try {
            JSONObject object = new JSONObject(jsonString);
            return fromJson(object);
        } catch (Exception e) {
	        AppUtils.logException(e);
	        return null;
        }
    }

    public static LectureProgress fromJson(JSONObject json) {
	    if(json == null)
	        return null;
	    try {
            LectureProgress lp = new LectureProgress();

            // These getters throw on a missing or wrong-typed key, so lectureProgress, lectureId,
            // lectureTime, courseId, courseProgress, courseTotalTime and retake are all required;
            // a failure on any of them returns null.
            lp.setLectureProgress(json.getDouble("lectureProgress"));
            lp.setLectureId(json.getInt("lectureId"));
            lp.setLectureTime(json.getInt("lectureTime"));
            lp.setCourseId(json.getInt("courseId"));
            lp.setCourseProgress(json.getInt("courseProgress"));
            lp.setCourseTotalTime(json.getString("courseTotalTime"));
            lp.setRetake(json.getBoolean("retake"));
            // Optional, false when absent.
            lp.setHasExam(json.optBoolean("hasExam"));

            // Only with hasExam does the reply need a "scormExamInfo" object, and its absence then
            // fails the parse. Without an exam the five scorm fields keep 0, false and null.
            // Inside the object each value is optional.
            if (lp.isHasExam()) {
                JSONObject scormExamInfoObj = json.getJSONObject("scormExamInfo");
                lp.setScormScore(scormExamInfoObj.optInt("score"));
                lp.setScormFullScore(scormExamInfoObj.optInt("fullScore"));
                lp.setScormPercent(scormExamInfoObj.optInt("percent"));
                lp.setScormFinished(scormExamInfoObj.optBoolean("finished"));
                lp.setScormProgress(scormExamInfoObj.optString("progress"));
            }

            // Required as well, even though it is read after the exam block.
            lp.setHasCertifications(json.getBoolean("hasCertifications"));

            // Both reload hints default to false when absent.
            lp.setReloadCourseSteps(json.optBoolean("reloadCourseSteps", false));
            lp.setReloadCourseCard(json.optBoolean("reloadCourseCard", false));

            JSONArray unlockSteps = json.optJSONArray("unlockSteps");
            // Left null, not empty, when the array is absent; an empty array gives an empty list.
            if (unlockSteps != null) {
                List unlockStepList = new ArrayList();
                for (int s = 0; s < unlockSteps.length(); s++) {
                    JSONObject unlockStepObj = unlockSteps.getJSONObject(s);
                    // Each entry needs an int "stepId" and a string "type"; the type string
                    // becomes the IdTitle's second argument.
                    IdTitle step = new IdTitle(unlockStepObj.getInt("stepId"), unlockStepObj.getString("type"));
                    unlockStepList.add(step);
                }
                lp.setUnlockSteps(unlockStepList);
            }

            return lp;
        } catch (Exception e) {
	        AppUtils.logException(e);
	        return null;
        }
    }

	public void setScormFullScore(int scormFullScore) {
		this.scormFullScore = scormFullScore;
	}

	public void setScormPercent(int scormPercent) {
		this.scormPercent = scormPercent;
	}

	public void setScormScore(int scormScore) {
		this.scormScore = scormScore;
	}

	public void setScormProgress(String scormProgress) {
		this.scormProgress = scormProgress;
	}

	public void setHasCertifications(boolean hasCertifications) {
		this.hasCertifications = hasCertifications;
	}

	public void setHasExam(boolean hasExam) {
		this.hasExam = hasExam;
	}

	public void setLectureId(int lectureId) {
		this.lectureId = lectureId;
	}

	public void setLectureProgress(double lectureProgress) {
		this.lectureProgress = lectureProgress;
	}

	public void setLectureTime(int lectureTime) {
		this.lectureTime = lectureTime;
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

	public void setUnlockSteps(List unlockSteps) {
		this.unlockSteps = unlockSteps;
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

	public int getScormFullScore() {
		return scormFullScore;
	}

	public int getScormPercent() {
		return scormPercent;
	}

	public int getScormScore() {
		return scormScore;
	}

	public String getScormProgress() {
		return scormProgress;
	}

	public int getLectureId() {
		return lectureId;
	}

	public double getLectureProgress() {
		return lectureProgress;
	}

	public int getLectureTime() {
		return lectureTime;
	}

	public List getUnlockSteps() {
		return unlockSteps;
	}

	public boolean isHasCertifications() {
		return hasCertifications;
	}

	public boolean isHasExam() {
		return hasExam;
	}

	public boolean isScormFinished() {
		return scormFinished;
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

	@Override
	public String toString() {

		// Omits the scorm, certification and reload fields.
		return "lecture:" + lectureId + ", course:" + courseId + ", time:" + lectureTime + ", progress:" + lectureProgress + ", course progress:" + courseProgress + ", should retake:" + retake;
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

    public void setScormFinished(boolean scormFinished) {
        this.scormFinished = scormFinished;
    }

	// Step state that the course card copies onto its lecture step and sends with a reset.
	private int status, attemptCount;
	private String lastPosition;
	private boolean reset;
	/**
	 * fromJson does not set these three, so after parsing they read 0.
	 */
	private long lastAccessed, firstAccessed, completedAt;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** The lecture's progress, a percentage. */
	public double getProgress() {
		// Same field as getLectureProgress, which setProgress also writes.
		return lectureProgress;
	}

	public void setProgress(double progress) {
		this.lectureProgress = progress;
	}

	public boolean isCourseCompleted() {
		// Example: a courseProgress of 100 or more gives true, 99 gives false.
		return courseProgress >= 100;
	}

	public boolean isFullRefresh() {
		// Returns the "reloadCourseCard" flag from the reply.
		return reloadCourseCard;
	}

	public boolean isUpdated() {
		// Returns the "reloadCourseSteps" flag from the reply.
		return reloadCourseSteps;
	}

	public String getTotalTime() {
		return courseTotalTime;
	}

	/**
	 * Hands back the raw unlockSteps list as a typed list; it is null when the reply had no steps.
	 */
	public List<IdTitle> getNextSteps() {
		return getUnlockSteps();
	}

	public int getScore() {
		// scormScore, 0 when the reply had no exam.
		return scormScore;
	}

	public String getLessonStatus() {
		// The "progress" string of "scormExamInfo", null when the reply had no exam.
		return scormProgress;
	}

	public int getAttemptCount() {
		return attemptCount;
	}

	public void setAttemptCount(int attemptCount) {
		this.attemptCount = attemptCount;
	}

	public String getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(String lastPosition) {
		this.lastPosition = lastPosition;
	}

	public boolean isReset() {
		return reset;
	}

	public void setReset(boolean reset) {
		this.reset = reset;
	}

	public long getLastAccessed() {
		return lastAccessed;
	}

	public long getFirstAccessed() {
		return firstAccessed;
	}

	public long getCompletedAt() {
		return completedAt;
	}
}
