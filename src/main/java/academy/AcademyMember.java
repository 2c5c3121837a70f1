package academy;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import reports.PerformanceTimeline;

/**
 * A member as the skill and job performance lists show it: rank among the listed members (0 for
 * none), score (-1 for none), picture, the user id (-1 when the member can't be opened) and, when
 * the answer carries it, the member's performance timeline.
 */
public class AcademyMember implements Serializable {
    public long id;
    public String name;
    public String photo;
    public int rank;
    public PerformanceTimeline timeline;
    private double score;
    private long userId;

    public double getScore() {
        return score;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * The members of a list answer, under "members"; an entry that can't be read is skipped.
     */
    public static ArrayList parseList(JSONObject json) {
        ArrayList list = new ArrayList();
        JSONArray members = json.optJSONArray("members");
        if (members == null)
            return list;
        for (int i = 0; i < members.length(); i++) {
            try {
                JSONObject o = members.getJSONObject(i);
                AcademyMember m = new AcademyMember();
                m.id = o.getLong("id");
                m.name = o.optString("name", "");
                m.photo = o.optString("photo", "");
                m.rank = o.optInt("rank", 0);
                m.score = o.optDouble("score", -1);
                m.userId = o.optLong("userId", -1);
                if (o.has("timeline"))
                    m.timeline = PerformanceTimeline.fromJson(o.getJSONObject("timeline"));
                list.add(m);
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
        return list;
    }
}
