package app.dashboard.exam;

/**
 * One load of an exam's members: the list page that asked, its start offset, whether it was a
 * reload, and the raw response ("" while the request is still out).
 */
public class MembersLoadState {
    private final ExamEmployeesFragment fragment;
    private final int start;
    private final boolean reload;
    private final String response;

    public MembersLoadState(ExamEmployeesFragment fragment, int start, boolean reload, String response) {
        this.fragment = fragment;
        this.start = start;
        this.reload = reload;
        this.response = response;
    }

    public ExamEmployeesFragment getFragment() {
        return fragment;
    }

    public int getStart() {
        return start;
    }

    public String getResponse() {
        return response;
    }
}
