/*
 * Builds a skill with its name and its ordered levels from a JSON object.
 */
package app.skills;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Skill implements Serializable {
  private String name;
  private ArrayList levels;

  public static Skill fromJson(JSONObject skillJson) {
    Skill skill = new Skill();
    skill.setName(skillJson.optString("name", ""));
    // levels is always a non-null list: a missing or empty levels array leaves it empty, so
    // callers can call isEmpty without a null check.
    ArrayList levels = new ArrayList();
    JSONArray levelsJson = skillJson.optJSONArray("levels");
    if (levelsJson != null && levelsJson.length() > 0) {
      for (int i = 0; i < levelsJson.length(); i++) {
        // Entries keep the array's order, and SkillLevelsAdapter numbers the levels from that
        // order.
        SkillLevel skillLevel = SkillLevel.fromJson(levelsJson.optJSONObject(i));
        levels.add(skillLevel);
      }
    }

    skill.setLevels(levels);

    return skill;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public ArrayList getLevels() {
    return this.levels;
  }

  public void setLevels(ArrayList levels) {
    this.levels = levels;
  }
}
