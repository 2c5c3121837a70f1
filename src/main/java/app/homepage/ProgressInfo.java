/*
 * Holds a progress count parsed from JSON: how many items are done out of all, plus a percent
 * value kept as the server's text.
 */
package app.homepage;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ProgressInfo implements Serializable {

    private int all;
    private int done;
    private String percent;

    /**
     * Null input gives null, and text that is not a JSON object is logged and gives null; missing
     * "done" or "all" read as 0 and a missing "percent" as an empty string, with no check that
     * done is at most all.
     */
    public static ProgressInfo fromJson(String json) {
        if (json == null) return null;

        ProgressInfo info = new ProgressInfo();
        try {
            JSONObject baseObj = new JSONObject(json);
            info.setPercent(baseObj.optString("percent"));
            info.setDone(baseObj.optInt("done"));
            info.setAll(baseObj.optInt("all"));
            return info;
        } catch (Exception e) {
            AppUtils.logError(e);
            return null;
        }
    }

    public ProgressInfo() {
    }

    public int getAll() {
        return all;
    }

    public int getDone() {
        return done;
    }

    public String getPercent() {
        return percent;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

}
