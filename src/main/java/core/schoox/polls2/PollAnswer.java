/*
 * One answer of a poll question: its id and text, plus per-answer statistics. PollStatsResponse
 * sets those statistics only for questions that are not open-ended. For open-ended questions,
 * participants and responsesPerAnswer stay 0 and percentage stays null.
 */
package core.schoox.polls2;

import java.io.Serializable;

public class PollAnswer implements Serializable {
    private int id;
    private String text;

    private int participants;
    /**
     * Kept as the server's string rather than parsed to a number.
     */
    private String percentage;
    private int responsesPerAnswer;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getParticipants() {
        return participants;
    }

    public String getPercentage() {
        return percentage;
    }

    public int getResponsesPerAnswer() {
        return responsesPerAnswer;
    }

    public void setId(int answerId) {
        this.id = answerId;
    }

    public void setText(String answerText) {
        this.text = answerText;
    }

    public void setParticipants(int participants) {
        this.participants = participants;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setResponsesPerAnswer(int responsesPerAnswer) {
        this.responsesPerAnswer = responsesPerAnswer;
    }
}
