package app.team;

/**
 * One load of an event's members: the list page that asked, the offset it asked from, whether it
 * refreshes by itself, and the raw response ("" while the request is still out).
 */
public class EmployeesResult {
    private final EmployeeListFragment fragment;
    private final int includeAll;
    private final boolean autoRefresh;
    private final String response;

    public EmployeesResult(EmployeeListFragment fragment, int includeAll, boolean autoRefresh, String response) {
        this.fragment = fragment;
        this.includeAll = includeAll;
        this.autoRefresh = autoRefresh;
        this.response = response;
    }

    public EmployeeListFragment getFragment() {
        return fragment;
    }

    public int getIncludeAll() {
        return includeAll;
    }

    public String getResponse() {
        return response;
    }
}
