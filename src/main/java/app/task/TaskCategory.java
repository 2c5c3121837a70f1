/*
 * Holds a task category's id, name and description, parsed from a JSON object string or from a
 * JSON array of such objects. Categories compare equal by id alone.
 */
package app.task;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCategory implements Serializable {

    private int id;
    private String name;
    private String description;

    public TaskCategory() {
    }

    /**
     * description stays null with this constructor, whereas parse always sets it, to "" when
     * absent.
     */
    public TaskCategory(int id, String name) {
        super();
        this.id = id;
        this.name = name;
    }

    public static TaskCategory parse(String wsResult) {
        if (wsResult == null)
            return null;
        // Returns null for null input or any exception. A missing id leaves 0 and a missing name
        // leaves null.
        TaskCategory category = new TaskCategory();
        try {
            JSONObject jsObject = new JSONObject(wsResult);
            if (jsObject.has("id")) {
                category.setId(jsObject.optInt("id"));
            }
            if (jsObject.has("name") && jsObject.optString("name") != null) {
                category.setName(jsObject.optString("name"));
            }
            category.setDescription(jsObject.optString("description", ""));
            return category;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An element that parse rejects is stored as null. A JSONException, for example from a
     * non-object element, is logged and the categories read so far are returned.
     */
    public static ArrayList parseList(String wsResult) {
        ArrayList list = new ArrayList();
        try {
            JSONArray jsArray = new JSONArray(wsResult);
            int count = jsArray.length();
            for (int i = 0; i < count; i++) {
                list.add(parse(jsArray.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return list;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            // A null argument ends as false. Any object that is not a TaskCategory also ends as
            // false, through the caught ClassCastException. Name is ignored, so (3, "A") equals
            // (3, "B").
            return ((TaskCategory) obj) != null && this.id == ((TaskCategory) obj).getId();
        } catch (Exception e) {
            return false;
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

}
