/*
 * Parses a response shaped as data.skills.data, an array of skill objects, together with the
 * data.skills.more flag. The result is a list of ItemSummary and a flag saying whether more pages
 * exist.
 */
package model;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsSkillsResponse {
    private ArrayList skills = new ArrayList<>();
    private boolean hasMore;

    public static MetricsSkillsResponse fromJson(JSONObject json) {
        MetricsSkillsResponse result = new MetricsSkillsResponse();
        try {
            JSONObject data = json.getJSONObject("data");
            JSONObject skillsData = data.getJSONObject("skills");
            JSONArray skillsArray = skillsData.getJSONArray("data");
            ArrayList skillList = new ArrayList<>();
            for (int i = 0; i < skillsArray.length(); i++) {
                JSONObject item = skillsArray.getJSONObject(i);
                ItemSummary skill = ItemSummary.parseItemSummary(item);
                skillList.add(skill);
            }
            // The list is set only after every item has parsed, so any failure leaves the empty
            // default list and hasMore false rather than a partial list.
            result.setSkills(skillList);
            // A missing more flag is read as no further pages.
            result.setHasMore(skillsData.optBoolean("more", false));
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return result;
    }

    public ArrayList getSkills() {
        return skills;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setSkills(ArrayList skills) {
        this.skills = skills;
    }
}
