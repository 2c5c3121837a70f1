/*
 * Adds a passed flag to an exam attempt and keeps score and max score in its own fields. The
 * overridden setters and getters use only these fields and never touch the base class's score and
 * maxScore.
 */
package app.course.progress2;

public class ExamAttempt extends ExamAttemptBase {

    private static final long serialVersionUID = 6326076194195210941L;
    private int score2;
    private int maxScore2;
    /**
     * Stays false until setPassed is called; nothing in this class derives it from the score.
     */
    private boolean passed = false;

    @Override
    public void setScore(int score) {
        score2 = score;
    }

    @Override
    public void setMaxScore(int maxScore) {
        maxScore2 = maxScore;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    @Override
    public int getScore() {
        return score2;
    }


    @Override
    public int getMaxScore() {
        return maxScore2;
    }

}
