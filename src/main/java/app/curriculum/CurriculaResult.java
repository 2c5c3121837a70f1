package app.curriculum;

/**
 * One members-load outcome: the page fragment that asked, the offset it asked from, the sorting
 * flag of the request and the raw response ("" before the request has run).
 */
public class CurriculaResult {
    private final CurriculumEmployeesFragment fragment;
    private final int offset;
    private final boolean sortingUnused;
    private final String response;

    public CurriculaResult(CurriculumEmployeesFragment fragment, int offset, boolean sortingUnused, String response) {
        this.fragment = fragment;
        this.offset = offset;
        this.sortingUnused = sortingUnused;
        this.response = response;
    }

    public CurriculumEmployeesFragment getFragment() {
        return fragment;
    }

    public int getOffset() {
        return offset;
    }

    public String getResponse() {
        return response;
    }
}
