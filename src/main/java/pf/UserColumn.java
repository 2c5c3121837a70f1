/*
 * Parses matrix columns from JSON. fromJsonList reads each array element as an object, and
 * fromJson copies its id (default 0) and label (default empty), leaving color null. A null array
 * gives an empty list. An element that is not an object makes getJSONObject throw, and the whole
 * list is then logged and replaced by null.
 */
package pf;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// A matrix column (id and label); also used as a row's cell with its label and color.
public class UserColumn implements Serializable {

    private long id;
    private String label;
    /**
     * Set only on cells built by UserRow; columns from fromJson leave it null.
     */
    private String color;

    public static UserColumn fromJson(JSONObject json) {
        UserColumn userColumn = new UserColumn();

        try {
            userColumn.setId(json.optLong("id", 0));
            userColumn.setLabel(json.optString("label", ""));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return userColumn;
    }

    public static ArrayList<UserColumn> fromJsonList(JSONArray jsonArray) {
        ArrayList<UserColumn> userColumns = new ArrayList<UserColumn>();

        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++)
                    userColumns.add(fromJson(jsonArray.getJSONObject(i)));
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }

        return userColumns;
    }

    public String getColor() {
        return color;
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
