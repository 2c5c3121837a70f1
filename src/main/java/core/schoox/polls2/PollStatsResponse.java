/*
 * Parses a poll statistics response into a list item that holds the participant total, permission
 * flags and a list of fully built PollQuestion objects. fromJson walks the questions and, inside
 * each one, its answers, filling PollQuestion and PollAnswer through their setters. Answer
 * statistics are read only for questions that are not open-ended, so each question's open-ended
 * flag must be set before its answers loop runs.
 */
package core.schoox.polls2;

import core.schoox.utils.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollStatsResponse extends ListItem
{
    private int totalParticipants;
    private boolean canViewStats;
    private boolean canDeleteAnswers;
    /**
     * Starts as an empty list, so getQuestions returns null only if setQuestions is given null.
     */
    private List questions = new ArrayList<>();

    public static PollStatsResponse fromJson(JSONObject jo)
    {
        if (jo == null)
            return null;
        PollStatsResponse pollStatsResponse = new PollStatsResponse();
        // -1 marks a missing total; both permission flags default to false.
        pollStatsResponse.setTotalParticipants(jo.optInt("totalParticipants", -1));
        pollStatsResponse.setCanViewStats(jo.optBoolean("canViewStats", false));
        pollStatsResponse.setCanDeleteAnswers(jo.optBoolean("canDeleteAnswers", false));
        List<PollQuestion> pollQuestions = new ArrayList<>();
        JSONArray questions = jo.optJSONArray("questions");
        if (questions != null) {
            PollQuestion pollQuestion;
            for (int i = 0; i < questions.length(); i++)
            {
                JSONObject question = questions.optJSONObject(i);
                pollQuestion = new PollQuestion();
                // A missing id becomes -1 and a missing title becomes an empty string.
                pollQuestion.setId(question.optInt("id",-1));
                pollQuestion.setTitle(question.optString("title"));
                // This must come before the answers loop, because the check inside that loop reads
                // it.
                pollQuestion.setOpenEnded(question.optBoolean("isOpenEnded",false));
                // showAnswers and hasMore default to true when absent, while PollQuestion.fromJson
                // defaults hasMore to false.
                pollQuestion.setShowAnswers(question.optBoolean("showAnswers",true));
                pollQuestion.setHasMore(question.optBoolean("hasMore",true));

                ArrayList<PollAnswer> pollAnswers = new ArrayList<>();
                JSONArray answers = question.optJSONArray("answers");
                if (answers != null)
                {
                    for (int j = 0; j < answers.length(); j++)
                    {
                        JSONObject answer = answers.optJSONObject(j);
                        PollAnswer pollAnswer = new PollAnswer();
                        pollAnswer.setId(answer.optInt("id",-1));
                        // Answer text comes from the key "name" here, whereas
                        // PollQuestion.fromJson reads "text".
                        pollAnswer.setText(answer.optString("name",""));
                        // Example: for an open-ended question each answer keeps only its id and
                        // text, with percentage null and both counts 0. Otherwise a missing
                        // percentage becomes an empty string and a missing count becomes -1.
                        if (!pollQuestion.isOpenEnded())
                        {
                            pollAnswer.setPercentage(answer.optString("percentage", ""));
                            pollAnswer.setParticipants(answer.optInt("participants", -1));
                            pollAnswer.setResponsesPerAnswer(answer.optInt("responsesPerAnswer",-1));
                        }
                        pollAnswers.add(pollAnswer);
                    }
                }
                pollQuestion.setAnswers(pollAnswers);
                pollQuestions.add(pollQuestion);
            }
        }


        pollStatsResponse.setQuestions(pollQuestions);
        return pollStatsResponse;
    }

    /**
     * Raw list; fromJson fills it with PollQuestion objects.
     */
    public List getQuestions()
    {
        return questions;
    }

    public int getTotalParticipants() {
        return totalParticipants;
    }

    public boolean isCanDeleteAnswers() {
        return canDeleteAnswers;
    }

    public void setCanDeleteAnswers(boolean canDeleteAnswers) {
        this.canDeleteAnswers = canDeleteAnswers;
    }

    public void setCanViewStats(boolean stats)
    {
        this.canViewStats = stats;
    }

    public void setQuestions(List questions) {
        this.questions = questions;
    }

    public void setTotalParticipants(int totalParticipants) {
        this.totalParticipants = totalParticipants;
    }
}
