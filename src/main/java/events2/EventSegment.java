/*
 * Serializable model of one time slot within an EventDay, filled by EventSchedule.parse. It holds
 * a title, from/to strings, second-based timestamps that must be present in the JSON, and status
 * flags that are copied from the server's 0/1 values or derived from the timestamps.
 */
package events2;

import java.io.Serializable;

public class EventSegment implements Serializable {

    private String title, from, to;
    private boolean upcoming, inProgress, completed;
    /**
     * Unix seconds read with getLong, so unlike EventDay's timestamps, parse never defaults them
     * to 0.
     */
    private long fromTimestamp, toTimestamp;

    public EventSegment() {
    }

    public String getFrom() {
        return from;
    }

    public long getFromTimestamp() {
        return fromTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getTo() {
        return to;
    }

    public long getToTimestamp() {
        return toTimestamp;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setFromTimestamp(long fromTimestamp) {
        this.fromTimestamp = fromTimestamp;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setToTimestamp(long toTimestamp) {
        this.toTimestamp = toTimestamp;
    }

    public void setUpcoming(boolean upcoming) {
        this.upcoming = upcoming;
    }
}
