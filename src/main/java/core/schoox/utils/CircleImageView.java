/*
 * Image view that limits every draw to a rounded rectangle spanning its current size, with one
 * corner radius shared by all instances.
 */
package core.schoox.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {

    /**
     * Static, so a change reaches every instance at its next draw; it is in canvas pixels, not dp.
     */
    public static float CORNER_RADIUS = 8f;
    Path clipPath = new Path();
    RectF bounds = null;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Clips the drawing to a rounded rectangle covering the view
    @Override
    protected void onDraw(Canvas canvas) {
        bounds = new RectF(
                0,
                0,
                this.getWidth(),
                this.getHeight());
        // Without the reset each draw would add another rectangle to the same path.
        clipPath.reset();
        clipPath.addRoundRect(bounds, CORNER_RADIUS, CORNER_RADIUS, Path.Direction.CW);
        // The clip must precede super.onDraw so the image itself is cut at the corners.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
