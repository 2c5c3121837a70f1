/*
 * Holds one progress entry: completed and total counts, a score, visibility and enabled flags and
 * a time unit. The constructor derives the monthly flag from the time unit, true only when the
 * unit equals 3, while archived and locked start false and change only through their setters.
 */
package app.dashboard.model;

import java.io.Serializable;

public class Progress implements Serializable {

    private boolean archived;
    private int completed;
    private int total;
    private int score;

    private boolean enabled;
    private boolean locked;
    private boolean visible;
    /**
     * Boxed Boolean, yet the constructor always assigns it, so it is non-null unless
     * setMonthly(null) is called.
     */
    private Boolean monthly;
    private int timeUnit;

    public Progress(int completed, int total, int score, boolean visible,boolean enabled,int timeUnit) {
        this.completed = completed;
        this.total = total;
        this.score = score;
        this.visible = visible;
        this.enabled = enabled;
        this.timeUnit = timeUnit;
        setMonthly(timeUnit == 3);

    }

    public int getScore() {
        return score;
    }

    public int getTimeUnit() {
        return timeUnit;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setMonthly(Boolean monthly) {
        this.monthly = monthly;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }
}
