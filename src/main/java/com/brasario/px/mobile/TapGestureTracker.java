/*
 * Turns raw touch events into tap notifications. onTouchEvent feeds each event's MotionEvent to a
 * GestureDetector that calls back into this class, and the single-tap-up and long-press callbacks
 * report a TAP with the touched view and pointer count to the listener. The touched holder is kept
 * in a weak reference only while the detector handles that event, so callbacks raised during that
 * call can find the view. Key events and menu selections are not tracked.
 */
package com.brasario.px.mobile;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.brasario.px.mobile.tracker.TouchEventHolder;
import com.brasario.px.mobile.tracker.TouchTracker;

import java.lang.ref.WeakReference;

class TapGestureTracker implements TouchTracker, GestureDetector.OnGestureListener {
    /**
     * Receives every recognised tap, long presses included, as TAP.
     */
    interface TapListener {
        void onTap(Event.EventType eventType, View view, int pointerCount);
    }

    private final GestureDetector gestureDetector;
    private final TapListener tapListener;
    private WeakReference lastTouchTarget;

    static class GestureDetectorFactory {
        private Context context;

        GestureDetectorFactory(Context context) {
            this.context = context;
        }

        public GestureDetector createDetector(GestureDetector.OnGestureListener listener) {
            return new GestureDetector(context, listener);
        }
    }

    TapGestureTracker(GestureDetectorFactory factory, TapListener listener) {
        // The detector reports back to this tracker, so its gesture callbacks run against
        // lastTouchTarget.
        this.gestureDetector = factory.createDetector(this);
        this.tapListener = listener;
    }

    @Override
    public String getTrackerName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void onTouchEvent(TouchEventHolder eventHolder) {
        // Set before the detector runs so that onSingleTapUp and onLongPress, when called from
        // inside it, can read the view. It is cleared afterwards so that a later callback cannot
        // use a stale holder.
        lastTouchTarget = new WeakReference(eventHolder);
        // Without a listener, events are not fed to the detector at all.
        if(tapListener != null) {
            gestureDetector.onTouchEvent(eventHolder.getMotionEvent());
        }
        lastTouchTarget = null;
    }

    @Override
    public void onMenuItemSelected(int featureId, MenuItem item) {
        // no-op
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Reports only when the holder is still reachable and has a view.
        if(lastTouchTarget != null && lastTouchTarget.get() != null && tapListener != null) {
            TouchEventHolder holder = (TouchEventHolder)lastTouchTarget.get();
            View view = holder.getView();
            if(view != null) {
                tapListener.onTap(Event.EventType.TAP, view, e.getPointerCount());
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press is reported with the same TAP type as a single tap.
        if(lastTouchTarget != null && lastTouchTarget.get() != null && tapListener != null) {
            TouchEventHolder holder = (TouchEventHolder)lastTouchTarget.get();
            View view = holder.getView();
            if(view != null) {
                tapListener.onTap(Event.EventType.TAP, view, e.getPointerCount());
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
