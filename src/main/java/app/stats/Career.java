/*
 * Turns JSON into Career objects holding a name and a numeric id, and offers two case-insensitive
 * name orderings for sorting them. parseList reads the careers array of a root object and passes
 * each element, as text, to fromJson, keeping only entries that parse. Neither method throws for
 * bad JSON: parseList falls back to an empty list and fromJson to null.
 */
package app.stats;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Career {
    private String name;
    private int id;
    /**
     * Reverse alphabetical order ignoring case; both careers need a non-null name, since getName
     * is dereferenced directly.
     */
    public static final Comparator<Career> descByName = new Comparator<Career>() {
        @Override
        public int compare(Career a1, Career a2) {
            return a2.getName().compareToIgnoreCase(a1.getName());
        }
    };
    public static final Comparator<Career> ascByName = new Comparator<Career>() {
        @Override
        public int compare(Career a1, Career a2) {
            return a1.getName().compareToIgnoreCase(a2.getName());
        }
    };

    /**
     * A missing or non-array careers key gives an empty list, and malformed root JSON is logged
     * and also gives an empty list.
     */
    public static List parseList(String json) {
        List res = new ArrayList();
        JSONObject root = null;
        try {
            root = new JSONObject(json);
            JSONArray array = root.optJSONArray("careers");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    Career career = Career.fromJson(array.get(i).toString());
                    if (career != null) {
                        res.add(career);
                    }
                }
            }
            return res;
        } catch (JSONException e) {
            AppUtils.logException(e);
            return new ArrayList();
        }
    }

    public static Career fromJson(String json) {
        Career res = new Career();
        if (json == null) {
            return null;
        }

        try {

            JSONObject o = new JSONObject(json);

            if (o.has("id")) {
                res.setId(o.optInt("id"));
            }

            if (o.has("name") && o.optString("name") != null) {
                res.setName(o.optString("name"));
            }

            return res;

        } catch (Exception e) {
            return null;
        }
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
