/*
 * Parses data.skills, a flat array of skill objects, into a list of ItemSummary.
 */
package model;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkillsResponse {
    private ArrayList skills = new ArrayList<>();

    public static SkillsResponse fromJson(JSONObject json) {
        SkillsResponse result = new SkillsResponse();
        try {
            JSONArray skillsArray = json.getJSONObject("data").getJSONArray("skills");
            ArrayList itemSummaries = new ArrayList<>();
            for (int i = 0; i < skillsArray.length(); i++) {
                JSONObject item = skillsArray.getJSONObject(i);
                ItemSummary summary = ItemSummary.parseItemSummary(item);
                itemSummaries.add(summary);
            }
            // The list is set only after all items have parsed, so any failure is logged and
            // leaves the empty default list.
            result.setSkills(itemSummaries);

        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return result;
    }

    public ArrayList getSkills() {
        return skills;
    }

    public void setSkills(ArrayList skills) {
        this.skills = skills;
    }
}
