/*
 * Joins TouchTracker with the JavaScript-callable postMessage and the touch hook that
 * TouchInterceptLayout calls.
 */
package com.brasario.px.mobile;

import android.view.MotionEvent;
import android.webkit.JavascriptInterface;

import com.brasario.px.mobile.tracker.TouchTracker;

interface WebViewListener extends TouchTracker {

    @JavascriptInterface
    void postMessage(String json);

    boolean handleTouch(MotionEvent motionEvent);

}
