/*
 * Turns one assessment JSON object into a serializable record, falling back to zeros, empty
 * strings or false when fields are missing or malformed. The static parse method is the only place
 * in the shown code that fills the fields, and the getters then expose them. The nested "skills"
 * array becomes a list of SkillInfo entries built by SkillInfo.fromJson.
 */
package app.skills.model;

import android.text.TextUtils;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Assessment implements Serializable {

    private int assessmentId;
    private long date;
    private double value;
    private String notes;
    private String label;
    private String item;
    private String byName;
    private boolean jtTask;
    private String jtName;
    private boolean locked;
    private List<SkillInfo> skills = new ArrayList<>();

    /**
     * The role argument is not read. Every field uses an opt lookup, so a missing key never
     * throws. Only the "from" block can throw, and that error is caught and logged.
     */
    public static Assessment parse(JSONObject json, int role) {

        Assessment record = new Assessment();

        record.assessmentId = json.optInt("assesmentId", 0);
        record.date = json.optLong("date", 0);

        double value;
        String sValue = json.optString("value", "0");

        // An empty "value" string is read as 0. Text that is not numeric, including a JSON
        // null, is also read as 0.
        if (!sValue.isEmpty()) {

            try {
                value = Double.parseDouble(sValue);
            } catch (NumberFormatException e) {
                value = 0;
            }

        } else value = Double.parseDouble("0");

        record.value = value;

        // When "notes" is absent or empty, the "comments" key is used instead. A JSON null read as
        // text becomes "null", which the check below clears to an empty string.
        String notes = json.optString("notes", "");

        if (TextUtils.isEmpty(notes)) {

            notes = json.optString("comments", "");

        }

        record.notes = notes;

        if (record.notes.equals("null"))
            record.notes = "";

        record.byName = json.optString("by_name", "");

        // label and item stay null unless "from" holds an object. A "from" value of another type
        // makes getJSONObject throw, which is logged and leaves both fields null.
        try {

            if (json.has("from") && json.getJSONObject("from") != null) {

                JSONObject object = json.getJSONObject("from");
                record.label = object.optString("label", "");
                record.item = object.optString("item", "");

            }

        } catch (Exception e) {

            AppUtils.logException(e);

        }

        record.jtTask = json.optBoolean("jt_task", false);
        record.jtName = json.optString("jt_name", "");
        record.locked = json.optBoolean("locked", false);

        JSONArray skillsArray = json.optJSONArray("skills");

        if (skillsArray != null) {

            for (int i = 0; i < skillsArray.length(); i++)
                record.skills.add(SkillInfo.fromJson(skillsArray.optJSONObject(i)));

        }

        return record;

    }

    public int getAssessmentId() {
        return assessmentId;
    }

    public String getByName() {
        return byName;
    }

    public String getNotes() {
        return notes;
    }

    public long getDate() {
        return date;
    }

    public String getItem() {
        return item;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the record's own list, so a caller that changes it changes this record.
     */
    public List<SkillInfo> getSkills() {
        return skills;
    }

    public double getValue() {
        return value;
    }

    public boolean isLocked() {
        return locked;
    }

}
