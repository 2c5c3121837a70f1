package com.brasario.px.mobile;

/**
 * How much the SDK writes to the log: nothing, errors and infos, debug lines or everything.
 */
public enum LogLevel {
    NONE, INFO, DEBUG, VERBOSE;

    boolean logs(LogLevel level) {
        return this != NONE && ordinal() >= level.ordinal();
    }
}
