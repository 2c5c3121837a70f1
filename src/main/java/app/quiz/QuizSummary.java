/*
 * Parses simplified quiz data (an id, a title and an integer status) from JSON text into plain
 * objects. fromJson copies only the keys that are present. parseList feeds each array element to
 * fromJson as text and skips any that fail.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains simplified data for a Quiz
 */
public class QuizSummary {

    private String title;
    private int quizId;
    private int status;

    /**
     * Returns null for null or unparseable input. Absent keys leave the title null and the id and
     * status at 0.
     */
    public static QuizSummary fromJson(String jsonString) {
        QuizSummary quiz = new QuizSummary();

        if (jsonString == null)
            return null;

        try {
            JSONObject response = new JSONObject(jsonString);

            if (response.has("id"))
                quiz.setQuizId(response.optInt("id"));


            if (response.has("title"))
                if (response.optString("title") != null)
                    quiz.setTitle(response.optString("title"));

            if (response.has("status"))
                quiz.setStatus(response.optInt("status"));

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return quiz;
    }
    /**
     * Example: [{"id":1,"status":2},5] yields one summary, because the bare number fails in
     * fromJson. A malformed array gives an empty list.
     */
    public static List parseList(String jsonString) {
        List data = new ArrayList();

        try {
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                String json = jsonArray.get(i).toString();
                QuizSummary group = fromJson(json);

                if (group != null)
                    data.add(group);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList();
        }

        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setQuizId(int id) {
        this.quizId = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
