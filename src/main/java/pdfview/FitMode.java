package pdfview;

/**
 * viewer에 page를 적합하게 맞출 방법들을 정의
 */
public enum FitMode {
    /**
     * PageFitter's default branch applies this mode.
     */
    WIDTH,
    HEIGHT,
    BOTH
}
