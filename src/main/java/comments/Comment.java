/*
 * Maps one comment JSON object to a serializable value: its id, text and date, its author, and
 * whether the current viewer may delete it. Being Serializable lets comments travel inside Bundles
 * along with the data that holds them.
 */
package comments;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Comment implements Serializable {
    private int id;
    private String date;
    private String text;
    private String userName;
    private long userId;
    private String userPhoto;
    private boolean canDelete;

    /**
     * Requires a nested "user" object, because getJSONObject throws without it. That case, like a
     * null argument, is logged and yields null. Other missing values fall back to 0, empty strings
     * and false.
     */
    public static Comment fromJson(JSONObject jsonObject) {
        Comment comment = new Comment();

        try {
            comment.setId(jsonObject.optInt("id"));

            JSONObject user = jsonObject.getJSONObject("user");

            comment.setUserId(user.optLong("id"));
            comment.setUserName(user.optString("name", ""));
            comment.setUserPhoto(user.optString("photo", ""));
            comment.setText(jsonObject.optString("text", ""));
            comment.setDate(jsonObject.optString("date", ""));
            comment.setCanDelete(jsonObject.optBoolean("canDelete", false));
        } catch (Exception e) {
            AppUtils.logError(e);
            return null;
        }

        return comment;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }
}
