/*
 * Maps the integer codes 1, 2 and 3 to three cursor kinds.
 */
package app.resources2;

public enum PagingCursor {
    PERCENTAGE(1),
    STARS(2),
    CUSTOM(3);

    public int value;

    PagingCursor(int value){
        this.value = value;
    }

    /**
     * Searches by value in declaration order, and an unknown code such as 7 falls back to
     * PERCENTAGE.
     */
    public static PagingCursor findBy(int intValue) {
        for (PagingCursor anEnum : PagingCursor.values()) {
            if (anEnum.value == intValue) {
                return anEnum;
            }
        }
        return PERCENTAGE;
    }
}
