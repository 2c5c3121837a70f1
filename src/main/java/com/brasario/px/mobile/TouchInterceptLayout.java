/*
 * A FrameLayout with a fixed view id that lets a WebViewListener decide the touch result in place
 * of its children.
 */
package com.brasario.px.mobile;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.resources2.ViewIds;

import java.lang.ref.WeakReference;

class TouchInterceptLayout extends FrameLayout {
    /**
     * Held weakly so the layout does not keep its listener alive.
     */
    private WeakReference<WebViewListener> listener;

    TouchInterceptLayout(Context context) {
        super(context);
        setId(ViewIds.CONTAINER_ID);
    }

    void setListener(WebViewListener listener) {
        this.listener = null;
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children always receive the event first. While the listener is alive, its handleTouch
        // result replaces theirs as the return value.
        boolean consumed = super.dispatchTouchEvent(event);
        if (listener != null && listener.get() != null) {
            return listener.get().handleTouch(event);
        }
        return consumed;
    }
}
