/*
 * Serializable holder for a user id and a full name. fromJson fills both from a JSON object, using
 * 0 and an empty string when the keys are absent.
 */
package core.schoox.groups;

import java.io.Serializable;

import org.json.JSONObject;

public class LibraryItem implements Serializable {
    private long userId;
    private String fullname;

    public LibraryItem(String fullname) {
        this.fullname = fullname;
    }

    public LibraryItem() {
    }

    static LibraryItem fromJson(JSONObject item) {
        LibraryItem libraryItem = new LibraryItem();
        libraryItem.setUserId(item.optLong("userId", 0));
        libraryItem.setFullname(item.optString("fullname", ""));

        return libraryItem;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullName) {
        this.fullname = fullName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
