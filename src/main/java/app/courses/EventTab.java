/*
 * A serializable id and title pair for an event tab, built one at a time by fromJson or from a
 * JSON array string by parseList.
 */
package app.courses;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.utils.AppUtils;

public class EventTab implements Serializable {
    private String id;
    private String title;

    /**
     * Missing keys become empty strings, and null input returns null.
     */
    public static EventTab fromJson(JSONObject o) {
        if (o == null) return null;

        try {
            EventTab eventTab = new EventTab();
            eventTab.setId(o.optString("id", ""));
            eventTab.setTitle(o.optString("title", ""));
            return eventTab;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * Returns an empty list when nullIfEmpty yields null. A parse failure is logged and the tabs
     * read before it are kept: an array whose third entry is not an object yields the first two,
     * and a string that is not a JSON array yields an empty list.
     */
    public static ArrayList parseList(String s) {
        if (AppUtils.nullIfEmpty(s) == null) return new ArrayList();

        ArrayList stepList = new ArrayList();
        try {
            JSONArray jArray = new JSONArray(s);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj = jArray.getJSONObject(i);
                stepList.add(EventTab.fromJson(obj));
            }
            return stepList;
        } catch (Exception e) {
            AppUtils.logException(e);
            return stepList;
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
