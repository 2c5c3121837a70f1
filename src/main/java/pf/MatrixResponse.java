/*
 * Builds the matrix data from a users response body: the columns are parsed first, then each user
 * row is matched against them. fromJson requires a "status" object that holds a "users" object. If
 * either is missing, or the text is not a JSON object, the exception is logged and null is
 * returned rather than a partial response. Absent "columns" or "data" arrays yield empty lists,
 * and absent flags default to false.
 */
package pf;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Parsed matrix view response: the columns, the user rows and the 'more' and 'showMessage' flags.
public class MatrixResponse implements Serializable {

    private ArrayList<UserColumn> columns;
    private ArrayList<UserRow> users;
    private boolean more;
    private boolean showMessage;

    public static MatrixResponse fromJson(String json) {
        MatrixResponse matrixResponse = new MatrixResponse();

        try {
            JSONObject jsonResponse = new JSONObject(json);
            // getJSONObject, unlike optJSONObject, throws when "status" is missing or not an
            // object, which sends parsing to the catch and returns null.
            JSONObject status = jsonResponse.getJSONObject("status");
            JSONObject usersObject;

            // columns
            JSONArray columnsArray = status.optJSONArray("columns");
            // Columns must be parsed before users because UserRow.fromJsonList builds one cell per
            // column, in column order.
            ArrayList<UserColumn> columns = UserColumn.fromJsonList(columnsArray);
            matrixResponse.setColumns(columns);

            // users
            usersObject = status.getJSONObject("users");
            // more and showMessage are read from the users object, not from status.
            matrixResponse.setMore(usersObject.optBoolean("more", false));
            matrixResponse.setShowMessage(usersObject.optBoolean("showMessage", false));
            JSONArray usersArray = usersObject.optJSONArray("data");
            ArrayList<UserRow> users = UserRow.fromJsonList(usersArray, columns);
            matrixResponse.setUsers(users);

        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return matrixResponse;
    }

    public ArrayList<UserColumn> getColumns() {
        return columns;
    }

    public ArrayList<UserRow> getUsers() {
        return users;
    }

    public boolean isMore() {
        return more;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setColumns(ArrayList<UserColumn> columns) {
        this.columns = columns;
    }

    public void setUsers(ArrayList<UserRow> users) {
        this.users = users;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
