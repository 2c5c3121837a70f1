/*
 * Parses a custom fields reply into a ListItem that holds the list FormItem.fromJsonList builds
 * from _embedded.customFields.
 */
package app.coaching;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import forms.FormItem;

import org.json.JSONObject;

public class CustomFieldsResult extends ListItem {

    /**
     * Filled from FormItem.fromJsonList; null until fromJson or the setter assigns it.
     */
    private ArrayList customFields;

    /**
     * A reply without _embedded still gives a result, with customFields null. If _embedded is
     * present but reading customFields throws, the whole result is null.
     */
    public static CustomFieldsResult fromJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        CustomFieldsResult result = new CustomFieldsResult();
        result.setSelected(false);

        JSONObject _embedded = jsonObject.optJSONObject("_embedded");
        if (_embedded != null) {

            try {
                String customFieldsString = _embedded.getString("customFields");
                ArrayList customFields = FormItem.fromJsonList(customFieldsString);
                result.setCustomFields(customFields);
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }
        return result;
    }

    public ArrayList getCustomFields() {
        return customFields;
    }

    public void setCustomFields(ArrayList customFields) {
        this.customFields = customFields;
    }
}
