package core.schoox.dashboard.employees.curricula;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group (or an event's master offer) that a dashboard listing can be filtered by.
 */
public class S_Group implements Serializable {
    private int id;
    private String name;

    public static List parseGroups(String json) {
        return parse(json, false);
    }

    /**
     * Reads a JSON array of {"id", "name"} objects, as languages or as groups; a parse error is
     * logged and ends the list there.
     */
    static List parse(String json, boolean languages) {
        List groups = new ArrayList();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                S_Group group = languages ? new S_Language() : new S_Group();
                group.id = item.optInt("id");
                group.name = item.optString("name");
                groups.add(group);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return groups;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
