/*
 * Maps a participant JSON object to a model, and maps an array string to a list of them. Each
 * field has a default when its key is missing: 0, an empty string or false. Failures are logged
 * through AppUtils, not thrown.
 */
package app.courses;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Participant implements Serializable {
    private long id;
    private String firstname;
    private String lastname;
    /**
     * Kept as the raw server string. No date parsing happens here.
     */
    private String added;
    private String photo;
    private String url;
    private boolean canDelete;
    /**
     * Also stored verbatim as a string, so any comparison or formatting is up to callers.
     */
    private String timestamp;
    private boolean primary;

    public Participant() {

    }


    /**
     * Returns null for a null object. Any exception while reading is logged and also yields null.
     */
    public static Participant parse(JSONObject o) {
        if (o == null)
            return null;
        Participant m = new Participant();
        try {
            // A missing id becomes 0, so callers cannot tell an absent id from id 0.
            m.setId(o.optLong("id", 0));
            m.setFirstname(o.optString("firstname", ""));
            m.setLastname(o.optString("lastname", ""));
            m.setAdded(o.optString("added", ""));
            m.setPhoto(o.optString("photo", ""));
            m.setUrl(o.optString("url", ""));
            // These two keys use snake_case, unlike the other fields' keys, and must match the
            // server spelling exactly or they silently fall back to false.
            m.setCanDelete(o.optBoolean("can_delete", false));
            m.setTimestamp(o.optString("timestamp", ""));
            m.setPrimary(o.optBoolean("is_primary", false));

            return m;
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }



    public String getFirstname() {
        return firstname;
    }

    public long getId() {
        return id;
    }

    public String getLastname() {
        return lastname;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * A string that nullIfEmpty rejects yields an empty list. If any element is not an object, the
     * catch returns a new empty list and discards the participants already parsed.
     */
    public static ArrayList parseList(String json) {
        if (AppUtils.nullIfEmpty(json) == null)
            return new ArrayList();

        ArrayList list = new ArrayList();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++)
                list.add(parse(array.getJSONObject(i)));
        } catch (Exception e) {
            AppUtils.logException(e);
            return new ArrayList();
        }
        return list;
    }


}
