/*
 * Turns JSON text whose "allCategories" key holds an array of objects into a list of Category.
 * Each element is handed to Category.fromJson, and the result is stored through setCategories.
 */
package app.dashboard3;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryList {
    private ArrayList categories;

    public CategoryList() {
    }

    /**
     * Malformed text, a missing "allCategories" key or a non-object element returns null, not a
     * partial list. An empty array gives an empty list. A category object with bad fields is still
     * added, because Category.fromJson catches its own errors.
     */
    public static CategoryList fromJson(String json) {
        CategoryList response = new CategoryList();
        try {
            JSONArray categoriesArray = new JSONObject(json).getJSONArray("allCategories");
            ArrayList result = new ArrayList<>();
            for (int i = 0; i < categoriesArray.length(); i++) {
                JSONObject obj = categoriesArray.getJSONObject(i);
                Category category = Category.fromJson(obj);
                result.add(category);
            }
            response.setCategories(result);
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return response;
    }

    public ArrayList getCategories() {
        return categories;
    }

    public void setCategories(ArrayList categories) {
        this.categories = categories;
    }
}
