/*
 * Represents one job with its skills and assessments, built from a JSON object by fromJson. The
 * rating type and level list are not read from the job's JSON but handed in by the caller, and
 * each assessment is parsed with that rating type.
 */
package app.skills.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobRecord implements Serializable{
    private int value;
    private String name;
    private int jobId;
    private int ratingType;
    private ArrayList levels;
    private List<SkillInfo> skills = new ArrayList<>();
    private List<Assessment> assessments = new ArrayList<>();
    private boolean newAssessment;

    /**
     * Missing jobId, name and value fall back to 0, an empty string and 0. The levels list is
     * stored as the same reference the caller passed, so every job built from one profile shares
     * it.
     */
    public static JobRecord fromJson(JSONObject json, int ratingType, ArrayList levels) {
        JobRecord instance = new JobRecord();
        instance.jobId = json.optInt("jobId", 0);
        instance.name = json.optString("name", "");
        instance.value = json.optInt("value", 0);
        instance.ratingType = ratingType;
        instance.levels = levels;


        JSONArray skills = json.optJSONArray("skills");
        if (skills != null) {
            for (int i = 0; i < skills.length(); i++) {
                instance.skills.add(SkillInfo.fromJson(skills.optJSONObject(i)));
            }
        }

        // Assessments are read from the key spelled "assesments"; when the key is absent or not an
        // array, the list stays empty.
        JSONArray assesments = json.optJSONArray("assesments");
        if (assesments != null) {
            for (int i = 0; i < assesments.length(); i++) {
                instance.assessments.add(Assessment.parse(assesments.optJSONObject(i), ratingType));
            }
        }

        instance.newAssessment = json.optBoolean("newAssessment", false);
        return instance;
    }

    public List<Assessment> getAssessments() {
        return assessments;
    }

    public ArrayList getLevels() {
        return levels;
    }

    public int getJobId() {
        return jobId;
    }

    public String getName() {
        return name;
    }

    public int getRatingType() {
        return ratingType;
    }

    public List<SkillInfo> getSkills() {
        return skills;
    }

    public boolean isNewAssessment() {
        return newAssessment;
    }
}
