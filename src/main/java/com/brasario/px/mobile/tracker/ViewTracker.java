package com.brasario.px.mobile.tracker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Finds the view a touch landed on and keeps, per activity, the last one touched until the
 * activity stops.
 */
public final class ViewTracker {

    private static final Map<Activity, View> lastTouched = new WeakHashMap<>();

    private ViewTracker() {
    }

    /** The deepest visible view of the root that contains the raw screen point. */
    static View findTarget(Activity activity, View root, float rawX, float rawY) {
        View target = hit(root, (int) rawX, (int) rawY);
        synchronized (lastTouched) {
            if (target != null)
                lastTouched.put(activity, target);
        }
        return target;
    }

    private static View hit(View view, int x, int y) {
        if (view == null || view.getVisibility() != View.VISIBLE)
            return null;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (x < location[0] || y < location[1] || x >= location[0] + view.getWidth() || y >= location[1] + view.getHeight())
            return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = hit(group.getChildAt(i), x, y);
                if (child != null)
                    return child;
            }
        }
        return view;
    }

    /** Drops what is kept for the activity. */
    public static void release(Activity activity) {
        synchronized (lastTouched) {
            lastTouched.remove(activity);
        }
    }
}
