package models;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A member who can be asked for an assessment: id, name and picture, whether the assessment is
 * already assigned to them, and whether they can't be picked at all (disabled).
 */
public class Employee implements Serializable {
    public long id;
    public String name;
    public String imageUrl;
    public boolean alreadyAssigned;
    public boolean disabled;

    /**
     * The members of a member list answer, under "members"; an entry that can't be read is
     * skipped.
     */
    public static ArrayList parseList(JSONObject json) {
        ArrayList list = new ArrayList();
        JSONArray members = json.optJSONArray("members");
        if (members == null)
            return list;
        for (int i = 0; i < members.length(); i++) {
            try {
                JSONObject o = members.getJSONObject(i);
                Employee employee = new Employee();
                employee.id = o.getLong("id");
                employee.name = o.optString("name", "");
                employee.imageUrl = o.optString("photo", "");
                employee.alreadyAssigned = o.optBoolean("already", false);
                employee.disabled = o.optBoolean("disabled", false);
                list.add(employee);
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
        return list;
    }
}
