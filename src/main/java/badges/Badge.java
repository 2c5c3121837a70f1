/*
 * Holds one badge read from a JSON object. fromJson copies id, photo and name through the setters
 * and returns the filled instance. If reading throws, it logs the exception and returns null.
 */
package badges;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Badge implements Serializable {

    private long id;
    private String photo;

    private String name;

    public long getId () {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public static Badge fromJson(JSONObject jsonObject) {

        Badge item = new Badge();

        try {
            // An absent or non-numeric id becomes -1. Photo and name fall back to optString's
            // empty-string default, so neither is ever null. A null jsonObject throws here and
            // ends in the catch, which returns null.
            item.setId(jsonObject.optLong("id", -1));
            item.setPhoto(jsonObject.optString("photo"));
            item.setName(jsonObject.optString("name"));


            return item;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }
}
