/*
 * Holds six lists of dashboard entries parsed from a JSON object, one per key, each by the
 * parseList method of its element type. fromJson builds the object and fills only the lists whose
 * keys hold arrays; the others stay the empty lists set at construction.
 */
package app.lecture;

import app.quiz.CourseStep;
import app.quiz.SyraLor;
import app.quiz.QuizResult;
import app.quiz.QuizSummary;
import app.quiz.ScheduleEntry;
import app.quiz.TestResult;

import core.schoox.utils.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DashboardData extends ListItem {
	/**
	 * Each list starts empty, so getters return an empty list, not null, for keys absent from the
	 * JSON.
	 */
	private List courses = new ArrayList();
	private List exams = new ArrayList();
	private List jobTrainings = new ArrayList();
	private List events = new ArrayList();
	private List polls = new ArrayList();
	private List vignettes = new ArrayList();

	public DashboardData() {
	}

	/**
	 * Returns null for null input. Each array present is written back to JSON text and handed to
	 * its parser; a key holding a value that is not an array is skipped like a missing one.
	 */
	public static DashboardData fromJson(JSONObject json) {
		DashboardData dashboard = new DashboardData();
		if (json == null) {
			return null;
		}
		if (json.has("courses") && json.optJSONArray("courses") != null) {
			dashboard.setCourses(CourseStep.parseList(json.optJSONArray("courses").toString()));
		}
		if (json.has("exams") && json.optJSONArray("exams") != null) {
			dashboard.setExams(TestResult.parseList(json.optJSONArray("exams").toString()));
		}
		if (json.has("jobTrainings") && json.optJSONArray("jobTrainings") != null) {
			dashboard.setJobTrainings(SyraLor.parseList(json.optJSONArray("jobTrainings").toString()));
		}
		if (json.has("events") && json.optJSONArray("events") != null) {
			dashboard.setEvents(ScheduleEntry.parseList(json.optJSONArray("events").toString()));
		}
		if (json.has("polls") && json.optJSONArray("polls") != null) {
			dashboard.setPolls(QuizSummary.parseList(json.optJSONArray("polls").toString()));
		}
		if (json.has("vignettes") && json.optJSONArray("vignettes") != null) {
			dashboard.setVignettes(QuizResult.parseList(json.optJSONArray("vignettes").toString()));
		}
		return dashboard;
	}
	
	/**
	 * Getters return the stored list itself, not a copy.
	 */
	public List getEvents() {
		return events;
	}

	public List getExams() {
		return exams;
	}

	public List getJobTrainings() {
		return jobTrainings;
	}

	public List getCourses() {
		return courses;
	}
	
	public List getPolls() {
		return polls;
	}

	public List getVignettes() {
		return vignettes;
	}

	/**
	 * Setters replace the list outright; passing null makes the matching getter return null.
	 */
	public void setEvents(List events) {
		this.events = events;
	}

	public void setExams(List exams) {
		this.exams = exams;
	}

	public void setJobTrainings(List jobTrainings) {
		this.jobTrainings = jobTrainings;
	}

	public void setCourses(List courses) {
		this.courses = courses;
	}

	public void setPolls(List polls) {
		this.polls = polls;
	}

	public void setVignettes(List vignettes) {
		this.vignettes = vignettes;
	}
}
