/*
 * Parses one skill held by or assigned to a user, with its score, rate, assessment limit and the
 * assessments taken on it. The rating type and level list come from the enclosing profile rather
 * than the skill's own JSON, and each assessment is parsed with that rating type.
 */
package app.skills.model;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSkill implements Serializable {
    private int skillId;
    private String name;
    private ArrayList levels;
    private int ratingType;
    /**
     * Stored raw as received; getRate passes it through AppUtils.formatRate on every call.
     */
    String rate;

    private int maxAssessments;
    private boolean newSelf;
    private boolean newAssessment;
    private List<Assessment> assessments = new ArrayList<>();
    private String score;

    public static UserSkill fromJson(JSONObject json, int ratingType, ArrayList levels) {
        UserSkill instance = new UserSkill();
        instance.skillId = json.optInt("skillId", 0);
        instance.name = json.optString("name", "");
        instance.score = (json.optString("score", ""));
        instance.rate = (json.optString("rate", ""));
        instance.ratingType = ratingType;
        instance.levels = levels;
        // maxAssessments is read as text so that a JSON null, which optString returns as "null",
        // maps to 0. "5" becomes 5, while any other non-numeric text makes Integer.valueOf throw
        // NumberFormatException.
        String maxAss = json.optString("maxAssessments", "0");
        instance.maxAssessments = Integer.valueOf(maxAss.equals("null") ? "0" : maxAss);
        instance.newSelf = json.optBoolean("newSelf", false);
        instance.newAssessment = json.optBoolean("newAssessment", false);

        // The key is spelled "assesments"; when it is absent, the list stays empty.
        JSONArray assessments = json.optJSONArray("assesments");
        if (assessments != null) {
            for (int i = 0; i < assessments.length(); i++) {
                instance.assessments.add(Assessment.parse(assessments.optJSONObject(i), ratingType));
            }
        }

        return instance;
    }

    /**
     * Returns the first assessment with the given id, or null when none matches.
     */
    public Assessment findAssessment(int assessmentId) {
        for (Assessment assessment : assessments) {
            if (assessment.getAssessmentId() == assessmentId) {
                return assessment;
            }
        }

        return null;
    }

    public List<Assessment> getAssessments() {
        return assessments;
    }

    public ArrayList getLevels() {
        return levels;
    }

    public String getName() {
        return name;
    }

    public String getRate() {
        return AppUtils.formatRate(rate);
    }

    public int getRatingType() {
        return ratingType;
    }

    public String getScore() {
        return score;
    }

    public int getSkillId() {
        return skillId;
    }

    public boolean isNewAssessment() {
        return newAssessment;
    }

    public boolean isNewSelf() {
        return newSelf;
    }
}
