/*
 * Parses quiz result JSON into plain objects. fromJson reads one object and copies only the keys
 * that are present, leaving other fields at their Java defaults. score, completed and pass come
 * from a nested general object. parseList splits a JSON array into its elements, turns each back
 * into text and feeds it to fromJson, dropping entries that come back null.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizResult {

    private int quizId;
    private String name;
    private int attempts;
    private String score;
    private boolean showScore;
    private boolean completed;
    private boolean pass;
    private String bestAttempt;

    /**
     * Returns null for null or unparseable text. Example:
     * {"id":3,"general":{"score":"80","pass":true}} gives quizId 3, score "80", pass true,
     * completed false and attempts 0.
     */
    public static QuizResult fromJson(String jsonString) {
        QuizResult result = new QuizResult();

        if (jsonString == null)
            return null;

        try {
            JSONObject response = new JSONObject(jsonString);

            if (response.has("id"))
                result.setQuizId(response.optInt("id"));

            if (response.has("name"))
                if (response.optString("name") != null)
                    result.setName(response.optString("name"));

            if (response.has("attempts"))
                result.setAttempts(response.optInt("attempts"));

            if(response.has("showScore"))
                result.setShowScore(response.optBoolean("showScore"));

            // Stored as text with an empty-string fallback. Without the key it stays null.
            if (response.has("best_attempt"))
                result.setBestAttempt(response.optString("best_attempt", ""));

            // general must be an object. Any other type makes optJSONObject return null, and
            // score, completed and pass keep their defaults.
            if (response.has("general"))
                if (response.optJSONObject("general") != null) {
                    JSONObject scoreObject = response.optJSONObject("general");
                    if (scoreObject.has("score"))
                        if (scoreObject.optString("score") != null)
                            result.setScore(scoreObject.optString("score"));

                    if (scoreObject.has("completed"))
                        result.setCompleted(scoreObject.optBoolean("completed"));

                    if (scoreObject.has("pass"))
                        result.setPass(scoreObject.optBoolean("pass"));
                }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }


    /**
     * Example: the text [{"id":1},{"id":2}] yields two results. An array that cannot be parsed
     * gives an empty list instead of null.
     */
    public static List parseList(String jsonString) {
        List data = new ArrayList();

        try {
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into text because fromJson takes a string. A
                // non-object element fails there and is skipped.
                String json = jsonArray.get(i).toString();
                QuizResult result = fromJson(json);

                if (result != null)
                    data.add(result);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList();
        }

        return data;
    }

    public int getAttempts() {
        return attempts;
    }

    public String getBestAttempt() {
        return bestAttempt;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isPass() {
        return pass;
    }

    public boolean isShowScore() {
        return showScore;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setBestAttempt(String best_attempt) {
        this.bestAttempt = best_attempt;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setQuizId(int id) {
        this.quizId = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }
}
