/*
 * Maps the review type codes 1 to 3 to enum constants with translated labels.
 */
package app.coaching;

import core.schoox.utils.AppUtils;

public enum ReviewType {

    /**
     * Labels are translated once, when the enum class is initialised, and are not refreshed
     * afterwards.
     */
    COACH_ONLY(1, AppUtils.translate("Coach only")),
    COACHEE_ONLY(2, AppUtils.translate("Learner only")),
    BOTH(3, AppUtils.translate("Both Coach and Learner"));

    private final String text;

    private final int reviewType;

    ReviewType(int reviewType, String text) {
        this.reviewType = reviewType;
        this.text = text;
    }

    /**
     * Unknown codes, such as 0 or 4, fall back to COACH_ONLY.
     */
    public static ReviewType findBy(int reviewType) {
        for (ReviewType reviewTypeEnum : values()) {
            if (reviewTypeEnum.getReviewType() == reviewType) {
                return reviewTypeEnum;
            }
        }
        return COACH_ONLY;
    }

    public int getReviewType() {
        return reviewType;
    }

    public String getText() {
        return text;
    }
}
