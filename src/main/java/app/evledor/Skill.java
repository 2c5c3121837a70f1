/*
 * Parses one skill of a job: its name, the manual and automated values kept as text, and the
 * average kept twice, as a long and as a label string.
 */
package app.evledor;

import java.io.Serializable;

import org.json.JSONObject;

public class Skill implements Serializable{
    private long average;
    private String name;
    private String manual;
    private String automated;
    private String averageLabel;

    public static Skill parse(JSONObject json) {
        Skill result = new Skill();
        // "average" is read both as a number and as text
        result.average = json.optLong("average");
        result.name = json.optString("name");
        result.manual = json.optString("manual");
        result.automated = json.optString("automated");
        // For a value such as 72.5, optLong gives 72 while the label keeps the text "72.5".
        result.averageLabel = json.optString("average");
        return result;
    }

    public String getAutomated() {
        return automated;
    }

    public String getManual() {
        return manual;
    }

    public String getName() {
        return name;
    }
}
