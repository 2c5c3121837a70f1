/*
 * Parses an assignment JSON object string into an enabled flag, url, filename, date text and
 * timestamp. parse returns null for null input or any exception. toString renders every field but
 * timestamp.
 */
package app.task;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskAssignment implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private String url;
    private String filename;
    private String date;
    private long timestamp;

    public static TaskAssignment parse(String wsResult) {
        if (wsResult == null)
            return null;
        TaskAssignment assignment = new TaskAssignment();
        try {
            JSONObject jsObject = new JSONObject(wsResult);
            // enabled stays false unless the key holds a boolean true.
            if (jsObject.has("enabled")) {
                assignment.setEnabled(jsObject.optBoolean("enabled", false));
            }
            // A missing url, or one whose text is null in any letter case, becomes the empty
            // string, so url is not null right after parse. filename below follows the same rule.
            if (jsObject.has("url") && jsObject.optString("url") != null && (!jsObject.optString("url").equalsIgnoreCase("null"))) {
                assignment.setUrl(jsObject.optString("url"));
            } else {
                assignment.setUrl("");
            }
            if (jsObject.has("filename") && jsObject.optString("filename") != null && (!jsObject.optString("filename").equalsIgnoreCase("null"))) {
                assignment.setFilename(jsObject.optString("filename"));
            } else {
                assignment.setFilename("");
            }
            // date has no such fallback: without the key it stays null.
            if (jsObject.has("date") && jsObject.optString("date") != null) {
                assignment.setDate(jsObject.optString("date"));
            }
            // optLong gives 0 when timestamp is present but not a number.
            if (jsObject.has("timestamp")) {
                assignment.setTimestamp(jsObject.optLong("timestamp"));
            }
            return assignment;
        } catch (Exception e) {
            return null;
        }

    }

    public String getDate() {
        return date;
    }

    public String getFilename() {
        return filename;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "S_TaskAssignment{" + "enabled=" + enabled + ", url='" + url + '\'' + ", filename='" + filename + '\'' + ", date='" + date + '\'' + '}';
    }
}
