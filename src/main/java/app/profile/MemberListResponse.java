package app.profile;

import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The connections tab of a profile: the first friends and team members, their totals and
 * whether more exist, and which of the two sections the academy enables. Each person is a
 * CertificateRecord, read by CourseCardAdapter as first name (instructor), last name (title),
 * photo address (dateEarned) and user id. The status code is kept in position and the message
 * in label (ListItem).
 */
public class MemberListResponse extends ListItem {
    private ArrayList<CertificateRecord> friends = new ArrayList<>();
    private ArrayList<CertificateRecord> teamMembers = new ArrayList<>();
    private int friendsCount;
    private boolean hasMoreFriends;
    private boolean hasMoreTeamMembers;
    private boolean friendsEnabled;
    private boolean friendsVisible;
    private boolean teamMembersEnabled;

    public static MemberListResponse fromJson(JSONObject response) {
        MemberListResponse result = new MemberListResponse();
        result.setPosition(response.optInt("status", 0));
        result.setLabel(response.optString("message", ""));
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return result;
        }
        result.friendsEnabled = data.optBoolean("friendsEnabled", false);
        result.friendsVisible = data.optBoolean("friendsVisible", false);
        result.teamMembersEnabled = data.optBoolean("teamMembersEnabled", false);
        result.friendsCount = data.optInt("friendsCount", 0);
        result.hasMoreFriends = data.optBoolean("hasMoreFriends", false);
        result.hasMoreTeamMembers = data.optBoolean("hasMoreTeamMembers", false);
        readPeople(data.optJSONArray("friends"), result.friends);
        readPeople(data.optJSONArray("teamMembers"), result.teamMembers);
        return result;
    }

    private static void readPeople(JSONArray array, ArrayList<CertificateRecord> into) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject person = array.optJSONObject(i);
            CertificateRecord card = new CertificateRecord();
            card.setId(person.optLong("id", 0));
            card.setInstructor(person.optString("firstname", ""));
            card.setTitle(person.optString("lastname", ""));
            card.setDateEarned(person.optString("image", ""));
            into.add(card);
        }
    }

    public ArrayList<CertificateRecord> getFriends() {
        return friends;
    }

    public ArrayList<CertificateRecord> getTeamMembers() {
        return teamMembers;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public boolean hasMoreFriends() {
        return hasMoreFriends;
    }

    public boolean hasMoreTeamMembers() {
        return hasMoreTeamMembers;
    }

    public boolean isFriendsEnabled() {
        return friendsEnabled;
    }

    public boolean isFriendsVisible() {
        return friendsVisible;
    }

    public boolean isTeamMembersEnabled() {
        return teamMembersEnabled;
    }
}
