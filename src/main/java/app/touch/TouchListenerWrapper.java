/*
 * Wraps a touch listener so that each touch event is first recorded in TouchTracker as a
 * ViewConfig carrying this wrapper's flags. The event is then forwarded to the wrapped listener
 * only in some cases.
 */
package app.touch;

import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import views.ViewConfig;

import java.util.ArrayList;

class TouchListenerWrapper implements View.OnTouchListener {
    public final View.OnTouchListener delegate;
    public int flags;

    public TouchListenerWrapper(View.OnTouchListener delegate, int flags) {
        this.delegate = delegate;
        this.flags = flags;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        try {
            if (TouchTracker.shouldResetViews()) {
                TouchTracker.setTouchedViews(new ArrayList<>());
            }
            // Every action is recorded, but the up flag is true only for ACTION_UP.
            TouchTracker.setTouchUp(event.getAction() == MotionEvent.ACTION_UP);
            ViewConfig viewConfig = new ViewConfig(view, new Rect());
            viewConfig.setFlags(flags);
            TouchTracker.getTouchedViews().add(viewConfig);
            if (delegate != null) {
                // When the delegate is null or the frame check fails, the event is not forwarded
                // and false is returned, but the touch was still recorded above.
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                // Forward the event only when it was dispatched by View itself
                if (stackTrace[3].getClassName().equals(View.class.getName())) {
                    return delegate.onTouch(view, event);
                }
            }
        } catch (Exception e) {
            Log.e("TouchListenerWrapper", "Touch handling failed", e);
        }

        // Any exception is logged, and the event is then reported as not consumed.
        return false;
    }
}
