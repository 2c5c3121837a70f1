/*
 * Holds default numbers for zoom steps, tiles, page margins and spacing as mutable public static
 * fields, so assigning one changes it for every later reader.
 */
package pdfview;

/**
 * 기본 settings값들을 정의
 */
public abstract class PdfDefaults {
    public static float zoomStep = .3F;
    public static float tileSize = 256.0F;
    public static int pageMargin = 20;
    public static boolean autoSpacing = false;

    /**
     * Zoom 기본값들
     */
    public abstract static class ZoomLimits {
        public static float minZoom = 1.0F;
        public static float maxZoom = 10.0F;
    }

    /**
     * 보여주는 화면에 대한 기본값들
     */
    public abstract static class DisplayDefaults {
        public static int defaultDpi = 120;
        public static int pageGap = 8;
    }
}
