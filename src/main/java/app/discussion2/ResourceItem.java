/*
 * Resource entry on top of ListItem with a URL, timestamp and flags, two of which are read again
 * under evaluation-related names.
 */
package app.discussion2;

public class ResourceItem extends ListItem {

    private String url;
    private boolean locked;
    private boolean done;
    private long timestamp;
    private boolean hidden2;

    public boolean isDone() {
        return done;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHidden2(boolean hidden) {
        this.hidden2 = hidden;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** "seeEvaluation". */
    public boolean canSeeEvaluation() {
        // Same field as isDone, so setDone controls it.
        return done;
    }

    /** The user is not the trainer ("isTrainer"). */
    public boolean isTrainee() {
        // Reads locked, so setLocked(true) makes isTrainee true.
        return locked;
    }
}
