/*
 * Parses a JSON array of stores, each with an id, name and rank, into the list of Store objects
 * that EvleDor holds.
 */
package career.path;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store implements Serializable {

    private int id;
    /**
     * The corresponding name of the store ...
     **/
    private String name;
    private String rank;

    public String getName() {
        return name;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A missing name or rank becomes an empty string and a missing id 0; null or malformed input
     * returns null.
     */
    private static Store parseStore(String json) {
        if (json == null) {
            return null;
        }

        Store res = new Store();
        try {
            JSONObject o = new JSONObject(json);

            res.setId(o.optInt("id"));
            res.setName(o.optString("name", ""));
            res.setRank(o.optString("rank", ""));
            return res;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Text that is not an array yields an empty list, and an element that is not an object stops
     * the loop at that point.
     */
    public static List parseStores(String json) {
        List stores = new ArrayList();
        try {
            JSONArray array = new JSONArray(json);
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject o = array.getJSONObject(i);
                Store s = parseStore(o.toString());
                stores.add(s);
            }
        } catch (JSONException e) {
            // keep the stores parsed so far
        }
        return stores;
    }
}
