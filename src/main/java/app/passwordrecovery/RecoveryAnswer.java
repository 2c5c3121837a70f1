/*
 * Pairs one user answer with the int id of the question it answers; SaveAnswersTask writes each
 * pair into its request.
 */
package app.passwordrecovery;

public class RecoveryAnswer {

    private int question;
    private String answer;

    public String getAnswer() {
        return answer;
    }

    public int getQuestion() {
        return question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setQuestion(int question) {
        this.question = question;
    }
}
