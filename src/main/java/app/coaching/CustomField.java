/*
 * Serializable record of id, fieldId and title, parsed from JSON one object at a time or from a
 * JSON array string. The title doubles as the field's value through getValue and setValue, so both
 * pairs read and write the same text.
 */
package app.coaching;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomField implements Serializable {

    private long id;
    private long fieldId;
    private String title;

    /**
     * Missing keys fall back to 0 for id and fieldId and to "" for title; a null object gives
     * null.
     */
    public static CustomField fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        CustomField result = new CustomField();
        try {
            result.setId(jsonObject.optLong("id", 0));
            result.setFieldId(jsonObject.optLong("fieldId", 0));
            result.setTitle(jsonObject.optString("title", ""));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return result;
    }

    /**
     * All-or-nothing: an empty input or any parse error, such as an element that is not an object,
     * gives an empty list and drops items read before the error. Example:
     * "[{"id":3},{"id":4,"title":"Yes"}]" gives two fields, the first titled "".
     */
    public static ArrayList fromJsonList(String valueToParse) {
        if (AppUtils.nullIfEmpty(valueToParse) == null) {
            return new ArrayList();
        }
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

    /** The answer's text, which is held as the title. */
    public String getValue() {
        return title;
    }

    public void setValue(String value) {
        this.title = value;
    }

    public long getFieldId() {
        return fieldId;
    }

    public String getTitle() {
        return title;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
