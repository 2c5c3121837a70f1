package members;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A member as the member lists show it: id, name and picture.
 */
public class Member implements Serializable {

    public long id;
    public String name;
    public String imageUrl;

    /**
     * The members of a list reply's data object, under "members". An entry that is not an object
     * is skipped.
     */
    public static ArrayList fromJson(JSONObject data) {
        ArrayList members = new ArrayList();
        JSONArray list = data == null ? null : data.optJSONArray("members");
        if (list == null)
            return members;
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) {
                AppUtils.logError("member " + i + " is not an object");
                continue;
            }
            Member member = new Member();
            member.id = o.optLong("id");
            member.name = o.optString("name", "");
            member.imageUrl = o.optString("image", "");
            members.add(member);
        }
        return members;
    }
}
