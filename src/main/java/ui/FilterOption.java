/*
 * Holds one filter choice (id, name, type and parent id) read from a JSON object. fromJson uses
 * optString with "" as the default, so missing keys give empty strings rather than null. Only id
 * and name have getters.
 */
package ui;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class FilterOption implements Serializable {

    private String itemId, itemName, itemType, typeParentId;


    public FilterOption() {

    }

    /**
     * Sets only the id; the name, type and parent id stay null.
     */
    public FilterOption(String itemId) {
        this.itemId = itemId;
    }

    public static FilterOption fromJson(JSONObject object) {
        FilterOption option = new FilterOption();
        // A null object throws inside this block; the exception is logged and an option with all
        // fields null is returned.
        try {
            option.setItemId(object.optString("id", ""));
            option.setItemName(object.optString("name", ""));
            option.setItemType(object.optString("type", ""));
            option.setTypeParentId(object.optString("typeParentId", ""));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return option;
    }


    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setTypeParentId(String typeParentId) {
        this.typeParentId = typeParentId;
    }
}
