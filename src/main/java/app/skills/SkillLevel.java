/*
 * Holds one skill level's name and description, read from JSON with empty strings when keys are
 * missing.
 */
package app.skills;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SkillLevel implements Serializable {
    private String name;
    private String description;

    public static SkillLevel fromJson(JSONObject levelJson) {
        SkillLevel skillLevel = new SkillLevel();
        skillLevel.setName(levelJson.optString("name", ""));
        skillLevel.setDescription(levelJson.optString("description", ""));

        return skillLevel;
    }

    public String getDescription() {
        return this.description;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        // The description is stored after passing through AppUtils.normalizeString;
        // SkillLevelsAdapter hides the description view when the stored value is null.
        this.description = AppUtils.normalizeString(description);
    }
}
