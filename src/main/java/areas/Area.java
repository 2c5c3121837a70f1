/*
 * Builds an Area from one JSON object. It copies the id, name, rating, review and the nested
 * settings.canRate flag into plain fields that have getters and setters.
 */
package areas;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class Area {
    private int id;
    private String name;
    private int rating;
    private String review;
    private boolean canRate;

    public static Area fromJson(JSONObject object) {
        Area area = new Area();

        try {
            area.setId(object.getInt("id"));
            area.setName(object.getString("name"));
            // Rating is the only optional field, and a missing or non-numeric value becomes -1. A
            // missing id, name, review or settings object throws and sends control to the catch
            // below.
            area.setRating(object.optInt("rating", -1));
            area.setReview(object.getString("review"));
            JSONObject settings = object.getJSONObject("settings");
            area.setCanRate(settings.getBoolean("canRate"));
        } catch (Exception e) {
            AppUtils.logException(e);
            // Any parse failure logs the exception and returns null instead of a partly filled
            // Area, so callers must check for null.
            return null;
        }

        return area;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRating() {
        return rating;
    }

    public String getReview() {
        return review;
    }

    public boolean isCanRate() {
        return canRate;
    }

    public void setCanRate(boolean canRate) {
        this.canRate = canRate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setReview(String review) {
        this.review = review;
    }
}
