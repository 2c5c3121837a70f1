/*
 * Holds one skill's id, name and integer value, parsed from a JSON object.
 */
package app.skills2;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class SkillItem {

    private String id;
    private String name;
    private int value;

    /**
     * A missing id or name becomes an empty string and a missing value becomes -1, and optInt also
     * accepts numeric strings. A null json makes the calls throw, which is logged and returns
     * null.
     */
    public static SkillItem fromJson(JSONObject json) {
        SkillItem item = new SkillItem();

        try {
            item.setId(json.optString("id",""));
            item.setName(json.optString("name",""));
            item.setValue(json.optInt("value",-1));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return item;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
