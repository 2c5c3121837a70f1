/*
 * Holds one comment's text and its time string, both read from a JSON object by parse.
 */
package core.schoox.content_library.content_card;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.utils.AppUtils;

public class Comment implements Serializable {

    private String text;
    private String time;

    /**
     * Returns null when obj is null or when getString throws for the text or time_addedUTC key,
     * for example because a key is missing. The exception is logged, not thrown, so callers must
     * check for null.
     */
    public static Comment parse(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        Comment comment = new Comment();
        try {
            comment.setText(obj.getString("text"));
            comment.setTime(obj.getString("time_addedUTC"));
            return comment;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
