/*
 * Parses a JSON object string into four training values: completed, not completed, in time and
 * delayed. Each is a double, and a missing or non-numeric key yields 0; a null string or malformed
 * JSON makes parse return null instead of an object.
 */
package app.dashboard.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TrainingStats implements Serializable {

    private double completed;
    private double notCompleted;
    private double inTime;
    private double delayed;

    public static TrainingStats parse(String response) {
        if (response == null){
            return null;
        }
        TrainingStats item = new TrainingStats();
        try {
            // Only a syntax error in the string reaches the catch; the opt calls never throw for
            // absent keys.
            JSONObject data= new JSONObject(response);

            item.setCompleted(data.optDouble("completed",0));

            item.setNotCompleted(data.optDouble("notCompleted",0));

            item.setInTime(data.optDouble("inTime",0));

            item.setDelayed(data.optDouble("delayed",0));

            return item;

        } catch (Exception e) {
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
