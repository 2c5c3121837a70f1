/*
 * Reads four double figures from a JSON object. Each key is read with a 0.00 fallback, so a
 * missing or non-numeric value counts as zero, and a null input or any parse failure gives null.
 * notCompleted is stored but has no getter.
 */
package app.dashboard.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CompletionStats implements Serializable {

    private double completed, notCompleted, inTime, delayed;

    public static CompletionStats parse(String json) {
        if (json == null) return null;
        CompletionStats ps = new CompletionStats();
        try {
            JSONObject jo = new JSONObject(json);

            // The explicit 0.00 default replaces the NaN that optDouble gives without a fallback.
            ps.setCompleted(jo.optDouble(("completed"), 0.00));
            ps.setNotCompleted(jo.optDouble(("notCompleted"), 0.00));
            ps.setInTime(jo.optDouble(("inTime"), 0.00));
            ps.setDelayed(jo.optDouble(("delayed"), 0.00));

            return ps;
        } catch (Exception e) {
            // Any exception, including malformed JSON, gives null instead of a zeroed instance.
            return null;
        }
    }

    public double getCompleted() {
        return completed;
    }

    public double getDelayed() {
        return delayed;
    }

    public double getInTime() {
        return inTime;
    }

    public void setCompleted(double completed) {
        this.completed = completed;
    }

    public void setDelayed(double delayed) {
        this.delayed = delayed;
    }

    public void setInTime(double inTime) {
        this.inTime = inTime;
    }

    public void setNotCompleted(double notCompleted) {
        this.notCompleted = notCompleted;
    }
}
