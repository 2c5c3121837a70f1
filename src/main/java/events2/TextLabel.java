/*
 * Serializable pair of text and a style class, parsed from an ActionPanel's label object; missing
 * keys become "", and an exception is logged and yields null.
 */
package events2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class TextLabel implements Serializable {

    private String text;
    /**
     * Read from the JSON key "class", not "cssClass".
     */
    private String cssClass;

    public TextLabel() {
    }

    public static TextLabel parse(JSONObject obj) {

        if (obj == null) return null;

        TextLabel result = new TextLabel();

        try {

            result.setText(obj.optString("text"));
            result.setCssClass(obj.optString("class"));


        } catch (Exception e) {
            AppUtils.logException(e);
            result = null;
        }

        return result;
    }

    public String getText() {
        return text;
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    public void setText(String text) {
        this.text = text;
    }
}
