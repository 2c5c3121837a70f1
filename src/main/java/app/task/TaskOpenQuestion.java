/*
 * Parses an open-question setting, made of an enabled flag and a prompt text, from a JSON object
 * string into a serializable record.
 */
package app.task;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskOpenQuestion implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private String text;

    /**
     * Returns null for null input or for JSON that fails to parse; otherwise the text is never
     * null.
     */
    public static TaskOpenQuestion parse(String json) {
        if (null == json) {
            return null;
        }

        TaskOpenQuestion ques = new TaskOpenQuestion();
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("enabled")) {
                ques.setEnabled(object.optBoolean("enabled", false));
            }

            // optString reads a JSON null as the word null, so both that and a missing key yield
            // empty text; for example {"text":null} gives "".
            if (object.has("text") &&
                    object.optString("text") != null &&
                    !object.optString("text").equalsIgnoreCase("null")) {
                ques.setText(object.optString("text"));
            } else {
                ques.setText("");
            }

            return ques;

        } catch (Exception ee) {
            return null;
        }
    }

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "S_TaskOpenQuestion{" +
                "enabled=" + enabled +
                ", text='" + text + '\'' +
                '}';
    }
}
