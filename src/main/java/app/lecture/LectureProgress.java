/*
 * Holds the result of a lecture progress response read from a JSON object, together with a lecture
 * id the caller supplies. The response status is kept through the position accessors inherited
 * from ListItem.
 */
package app.lecture;

import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class LectureProgress extends ListItem {
	private int status;
	private String message;
	private String progressLecture;
	private String progressCourse;
	private int progressTP;
	private int lectureId;

	public LectureProgress() {
	}

	/**
	 * Returns null for null input. A key that is absent leaves its field at the default of 0 or
	 * null, and every non-null result takes its lecture id from the argument, not the JSON.
	 */
	public static LectureProgress fromJson(JSONObject json, int lectureId) {
		LectureProgress lp = new LectureProgress();
		if (json == null) {
			return null;
		}
		if (json.has("status")) {
			lp.setPosition(json.optInt("status"));
		}
		if (json.has("message") && json.optString("message") != null) {
			lp.setMessage(json.optString("message"));
		}
		if (json.has("progressLecture") && json.optString("progressLecture") != null) {
			lp.setProgressLecture(json.optString("progressLecture"));
		}
		if (json.has("progressCourse") && json.optString("progressCourse") != null) {
			lp.setProgressCourse(json.optString("progressCourse"));
		}
		if (json.has("progressTP")) {
			lp.setProgressTP(json.optInt("progressTP"));
		}
		lp.setLectureId(lectureId);
		return lp;
	}

	/**
	 * Overrides ListItem's position accessors to read and write the status field, so getPosition
	 * returns the response status.
	 */
	@Override
	public int getPosition() {
		return status;
	}

	public int getLectureId() {
		return lectureId;
	}

	public String getProgressLecture() {
		return progressLecture;
	}

	@Override
	public void setPosition(int status) {
		this.status = status;
	}

	public void setMessage(String msg) {
		this.message = msg;
	}

	public void setLectureId(int lectureId) {
		this.lectureId = lectureId;
	}

	public void setProgressCourse(String progressCourse) {
		this.progressCourse = progressCourse;
	}

	public void setProgressLecture(String progressLecture) {
		this.progressLecture = progressLecture;
	}

	public void setProgressTP(int progressTP) {
		this.progressTP = progressTP;
	}
}
