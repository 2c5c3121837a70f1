/*
 * Holds the state of one exam attempt: its answers, its section, numeric counters, text fields and
 * flags. Every member is a plain getter or setter with no validation, so any value, including null
 * or a negative number, is stored as given. Implementing Serializable and Cloneable lets the
 * object be serialized and lets Object.clone copy it field by field without throwing. Such a copy
 * shares the answers list and the section with the source object.
 */
package app.course.progress2;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class ExamAttemptBase implements Serializable, Cloneable {
    private static final long serialVersionUID = 5288508882397848569L;
    /**
     * A raw list with no element type; it is null until setAnswers is called, and getAnswers then
     * returns null.
     */
    private ArrayList answers;
    /**
     * A reference to another AttemptBase object; a serialized attempt serializes it along with
     * itself.
     */
    private AttemptBase section;
    /**
     * All counters start at 0 until their setters are called.
     */
    private int attempts, timeLimit, score, maxScore, duration, sequence, rank;
    /**
     * The explicit null on title and subtitle equals the default that feedback, notes and comment
     * also get.
     */
    private String title = null, feedback, subtitle = null, notes, comment;
    /**
     * Like required, completed, graded and retaken, unlocked starts false; the initializer only
     * makes that explicit.
     */
    private boolean required, unlocked = false, completed, graded, retaken;

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setSection(AttemptBase section) {
        this.section = section;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setGraded(boolean graded) {
        this.graded = graded;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRetaken(boolean retaken) {
        this.retaken = retaken;
    }


    /**
     * Returns the stored reference itself, so a caller that changes the list changes this
     * attempt's answers.
     */
    public ArrayList getAnswers() {
        return answers;
    }

    public int getAttempts() {
        return attempts;
    }

    public AttemptBase getSection() {
        return section;
    }

    public int getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public String getFeedback() {
        return feedback;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public int getSequence() {
        return sequence;
    }

    public int getRank() {
        return rank;
    }

    public boolean isGraded() {
        return graded;
    }

    public String getComment() {
        return comment;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public String getSubtitle() {
        return subtitle;
    }


    public int getDuration() {
        return duration;
    }

    public String getNotes() {
        return notes;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isRetaken() {
        return retaken;
    }

    /**
     * Stores the caller's list without copying it, so later changes by the caller show through
     * getAnswers.
     */
    public void setAnswers(ArrayList answers) {
        this.answers = answers;
    }
}
