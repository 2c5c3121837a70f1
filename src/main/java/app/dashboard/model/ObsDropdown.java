/*
 * Parses a list of profile entries, each with an id, academy id, profile name, time unit,
 * duration, active flag, rules text, creator and new-hire count. Missing keys fall back to the opt
 * defaults: an empty string, 0 or false. parseList maps a JSON array and drops any element that
 * parse rejects.
 */
package app.dashboard.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObsDropdown implements Serializable {

    /**
     * newHiresDate is not set by parse and appears only in toString.
     */
    private boolean active;
    private long creatorId, academyId;
    private int duration, newHires, timeUnit;
    private String id, profileName, rules, newHiresDate;

    public static ObsDropdown parse(String json) {
        if (json == null) return null;
        ObsDropdown p = new ObsDropdown();
        try {
            JSONObject jo = new JSONObject(json);

            // optString returns an empty string when the key is missing, so id is never null after
            // parse.
            p.setId(jo.optString("id"));
            p.setAcademyId(jo.optLong(("academy_id")));
            p.setProfileName(jo.optString("profile_name"));
            p.setTimeUnit(jo.optInt(("time_unit")));
            p.setDuration(jo.optInt("duration"));
            p.setActive(jo.optBoolean("active"));
            p.setRules(jo.optString("rules"));
            // The "creator" key is stored as creatorId.
            p.setCreatorId(jo.optLong("creator"));
            p.setNewHires(jo.optInt(("new_hires")));

            return p;
        } catch (Exception e) {
            // Any exception gives null, which parseList then skips.
            return null;
        }
    }

    /**
     * Text that is not a JSON array gives an empty list, not null.
     */
    public static List<ObsDropdown> parseList(String json) {
        List<ObsDropdown> list = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                ObsDropdown a = parse(ja.get(i).toString());
                if (a != null) list.add(a);
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }

        return list;
    }

    public void setAcademyId(long academyId) {
        this.academyId = academyId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNewHires(int newHires) {
        this.newHires = newHires;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public void setTimeUnit(int timeUnit) {
        this.timeUnit = timeUnit;
    }

    @Override
    public String toString() {
        // The label printed here differs from the class name. The output includes newHiresDate
        // even though parse never sets it.
        return "S_ObsDropdown{" +
                "id='" + id + '\'' +
                ", academyId=" + academyId +
                ", profileName='" + profileName + '\'' +
                ", timeUnit=" + timeUnit +
                ", duration=" + duration +
                ", active=" + active +
                ", rules='" + rules + '\'' +
                ", creatorId=" + creatorId +
                ", newHires=" + newHires +
                ", newHiresDate='" + newHiresDate + '\'' +
                '}';
    }
}
