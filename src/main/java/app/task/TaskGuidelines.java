/*
 * Builds a serializable guidelines record holding an enabled flag, a url and a filename from a
 * JSON object string through the static parse method. The setters fill only the fields that parse
 * finds in the object, and toString renders all three.
 */
package app.task;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskGuidelines implements Serializable {
    private static final long serialVersionUID = 1L;
    private String filename;
    private boolean enabled;
    private String url;

    /**
     * Returns null for null input or for any parse failure such as malformed JSON. Keys absent
     * from the object leave their fields at the defaults: false for enabled and null for both
     * strings.
     */
    public static TaskGuidelines parse(String json) {
        if (null == json) {
            return null;
        }

        TaskGuidelines guidelines = new TaskGuidelines();
        try {
            JSONObject object = new JSONObject(json);

            if (object.has("enabled")) {
                // optBoolean also accepts the strings true and false, and falls back to false for
                // any other value.
                guidelines.setEnabled(object.optBoolean("enabled", false));
            }

            if (object.has("url") && object.optString("url") != null) {
                guidelines.setUrl(object.optString("url"));
            }

            if (object.has("filename") && object.optString("filename") != null) {
                guidelines.setFilename(object.optString("filename"));
            }

            return guidelines;

        } catch (Exception ee) {
            return null;
        }

    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    @Override
    public String toString() {
        return "S_TaskGuidelines{" +
                "enabled=" + enabled +
                ", url='" + url + '\'' +
                ", filename='" + filename + '\'' +
                '}';
    }
}
