/*
 * Parses one skill entry of a job from JSON into an id, name, numeric value, weight and level-info
 * flag.
 */
package app.skills.model;

import java.io.Serializable;

import org.json.JSONObject;

public class SkillInfo implements Serializable{
    private int skillId;
    private String name;
    private double value;
    private int weight;
    private boolean levelInfo;

    /**
     * Each field falls back to a default when its key is absent, so missing keys never stop
     * parsing: skillId and weight become 0, name becomes an empty string and the level flag
     * becomes false.
     */
    public static SkillInfo fromJson(JSONObject json) {
        SkillInfo instance = new SkillInfo();
        instance.skillId = json.optInt("skillId", 0);
        instance.name = json.optString("name", "");
        // Value may arrive as a number or a string; an empty string, a JSON null or any other
        // non-numeric text becomes 0.
        String val = json.optString("value", "0");
        try {
            instance.value = Double.parseDouble(val.isEmpty() ? "0" : val);
        } catch (NumberFormatException e) {
            instance.value = 0;
        }
        instance.weight = json.optInt("weight", 0);
        // The JSON key is "hasLevelInfo", exposed through hasLevelInfo().
        instance.levelInfo = json.optBoolean("hasLevelInfo", false);
        return instance;
    }

    public String getName() {
        return name;
    }

    public int getSkillId() {
        return skillId;
    }

    public double getValue() {
        return value;
    }

    public int getWeight() {
        return weight;
    }

    public boolean hasLevelInfo() {
        return levelInfo;
    }
}
