/*
 * Lists the grouping modes, each pairing a code with a display title. findBy matches the code
 * case-insensitively, so "JOBS" gives JOB, and it returns INDIVIDUAL when nothing matches,
 * including null.
 */
package app.performance;

public enum GroupMode {
    INDIVIDUAL("skills", "Individual Metrics"),
    JOB("jobs", "Grouped by Job Metrics"),
    DATE("date", "Grouped by Date");

    public final String value;
    public final String title;

    GroupMode(String value, String title) {
        this.value = value;
        this.title = title;
    }

    public static GroupMode findBy(String value) {
        for (GroupMode mode : values()) {
            if (mode.value.equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return GroupMode.INDIVIDUAL;
    }
}
