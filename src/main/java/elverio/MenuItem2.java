/*
 * Holds one menu entry built from JSON: an id, a title and optional nested entries. parse reads a
 * single object and parseList reads array text, and the two call each other, so subMenus can nest
 * to any depth.
 */
package elverio;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuItem2 implements Serializable {
    private String id;
    private String title;
    private ArrayList subMenus;

    public String getId() {
        return id;
    }

    public ArrayList getSubMenus() {
        return subMenus;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSubMenus(ArrayList subMenus) {
        this.subMenus = subMenus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static MenuItem2 parse(JSONObject object) {
        if (object == null) {
            return null;
        }

        MenuItem2 item = new MenuItem2();
        try {
            // A missing id or title becomes an empty string, not null.
            item.setId(object.optString("id", ""));
            item.setTitle(object.optString("title", ""));

            if (object.has("subMenus")) {
                // The array is turned back into text because parseList takes a string.
                item.setSubMenus(parseList(object.getJSONArray("subMenus").toString()));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return item;
    }

    public static ArrayList parseList(String text) {
        if (AppUtils.emptyToNull(text) == null) {
            return new ArrayList();
        }
        ArrayList actions = new ArrayList();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                // A failing element ends the loop early, and the entries read so far are returned.
                // An element that parse rejects is stored as null.
                actions.add(parse(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return actions;
    }
}
