/*
 * Reads the state of a revised task from a JSON object string through the static parse method.
 * That state is an enabled flag, a file url and name, a date string and a numeric timestamp. The
 * result is serializable, and toString leaves out the timestamp.
 */
package app.task;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskRevised implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private String filename;
    private String date;
    private boolean enabled;
    private long timestamp;

    /**
     * Returns null for null input or unparseable JSON. Absent keys leave enabled false, timestamp
     * 0 and date null.
     */
    public static TaskRevised parse(String json) {
        if (null == json) {
            return null;
        }

        TaskRevised stats = new TaskRevised();
        try {
            JSONObject object = new JSONObject(json);

            if (object.has("enabled")) {
                stats.setEnabled(object.optBoolean("enabled", false));
            }

            // A missing key or a JSON null, which optString reads as the text null, gives an empty
            // url, so url is never null after a successful parse. The filename below follows the
            // same rule.
            if (object.has("url") &&
                    object.optString("url") != null &&
                    !object.optString("url").equalsIgnoreCase("null")) {
                stats.setUrl(object.optString("url"));
            } else {
                stats.setUrl("");
            }

            if (object.has("filename") &&
                    object.optString("filename") != null &&
                    !object.optString("filename").equalsIgnoreCase("null")) {
                stats.setFilename(object.optString("filename"));
            } else {
                stats.setFilename("");
            }

            // The date has no null filtering, so {"date":null} stores the text null.
            if (object.has("date") && object.optString("date") != null) {
                stats.setDate(object.optString("date"));
            }

            if (object.has("timestamp")) {
                // optLong converts numeric strings and returns 0 for any value it cannot read as a
                // number; for example "abc" gives 0.
                stats.setTimestamp(object.optLong("timestamp"));
            }

            return stats;

        } catch (Exception ee) {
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
        return "S_TaskRevised{" +
                "enabled=" + enabled +
                ", url='" + url + '\'' +
                ", filename='" + filename + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}
