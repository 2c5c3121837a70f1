/*
 * Models one content category parsed from JSON by fromJson. A field missing from the JSON gets a
 * default of 0, an empty string or false. Nested sub-categories are parsed entry by entry through
 * NamedItemWithImage.fromJson. Objects of this type are also the destinations that
 * SelectDestinationsFragment lists and selects by id.
 */
package core.schoox.content_library.content_card;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.utils.AppUtils;

public class ContentCategory implements Serializable {
    private int id;
    private String type, name, image;
    private boolean selectable, hasChildren, selected;
    /**
     * Raw list holding whatever NamedItemWithImage.fromJson returns for each entry; it stays null
     * when the JSON has no sub-category array or an empty one.
     */
    private ArrayList subCategories;
    /**
     * Stays 0 when the JSON lacks the key.
     */
    private int subCategoriesTotal;

    /**
     * Returns null for null input or when any step throws. For example, a sub-category entry that
     * is not a JSON object makes getJSONObject throw, and the whole category is dropped, not just
     * that entry.
     */
    public static ContentCategory fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ArrayList newList = new ArrayList();
        ContentCategory category = new ContentCategory();
        try {
            // No key is required; each opt call falls back to its default.
            category.setId(json.optInt("id", 0));
            category.setType(json.optString("type", ""));
            category.setName(json.optString("name", ""));
            category.setSelectable(json.optBoolean("selectable", false));
            category.setSelected(json.optBoolean("selected", false));
            category.setHasChildren(json.optBoolean("hasChildren", false));
            category.setImage(json.optString("image", ""));

            if (json.has("subCategoriesTotal")) {
                category.setSubCategoriesTotal(json.optInt("subCategoriesTotal", 0));
            }

            // optJSONArray returns null when the value is not an array, so this check keeps the
            // getJSONArray calls below from throwing in that case.
            if (json.has("subCategories") && json.optJSONArray("subCategories") != null) {
                if (json.getJSONArray("subCategories").length() > 0) {
                    JSONArray subCategories = json.getJSONArray("subCategories");
                    for (int i = 0; i < subCategories.length(); i++) {
                        newList.add(NamedItemWithImage.fromJson(subCategories.getJSONObject(i)));
                    }
                    category.setSubCategories(newList);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return category;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public ArrayList getSubCategories() {
        return subCategories;
    }

    public int getSubCategoriesTotal() {
        return subCategoriesTotal;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSubCategories(ArrayList subCategories) {
        this.subCategories = subCategories;
    }

    public void setSubCategoriesTotal(int subCategoriesTotal) {
        this.subCategoriesTotal = subCategoriesTotal;
    }

    public void setType(String type) {
        this.type = type;
    }
}
