package com.brasario.px.mobile.tracker;

import android.view.KeyEvent;
import android.view.MenuItem;

/**
 * Told of the key presses, menu selections and touches of the activity it is registered with.
 */
public interface TouchTracker {

    String getTrackerName();

    /** True when the tracker consumed the key event. */
    boolean onKeyEvent(KeyEvent event);

    void onMenuItemSelected(int featureId, MenuItem item);

    void onTouchEvent(TouchEventHolder eventHolder);
}
