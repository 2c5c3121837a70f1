/*
 * Holds an academy's id, name and rank read from a JSON object; parse fills missing keys with
 * defaults, 0 for numbers and an empty string for the name.
 */
package app.evledor;

import java.io.Serializable;

import org.json.JSONObject;

public class Academy implements Serializable {

    private long id;
    private String name;
    private int rank;

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public static Academy parse(JSONObject json) {
        Academy academy = new Academy();
        academy.id = json.optLong("id", 0);
        academy.name = json.optString("name");
        academy.rank = json.optInt("rank");
        return academy;
    }
}
