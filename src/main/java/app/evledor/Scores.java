/*
 * Holds the manual, automated and average scores of a job as integers read from a JSON object;
 * each missing or non-numeric key becomes 0.
 */
package app.evledor;

import java.io.Serializable;

import org.json.JSONObject;

public class Scores implements Serializable {
    private int manual;
    private int automated;
    private int average;

    public static Scores parse(JSONObject json) {
        Scores result = new Scores();
        result.manual = json.optInt("manual");
        result.automated = json.optInt("automated");
        result.average = json.optInt("average");
        return result;
    }

    public int getAutomated() {
        return automated;
    }

    public int getAverage() {
        return average;
    }

    public int getManual() {
        return manual;
    }
}
