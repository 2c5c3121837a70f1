package customfield;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The definition of a custom field that a coaching session's saved values refer to: its id and
 * its name.
 */
public class CustomField implements Serializable {
    private long id;
    private String name;

    /**
     * Returns null only for null input; absent keys fall back to 0 and "".
     */
    public static CustomField fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        CustomField field = new CustomField();
        field.id = jsonObject.optLong("id", 0);
        field.name = jsonObject.optString("name", "");
        return field;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
