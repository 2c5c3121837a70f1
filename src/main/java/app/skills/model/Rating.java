/*
 * Parses a rating scale, a star count plus a list of named levels, from JSON.
 */
package app.skills.model;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rating implements Serializable{
    private int stars;
    private ArrayList<NamedEntry> levels;

    /**
     * Uses the strict getters, so a missing or mistyped "stars" or "levels", or any level entry
     * that fails to parse, lands in the catch. There the exception is logged and null is returned
     * instead of a partly filled Rating, so callers must check for null, as UserProfile.fromJson
     * does.
     */
    public static Rating fromJson(JSONObject json) {
        Rating rating = new Rating();
        try {
            rating.setStars(json.getInt("stars"));
            ArrayList<NamedEntry> entries = new ArrayList<>();

            JSONArray levels = json.getJSONArray("levels");
            for (int i = 0; i < levels.length(); i++) {
                entries.add(NamedEntry.parse(levels.getJSONObject(i)));
            }
            rating.setLevels(entries);
            return rating;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public ArrayList<NamedEntry> getLevels() {
        return levels;
    }

    public int getStars() {
        return stars;
    }

    public void setLevels(ArrayList<NamedEntry> levels) {
        this.levels = levels;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }
}
