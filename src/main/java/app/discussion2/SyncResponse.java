/*
 * LectureProgress subtype holding a code, flags and an item list, with poll-named aliases reading
 * the same fields.
 */
package app.discussion2;

import java.util.List;

public class SyncResponse extends LectureProgress {

    private int code;
    private boolean finished;
    private List items;
    private boolean cached;

    public boolean isFinished() {
        return finished;
    }

    public int getCode() {
        return code;
    }

    /**
     * Overrides the parent's unlock-step accessors to use the items field here.
     */
    @Override
    public List getUnlockSteps() {
        return items;
    }

    public boolean isCached() {
        return cached;
    }


    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setCached(boolean cached) {

        this.cached = cached;
    }

    public void setCode(int code) {

        this.code = code;
    }


    @Override
    public void setUnlockSteps(List items) {
        this.items = items;
    }

    /** "pollId". */
    public int getPollId() {
        // Returns code, so setCode sets the poll id.
        return code;
    }

    /** "completed": the poll has results. */
    public boolean getResults() {
        // Reads cached; setCached(true) makes this true.
        return isCached();
    }
}
