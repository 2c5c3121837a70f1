/*
 * Reads a whole-number employee count and four double figures from a JSON object. Returns null for
 * null input or any parse failure. Values come only from the keys named in parse.
 */
package app.dashboard.model;

import java.io.Serializable;

import org.json.JSONObject;

public class EmployeeStats implements Serializable {

    private  int employees;
    private  double training, trainingOnTime, assessments, assessmentsOnTime;


    public static EmployeeStats parse(String json) {
        if (json == null) return null;
        EmployeeStats s = new EmployeeStats();
        try {
            JSONObject jo = new JSONObject(json);

            s.setEmployees(jo.optInt("employees"));
            // optDouble without a fallback gives NaN for a missing or non-numeric key, so these
            // four fields can be NaN, while employees falls back to 0.
            s.setTraining(jo.optDouble("training"));
            s.setTrainingOnTime(jo.optDouble("trainingOnTime"));
            s.setAssessments(jo.optDouble("assessments"));
            s.setAssessmentsOnTime(jo.optDouble("assessmentsOnTime"));

            return s;
        } catch (Exception e) {
            // Any exception makes the result null, so callers must check for null before reading
            // the fields.
            return null;
        }
    }

    public double getAssessments() {
        return assessments;
    }

    public double getAssessmentsOnTime() {
        return assessmentsOnTime;
    }

    public int getEmployees() {
        return employees;
    }

    public double getTraining() {
        return training;
    }

    public double getTrainingOnTime() {
        return trainingOnTime;
    }

    public void setAssessments(double assessments) {
        this.assessments = assessments;
    }

    public void setAssessmentsOnTime(double assessmentsOnTime) {
        this.assessmentsOnTime = assessmentsOnTime;
    }

    public void setEmployees(int employees) {
        this.employees = employees;
    }

    public void setTraining(double training) {
        this.training = training;
    }

    public void setTrainingOnTime(double trainingOnTime) {
        this.trainingOnTime = trainingOnTime;
    }
}
