/*
 * Holds one attempt record parsed from JSON: id, current value, remaining value and start date.
 * Each value defaults to 0 when its key is absent. fromJson returns null only for a null input;
 * any other input gives a filled Attempt.
 */
package app.progress;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class Attempt extends ApiModel {

    private long id;
    private int current;
    private long remaining;
    private long dateStart;


    public static Attempt fromJson(JSONObject in) {
        if (in == null) return null;
        Attempt ob = new Attempt();
        try {
            ob.setId(in.optLong("id", 0));
            ob.setCurrent(in.optInt("current", 0));
            // The start date comes from the snake_case key "date_start", unlike the other keys.
            ob.setDateStart(in.optLong("date_start", 0));
            ob.setRemaining(in.optLong("remaining", 0));
        } catch (Exception e) {
            // The catch only logs, so whatever was set before a failure is returned.
            AppUtils.logException(e);
        }
        return ob;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRemaining() {
        return remaining;
    }

    public void setRemaining(long remaining) {
        this.remaining = remaining;
    }
}
