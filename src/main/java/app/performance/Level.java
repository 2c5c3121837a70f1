/*
 * Holds one level entry parsed from JSON: id, title, description, percentage value and order.
 * Every key has a default, so a present JSON object always yields a fully set Level.
 */
package app.performance;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Level implements Serializable {

    private String description;
    private int id;
    private int levelOrder;
    private int percValue;
    private String title;

    /**
     * A null input makes the first opt call throw NullPointerException. The catch logs it and
     * returns null, which is how LevelList and PerformanceDetail end up with null entries for
     * array elements that are not objects.
     */
    public static Level fromJson(JSONObject in) {
        Level ob = new Level();
        try {
            ob.setId(in.optInt("id", 0));
            ob.setTitle(in.optString("title", ""));
            ob.setDescription(in.optString("description", ""));
            // The percentage comes from the snake_case key "perc_value", while the order comes
            // from the camelCase key "levelOrder".
            ob.setPercValue(in.optInt("perc_value", 0));
            ob.setLevelOrder(in.optInt("levelOrder", 0));
        } catch (Exception e) {
            AppUtils.logException(e);
            ob = null;
        }
        return ob;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevelOrder(int levelOrder) {
        this.levelOrder = levelOrder;
    }

    public void setPercValue(int percValue) {
        this.percValue = percValue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
