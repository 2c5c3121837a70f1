/*
 * Maps the text codes of an assessment source to enum constants. findBy compares
 * case-insensitively and returns COMBINED for any code that matches nothing, including null.
 */
package app.performance;

public enum AssessmentSource {
    COMBINED("combined"),
    FROM_ONLINE_TRAINING("automated"),
    FROM_MY_MANAGERS("manual"),
    MY_SELF_ASSESSMENTS("selfAssessment");

    public final String value;

    AssessmentSource(String value) {
        this.value = value;
    }

    public static AssessmentSource findBy(String value) {
        for (AssessmentSource mode : values()) {
            if (mode.value.equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return AssessmentSource.COMBINED;
    }
}
