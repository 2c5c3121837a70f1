/*
 * Parses a JSON object string into completed and delayed values and a users count. Missing or
 * non-numeric keys fall back to 0, while a null string or malformed JSON makes parse return null.
 */
package app.dashboard.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ProgressSummary implements Serializable {
    private double completed;
    private double delayed;
    private int usersCount;

    public static ProgressSummary parse(String response) {
        if (response == null){
            return null;
        }
        ProgressSummary item = new ProgressSummary();
        try {
            JSONObject data= new JSONObject(response);

            // completed and delayed are doubles, so a fractional value such as 42.5 keeps its
            // decimals.
            item.setCompleted(data.optDouble("completed", 0));

            item.setDelayed(data.optDouble("delayed", 0));

            // optInt truncates a fractional number, so 12.7 becomes 12.
            item.setUsersCount(data.optInt("usersCount", 0));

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

    public int getUsersCount() {
        return usersCount;
    }

    public void setCompleted(double completed) {
        this.completed = completed;
    }

    public void setDelayed(double delayed) {
        this.delayed = delayed;
    }

    public void setUsersCount(int usersCount) {
        this.usersCount = usersCount;
    }
}
