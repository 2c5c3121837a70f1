/*
 * Holds a serializable category as an id and a name. fromJson fills a fresh instance through the
 * setters.
 */
package app.dashboard3;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Serializable {
    private int id;
    private String name;

    public Category() {
    }

    /**
     * Read errors are logged, not thrown, and a Category always comes back. If "id" is missing,
     * the read stops there, so id stays 0 and name stays null.
     */
    public static Category fromJson(JSONObject json) {
        Category category = new Category();
        try {
            category.setId(json.getInt("id"));
            category.setName(json.getString("name"));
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

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
