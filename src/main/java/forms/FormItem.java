package forms;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import app.coaching.CustomField;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One custom field of a coaching session form, as the custom-fields call returns it (name,
 * fieldType, id, editable, and the options under "_embedded.dropdowns"), with the answer being
 * filled in for it.
 */
public class FormItem implements Serializable {

    private long id;
    private String title;
    private int fieldType;
    private ArrayList options;
    private CustomField response = new CustomField();

    public static FormItem fromJson(JSONObject json) throws Exception {
        FormItem item = new FormItem();
        item.id = json.getLong("id");
        item.title = json.optString("name", "");
        item.fieldType = json.optInt("fieldType", FieldType.TEXT.getFieldType());
        item.response.setFieldId(item.id);

        JSONObject embedded = json.optJSONObject("_embedded");
        JSONArray dropdowns = embedded != null ? embedded.optJSONArray("dropdowns") : null;
        if (dropdowns != null) {
            item.options = new ArrayList();
            for (int i = 0; i < dropdowns.length(); i++) {
                JSONObject dropdown = dropdowns.getJSONObject(i);
                CustomField option = new CustomField();
                option.setId(dropdown.optLong("id", 0));
                option.setFieldId(item.id);
                option.setValue(dropdown.optString("value", ""));
                item.options.add(option);
            }
        }
        return item;
    }

    /**
     * Returns an empty list, never null, on empty input or any parse error.
     */
    public static ArrayList fromJsonList(String json) {
        ArrayList items = new ArrayList();
        if (AppUtils.nullIfEmpty(json) == null)
            return items;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++)
                items.add(fromJson(array.getJSONObject(i)));
        } catch (Exception e) {
            AppUtils.logException(e);
            return new ArrayList();
        }
        return items;
    }

    public long getId() {
        return id;
    }

    /** The field's id, which the answers carry as their fieldId. */
    public long getFieldId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return title;
    }

    public int getFieldType() {
        return fieldType;
    }

    /** The dropdown's options, each a CustomField whose value is the option's text; null when the field has none. */
    public ArrayList getOptions() {
        return options;
    }

    /** The answer given for this field: fieldId, and the text or picked value as title. */
    public CustomField getResponse() {
        return response;
    }

    public CustomField getCustomField() {
        return response;
    }

    public void setResponse(CustomField response) {
        this.response = response;
    }
}
