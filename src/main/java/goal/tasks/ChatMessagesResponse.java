/*
 * Parses one page of chat from a JSON reply string into a ChatMessage list, a User list and the
 * more flag.
 */
package goal.tasks;

import java.io.Serializable;
import java.util.ArrayList;

import app.model2.User;

import core.schoox.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessagesResponse implements Serializable {

    private ArrayList messages;
    private boolean more;
    private ArrayList users;

    /**
     * Expected shape: data.chat.more, data.chat.data as the message array and data.users as the
     * user array. getJSONObject and getJSONArray throw when a key is missing, so a reply without
     * chat, its data array or users is logged and returns null rather than a partial object. Both
     * lists are assigned only after both loops finish, so a returned response always has non-null
     * messages and users; an absent more defaults to false.
     */
    public static ChatMessagesResponse fromJson(String json){
        ChatMessagesResponse chat = new ChatMessagesResponse();
        try {
            JSONObject object = new JSONObject(json).getJSONObject("data");
            JSONObject messages = object.getJSONObject("chat");
            chat.setMore(messages.optBoolean("more", false));
            JSONArray messagesList = messages.getJSONArray("data");
            ArrayList chatMessages = new ArrayList();
            if (messagesList != null) {
                for (int i = 0; i < messagesList.length(); i++) {
                    ChatMessage chatMessage = ChatMessage.fromJson(messagesList.getJSONObject(i));
                    chatMessages.add(chatMessage);
                }
            }
            JSONArray users = object.getJSONArray("users");
            ArrayList chatUsers = new ArrayList();
            if (users != null) {
                for (int i = 0; i < users.length(); i++) {
                    User user = User.fromJson(users.getJSONObject(i));
                    chatUsers.add(user);
                }
            }
            chat.setMessages(chatMessages);
            chat.setUsers(chatUsers);
            return chat;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public ArrayList getMessages() {
        return messages;
    }

    public ArrayList getUsers() {
        return users;
    }

    public boolean isMore() {
        return more;
    }

    public void setMessages(ArrayList messages) {
        this.messages = messages;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setUsers(ArrayList users) {
        this.users = users;
    }
}
