/*
 * Two global static boolean switches that stay false until code assigns them.
 */
package app.session;

public abstract class FeatureFlags {
    public static boolean debugEnabled;
    public static boolean loggingEnabled;
}
