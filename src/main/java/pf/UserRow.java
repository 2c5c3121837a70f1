/*
 * Parses the user rows of the matrix, building one cell for each column parsed earlier, keyed by
 * column id inside each row's "columns" object. A parsed row's cell count and order follow the
 * column list, even when the row lacks a value for a column. An exception while reading a row,
 * such as a missing "columns" object when there is at least one column, is logged and that row
 * becomes null in the list. An element that is not an object makes the whole list null.
 */
package pf;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// A user's row of the matrix: the name and one cell (label - color) per column.
public class UserRow implements Serializable {

    private String name;
    private ArrayList<UserColumn> cells;

    public static UserRow fromJson(JSONObject json, ArrayList<UserColumn> columns) {
        UserRow userRow = new UserRow();

        try {
            userRow.setName(json.optString("name", ""));

            ArrayList<UserColumn> tempCells = new ArrayList<UserColumn>();
            for (UserColumn column : columns) {
                UserColumn cell = new UserColumn();

                cell.setId(column.getId());

                // optString without a fallback gives "" for a missing id, so absent cells get an
                // empty label; a value that is a JSON object comes back as its JSON text.
                String columnStringItem = json.getJSONObject("columns").optString(String.valueOf(column.getId()));

                // A cell whose text mentions "name" or "color" and parses as an object is read for
                // both fields; others are used as a plain label with no color.
                JSONObject columnItem = ((columnStringItem != null) && ((columnStringItem.contains("name")) || (columnStringItem.contains("color"))))
                        ? parseObjectOrNull(columnStringItem) : null;
                // Example: the value {"name":"Done","color":"#0a0"} gives label Done and color
                // #0a0, while a plain value such as "75%" becomes the label with an empty color.
                if (columnItem != null) {
                    cell.setLabel(columnItem.optString("name", ""));
                    cell.setColor(columnItem.optString("color", ""));
                } else {
                    // Re-reads the same value with an explicit empty fallback, so the label equals
                    // columnStringItem.
                    cell.setLabel(json.getJSONObject("columns").optString(String.valueOf(column.getId()), ""));
                    cell.setColor("");
                }

                tempCells.add(cell);
            }
            userRow.setCells(tempCells);
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return userRow;
    }

    public static ArrayList<UserRow> fromJsonList(JSONArray jsonArray, ArrayList<UserColumn> columns) {
        ArrayList<UserRow> userRows = new ArrayList<UserRow>();

        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++)
                    userRows.add(fromJson(jsonArray.getJSONObject(i), columns));
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }

        return userRows;
    }

    /**
     * Returns null rather than throwing for text that is not a JSON object, so the caller can fall
     * back to a plain label.
     */
    private static JSONObject parseObjectOrNull(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<UserColumn> getCells() {
        return cells;
    }

    public String getName() {
        return name;
    }

    public void setCells(ArrayList<UserColumn> cells) {
        this.cells = cells;
    }

    public void setName(String name) {
        this.name = name;
    }
}
