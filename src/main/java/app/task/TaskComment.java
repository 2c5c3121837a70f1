/*
 * Parses a comment-settings JSON object string into four flags (enabled, canComment, more,
 * hasComment) and a data string. parse returns null for null input or any exception.
 */
package app.task;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskComment implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private boolean canComment;
    private boolean more;
    private boolean hasComment;
    private String data;

    public static TaskComment parse(String wsResult) {
        if (wsResult == null)
            return null;
        TaskComment comment = new TaskComment();
        try {
            JSONObject jsObject = new JSONObject(wsResult);
            // Each flag is set only when its key exists; otherwise, or for a non-boolean value, it
            // stays false.
            if (jsObject.has("enabled")) {
                comment.setEnabled(jsObject.optBoolean("enabled", false));
            }
            if (jsObject.has("canComment")) {
                comment.setCanComment(jsObject.optBoolean("canComment", false));
            }
            if (jsObject.has("more")) {
                comment.setMore(jsObject.optBoolean("more", false));
            }
            if (jsObject.has("hasComment")) {
                comment.setHasComment(jsObject.optBoolean("hasComment", false));
            }
            // data is never left null by parse: a missing key, or text equal to null in any letter
            // case, becomes "". For example, {"data":"NULL"} yields an empty string.
            if (jsObject.has("data") && jsObject.optString("data") != null && (!jsObject.optString("data").equalsIgnoreCase("null"))) {
                comment.setData(jsObject.optString("data"));
            } else {
                comment.setData("");
            }
            return comment;
        } catch (Exception e) {
            return null;
        }

    }

    public String getData() {
        return data;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHasComment(boolean hasComment) {
        this.hasComment = hasComment;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    @Override
    public String toString() {
        // Only enabled and data have getters; toString is the one method that shows the other
        // flags.
        return "S_TaskComment{" + "enabled=" + enabled + ", canComment=" + canComment + ", more=" + more + ", hasComment=" + hasComment + ", data='" + data + '\'' + '}';
    }
}
