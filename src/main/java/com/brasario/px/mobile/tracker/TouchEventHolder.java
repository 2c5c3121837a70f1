package com.brasario.px.mobile.tracker;

import android.view.MotionEvent;
import android.view.View;

/**
 * One touch of an activity's window: the motion event and the view it landed on.
 */
public class TouchEventHolder {

    private final MotionEvent motionEvent;
    private final View view;

    public TouchEventHolder(MotionEvent motionEvent, View view) {
        this.motionEvent = motionEvent;
        this.view = view;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }

    public View getView() {
        return view;
    }
}
