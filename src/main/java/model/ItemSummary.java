/*
 * Holds a short summary of an item, its id, name, description and a type title, parsed from JSON.
 * The type title comes from a nested "type" object, or from a nested "category" object when there
 * is no type.
 */
package model;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemSummary implements Serializable {

    private String description;
    private long id;
    private String name;
    /**
     * Never set by parseItemSummary, so parsed items start unflagged.
     */
    private boolean flagged;
    private String typeTitle;

    /**
     * Always returns an instance. If "type" or "category" is present but not an object,
     * getJSONObject throws. The exception is logged and the item keeps its id, name and
     * description, while typeTitle stays null.
     */
    public static ItemSummary parseItemSummary(JSONObject itemSummaryJson) {
        ItemSummary itemSummary = new ItemSummary();
        try {
            itemSummary.setId(itemSummaryJson.optLong("id", 0));
            itemSummary.setName(itemSummaryJson.optString("name", ""));
            itemSummary.setDescription(itemSummaryJson.optString("description", ""));
            // "type" wins over "category" even when both exist. Its "title" is used, while for a
            // category the "name" is used, with "" when that key is missing.
            if (itemSummaryJson.has("type"))
                itemSummary.setTypeTitle(itemSummaryJson.getJSONObject("type").optString("title", ""));
            else if (itemSummaryJson.has("category"))
                itemSummary.setTypeTitle(itemSummaryJson.getJSONObject("category").optString("name", ""));
        } catch (JSONException jsonException) {
            AppUtils.logException(jsonException);
        }
        return itemSummary;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }
}
