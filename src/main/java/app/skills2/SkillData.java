/*
 * Parses a JSON response into rating settings, a review string and a list of SkillItem objects,
 * all read from its "data" object.
 */
package app.skills2;

import app.review.RatingBlock;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkillData {

    private ArrayList skills;
    private RatingBlock settings;
    private String review;

    /**
     * Expects data.settings, data.review and data.skills.list; if any of them is missing or
     * malformed, the whole result is null. Entries for which SkillItem.fromJson returns null are
     * still added, and an empty list gives a skills list that is empty but not null.
     */
    public static SkillData fromJson(String response) {
        SkillData data = new SkillData();

        try {
            JSONObject json = new JSONObject(response).getJSONObject("data");
            data.setSettings(RatingBlock.fromJson(json.getJSONObject("settings")));
            data.setReview(json.getString("review"));
            ArrayList arrayList = new ArrayList<>();
            JSONArray jsonArray = json.getJSONObject("skills").getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                arrayList.add(SkillItem.fromJson(jsonArray.getJSONObject(i)));
            }

            data.setSkills(arrayList);

        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return data;
    }

    public ArrayList getSkills() {
        return skills;
    }

    public RatingBlock getSettings() {
        return settings;
    }

    public String getReview() {
        return review;
    }

    public void setSkills(ArrayList skills) {
        this.skills = skills;
    }

    public void setSettings(RatingBlock settings) {
        this.settings = settings;
    }

    public void setReview(String review) {
        this.review = review;
    }
}
