/*
 * Holds one assessment record built from a JSON object and exposes each field through a getter and
 * setter pair. The static fromJson factory reads most keys with defaults, then reads the nested
 * "from" object with strict getters. Because of that order, a missing or malformed "from" stops
 * parsing partway and leaves the later fields at their Java defaults. Parse errors are logged and
 * never thrown to the caller.
 */
package app.performance;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Assessment implements Serializable {

    private long id;
    private String name;
    private String byName;
    private long date;
    private int ratingType;
    private String label;
    private int score;
    private String fromLabel;
    private String fromItem;
    private String comment;
    private boolean showDelete;

    /**
     * Returns null only for a null input; any other input always yields an instance, which may be
     * only partly filled. The id is read from the key "assesmentId" exactly as written here.
     */
    public static Assessment fromJson(JSONObject in) {
        if (in == null) return null;
        Assessment ob = new Assessment();
        try {
            ob.setId(in.optLong("assesmentId", 0));
            ob.setName(in.optString("name", ""));
            ob.setByName(in.optString("by_name", ""));
            ob.setDate(in.optLong("date", 0));
            // ratingType defaults to 1, not 0, when the key is absent.
            ob.setRatingType(in.optInt("ratingType", 1));
            ob.setLabel(in.optString("label", ""));
            ob.setScore(in.optInt("score", 0));
            // getJSONObject throws JSONException when "from" is absent or not an object, and
            // control jumps to the catch. Example: an input without "from" gets id through score
            // set, while fromLabel, fromItem and comment stay null and showDelete stays false.
            JSONObject from = in.getJSONObject("from");
            // getString throws for a missing "label" or "item". If "label" exists but "item" does
            // not, fromLabel is set and the remaining fields stay unset.
            ob.setFromLabel(from.getString("label"));
            ob.setFromItem(from.getString("item"));
            ob.setShowDelete(in.optBoolean("showDelete", false));
            ob.setComment(in.optString("comment", ""));
        } catch (JSONException e) {
            // The exception is only logged, so callers receive the partly filled object rather
            // than an error.
            AppUtils.logException(e);
        }
        return ob;
    }

    public String getByName() {
        return byName;
    }

    public void setByName(String byName) {
        this.byName = byName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getFromLabel() {
        return fromLabel;
    }

    public void setFromLabel(String fromLabel) {
        this.fromLabel = fromLabel;
    }

    public String getFromItem() {
        return fromItem;
    }

    public void setFromItem(String fromItem) {
        this.fromItem = fromItem;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRatingType() {
        return ratingType;
    }

    public void setRatingType(int ratingType) {
        this.ratingType = ratingType;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }
}
