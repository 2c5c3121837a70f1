/*
 * Carries one skill's name and its manual, automated and average scores as text, read from a JSON
 * object by fromJson.
 */
package career;

import java.io.Serializable;

import org.json.JSONObject;

public class Skill implements Serializable {

    private String manual;
    private String automated;
    private String name;
    private String averageText;
    private long average;

    public static Skill fromJson(JSONObject jsonObject) {
        Skill s = new Skill();
        // The average is read twice: as a long and as text. A value such as 72.5 gives 72 here.
        s.average = jsonObject.optLong("average");
        s.name = jsonObject.optString("name");
        s.manual = jsonObject.optString("manual");
        s.automated = jsonObject.optString("automated");
        // The text form is kept for display; getAverage returns this text, not the long above.
        s.averageText = jsonObject.optString("average");
        return s;
    }

    public String getAutomated() {
        return automated;
    }

    public String getAverage() {
        return averageText;
    }

    public String getManual() {
        return manual;
    }

    public String getName() {
        return name;
    }
}
