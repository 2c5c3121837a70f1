package core.schoox.utils;

/**
 * Number formats of the offline screens.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * A byte count for people, e.g. 1536 gives "1.5 KB".
     */
    public static String formatSize(double bytes) {
        return FileUtils.formatFileSize((long) bytes);
    }
}
