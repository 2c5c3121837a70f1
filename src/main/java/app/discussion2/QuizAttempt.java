/*
 * Quiz attempt entry on top of ListItem whose pass state comes from the result text, with several
 * accessors sharing fields.
 */
package app.discussion2;

public class QuizAttempt extends ListItem {

    private String result;
    private boolean enabled;
    private long duration;
    private String note;
    private String description;
    private int score;


    private boolean passed;

    /**
     * Read by both getTitle4 and getImageUrl.
     */
    private String title3;

    /**
     * The passed field is separate from isRequired, which derives a pass from the result text.
     */
    public boolean isPassed() {
        return passed;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTitle4() {
        return title3;
    }

    public void setTitle3(String title3) {
        this.title3 = title3;
    }

    public String getResult() {
        return result;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Compares against the constant, so a null result gives false: "PASS" gives true, "passed"
     * gives false.
     */
    @Override
    public boolean isRequired() {
        return "pass".equalsIgnoreCase(result);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /** "image". */
    public String getImageUrl() {
        return title3;
    }

    /** "videoExam". */
    public boolean isVideoExam() {
        // Shares enabled with isEnabled and setEnabled.
        return enabled;
    }

    public void setWordingPassed(String wordingPassed) {
        // Stores the wording in note, read back by getNote.
        this.note = wordingPassed;
    }
}
