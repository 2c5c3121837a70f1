/*
 * Turns a JSON object into a set of whole-number dashboard counters by reading each key with
 * optInt, so a missing or non-numeric key leaves that counter at 0. parse is the only entry point
 * that fills the object. Callers read the results through the getters or toString.
 */
package app.dashboard.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AggregateStats implements Serializable {

    /**
     * All seven counters start at 0, and parse sets six of them, so any counter parse does not set
     * keeps that default.
     */
    private int onboardings, courses, curricula, messages, assessments, weeks, days;


    /**
     * Returns null for null input or for text that is not a JSON object, so callers cannot tell
     * those two cases apart. Otherwise it returns a filled instance.
     */
    public static AggregateStats parse(String json) {
        if (json == null) return null;
        AggregateStats s = new AggregateStats();
        try {
            JSONObject jo = new JSONObject(json);

            s.setOnboardings(jo.optInt("onboardings"));
            s.setCourses(jo.optInt("courses"));
            s.setCurricula(jo.optInt("curricula"));
            s.setMessages(jo.optInt("messages"));
            s.setAssessments(jo.optInt("assessments"));
            // The days counter is read from the "avg_days" key, not from a key called "days".
            s.setDays(jo.optInt("avg_days"));

            return s;
        } catch (Exception e) {
            // Any exception, including malformed JSON, makes the whole result null rather than
            // partly filled.
            return null;
        }
    }

    public int getDays() {
        return days;
    }

    public int getOnboardings() {
        return onboardings;
    }

    public int getWeeks() {
        return weeks;
    }

    public void setAssessments(int assessments) {
        this.assessments = assessments;
    }

    public void setCourses(int courses) {
        this.courses = courses;
    }

    public void setCurricula(int curricula) {
        this.curricula = curricula;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setMessages(int messages) {
        this.messages = messages;
    }

    public void setOnboardings(int onboardings) {
        this.onboardings = onboardings;
    }

    @Override
    public String toString() {
        // The label printed here differs from the class name, so search log output for that label.
        return "S_Aggregates{" +
                "onboardings=" + onboardings +
                ", courses=" + courses +
                ", curricula=" + curricula +
                ", messages=" + messages +
                ", assessments=" + assessments +
                ", weeks=" + weeks +
                ", days=" + days +
                '}';
    }
}
