/*
 * Builds a serializable item-type record from a JSON object's name, class and icon_class fields.
 * fromJson returns null for null input or for text that fails to parse. Absent fields become empty
 * strings through optString.
 */
package feed.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ItemType implements Serializable {
    private String  name;
    private String  className;
    private String  iconClass;

    public static ItemType fromJson(String json) {
        if (json == null) {
            return null;
        }
        ItemType type = new ItemType();
        try {
            JSONObject jSon = new JSONObject(json);
            type.setName(jSon.optString("name"));
            // The JSON key "class" is stored as className.
            type.setClassName(jSon.optString("class"));
            type.setIconClass(jSon.optString("icon_class"));
            return type;
        } catch (Exception e) {
            return null;
        }
    }

    public void setIconClass(String iconClass) {
        this.iconClass = iconClass;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
