/*
 * Draws an image clipped to a rounded rectangle covering the whole view. The radius starts as
 * defaultRadiusDp converted to pixels, so subclasses change the default by overriding that one
 * method; setCornerRadius replaces it in pixels and redraws. Each onDraw rebuilds the clip from
 * the current size and radius before the image is drawn.
 */
package core.schoox.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose picture is clipped to a rectangle with rounded corners (photos, avatars,
 * thumbnails and banners).
 */
public class RoundedImageView extends AppCompatImageView {

    private static final float DEFAULT_RADIUS_DP = 8f;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // At density 2.0 the 8dp default gives a 16px radius. This runs inside the constructor, so
        // an override of defaultRadiusDp must not read its own class's fields.
        cornerRadius = defaultRadiusDp() * context.getResources().getDisplayMetrics().density;
    }

    protected float defaultRadiusDp() {
        return DEFAULT_RADIUS_DP;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * The radius in pixels.
     */
    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw, so the clip follows size changes.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        // Saving and restoring around the clip keeps it from applying to anything drawn after the
        // image.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
