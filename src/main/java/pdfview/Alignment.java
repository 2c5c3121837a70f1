package pdfview;

/**
 * view의 content 정렬 방식
 */
public enum Alignment {
    /**
     * Keep this order stable, because ordinal() and values() follow declaration order.
     */
    START,
    CENTER,
    END,
    NONE
}
