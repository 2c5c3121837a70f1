/*
 * One poll question as a list item: id, title, a type code, its answers, and flags for paging and
 * for showing answers. fromJson builds a light form from an answers response and fills only the
 * answers and hasMore. PollStatsResponse builds the full form through the setters.
 */
package core.schoox.polls2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.utils.ListItem;

public class PollQuestion extends ListItem
{
    private int id;
    private String title;
    /**
     * 2 means open-ended and 1 means not. A type that was never set stays 0, which isOpenEnded
     * reports as false.
     */
    private int type;
    private ArrayList<PollAnswer> answers;
    private boolean hasMore;
    private boolean showAnswers;

    public static PollQuestion fromJson(JSONObject jo)
    {
        // A null input gives null rather than an empty question.
        if (jo == null)
            return null;
        PollQuestion pollQuestion = new PollQuestion();
        ArrayList<PollAnswer> pollAnswers = new ArrayList<>();

        JSONArray answers = jo.optJSONArray("answers");

        if (answers != null)
        {
            for (int i = 0; i < answers.length(); i++)
            {
                JSONObject answer = answers.optJSONObject(i);
                PollAnswer pollAnswer = new PollAnswer();
                // A missing id becomes -1 and missing text becomes an empty string; this parser
                // reads the key "text".
                pollAnswer.setId(answer.optInt("id",-1));
                pollAnswer.setText(answer.optString("text",""));
                pollAnswers.add(pollAnswer);
            }
        }
        // Without a default, an absent hasMore reads as false. The id and title are not read here,
        // so they stay 0 and null.
        pollQuestion.setHasMore(jo.optBoolean("hasMore"));
        pollQuestion.setAnswers(pollAnswers);
        return pollQuestion;
    }

    public ArrayList<PollAnswer> getAnswers() {
        return answers;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    public boolean isOpenEnded() {
        return this.type == 2;
    }

    public boolean isShowAnswers() {
        return this.showAnswers;
    }

    /**
     * The raw list is stored unchecked; getAnswers hands it back typed as PollAnswer.
     */
    public void setAnswers(ArrayList answers) {
        this.answers = answers;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Example: setOpenEnded(true) stores 2, so isOpenEnded returns true; false stores 1.
     */
    public void setOpenEnded(boolean openended) {
        this.type = openended ? 2 : 1;
    }

    public void setShowAnswers(boolean showAnswers) {
        this.showAnswers = showAnswers;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
