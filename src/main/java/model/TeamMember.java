package model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A member in the credit-requests member list, with how many of their credit requests are
 * accepted and how many still wait for a decision.
 */
public class TeamMember implements Serializable {
    public long userId;
    public String name;
    public String imageUrl;
    public int acceptedRequests;
    public int pendingRequests;

    public static List<TeamMember> parseList(JSONArray array) {
        List<TeamMember> members = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            TeamMember member = new TeamMember();
            member.userId = json.optLong("id", 0);
            member.name = json.optString("name", "");
            member.imageUrl = json.optString("image", "");
            member.acceptedRequests = json.optInt("acceptedRequests", 0);
            member.pendingRequests = json.optInt("pendingRequests", 0);
            members.add(member);
        }
        return members;
    }

    public String getName() {
        return name;
    }
}
