/*
 * Turns the "data" array of a JSON response into a list of Level objects, one per array element,
 * kept in array order.
 */
package app.performance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LevelList {

    private ArrayList<Level> levels;

    /**
     * A missing or non-array "data" gives an empty list, never null. An element that is not an
     * object becomes a null entry. A null input throws NullPointerException here because it is
     * dereferenced without a check.
     */
    public static LevelList fromJson(JSONObject in) {
        LevelList ob = new LevelList();
        JSONArray ja = in.optJSONArray("data");
        ArrayList<Level> list = new ArrayList<>();
        if (ja != null) {
            int count = ja.length();
            for (int i = 0; i < count; i++) {
                JSONObject obja = ja.optJSONObject(i);
                list.add(Level.fromJson(obja));
            }
        }
        ob.setLevels(list);
        return ob;
    }

    public ArrayList<Level> getLevels() {
        return levels;
    }

    public void setLevels(ArrayList<Level> levels) {
        this.levels = levels;
    }
}
