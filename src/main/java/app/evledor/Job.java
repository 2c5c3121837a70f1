/*
 * Holds one job parsed from a career reply: id, name, ownership flag, skill list, score figures
 * and the user's skill and target numbers. parse reads each field with defaults for missing keys
 * and builds the nested Skill and Scores objects. The enrolled, selected and record fields are not
 * taken from the JSON; parse leaves selected false and record null, and callers set them later
 * through the setters.
 */
package app.evledor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import career.path.EvleDor;

public class Job implements Serializable {
    private long id;
    private String name;
    private boolean myJob;
    private List<Skill> skills = new ArrayList<>();
    private String url;
    private int yourSkill;
    private int target;
    /**
     * Replaced by the parsed object only when "scores" is present; otherwise the default with
     * every score 0 is kept, so getScores does not return null.
     */
    private Scores scores = new Scores();
    private boolean enrolled;
    private boolean selected;
    private EvleDor record;

    public EvleDor getRecord() {
        return record;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Scores getScores() {
        return scores;
    }

    public List<Skill> getSkills() {
        return skills;
    }

    public int getYourSkill() {
        return yourSkill;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public boolean isMyJob() {
        return myJob;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setRecord(EvleDor record) {
        this.record = record;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public void setMyJob(boolean myJob) {
        this.myJob = myJob;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static Job parse(JSONObject json) {
        Job result = new Job();
        result.id = json.optLong("id", 0);
        result.name = json.optString("name");
        result.myJob = json.optBoolean("myJob");
        result.url = json.optString("url");
        result.yourSkill = json.optInt("yourSkill");
        result.target = json.optInt("target");
        JSONArray skillsJsonArray = json.optJSONArray("skills");
        if (skillsJsonArray != null) {
            for (int i=0;i<skillsJsonArray.length(); i++) {
                result.skills.add(Skill.parse(skillsJsonArray.optJSONObject(i)));
            }
        }
        JSONObject scoresJsonObject = json.optJSONObject("scores");
        if (scoresJsonObject != null) {
            result.scores = Scores.parse(scoresJsonObject);
        }
        // Enrolled always starts false after parse whatever the server sent; setEnrolled is the
        // only way to change it.
        result.enrolled = false;
        return result;
    }
}
