/*
 * Wraps a group's Category data together with its permissions and its latest activity: wall post,
 * poll, discussion comment and topic, and library content. fromGroupDataJson and fromSearchJson
 * wrap the matching Category parsers and fill nothing else. fromJson reads the full response,
 * takes the Category from its nested "groupData" object and hands each latest-activity key to that
 * type's parser. Every factory returns null for null input. The flagged state and the items list
 * are set only through their setters.
 */
package core.schoox.groups;

import java.io.Serializable;
import java.util.ArrayList;

import app.catalog.LibraryItem;
import app.discussion.Comment;
import app.discussion.DiscussionParser;
import app.discussion.Topic;
import app.discussion2.Assessment;
import app.groups.GroupPermissions;
import app.wall.WallPost;

import core.schoox.utils.ApiJsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class Group implements Serializable {
    private Category groupData;
    private GroupPermissions permissions;

    private WallPost latestWall;
    private Assessment latestPoll;
    private Comment latestComment;
    private LibraryItem latestContent;
    private Topic latestTopic;

    /**
     * Starts as an empty list rather than null, until setItems replaces it.
     */
    private ArrayList items=new ArrayList();
    private boolean flagged;


    public void setPermissions(GroupPermissions permissions) {
        this.permissions = permissions;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Private because only fromJson sets the latest content.
     */
    private void setLatestContent(LibraryItem latestContent) {
        this.latestContent = latestContent;
    }

    public LibraryItem getLatestContent() {
        return latestContent;
    }

    public Assessment getLatestPoll() {
        return latestPoll;
    }

    public Topic getLatestTopic() {
        return latestTopic;
    }

    public ArrayList getItems() {
        return items;
    }

    public GroupPermissions getPermissions() {
        return permissions;
    }


    public Category getGroupData() {
        return groupData;
    }

    public void setLatestPoll(Assessment latestPoll) {
        this.latestPoll = latestPoll;
    }

    public void setGroupData(Category groupData) {
        this.groupData = groupData;
    }

    public void setLatestComment(Comment latestComment) {
        this.latestComment = latestComment;
    }

    public void setLatestTopic(Topic latestTopic) {
        this.latestTopic = latestTopic;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setLatestWall(WallPost latestWall) {
        this.latestWall = latestWall;
    }

    public Group() {
    }

    /**
     * Builds a stub group whose Category holds only the id and an owner with the given full name.
     */
    public Group(int groupId, String fullname) {
        groupData = new Category(groupId, fullname);
    }

    public boolean isFlagged() {
        return flagged;
    }


    public Comment getLatestComment() {
        return latestComment;
    }

    public WallPost getLatestWall() {
        return latestWall;
    }

    static Group fromGroupDataJson(JSONObject jsonObject) {
        if (jsonObject==null) {
            return null;
        }
        Group group = new Group();
        group.setGroupData(Category.fromJson(jsonObject));

        return group;
    }

    static Group fromSearchJson(JSONObject jsonObject) {
        if (jsonObject==null) {
            return null;
        }
        Group group = new Group();
        group.setGroupData(Category.fromSearchJson(jsonObject));

        return group;
    }
    public static Group fromJson(JSONObject jsonObject) {
        if (jsonObject==null) {
            return null;
        }
        // The group data is a nested object. If "groupData" is missing or not an object,
        // fromGroupDataJson gets null and the whole result is null, even when other keys are
        // present.
        Group group = fromGroupDataJson(jsonObject.optJSONObject("groupData"));
        if (group == null) {
            return null;
        }
        // Permissions are null when the key is absent.
        group.setPermissions(jsonObject.has("permissions") ? GroupPermissions.parse(jsonObject.optJSONObject("permissions")): null);

        JSONArray latestWallsArray = jsonObject.optJSONArray("latestWall");
        ArrayList posts;
        WallPost post = null;
        // The array is turned back into a string for parsePostList, and only the first parsed post
        // is kept. A missing array, a null result or an empty list leaves the latest wall post
        // null.
        if (latestWallsArray!= null && (posts = ApiJsonParser.parsePostList(latestWallsArray.toString()))!= null && posts.size()>0) {
            post = (WallPost) posts.get(0);
        }
        group.setLatestWall(post);

        // Only the presence of the key is checked here, so a null value is passed on to
        // Assessment.fromJson.
        group.setLatestPoll((jsonObject.has("latestPoll") ? Assessment.fromJson(jsonObject.optJSONObject("latestPoll")) : null));
        // The comment and the topic both come from the same "latestDiscussion" object, under
        // "comment" and "topic". Each is null when that object is missing or not an object.
        group.setLatestComment(jsonObject.has("latestDiscussion") && jsonObject.optJSONObject("latestDiscussion")!=null? DiscussionParser.parseComment(jsonObject.optJSONObject("latestDiscussion").optJSONObject("comment")): null);
        group.setLatestTopic(jsonObject.has("latestDiscussion") && jsonObject.optJSONObject("latestDiscussion")!=null? DiscussionParser.parseTopic(jsonObject.optJSONObject("latestDiscussion").optJSONObject("topic")): null);

        group.setPermissions((jsonObject.has("permissions") ? GroupPermissions.parse(jsonObject.optJSONObject("permissions")): null));
        // Latest content is parsed only when the key holds an object, and is otherwise set to null
        // explicitly.
        if (jsonObject.has("latestContent") && jsonObject.optJSONObject("latestContent")!=null) {
            group.setLatestContent(ApiJsonParser.parseMediaItem(jsonObject.optJSONObject("latestContent")));
        }
        else {
            group.setLatestContent(null);
        }


        return group;

    }
}
