/*
 * Accumulates hit durations and per-badge pair timings. recordHit and recordPair can be called
 * from any thread: they post messages, and StatsHandler applies them to the counters on the stats
 * thread. After stop, the looper quits and record calls are dropped once the thread is no longer
 * alive.
 */
package com.brasario.px.mobile;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects stats on a background handler thread.
 */
class StatsCollector {
    final HandlerThread thread = new HandlerThread("Brasario-Stats", Process.THREAD_PRIORITY_BACKGROUND);
    final StatsHandler handler;

    /**
     * Running sum of milliseconds for each badge id.
     */
    Map pairTotals = new HashMap<String, Long>();
    long pairCount;
    /**
     * pairCount counts pairs; pairTotal sums their milliseconds across all badges.
     */
    long pairTotal;

    long hitCount;
    long hitTotal;

    StatsCollector() {
        thread.start();
        // getLooper blocks until the started thread has prepared its looper.
        handler = new StatsHandler(thread.getLooper(), this);
    }

    void stop() {
        thread.quit();
    }

    void recordHit(int seconds) {
        if (thread.isAlive()) {
            handler.sendMessage(handler.obtainMessage(StatsHandler.HIT, seconds, 0));
        }
    }

    /**
     * Example: applying ("a",100) then ("a",50) leaves a=150, pairCount 2, pairTotal 150.
     */
    void applyPair(Pair data) {
        Long previous;
        pairCount += 1;
        pairTotal += (Long) data.second;

        previous = (Long) pairTotals.get(data.first);
        if (previous == null) {
            pairTotals.put(data.first, data.second);
        } else {
            pairTotals.put(data.first, previous + (Long) data.second);
        }
    }

    void recordPair(String badgeId, long milliseconds) {
        if (thread.isAlive()) {
            // Milliseconds are autoboxed to Long, which applyPair casts back.
            handler.sendMessage(handler.obtainMessage(StatsHandler.PAIR, new Pair(badgeId, milliseconds)));
        }
    }

    void applyHit(int seconds) {
        hitCount += 1;
        hitTotal += seconds;
    }

    private static class StatsHandler extends Handler {
        static final int HIT = 1;
        static final int PAIR = 2;

        private final StatsCollector collector;

        StatsHandler(Looper looper, StatsCollector collector) {
            super(looper);
            this.collector = collector;
        }

        @Override
        public void handleMessage(Message msg) {
            // HIT carries seconds in arg1; PAIR carries the Pair in obj.
            switch (msg.what) {
                case HIT:
                    collector.applyHit(msg.arg1);
                    return;

                case PAIR:
                    collector.applyPair((Pair) msg.obj);
                    return;

                default:
                    throw new AssertionError("Unknown Stats handler message: " + msg);
            }
        }
    }
}
