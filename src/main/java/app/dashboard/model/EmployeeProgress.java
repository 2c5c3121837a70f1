/*
 * Parses one employee row that carries progress, delay, score, enrollment reason and completion
 * time, on top of the shared fields in BaseEmployee. parse fills a single row and parseList
 * applies it to each array element. Both return the base type so these rows can share lists with
 * other employee row kinds.
 */
package app.dashboard.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeProgress extends BaseEmployee {

    /**
     * These stay at 0 when their keys are missing, except averageScore, whose default is set in
     * parse.
     */
    private int progress, delayedPercentage, averageScore;
    private String enrollmentReason, timeCompleted;

    /**
     * Returns null for null input or on any exception.
     */
    public static BaseEmployee parse(String json) {
        if (json == null) return null;
        EmployeeProgress e = new EmployeeProgress();
        try {
            JSONObject jo = new JSONObject(json);

            e.setId(jo.optLong("id"));
            e.setName(jo.optString("name"));
            e.setPhoto(jo.optString("photo"));
            e.setProfileUrl(jo.optString("profile_url"));
            e.setUserDay(jo.optString("userDay"));
            // If "onBoardingStatus" is present but is not an object, the next line throws and the
            // row becomes null.
            if (jo.has("onBoardingStatus")) {
                JSONObject ob = jo.optJSONObject(("onBoardingStatus"));
                e.setOnBoardingStatusClassName(ob.optString("className"));
                e.setOnBoardingStatusText(ob.optString("text"));
            }
            e.setProgress(jo.optInt("progress"));
            e.setDelayedPercentage(jo.optInt("delayedPercentage"));
            e.setEnrollmentReason(jo.optString("enrollment_reason"));
            e.setTimeCompleted(jo.optString(("timeCompleted")));
            // Integer.MIN_VALUE stands for "no score given", so a real score of 0 stays distinct
            // from a missing one.
            e.setAverageScore(jo.optInt(("averageScore"), Integer.MIN_VALUE));

            return e;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Rows that parse rejects are skipped. Text that is not a JSON array gives an empty list.
     */
    public static ArrayList<BaseEmployee> parseList(String json) {
        ArrayList<BaseEmployee> list = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                BaseEmployee a = parse(ja.get(i).toString());
                if (a != null) list.add(a);
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }

        return list;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTimeCompleted(String timeCompleted) {
        this.timeCompleted = timeCompleted;
    }

    public int getAverageScore() {
        return averageScore;
    }

    public int getDelayedPercentage() {
        return delayedPercentage;
    }

    public String getEnrollmentReason() {
        return enrollmentReason;
    }

    public int getProgress() {
        return progress;
    }

    public String getTimeCompleted() {
        return timeCompleted;
    }

    public void setAverageScore(int averageScore) {
        this.averageScore = averageScore;
    }

    public void setDelayedPercentage(int delayedPercentage) {
        this.delayedPercentage = delayedPercentage;
    }

    public void setEnrollmentReason(String enrollmentReason) {
        this.enrollmentReason = enrollmentReason;
    }
}
