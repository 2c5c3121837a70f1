/*
 * Parses a JSON object string into a period count, a time unit and a left text; TeamReport sizes
 * its period lists from the duration and time unit. A null string or malformed JSON yields null.
 */
package app.dashboard.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ReportSettings implements Serializable {
    private int duration;
    private int timeUnit;
    private String left;

    public static ReportSettings parse(String response) {
        if (response == null){
            return null;
        }

        ReportSettings item = new ReportSettings();
        try {
            JSONObject data= new JSONObject(response);
            item.setDuration(data.optInt("duration"));
            // The key is snake_case time_unit, unlike the camelCase keys elsewhere; a missing key
            // gives 0.
            item.setTimeUnit(data.optInt("time_unit"));
            item.setLeft(data.optString("left"));
            return item;

        } catch (Exception e) {
            return null;
        }

    }

    public int getDuration() {
        return duration;
    }

    public int getTimeUnit() {
        return timeUnit;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public void setTimeUnit(int timeUnit) {
        this.timeUnit = timeUnit;
    }

    @Override
    public String toString() {
        // Log output starts with S_Settings rather than the class name.
        return "S_Settings{" +
                "duration=" + duration +
                ", timeUnit=" + timeUnit +
                ", left='" + left + '\'' +
                '}';
    }
}
