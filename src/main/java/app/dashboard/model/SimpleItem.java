/*
 * Checks that each string is a JSON object and returns an item with no fields. A list of these can
 * only be used for its size.
 */
package app.dashboard.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleItem implements Serializable {

    public static SimpleItem parse(String json) {
        if (json == null) return null;
        SimpleItem o = new SimpleItem();
        try {
           // The parsed object is thrown away. This line only makes invalid text throw, and the
           // catch turns that into null.
           new JSONObject(json);

            return o;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives one item per object element and drops the others. Text that is not a JSON array gives
     * an empty list.
     */
    public static List<SimpleItem> parseList(String json) {
        List<SimpleItem> list = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                SimpleItem a = parse(ja.get(i).toString());
                if (a != null) list.add(a);
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }

        return list;
    }
}
