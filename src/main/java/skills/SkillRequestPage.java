/*
 * One page of skill requests plus a flag telling whether more pages follow, parsed by fromJson.
 */
package skills;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkillRequestPage implements Serializable {
    public final boolean hasMore;
    public final List<SkillRequest> requests;

    public SkillRequestPage(boolean hasMore, List<SkillRequest> requests) {
        this.hasMore = hasMore;
        this.requests = requests;
    }

    public static SkillRequestPage fromJson(JSONObject object) {
        JSONArray requestsArray = object.optJSONArray("requests");
        List<SkillRequest> requests = new ArrayList<>();
        // A missing "requests" array gives an empty list, and a missing "hasMore" means false.
        if(requestsArray != null) for(int i = 0; i < requestsArray.length(); i++) requests.add(SkillRequest.fromJson(requestsArray.optJSONObject(i)));
        return new SkillRequestPage(object.optBoolean("hasMore", false), requests);
    }
}
