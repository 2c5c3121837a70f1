/*
 * Serializable id and name pair read from JSON one object or one array at a time.
 */
package app.discussion2;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.utils.AppUtils;

public class NamedItem implements Serializable {

    private String name;
    private long itemId;

    /**
     * Missing keys give id -1 and an empty name; an exception, such as from a null object, is
     * logged and yields null.
     */
    public static NamedItem fromJson(JSONObject object) {

        NamedItem filter = new NamedItem();
        try {

            filter.setItemId(object.optLong("id", -1));
            filter.setName(object.optString("name", ""));

            return filter;

        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }


    /**
     * A null array yields an empty list; an element that is not an object aborts the whole parse
     * and returns null.
     */
    public static ArrayList<NamedItem> listFromJson(JSONArray jArray) {
        ArrayList<NamedItem> items = new ArrayList<>();
        if (jArray != null) {
            try {

                for (int i = 0; i < jArray.length(); i++) {
                    // fromJson may return null, and that null is added as an entry.
                    items.add(NamedItem.fromJson(jArray.getJSONObject(i)));
                }
            }
            catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }
        return items;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }
}
