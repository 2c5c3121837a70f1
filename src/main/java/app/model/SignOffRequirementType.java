/*
 * Maps the form's sign-off requirement codes 1 to 4 to constants; findBy falls back to COACH_ONLY
 * for any other code, so 0 or 5 both give COACH_ONLY.
 */
package app.model;

public enum SignOffRequirementType {
    COACH_ONLY(1), COACHEE_ONLY(2), BOTH(3), COACH_OR_COACHEE(4);
    private final int requirementType;

    SignOffRequirementType(int val) {
        this.requirementType = val;
    }

    public static SignOffRequirementType findBy(int requirementType) {
        for (SignOffRequirementType val : values()) {
            if (val.requirementType == requirementType)
                return val;
        }
        return COACH_ONLY;
    }

    public int geType() {
        return this.requirementType;
    }
}
