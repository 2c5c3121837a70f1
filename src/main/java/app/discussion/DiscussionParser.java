/*
 * Turns discussion-board JSON from the server into Comment and Topic objects. The two list methods
 * read the top-level object, walk its arrays and call the single-item parsers for each entry.
 * parseComment also calls itself to build the first reply. Required keys are read with get
 * methods, so a missing or mistyped key throws JSONException, which is logged and turns that
 * result into null. Optional keys use opt methods with defaults.
 */
package app.discussion;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser class for server responses
 */
public abstract class DiscussionParser {

    /**
     * Parse JSON object and return Comment
     * @param comment the JSON object
     * @return the comment
     */
    public static Comment parseComment(JSONObject comment) {
        // A null object yields null without logging anything.
        if (comment == null)
            return null;

        Comment result = new Comment();

        try {
            result.setDiscussionId(comment.getInt("discussion_id"));
            result.setDateAdded(comment.getString("date_add"));
            result.setVotes(comment.optInt("votes", 0));
            result.setUserId(comment.getLong("user_id"));
            result.setComment(comment.getString("comment"));
            // Example: firstname "Ann" and lastname "Lee" give "Ann Lee".
            result.setFullName(comment.getString("firstname") + " " + comment.getString("lastname"));
            result.setPictureUrl(comment.getString("picture_url"));
            result.setCommentId(comment.getInt("comment_id"));
            result.setProfessor(comment.getBoolean("is_professor"));
            result.setMe(comment.getBoolean("me"));
            result.setTimestamp(comment.getDouble("timestamp"));
            result.setDeleted(comment.getBoolean("delete"));
            result.setUserVote(comment.optInt("userVote", 0));
            // Defaults to true, so only an explicit false marks a comment as pending.
            result.setApproved(comment.optBoolean("approved", true));

            // When a replies object exists, it must contain count, or the whole comment fails to
            // parse.
            if (comment.has("replies"))
                result.setReplyCount(comment.getJSONObject("replies").getInt("count"));
            else
                result.setReplyCount(0);

            // Only the first element of replies.data is parsed, recursively, so a reply can carry
            // its own single nested reply. A count above 0 with an empty data array throws, and
            // the comment becomes null.
            if (result.getReplyCount() > 0)
                result.setReplies(parseComment(comment.getJSONObject("replies").getJSONArray("data").getJSONObject(0)));

        } catch (JSONException e) {
            // Any failure, including one inside a nested reply, discards the whole comment.
            AppUtils.logException(e);
            return null;
        }

        return result;
    }

    /**
     * Parse JSON string and return array of comments
     * @param jsonString the server response as a JSON string
     * @return the comment list
     */
    public static ArrayList parseComments(String jsonString) {
        ArrayList comments;

        // A null string gives null, and a response without a comments array also ends as null in
        // the catch. An empty comments array gives an empty list.
        if (jsonString == null)
            return null;
        else
            comments = new ArrayList();

        try {

            JSONObject response = new JSONObject(jsonString);
            JSONArray array = response.getJSONArray("comments");

            for (int i = 0; i < array.length(); i++) {
                // Comments that fail to parse are skipped, so one bad entry does not drop the
                // rest.
                Comment parsed = parseComment(array.getJSONObject(i));
                if (parsed != null)
                    comments.add(parsed);
            }

        } catch (JSONException e) {
            AppUtils.logException(e);
            return null;
        }

        return comments;
    }

    /**
     * Parse JSON object and return topic
     * @param topic the JSON object
     * @return the topic
     */
    public static Topic parseTopic(JSONObject topic) {
        // The argument must not be null, since it is read without a check.
        Topic result = new Topic();

        try {
            result.setVotes(topic.optInt("votes", 0));
            result.setPosts(topic.getInt("posts"));
            result.setViews(topic.getInt("views"));
            result.setDeleted(topic.getBoolean("delete"));
            // optString gives an empty string for a missing date. DiscussionAdapter treats an
            // empty last-insert date as having none.
            result.setDateStart(topic.optString("dateStart"));
            result.setDateLastInsert(topic.optString("dateLastInsert"));
            result.setDiscussionId(topic.getInt("discussionId"));
            result.setDiscussionTitle(topic.getString("discussionTitle"));
            // Required. DiscussionAdapter treats 0 as a general topic and a positive value as a
            // lecture topic.
            result.setSourceId(topic.getInt("sourceId"));
            result.setApproved(topic.optBoolean("approved", true));

            // readOnly stays false unless the key is present.
            if (topic.has("read_only"))
                result.setReadOnly(topic.getBoolean("read_only"));

        } catch (JSONException e) {
            AppUtils.logException(e);
            return null;
        }

        return result;
    }

    /**
     * Parse JSON string and return array of topics
     * @param jsonString the server response as a JSON string
     * @return the topic list
     */
    public static ArrayList parseTopics(String jsonString) {
        ArrayList topics;

        if (jsonString == null)
            return null;
        else
            topics = new ArrayList();

        try {

            JSONObject response = new JSONObject(jsonString);

            // Sections are appended in a fixed order: lectures, then general.data, then data. The
            // adapter finds where general topics start by scanning for the first sourceId of 0, so
            // this order decides where that header lands.
            if (response.has("lectures"))
                for (int i = 0; i < response.getJSONArray("lectures").length(); i++) {
                    topics.add(parseTopic(response.getJSONArray("lectures").getJSONObject(i)));
                }

            if (response.has("general"))
                for (int i = 0; i < response.getJSONObject("general").getJSONArray("data").length(); i++) {
                    topics.add(parseTopic(response.getJSONObject("general").getJSONArray("data").getJSONObject(i)));
                }

            if (response.has("data"))
                for (int i = 0; i < response.getJSONArray("data").length(); i++) {
                    topics.add(parseTopic(response.getJSONArray("data").getJSONObject(i)));
                }

        } catch (JSONException e) {
            AppUtils.logException(e);
            return null;
        }

        return topics;
    }
}
