/*
 * Mutable holder for a time window: start, end and last-seen timestamps plus a count. startTime
 * and count are explicitly set to 0. endTime and lastSeen are also 0 until set, because Java
 * zero-initializes long fields.
 */
package app.data.local;

public class SessionWindow {
    private long startTime = 0;
    private long endTime;
    private long lastSeen;
    private int count = 0;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public int getCount() {
        return count;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }
}
