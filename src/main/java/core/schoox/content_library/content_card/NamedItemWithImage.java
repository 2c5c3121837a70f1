/*
 * Serializable value that holds an id, a name and an image parsed from JSON. Absent keys default
 * to id 0 and empty strings.
 */
package core.schoox.content_library.content_card;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.utils.AppUtils;

public class NamedItemWithImage implements Serializable{
    private int id;
    private String name;
    private String image;

    public static NamedItemWithImage fromJson(JSONObject json) {

        if (json == null) return null;
        NamedItemWithImage namedItemWithImage = new NamedItemWithImage();

        // The opt getters used here do not throw, so a non-null input always gives an object; the
        // catch only logs and returns null.
        try{
            namedItemWithImage.setId(json.optInt("id", 0));
            namedItemWithImage.setName(json.optString("name", ""));
            namedItemWithImage.setImage(json.optString("image", ""));
            return namedItemWithImage;
        }catch (Exception e){
            AppUtils.logException(e);
            return null;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }
}
