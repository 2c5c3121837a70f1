/*
 * Holds one chat message, built from a JSON object by fromJson, which ChatMessagesResponse calls
 * for each entry of its message array.
 */
package goal.tasks;

import java.io.Serializable;

import app.model2.User;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class ChatMessage implements Serializable {
    private String id;
    private String to;
    private String dateUTC;
    private String text;
    private boolean isPrivate;
    private User user;

    public ChatMessage() {}

    /**
     * Absent keys fall back to empty strings and false rather than failing, so a message without a
     * date gets an empty dateUTC. The user is read in its own try, so a bad or absent user object
     * is logged and leaves user null while the other fields are kept. Any other exception makes
     * the method return null.
     */
    public static ChatMessage fromJson(JSONObject object){
        ChatMessage message = new ChatMessage();
        try {
            message.setId(object.optString("id", ""));
            message.setTo(object.optString("to", ""));
            message.setDateUTC(object.optString("dateUTC", ""));
            message.setText(object.optString("text", ""));
            message.setPrivate(object.optBoolean("private", false));
            // A missing or malformed user does not discard the message
            try {
                message.setUser(User.fromJson(object.getJSONObject("user")));
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            message = null;
        }
        return message;
    }

    public String getDateUTC() {
        return dateUTC;
    }

    public String getText() {
        return text;
    }

    public String getTo() {
        return to;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setDateUTC(String dateUTC) {
        this.dateUTC = dateUTC;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
