/*
 * Mutable holder for one exam answer, which SendAttemptBatchTask turns into a JSON object field by
 * field. Only one of the three answer forms is sent: the text answer first, then the selected
 * answers, then the choice index. The ids and sequence start at 0 and both answer strings start at
 * null; the other fields start at the Java defaults.
 */
package app.data.local;

public class ExamAnswer {

    private long examId = 0;
    private long attemptId = 0;
    private long answerId = 0;
    /**
     * SendAttemptBatchTask sends neither this nor sequence.
     */
    private long questionId;
    private int sequence = 0;
    /**
     * Null means no selection. When this is set and textAnswer is null, it must be the text of a
     * JSON array, or that answer's batch entry is only partly built.
     */
    private String selectedAnswers = null;
    /**
     * This is sent only when both answer strings are null, and in that case its default of 0 is
     * sent as the answer.
     */
    private int choiceIndex;
    /**
     * Whenever this is non-null it takes precedence over the other answer forms, even when it is
     * empty.
     */
    private String textAnswer = null;
    private int points;

    private int answerType;
    private int realStatus;
    private int status;
    private int timeLimit;
    private int maxPoints;


    public void setStatus(int status) {
        this.status = status;
    }
    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public String getSelectedAnswers() {
        return selectedAnswers;
    }

    public int getChoiceIndex() {
        return choiceIndex;
    }

    public String getTextAnswer() {
        return textAnswer;
    }

    public long getAttemptId() {
        return attemptId;
    }

    public long getExamId() {
        return examId;
    }

    public int getPoints() {
        return points;
    }

    public long getAnswerId() {
        return answerId;
    }

    public int getAnswerType() {
        return answerType;
    }

    public int getRealStatus() {
        return realStatus;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public int getMaxPoints() {
        return maxPoints;
    }

    public int getStatus() {
        return status;
    }

    public long getQuestionId() {
        return questionId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSelectedAnswers(String selectedAnswers) {
        this.selectedAnswers = selectedAnswers;
    }

    public void setChoiceIndex(int choiceIndex) {
        this.choiceIndex = choiceIndex;
    }

    public void setTextAnswer(String textAnswer) {
        this.textAnswer = textAnswer;
    }

    public void setAttemptId(long attemptId) {
        this.attemptId = attemptId;
    }

    public void setExamId(long examId) {
        this.examId = examId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public void setRealStatus(int realStatus) {
        this.realStatus = realStatus;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setMaxPoints(int maxPoints) {
        this.maxPoints = maxPoints;
    }

}
