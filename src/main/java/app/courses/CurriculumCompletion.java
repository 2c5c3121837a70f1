/*
 * Turns a JSON response about curriculum progress into a list item holding overall, course and
 * section progress, times and completion counts. fromJson maps the top-level status and message
 * onto the inherited position and label, then reads the optional "data" object and the optional
 * "progressInfo" object nested in it. Fields whose source object is missing keep Java defaults.
 */
package app.courses;

import org.json.JSONObject;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

public class CurriculumCompletion extends ListItem {
	private boolean completedByAdmin;
	private long totalCompletions;
	private double progress;
	private double courseProgress;
	private double sectionProgress;
	private double totalTime;
	private String totalTimeString;
	private String courseTotalTime;

	/**
	 * Returns null for null input, or when a present "data" or "progressInfo" is not a JSON
	 * object, because getJSONObject then throws and the catch logs it. Example:
	 * {"status":1,"message":"ok"} gives position 1, label "ok", every progress 0.0 and null time
	 * strings, since the empty-string defaults apply only when the parent object exists.
	 */
	public static CurriculumCompletion fromJson(JSONObject o) {
		if (o == null) return null;

		try {
			CurriculumCompletion curriculumCompletion = new CurriculumCompletion();
			curriculumCompletion.setPosition(o.optInt("status", 0));
			curriculumCompletion.setLabel(o.optString("message", ""));

			if (o.has("data")) {
				JSONObject data = o.getJSONObject("data");
				if (data.has("progressInfo")) {
					JSONObject progressInfo = data.getJSONObject("progressInfo");
					// Read with optDouble, so a fractional progress keeps its fraction, e.g.
					// 45.7 stays 45.7.
					curriculumCompletion.setProgress(progressInfo.optDouble("progress", 0));
					curriculumCompletion.setTotalTime(progressInfo.optDouble("totalTime", 0));
					curriculumCompletion.setTotalTimeString(progressInfo.optString("totalTimeString", ""));
					curriculumCompletion.setCompletedByAdmin(progressInfo.optBoolean("completedByAdmin", false));
					curriculumCompletion.setTotalCompletions(progressInfo.optLong("totalCompletions", 0));
				}

				// These are read from "data" itself, not from "progressInfo", so they are filled
				// even when "progressInfo" is absent.
				curriculumCompletion.setCourseProgress(data.optDouble("courseProgress", 0));
				curriculumCompletion.setSectionProgress(data.optDouble("sectionProgress", 0));
				curriculumCompletion.setCourseTotalTime(data.optString("courseTotalTime", ""));
			}

			return curriculumCompletion;
		} catch (Exception e) {
			AppUtils.logException(e);
			return null;
		}
	}

	public double getTotalTime() {
		return totalTime;
	}

	public double getCourseProgress() {
		return courseProgress;
	}

	public String getCourseTotalTime() {
		return courseTotalTime;
	}

	public double getSectionProgress() {
		return sectionProgress;
	}

	public double getProgress() {
		return progress;
	}

	public long getTotalCompletions() {
		return totalCompletions;
	}

	public String getTotalTimeString() {
		return totalTimeString;
	}

	public void setCourseProgress(double courseProgress) {
		this.courseProgress = courseProgress;
	}

	public void setCourseTotalTime(String courseTotalTime) {
		this.courseTotalTime = courseTotalTime;
	}

	public void setSectionProgress(double sectionProgress) {
		this.sectionProgress = sectionProgress;
	}

	public void setCompletedByAdmin(boolean completedByAdmin) {
		this.completedByAdmin = completedByAdmin;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public void setTotalCompletions(long totalCompletions) {
		this.totalCompletions = totalCompletions;
	}

	public void setTotalTime(double totalTime) {
		this.totalTime = totalTime;
	}

	public void setTotalTimeString(String totalTimeString) {
		this.totalTimeString = totalTimeString;
	}
}
