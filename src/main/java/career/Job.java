/*
 * Describes one job with its skills and score summary, filled from JSON by fromJson. The Skill and
 * Scores types here are the imported ones, not the Skill in this package.
 */
package career;

import app.evledor.Skill;
import app.evledor.Scores;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Job implements Serializable {

    private long id;
    private String name;
    private boolean myJob;
    private String url;
    private int yourSkill;
    private int target;

    private List<Skill> skills;
    private Scores scores;

    /**
     * Gives every Job a non-null skill list and a default Scores, so fromJson only replaces what
     * the JSON provides.
     */
    public Job() {
        skills = new ArrayList<>();
        scores = new Scores();
    }

    public static Job fromJson(JSONObject jsonObject) {
        Job job = new Job();
        // A missing id gives 0; a missing name or url gives an empty string from optString.
        job.id = jsonObject.optLong("id", 0);
        job.name = jsonObject.optString("name");
        job.myJob = jsonObject.optBoolean("myJob");
        job.url = jsonObject.optString("url");
        job.yourSkill = jsonObject.optInt("yourSkill");
        job.target = jsonObject.optInt("target");
        JSONArray arraySkill = jsonObject.optJSONArray("skills");
        if (arraySkill != null) {
            for (int i = 0; i < arraySkill.length(); i++) {
                // Each entry is passed to the imported Skill.parse, one per array element, in
                // order.
                job.skills.add(Skill.parse(arraySkill.optJSONObject(i)));
            }
        }
        JSONObject jsonObjectScores = jsonObject.optJSONObject("scores");
        if (jsonObjectScores != null) {
            // When "scores" is absent, the default Scores from the constructor stays in place.
            job.scores = Scores.parse(jsonObjectScores);
        }
        return job;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isMyJob() {
        return myJob;
    }


    public void setId(long id) {
        this.id = id;
    }

    public void setMyJob(boolean myJob) {
        this.myJob = myJob;
    }

    public void setName(String name) {
        this.name = name;
    }
}
