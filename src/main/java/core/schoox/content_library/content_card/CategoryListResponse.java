/*
 * Turns a categories JSON response into a non-selected list item that holds Category objects.
 * fromJson walks data.categories.data and calls parseCategory for each entry and for its optional
 * parent. It then appends a placeholder Category that reports how many more categories the server
 * counted than it returned. Any exception while parsing is logged and gives null instead of a
 * partial response.
 */
package core.schoox.content_library.content_card;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import app.catalog.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListResponse extends ListItem {
    /**
     * Raw list of Category objects in server order, which may end with the count placeholder; it
     * is filled only through setCategories.
     */
    private ArrayList categories;

    public static CategoryListResponse fromJson(JSONObject json) {

        if (json == null) return null;

        ArrayList categories = new ArrayList();
        CategoryListResponse categoryListResponse = new CategoryListResponse();
        categoryListResponse.setSelected(false);

        try {
            // optInt gives 0 when countCategories is absent, so no placeholder is added in that
            // case. If the data object is missing, this line throws a NullPointerException and the
            // catch turns it into null.
            int countCategories = json.optJSONObject("data").optInt("countCategories");

            JSONArray data = json.optJSONObject("data").optJSONObject("categories").optJSONArray("data");
            if (data == null) return null;

            for (int i = 0; i < data.length(); i++) {
                // The cast throws if an array element is not a JSON object, and that ends the
                // whole parse.
                JSONObject categoryJson = (JSONObject) data.get(i);
                Category category = parseCategory(categoryJson);
                if (category == null) continue;
                categories.add(category);

                JSONObject parentJson = categoryJson.optJSONObject("parent");
                Category parentCategory = parseCategory(parentJson);
                // When a parent parses, the entry just added is removed and added again with a
                // prefixed name, so parent Sales and child Leads become "Sales / Leads". The entry
                // keeps the same list position.
                if (category != null && parentCategory != null) {
                    categories.remove(categories.size() - 1);
                    category.setName(parentCategory.getName() + " / " + category.getName());
                    categories.add(category);
                }
            }
            // Example: countCategories 5 with 3 entries returned adds one entry named from "%d
            // more categories" with 2. A difference of exactly 1 uses the singular string instead.
            if (countCategories > data.length()) {
                String moreCategories = "";

                if ((countCategories - data.length()) == 1) {
                    moreCategories = AppUtils.translate("1 more category");
                } else {
                    moreCategories = String.format(AppUtils.translate("%d more categories"), (countCategories - data.length()));
                }
                // The placeholder gets no id, so callers only see its name.
                Category category = new Category();
                category.setName(moreCategories);
                categories.add(category);
            }

            categoryListResponse.setCategories(categories);
            return categoryListResponse;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * Returns null when id or name is missing; fromJson then leaves that entry out.
     */
    private static Category parseCategory(JSONObject json) {

        if (json == null) return null;

        Category category = new Category();
        try {

            category.setId(json.getInt("id"));
            category.setName(json.getString("name"));
            // Each category's selected flag comes from canDelete, which defaults to false.
            category.setSelected(json.optBoolean("canDelete", false));

            return category;
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public ArrayList getCategories() {
        return categories;
    }

    public void setCategories(ArrayList categories) {
        this.categories = categories;
    }
}
