/*
 * A Serializable model of one poll entry: title, description, id, permission flags, completion,
 * image and stats URLs, and a question count. fromJson reads one JSON object with opt* getters, so
 * a missing key falls back to a default instead of failing. listFromJson parses a JSON array by
 * turning each element back into text and passing it to fromJson, and drops entries that fail.
 */
package app.poll.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poll implements Serializable {

    private String title;
    private String description;
    private int id;

    private boolean canTakePoll;
    private boolean canViewStats;
    private boolean completed;

    /**
     * This url is the image that PollListAdapter loads as the row thumbnail.
     */
    private String url;
    private String statsUrl;

    /**
     * Filled from the JSON key "numOfQuestions".
     */
    private int questionCount;


    /**
     * Returns null for null input or input that cannot be parsed. Missing fields get
     * optString/optInt/optBoolean defaults. A missing "completed" leaves the poll not completed.
     */
    public static Poll fromJson(String jsonString) {

        if (jsonString == null)
            return null;

        Poll poll = new Poll();

        try {

            JSONObject jactor = new JSONObject(jsonString);

            poll.setTitle(jactor.optString("title"));
            poll.setDescription(jactor.optString("description"));
            poll.setId(jactor.optInt("id"));
            poll.setCanTakePoll(jactor.optBoolean("canTakePoll"));
            poll.setUrl(jactor.optString("url"));
            poll.setStatsUrl(jactor.optString("statsUrl"));
            poll.setCanViewStats(jactor.optBoolean("canViewStats"));
            poll.completed = jactor.optBoolean("completed");
            poll.setQuestionCount(jactor.optInt("numOfQuestions"));

            return poll;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Returns an empty list, not null, for null input and for text that is not a JSON array. An
     * element that is not an object, such as the number 5, becomes the text "5", which fromJson
     * cannot parse as an object, so that element is skipped.
     */
    public static List listFromJson(String jsonString) {

        if (jsonString == null)
            return new ArrayList();

        // A raw List of Poll in array order, with failed entries left out.
        List polls = new ArrayList<>();
        try {
            JSONArray jBlocks = new JSONArray(jsonString);

            for (int i = 0; i < jBlocks.length(); i++) {
                // get stays in range inside the loop; a JSON null element becomes the text "null",
                // which fromJson rejects.
                Poll poll = fromJson(jBlocks.get(i).toString());
                if (poll != null) {
                    polls.add(poll);
                }
            }
            return polls;

        } catch (JSONException e) {
            return new ArrayList();
        }
    }


    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public String getTitle() {
        return title;
    }

    public boolean canTakePoll() {
        return canTakePoll;
    }

    public boolean canViewStats() {
        return canViewStats;
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getUrl() {
        return url;
    }

    public void setCanTakePoll(boolean canTakePoll) {
        this.canTakePoll = canTakePoll;
    }

    public void setCanViewStats(boolean canViewStats) {
        this.canViewStats = canViewStats;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public void setStatsUrl(String statsUrl) {
        this.statsUrl = statsUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
