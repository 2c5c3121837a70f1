/*
 * Turns a JSON object string into a Group, including optional nested latest and suggested group
 * lists and an owner. It also turns a JSON array string into a list of Groups. Scalar fields are
 * lenient: missing ones take the opt defaults of 0, "" and false. Nested parts are turned back
 * into strings and handed to LatestGroup, SuggestedGroup and PersonInfo. The list parser drops
 * items that fail and returns an empty list for an unparsable array, so it never returns null.
 */
package groups;

import app.homepage.PersonInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group implements Serializable {
    private int id;
    private String name;
    private String photo;
    private String link;
    private int memberCount;
    private long creationTime;
    private boolean canCreate;
    /**
     * These start as empty lists, so a group without latest or suggested entries still has
     * non-null lists.
     */
    private List latestGroups = new ArrayList();
    private List suggestedGroups = new ArrayList();
    private PersonInfo owner;

    public static Group fromJson(String json) {
        if (json == null) {
            return null;
        }

        Group group = new Group();

        try {
            JSONObject object = new JSONObject(json);
            group.setId(object.optInt("id"));
            group.setName(object.optString("name"));
            group.setPhoto(object.optString("photo"));
            group.setLink(object.optString("link"));
            group.setMemberCount(object.optInt("members"));
            group.setCreationTime(object.optLong("creation"));
            group.setCanCreate(object.optBoolean("create"));

            // If the key exists but holds something other than an array, optJSONArray gives null.
            // The toString call then throws, and the catch turns that into a null group.
            if (object.has("latest")) {
                String latestJson = object.optJSONArray("latest").toString();
                List latestGroups = LatestGroup.fromJsonList(latestJson);
                group.setLatestGroups(latestGroups);
            }

            if (object.has("suggested")) {
                String suggestedJson = object.optJSONArray("suggested").toString();
                List suggestedGroups = SuggestedGroup.fromJsonList(suggestedJson);
                group.setSuggestedGroups(suggestedGroups);
            }

            // owner stays null when the key is absent, so readers of getOwner must allow for that.
            if (object.has("owner")) {
                String ownerJson = object.optJSONObject("owner").toString();
                PersonInfo owner = PersonInfo.fromJson(ownerJson);
                group.setOwner(owner);
            }

        } catch (Exception e) {
            // Any failure, including a malformed string, throws away the whole group instead of
            // returning a partial one.
            return null;
        }

        return group;
    }

    public static List fromJsonList(String jsonArray) {
        List groups = new ArrayList();

        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                // Each element is turned back into a string and parsed on its own, so a non-object
                // element fails in fromJson and is skipped. For example, three elements with one
                // bad element give a list of two.
                Object item = array.get(i);
                String json = item.toString();
                Group group = Group.fromJson(json);
                if (group != null) {
                    groups.add(group);
                }
            }
        } catch (JSONException e) {
            return new ArrayList();
        }

        return groups;
    }

    public int getId() {
        return id;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getName() {
        return name;
    }

    public PersonInfo getOwner() {
        return owner;
    }

    public String getPhoto() {
        return photo;
    }

    public void setCanCreate(boolean canCreate) {
        this.canCreate = canCreate;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLatestGroups(List latestGroups) {
        this.latestGroups = latestGroups;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(PersonInfo owner) {
        this.owner = owner;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSuggestedGroups(List suggestedGroups) {
        this.suggestedGroups = suggestedGroups;
    }
}
