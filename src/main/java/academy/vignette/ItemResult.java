package academy.vignette;

/**
 * One page answer of VignetteMembersTask: the tab that asked for it, the offset of the page,
 * whether it was the first call, and the raw response ("" while the request is only starting).
 */
public class ItemResult {
    private final TeamMembersFragment fragment;
    private final int offset;
    private final boolean firstCall;
    private final String response;

    public ItemResult(TeamMembersFragment fragment, int offset, boolean firstCall, String response) {
        this.fragment = fragment;
        this.offset = offset;
        this.firstCall = firstCall;
        this.response = response;
    }

    public TeamMembersFragment getFragment() {
        return fragment;
    }

    public int getOffset() {
        return offset;
    }

    public String getResponse() {
        return response;
    }
}
