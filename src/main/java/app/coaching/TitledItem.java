/*
 * Serializable id and title record parsed from JSON objects or a JSON array string, with an
 * enabled flag that parsing never sets.
 */
package app.coaching;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TitledItem implements Serializable {

    private long id;
    private String title;
    private boolean enabled;

    /**
     * A missing id gives 0 and a missing title gives ""; enabled stays false until setEnabled is
     * called.
     */
    public static TitledItem fromJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        TitledItem result = new TitledItem();
        try {
            result.setId(jsonObject.optLong("id", 0));
            result.setTitle(jsonObject.optString("title", ""));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return result;
    }

    /**
     * An empty input, an element that is not an object, or any other parse error gives an empty
     * list and discards items already read. Example: "[{"id":5,"title":"Intro"}]" gives one item
     * with id 5.
     */
    public static ArrayList fromJsonList(String valueToParse) {
        if (AppUtils.nullIfEmpty(valueToParse) == null)
            return new ArrayList();

        ArrayList items = new ArrayList();

        try {
            JSONArray array = new JSONArray(valueToParse);

            for (int i = 0; i < array.length(); i++)
                items.add(fromJson(array.getJSONObject(i)));

        } catch (Exception ex) {
            AppUtils.logException(ex);
            return new ArrayList();
        }

        return items;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
