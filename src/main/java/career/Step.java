/*
 * Holds one step of a career path as read from JSON. It also carries a position, a completion flag
 * and a skill list that fromJson does not read.
 */
package career;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class Step implements Serializable {

    private long id;
    private String name;
    private String photo;
    private String url;
    private String impactFactor;
    private long position;
    private boolean completed;
    private int yourSkill;
    private int target;
    private String time;
    private int progress;
    private List<Skill> skills;

    /**
     * After this, completed is false, position is 0 and skills is null. In this class only the
     * setters change them, and EvleDor.fromJson sets the position. Missing ints read as 0 and
     * missing strings as "".
     */
    public static Step fromJson(JSONObject jsonObject) {
        Step step = new Step();
        step.id = jsonObject.optLong("id", 0);
        step.name = jsonObject.optString("name");
        step.photo = jsonObject.optString("photo");
        step.url = jsonObject.optString("url");
        step.impactFactor = jsonObject.optString("impactFactor");
        step.yourSkill = jsonObject.optInt("yourSkill");
        step.target = jsonObject.optInt("target");
        step.time = jsonObject.optString("time");
        step.progress = jsonObject.optInt("progress");
        return step;
    }

    public long getId() {
        return id;
    }

    public String getImpactFactor() {
        return impactFactor;
    }

    public long getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getProgress() {
        return progress;
    }

    public List<Skill> getSkills() {
        return skills;
    }

    public String getTime() {
        return time;
    }

    public int getYourSkill() {
        return yourSkill;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Set by EvleDor.fromJson to the step's 1-based index in the path.
     */
    public void setPosition(long position) {
        this.position = position;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setSkills(List<Skill> skills) {
        this.skills = skills;
    }
}
