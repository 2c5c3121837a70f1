package app.dashboard3;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryOption implements Serializable {
    private int id;
    private boolean isDefault;
    private String name;

    public CategoryOption() {
    }

    /**
     * Errors are logged, and fields that were not reached keep their defaults. A missing id
     * leaves id at 0, while an id of 4 in the JSON reads back as 4.
     */
    public static CategoryOption fromJson(JSONObject json) {
        CategoryOption category = new CategoryOption();
        try {
            category.setId(json.getInt("id"));
            category.setName(json.getString("name"));
            category.setDefault(json.getBoolean("default"));
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return category;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    // stored as the given id
    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
