/*
 * Pairs a CustomField with its CustomFieldValue, parsed from the customField and customFieldValue
 * objects of each JSON entry. parseList turns a JSON array string into a list of these pairs and
 * keeps only entries that carry a value.
 */
package app.model;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import customfield.CustomField;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomFieldEntry implements Serializable {
    private CustomField customField;
    private CustomFieldValue customFieldValue;

    public static CustomFieldEntry fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        CustomFieldEntry entry = new CustomFieldEntry();
        try {
            entry.setCustomField(CustomField.fromJson(jsonObject.optJSONObject("customField")));
            // A missing customFieldValue object gives a null value, because
            // CustomFieldValue.fromJson returns null for null input.
            entry.setCustomFieldValue(CustomFieldValue.fromJson(jsonObject.optJSONObject("customFieldValue")));
            return entry;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * Entries whose value is null are dropped, so the returned list never holds an entry without a
     * value. Any exception in the loop, including one caused by a null entry from fromJson, is
     * logged. The method then returns a new empty list and discards the entries already collected.
     */
    public static ArrayList parseList(String input) {
        if (AppUtils.emptyToNull(input) == null) {
            return new ArrayList();
        }
        ArrayList list = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(input);
            for (int i = 0; i < jsonArray.length(); i++) {
                CustomFieldEntry entry = fromJson(jsonArray.getJSONObject(i));

                if (entry.getCustomFieldValue() != null) {
                    list.add(entry);
                }
            }
            return list;
        } catch (Exception e) {
            AppUtils.logException(e);
            return new ArrayList();
        }
    }

    public CustomFieldValue getCustomFieldValue() {
        return customFieldValue;
    }

    public CustomField getCustomField() {
        return customField;
    }

    public void setCustomFieldValue(CustomFieldValue value) {
        this.customFieldValue = value;
    }

    public void setCustomField(CustomField customField) {
        this.customField = customField;
    }
}
