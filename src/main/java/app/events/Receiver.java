/*
 * Represents one message recipient with an id, a name and a selection flag for a picker. parseList
 * reads a JSON array string, turns each element back into a string, and passes it to parse.
 */
package app.events;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Receiver implements Serializable {

    private long id;
    private String name;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private boolean selected;


    /**
     * Returns null for null or malformed JSON. A missing id stays 0 and a missing name stays null,
     * because the has() checks skip the opt calls and their defaults.
     */
    public static Receiver parse(String json) {
        if (json == null) return null;

        Receiver receiver = new Receiver();
        receiver.setSelected(false);
        JSONObject jRoot;

        try {
            jRoot = new JSONObject(json);

            if (jRoot.has("id")) {
                receiver.setId(jRoot.optLong("id"));
            }
            if (jRoot.has("name")) {
                receiver.setName(jRoot.optString("name", ""));
            }

            return receiver;
        } catch (Exception e) {
        }

        return null;

    }



    public static List parseList(String json) {

        List lstReceivers = new ArrayList();

        Receiver receiver;
        JSONArray jArray;

        try {
            jArray = new JSONArray(json);

            // A non-object element makes getJSONObject throw. The loop stops there and the
            // receivers parsed so far are returned.
            for (int i = 0, n = jArray.length(); i < n; i++) {
                receiver = parse(jArray.getJSONObject(i).toString());
                lstReceivers.add(receiver);
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return lstReceivers;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }


    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

}
