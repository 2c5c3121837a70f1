// Stand-in for Firebase Performance's Timer: not served by Maven Central; only the members this app calls.
package com.google.firebase.perf.util;

import java.util.concurrent.TimeUnit;

public class Timer {
    private long wallClockMicros;
    private long highResTimeNanos;

    public Timer() {
        reset();
    }

    public void reset() {
        wallClockMicros = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
        highResTimeNanos = System.nanoTime();
    }

    /** Wall-clock time of the start, in microseconds. */
    public long getMicros() {
        return wallClockMicros;
    }

    /** Microseconds elapsed since the start (or the last reset). */
    public long getDurationMicros() {
        return TimeUnit.NANOSECONDS.toMicros(System.nanoTime() - highResTimeNanos);
    }
}
