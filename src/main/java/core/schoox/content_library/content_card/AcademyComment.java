/*
 * Turns one JSON object from the server into a comment list item, with parse as the only entry
 * point. A status containing "error" short-circuits into an item that carries only an error label.
 * A full record needs every key read below, and a missing or mistyped key is logged and yields
 * null, as does a null object.
 */
package core.schoox.content_library.content_card;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class AcademyComment extends ListItem {
    private int       id;
    private String    userId;
    private String    userName;
    private String    url;
    private String    photo;
    private String    comment;
    private boolean   deleted;
    private String    when;

    public static AcademyComment parse(JSONObject json) {
        if(json != null) {
            AcademyComment item = new AcademyComment();
            item.setSelected(false);

            // A failed post is reported through the label so callers can tell it apart from a null
            // result; id stays 0 and the text fields stay null.
            if(json.has("status")) {
                if(json.optString("status").contains("error")) {
                    item.setLabel("error_posting_message");
                    return item;
                }
            }

            // Each strict getter throws on an absent key or a wrong type, so one bad field
            // discards the whole comment rather than leaving it half filled.
            try {
                item.setId (json.getInt("id"));
                item.setUserId(json.getString("user_id"));
                item.setUserName(json.getString ("user"));
                item.setUrl(json.getString("url"));
                item.setPhoto(json.getString("photo"));
                item.setComment (json.getString("comment"));
                // The deleted flag is read from the key "delete", and the user name above from the
                // key "user".
                item.setDeleted (json.getBoolean("delete"));
                item.setWhen(json.getString("when"));

                return item;
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
        return null;
    }

    public String getComment() {
        return comment;
    }

    public String getWhen() {
        return when;
    }

    public int getId() { return id; }

    public String getPhoto() {
        return photo;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(int id) { this.id = id; }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
