/*
 * Abstract base holding four mutable attempt counters (attempt limit, passed count, score,
 * retries) with plain accessors. It also widens clone() so that subclasses can build copies from
 * it, as AttemptSnapshot.copy does.
 */
package app.course.progress2;

import java.io.Serializable;

public abstract class AttemptBase implements Serializable, Cloneable {
    private static final long serialVersionUID = -4498626253599448977L;
    /**
     * attemptLimit starts at 4 and passedCount and score at 0, while retries takes the int default
     * of 0.
     */
    private int attemptLimit = 4, passedCount = 0, score = 0, retries;

    public int getScore() {
        return score;
    }

    public int getAttemptLimit() {
        return attemptLimit;
    }

    public int getPassedCount() {
        return passedCount;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setAttemptLimit(int attemptLimit) {
        this.attemptLimit = attemptLimit;
    }

    public void setPassedCount(int passedCount) {
        this.passedCount = passedCount;
    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field as is, and it works only because this class implements
        // Cloneable; a subclass's reference fields end up shared with the source.
        return super.clone();
    }

}
