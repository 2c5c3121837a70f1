/*
 * Turns touches into single-tap and double-tap callbacks for an optional listener, by passing
 * every touch event to a GestureDetector backed by the inner listener class.
 */
package core.schoox.players;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DoubleTapView extends View {
    GestureDetector gestureDetector;
    DoubleTapListener listener;

    public DoubleTapView(Context ctx, AttributeSet attributeSet) {
        super(ctx, attributeSet);
        gestureDetector=new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnDoubleTapListener(DoubleTapListener listener){
        this.listener=listener;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Fires when any tap that is not a scroll or long press is lifted, including the first tap
         * of a double tap, so a double tap reports onSingleTap before onDoubleTap.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if(listener!=null){
                listener.onSingleTap();
            }
            return super.onSingleTapUp(event);
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            float x=event.getX();
            float y=event.getY();
            if(listener!=null){
                listener.onDoubleTap();
            }
            return true;
        }

        /**
         * Claiming the down event is what lets the detector keep receiving the rest of the
         * gesture; returning false here would stop tap detection.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

    }

    public interface DoubleTapListener{
        void onSingleTap();
        void onDoubleTap();
    }
}
