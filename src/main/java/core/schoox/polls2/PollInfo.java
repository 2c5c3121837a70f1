package core.schoox.polls2;

import java.io.Serializable;

/**
 * The filter a poll's results are opened with: an option id, its type and whether it is selected.
 * Activity_Poll opens the results with ("0", "select", true), the unfiltered view; it travels in
 * PollResultsFragment.SavedState.
 */
public class PollInfo implements Serializable {
    private final String id;
    private final String type;
    private final boolean selected;

    public PollInfo(String id, String type, boolean selected) {
        this.id = id;
        this.type = type;
        this.selected = selected;
    }
}
