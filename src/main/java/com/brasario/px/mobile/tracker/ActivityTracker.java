/*
 * Keeps one wrapping window callback per activity in a static map and routes key, menu and touch
 * events through it to that activity's trackers. register installs a wrapper, or a new one over a
 * callback that has since replaced it, and adds the trackers; unregister removes one and restores
 * the original callback once none remain. Locks are always taken on the map first and then on a
 * wrapper, and event dispatch works on copies of the tracker list.
 */
package com.brasario.px.mobile.tracker;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;

import androidx.appcompat.view.WindowCallbackWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Puts a wrapper around an activity's window callback that hands the key presses, menu
 * selections and (when asked) touches to the trackers registered for that activity; the original
 * callback still gets everything but a key press that a tracker consumes (the back key that an
 * engagement handles). The wrapper is taken off when the last tracker leaves.
 */
public class ActivityTracker {

    /**
     * Guarded by its own monitor; WeakHashMap keys let a finished activity's entry drop out.
     */
    private static final Map<Activity, TrackingCallback> callbacks = new WeakHashMap<>();

    private static final class TrackingCallback extends WindowCallbackWrapper {
        /**
         * Kept so restore can put the window's previous callback back.
         */
        final Window.Callback original;
        final Activity activity;
        final List<TouchTracker> trackers = new ArrayList<>();
        boolean listenToTouch;

        TrackingCallback(Activity activity, Window.Callback original) {
            super(original);
            this.activity = activity;
            this.original = original;
        }

        /**
         * Copied under the wrapper's lock so register and unregister can change the list while an
         * event is being handed out.
         */
        private synchronized List<TouchTracker> snapshot() {
            return new ArrayList<>(trackers);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // The first tracker that returns true stops the loop and the original callback never
            // sees the key event.
            for (TouchTracker tracker : snapshot()) {
                if (tracker.onKeyEvent(event))
                    return true;
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            for (TouchTracker tracker : snapshot())
                tracker.onMenuItemSelected(featureId, item);
            return super.onMenuItemSelected(featureId, item);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Touches are examined only if some registration asked for them; findTarget also
            // records the touched view as the activity's last one.
            if (listenToTouch) {
                TouchEventHolder holder = new TouchEventHolder(event,
                        ViewTracker.findTarget(activity, activity.getWindow().getDecorView(), event.getRawX(), event.getRawY()));
                for (TouchTracker tracker : snapshot())
                    tracker.onTouchEvent(holder);
            }
            return super.dispatchTouchEvent(event);
        }
    }

    /** Registers the trackers with the activity's window. */
    public static void register(Activity activity, List<? extends TouchTracker> trackers, boolean listenToTouch) {
        if (activity == null || trackers == null)
            return;
        synchronized (callbacks) {
            TrackingCallback callback = callbacks.get(activity);
            Window window = activity.getWindow();
            // Another callback was set over ours, so a fresh wrapper goes on top of it and takes
            // over the old one's trackers; the old one is emptied so it passes events straight
            // through if it stays in the chain.
            if (callback == null || window.getCallback() != callback) {
                TrackingCallback previous = callback;
                callback = new TrackingCallback(activity, window.getCallback());
                if (previous != null) {
                    synchronized (previous) {
                        callback.trackers.addAll(previous.trackers);
                        callback.listenToTouch = previous.listenToTouch;
                        previous.trackers.clear();
                        previous.listenToTouch = false;
                    }
                }
                window.setCallback(callback);
                callbacks.put(activity, callback);
            }
            synchronized (callback) {
                for (TouchTracker tracker : trackers) {
                    // Registering the same tracker twice keeps a single entry.
                    if (!callback.trackers.contains(tracker))
                        callback.trackers.add(tracker);
                }
                // OR-ed, so once any registration turns touch listening on it stays on until the
                // wrapper is removed.
                callback.listenToTouch |= listenToTouch;
            }
        }
    }

    public static void unregister(Activity activity, TouchTracker tracker) {
        if (activity == null)
            return;
        synchronized (callbacks) {
            TrackingCallback callback = callbacks.get(activity);
            if (callback == null)
                return;
            boolean empty;
            synchronized (callback) {
                callback.trackers.remove(tracker);
                empty = callback.trackers.isEmpty();
            }
            if (empty)
                restore(activity, callback);
        }
    }

    private static void restore(Activity activity, TrackingCallback callback) {
        Window window = activity.getWindow();
        // If something else now owns the window callback it is left in place; only the map entry
        // is dropped.
        if (window.getCallback() == callback)
            window.setCallback(callback.original);
        callbacks.remove(activity);
    }

    /** Takes every wrapper off, for the client's shutdown. */
    public void stop() {
        synchronized (callbacks) {
            // Iterates a copy because restore removes entries from the map.
            for (Map.Entry<Activity, TrackingCallback> entry : new ArrayList<>(callbacks.entrySet()))
                restore(entry.getKey(), entry.getValue());
        }
    }
}
