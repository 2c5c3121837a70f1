/*
 * Serializable model of one day in an event schedule, filled by EventSchedule.parse with the date,
 * the from/to strings, second-based timestamps, an optional segment list and status flags. parse
 * sets those flags either from the server's values or by comparing the timestamps with the current
 * time. That parser never sets visible, so it stays false unless a caller sets it.
 */
package events2;

import java.io.Serializable;
import java.util.ArrayList;

public class EventDay implements Serializable {

    /**
     * Raw list of EventSegment objects; it stays null when the day's JSON has no segments key, so
     * readers must handle null as well as an empty list.
     */
    private ArrayList segments;
    /**
     * When parse derives these from the timestamps, exactly one of upcoming, inProgress and
     * completed is true; when they come from the server, each follows its own 0/1 value.
     */
    private boolean upcoming, inProgress, completed, visible;
    private String dateUtc, from, to, topic;
    /**
     * Unix times in seconds; parse compares them with System.currentTimeMillis()/1000 and stores 0
     * when the keys are missing.
     */
    private long fromTimestamp, toTimestamp;

    public EventDay() {
    }

    public String getDateUtc() {
        return dateUtc;
    }

    public String getFrom() {
        return from;
    }

    public long getFromTimestamp() {
        return fromTimestamp;
    }

    public ArrayList getSegments() {
        return segments;
    }

    public String getTopic() {
        return topic;
    }

    public long getToTimestamp() {
        return toTimestamp;
    }

    public String getTo() {
        return to;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setDateUtc(String dateUtc) {
        this.dateUtc = dateUtc;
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

    public void setSegments(ArrayList segments) {
        this.segments = segments;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setToTimestamp(long toTimestamp) {
        this.toTimestamp = toTimestamp;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setUpcoming(boolean upcoming) {
        this.upcoming = upcoming;
    }
}
