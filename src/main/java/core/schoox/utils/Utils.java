package core.schoox.utils;

/**
 * String helpers for the generated bindings.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Returns null for a null or empty text, the text otherwise, as {@link AppUtils#nullIfEmpty}.
     */
    public static String nullIfEmpty(String text) {
        return AppUtils.nullIfEmpty(text);
    }
}
