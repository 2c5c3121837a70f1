/*
 * Maps one JSON menu entry to its id, text, icon and href strings, each falling back to an empty
 * string when its key is absent. A null input or any exception during the reads gives null instead
 * of a partial item. HelpMenu builds these, skipping entries whose id is "show_me_how" before this
 * method is called.
 */
package melnovik;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class MenuItem2 implements Serializable {
    private String id;
    private String text;
    private String icon;
    private String href;

    public static MenuItem2 fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        MenuItem2 menuItem2 = new MenuItem2();

        try {
            menuItem2.setId(jsonObject.optString("id", ""));
            menuItem2.setText(jsonObject.optString("text", ""));
            menuItem2.setIcon(jsonObject.optString("icon", ""));
            menuItem2.setHref(jsonObject.optString("href", ""));
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return null;
        }

        return menuItem2;
    }

    public String getHref() {
        return href;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }
}
