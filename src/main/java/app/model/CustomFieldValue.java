/*
 * Parses one custom field value from a flat JSON object. When keys are missing, id and fieldId
 * default to 0 and value defaults to an empty string.
 */
package app.model;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CustomFieldValue implements Serializable {
    private long id;
    private long fieldId;
    private String value;

    /**
     * Returns null only for null input or when parsing throws. Any other object yields an
     * instance, which may hold nothing but defaults.
     */
    public static CustomFieldValue fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        CustomFieldValue value = new CustomFieldValue();
        try {
            value.setId(jsonObject.optLong("id", 0));
            value.setFieldId(jsonObject.optLong("fieldId", 0));
            value.setValue(jsonObject.optString("value", ""));
            return value;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public long getFieldId() {
        return this.fieldId;
    }

    public String getValue() {
        return this.value;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
