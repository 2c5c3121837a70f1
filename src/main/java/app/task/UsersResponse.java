/*
 * Reads a nested reply of the form data.users, where users holds "more", "data" and "showMessage",
 * into a UsersResponse. Each level is optional, and a missing or wrongly typed level leaves the
 * defaults: an empty list and false flags. Only malformed JSON gives null, and that exception is
 * not logged.
 */
package app.task;

import core.schoox.job_training_new.EmployeeListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UsersResponse {
    private List users = new ArrayList<>();
    /**
     * parse never sets count, canEdit or trainer. They keep 0, false and null unless a caller uses
     * the setters.
     */
    private int count;
    private boolean canEdit;
    private EmployeeListFragment trainer;
    private boolean hasMore;
    private boolean showMessage;

    public static UsersResponse parse(String response) {
        if (response == null) return null;
        UsersResponse result = new UsersResponse();
        try {
            JSONObject root = new JSONObject(response);
            // Checking has together with optJSONObject skips both a missing key and a value that
            // is not an object.
            if (root.has("data") && root.optJSONObject("data") != null) {
                JSONObject data = root.optJSONObject("data");
                if (data.has("users") && data.optJSONObject("users") != null) {
                    JSONObject usersObj = data.optJSONObject("users");
                    if (usersObj.has("more")) {
                        result.setHasMore(usersObj.optBoolean("more", false));
                    }
                    if (usersObj.has("data") && usersObj.optJSONArray("data") != null) {
                        // The user array is turned back into text for ProgramSummary.parseList,
                        // whose result replaces the default empty list.
                        result.setUsers(ProgramSummary.parseList(usersObj.optJSONArray("data").toString()));
                    }
                    if (usersObj.has("showMessage")) {
                        result.setShowMessage(usersObj.optBoolean("showMessage", false));
                    }
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public EmployeeListFragment getTrainer() {
        return trainer;
    }

    public List getUsers() {
        return users;
    }

    public int getCount() {
        return count;
    }


    public boolean isShowMessage() {
        return showMessage;
    }

    public void setTrainer(EmployeeListFragment trainer) {
        this.trainer = trainer;
    }


    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setUsers(List users) {
        this.users = users;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }
}
