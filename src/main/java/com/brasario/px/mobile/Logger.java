package com.brasario.px.mobile;

import android.util.Log;

/**
 * The SDK's log: lines go to logcat under a tag when the level allows them; the issue reporter
 * sends errors to the back end.
 */
public final class Logger {

    private static final String DEFAULT_TAG = "BrasarioPX";

    final LogLevel logLevel;
    final LibraryItem issueReporter;
    private final String tag;

    private Logger(String tag, LogLevel logLevel, LibraryItem issueReporter) {
        this.tag = tag;
        this.logLevel = logLevel;
        this.issueReporter = issueReporter;
    }

    public static Logger with(LogLevel level) {
        return new Logger(DEFAULT_TAG, level, new LibraryItem());
    }

    /** A log for one part of the SDK, with the same level and reporter. */
    public Logger subLog(String name) {
        return new Logger(DEFAULT_TAG + "-" + name, logLevel, issueReporter);
    }

    public void verbose(String format, Object... extra) {
        if (logLevel.logs(LogLevel.VERBOSE))
            Log.v(tag, format(format, extra));
    }

    public void debug(String format, Object... extra) {
        if (logLevel.logs(LogLevel.DEBUG))
            Log.d(tag, format(format, extra));
    }

    public void info(String format, Object... extra) {
        if (logLevel.logs(LogLevel.INFO))
            Log.i(tag, format(format, extra));
    }

    public void error(Throwable error, String format, Object... extra) {
        if (logLevel.logs(LogLevel.INFO))
            Log.e(tag, format(format, extra), error);
    }

    private static String format(String format, Object... extra) {
        if (format == null || extra == null || extra.length == 0)
            return String.valueOf(format);
        try {
            return String.format(format, extra);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
