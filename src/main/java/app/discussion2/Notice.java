/*
 * Parses a notice from JSON text into title, text, a UTC text variant and a type, all kept as
 * strings.
 */
package app.discussion2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice implements Serializable {
    private String title, text, textUtc, type;

    public String getText() {
        return text;
    }

    public String getTextUtc() {
        return textUtc;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextUtc(String textUtc) {
        this.textUtc = textUtc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static Notice parse(String jsonString) {
        try {
            JSONObject object = new JSONObject(jsonString);
            Notice notice = new Notice();
            notice.setTitle(object.optString("title"));
            // get throws when "text" is missing, which makes parse return null. toString turns a
            // non-string value, such as a number or nested object, into its JSON text.
            notice.setText(object.get("text").toString());
            // The key is the upper-case "textUTC"; it and "type" default to "" when absent, and
            // title falls back to "" too.
            notice.setTextUtc(object.optString("textUTC", ""));
            notice.setType(object.optString("type", ""));
            return notice;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
