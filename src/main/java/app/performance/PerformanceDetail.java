/*
 * Parses a performance detail response into three parts: the ranking rows in "obj.data", the
 * optional rows in "obj.current", and the rating setup under the top-level "score" object.
 * fromJson reads type and tab before its try block, so those two are always set. Everything else
 * is filled in that order inside one try block, so a JSONException leaves every later field at its
 * Java default. Ranking and Level parsers are applied to each array element in turn.
 */
package app.performance;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceDetail {


    private String type;
    private String tab;
    private int nrOfStars;
    private int ratingType;
    private ArrayList<Level> levels;
    private ArrayList<Ranking> data;
    private ArrayList<Ranking> current;

    public static PerformanceDetail fromJson(JSONObject in) {
        PerformanceDetail ob = new PerformanceDetail();
        ob.setType(in.optString("type"));
        ob.setTab(in.optString("tab"));
        try {
            // Without an "obj" object, control jumps to the catch. data, current and levels then
            // remain null, and ratingType stays 0 rather than its parsed default of 1.
            JSONObject obj = in.getJSONObject("obj");
            JSONArray ja = obj.optJSONArray("data");
            // A missing or non-array "data" still gives an empty list. Non-object elements become
            // null entries because Ranking.fromJson returns null for null.
            ArrayList<Ranking> list = new ArrayList<>();
            if (ja != null) {
                int count = ja.length();
                for (int i = 0; i < count; i++) {
                    JSONObject obja = ja.optJSONObject(i);
                    list.add(Ranking.fromJson(obja));
                }
            }
            ob.setData(list);

            // current is only assigned when the key exists, so it can be null even though data is
            // not. Example: {"obj":{"data":[]}} gives an empty data list and a null current.
            if (obj.has("current")) {
                ja = obj.optJSONArray("current");
                list = new ArrayList<>();
                if (ja != null) {
                    int count = ja.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject obja = ja.optJSONObject(i);
                        list.add(Ranking.fromJson(obja));
                    }
                }
                ob.setCurrent(list);
            }

            // The rating setup is read from the top-level "score", not from obj. If it is missing,
            // data and current are already set, but ratingType and nrOfStars stay 0 and levels
            // stays null.
            obj = in.getJSONObject("score");
            ob.setRatingType(obj.optInt("ratingType", 1));
            ob.setNrOfStars(obj.optInt("nrOfStars", 0));
            ja = obj.optJSONArray("levels");
            ArrayList<Level> levels = new ArrayList<>();
            if (ja != null) {
                int count = ja.length();
                for (int i = 0; i < count; i++) {
                    JSONObject obja = ja.optJSONObject(i);
                    // Level.fromJson returns null for a non-object element, so levels can hold
                    // null entries.
                    levels.add(Level.fromJson(obja));
                }
            }
            ob.setLevels(levels);

        } catch (JSONException je) {
            AppUtils.logException(je);
        }
        return ob;
    }

    public ArrayList<Ranking> getCurrent() {
        return current;
    }

    public void setCurrent(ArrayList<Ranking> current) {
        this.current = current;
    }

    public ArrayList<Level> getLevels() {
        return levels;
    }

    public void setLevels(ArrayList<Level> levels) {
        this.levels = levels;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<Ranking> getData() {
        return data;
    }

    public void setData(ArrayList<Ranking> data) {
        this.data = data;
    }

    public int getNrOfStars() {
        return nrOfStars;
    }

    public void setNrOfStars(int nrOfStars) {
        this.nrOfStars = nrOfStars;
    }

    public int getRatingType() {
        return ratingType;
    }

    public void setRatingType(int ratingType) {
        this.ratingType = ratingType;
    }
}
