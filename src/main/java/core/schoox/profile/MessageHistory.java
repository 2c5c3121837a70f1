/*
 * Parses a message history JSON object into two final lists, received and sent. Message2.fromJson
 * builds each element from one array entry, and each message builds its MessageSender from the
 * nested user object. The whole parse therefore runs top-down through the three types in one pass.
 */
package core.schoox.profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageHistory implements Serializable {

    final List<Message2> received;
    final List<Message2> sent;

    MessageHistory(final List<Message2> received, final List<Message2> sent) {
        this.received = received;
        this.sent = sent;
    }

    /**
     * Both received and sent must hold arrays, since their length is read directly. The lists keep
     * the order of the JSON arrays.
     */
    static MessageHistory fromJson(JSONObject json){
        final List<Message2> receivedList = new ArrayList<>();
        final List<Message2> sentList = new ArrayList<>();

        JSONArray receivedArray = json.optJSONArray("received");

        for(int i=0; i<receivedArray.length(); i++)
            receivedList.add(Message2.fromJson(receivedArray.optJSONObject(i)));

        JSONArray sentArray = json.optJSONArray("sent");
        //noinspection ForLoopReplaceableByForEach
        for(int i=0; i<sentArray.length(); i++)
            sentList.add(Message2.fromJson(sentArray.optJSONObject(i)));

        return new MessageHistory(receivedList, sentList);
    }

    static class MessageSender implements Serializable {

        final long userId;
        final String fullName;
        final String photoUrl;

        MessageSender(final long userId, final String fullName, final String photoUrl) {
            this.userId = userId;
            this.fullName = fullName;
            this.photoUrl = photoUrl;
        }

        /**
         * A missing id gives 0, and a missing fullname or photo gives the empty string.
         */
        static MessageSender fromJson(JSONObject json){
            return new MessageSender(json.optLong("id", 0L),
                    json.optString("fullname", ""),
                    json.optString("photo", ""));
        }

    }

    static class Message2 implements Serializable {

        final MessageSender sender;
        final String text;
        final long timestamp;
        final long messageId;

        public Message2(MessageSender sender, String text, long timestamp, long messageId) {
            this.sender = sender;
            this.text = text;
            this.timestamp = timestamp;
            this.messageId = messageId;
        }

        /**
         * A missing timestamp becomes -1 and a missing id becomes 0, while missing text becomes
         * the empty string.
         */
        static Message2 fromJson(JSONObject json){
            return new Message2(MessageSender.fromJson(json.optJSONObject("user")),
                    json.optString("text", ""),
                    json.optLong("timestamp", -1L),
                    json.optLong("id", 0L));
        }

    }



}
