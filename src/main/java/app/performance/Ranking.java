/*
 * Holds one ranking row parsed from JSON: id, rank, name, score, date and a flag for showing an
 * assess button. Rank and score are read with optString, so numeric JSON values arrive as text;
 * for example, a score of 85 becomes "85".
 */
package app.performance;

import java.io.Serializable;

import org.json.JSONObject;

public class Ranking implements Serializable {

    private long id;
    private String rank;
    private String name;
    private String score;
    private long date;
    private boolean showAssessButton;

    /**
     * Returns null for a null input, which PerformanceDetail then stores as a null list entry.
     * Otherwise every field is filled, using an empty string, 0 or false for absent keys. None of
     * these opt calls throw for a present object, so no try block is used.
     */
    public static Ranking fromJson(JSONObject in) {
        if (in == null) return null;
        Ranking ob = new Ranking();
        ob.setId(in.optLong("id", 0));
        ob.setRank(in.optString("rank", ""));
        ob.setName(in.optString("name", ""));
        ob.setDate(in.optLong("date", 0));
        ob.setScore(in.optString("score", ""));
        ob.setShowAssessButton(in.optBoolean("showAssessButton", false));
        return ob;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public boolean isShowAssessButton() {
        return showAssessButton;
    }

    public void setShowAssessButton(boolean showAssessButton) {
        this.showAssessButton = showAssessButton;
    }
}
