/*
 * Parses a list of profile entries like ObsDropdown does, but also reads "new_hires_date" and is
 * stricter with "rules". Rules is set only when the key exists and its string form is not the text
 * "null", so it can stay null. parseList maps a JSON array and drops any element parse rejects.
 */
package app.dashboard.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObsDropdownEntry implements Serializable {

    private long creator, academyId;
    private boolean active;
    private int duration, newHires, timeUnit;
    private String id, profileName, rules, newHiresDate;

    public static ObsDropdownEntry parse(String json) {
        if (json == null) return null;
        ObsDropdownEntry p = new ObsDropdownEntry();
        try {
            JSONObject jo = new JSONObject(json);

            p.setId(jo.optString("id"));
            p.setAcademyId(jo.optLong(("academy_id")));
            p.setProfileName(jo.optString("profile_name"));
            p.setTimeUnit(jo.optInt(("time_unit")));
            p.setDuration(jo.optInt("duration"));
            p.setActive(jo.optBoolean("active"));
            if (jo.has("rules")) {
                // Both a missing key and a value whose string form is "null" leave rules null.
                // They never become that literal text.
                if (!jo.optString("rules").equals("null")) {
                    p.setRules(jo.optString("rules"));
                }
            }
            p.setCreator(jo.optLong("creator"));
            p.setNewHires(jo.optInt(("new_hires")));
            // A missing "new_hires_date" key gives an empty string rather than null.
            p.setNewHiresDate(jo.optString(("new_hires_date")));

            return p;
        } catch (Exception e) {
            // Any exception gives null, which parseList skips.
            return null;
        }
    }

    /**
     * Text that is not a JSON array gives an empty list.
     */
    public static List<ObsDropdownEntry> parseList(String json) {
        List<ObsDropdownEntry> list = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                ObsDropdownEntry a = parse(ja.get(i).toString());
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

    public void setCreator(long creator) {
        this.creator = creator;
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

    public void setNewHiresDate(String newHiresDate) {
        this.newHiresDate = newHiresDate;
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
}
