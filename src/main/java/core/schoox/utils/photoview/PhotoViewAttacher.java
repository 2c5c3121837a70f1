/*
 * Drives an ImageView through three matrices. The base matrix fits the picture into the padded
 * view, the supplementary matrix holds the user's zoom and pan, and their product is the draw
 * matrix the view shows. The pinch and gesture detectors both change only the supplementary
 * matrix. Each change then runs applyMatrix, which recomputes the draw matrix and pulls the
 * picture back so no empty border shows. update refits and clears the zoom; it runs at
 * construction and after every bounds change. After cleanup the view is released and every entry
 * point returns early.
 */
package core.schoox.utils.photoview;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted into the view, pinching zooms it (1x to
 * 3x), a double tap switches between fitted and 3x, dragging moves a zoomed picture, and a single
 * tap on the picture goes to the PhotoTapListener with the tap's place as fractions of the
 * picture's width and height.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * The zoom bounds apply to the supplementary matrix, so a scale of 1 means the picture is
     * exactly fitted.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    public interface PhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private ImageView imageView;
    /**
     * Fits the drawable inside the view minus its padding, keeping the aspect ratio and centring
     * it. update sets it again each time it runs.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Holds only uniform scales and translations, which is why its x scale is the zoom that
     * getScale returns.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * The base matrix followed by the supplementary one. The view draws with it, and
     * getDisplayRect maps the drawable's bounds through it.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused on every call so touches do not allocate. Callers get this shared object back, and
     * the next call overwrites it.
     */
    private final RectF displayRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private PhotoTapListener photoTapListener;

    @SuppressLint("ClickableViewAccessibility")
    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Zooming in is skipped once the scale is already at 3x, and zooming out once it
                // is at 1x.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    // Clamps the factor so the scale lands inside [1, 3]. Example: at 2.5 a factor
                    // of 1.4 becomes min(3/2.5, 1.4) = 1.2, giving 3.0. At 1.2 a factor of 0.5
                    // becomes 1/1.2, about 0.83, giving 1.0.
                    factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
                    // Scaling about the focus point keeps the spot between the fingers still.
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A two-finger pinch also produces scroll events; ignoring them keeps a pinch from
                // panning.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // The distance is the previous point minus the current one, so it is negated to
                // make the picture follow the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any scale below 3x jumps to 3x, and 3x goes back to fitted. Example: at 1.5 the
                // factor is 3 / 1.5 = 2, centred on the tap point.
                float target = getScale() < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // getDisplayRect is null when the view has no drawable.
                if (photoTapListener == null || getDisplayRect() == null) {
                    return false;
                }
                RectF rect = getDisplayRect();
                if (rect.contains(e.getX(), e.getY())) {
                    // Example: a rect with left 100 and width 400, tapped at x = 300, gives (300 -
                    // 100) / 400 = 0.5.
                    float x = (e.getX() - rect.left) / rect.width();
                    float y = (e.getY() - rect.top) / rect.height();
                    photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, x, y);
                    return true;
                }
                // A tap in the empty margin around the picture is not reported.
                return false;
            }
        });
        // The view may not be laid out yet, so its size is 0 and the base matrix stays at identity
        // until onLayoutChange calls update again.
        update();
    }

    public void setPhotoTapListener(PhotoTapListener listener) {
        photoTapListener = listener;
    }

    /**
     * Fits the picture again; called after the view's drawable changed.
     */
    public void update() {
        if (imageView == null) {
            return;
        }
        // The view applies the matrix passed to setImageMatrix only with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // Resetting the supplementary matrix drops the user's zoom, so every update returns the
        // picture to fitted.
        baseMatrix.reset();
        suppMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // Example: a 1000x500 picture in a 500x500 area is scaled by 0.5 to 500x250 and moved
            // down 125 to centre it.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Detaches from the view; the attacher does nothing afterwards.
     */
    public void cleanup() {
        if (imageView != null) {
            imageView.setOnTouchListener(null);
            imageView.removeOnLayoutChangeListener(this);
        }
        photoTapListener = null;
        // Every method that uses the view checks it for null, so they all become no-ops after
        // this.
        imageView = null;
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Panning does not change MSCALE_X, so this value reads the zoom alone.
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView != null ? imageView.getDrawable() : null;
        if (drawable == null) {
            return null;
        }
        // Mapping the intrinsic bounds through the draw matrix gives where the picture lies in the
        // view.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Keeps a zoomed picture covering the view (no empty border is dragged in) and centred when it
     * is smaller than the view, then shows it.
     */
    private void applyMatrix() {
        if (imageView == null) {
            return;
        }
        // The draw matrix is recomputed first so the rect measured below reflects the latest
        // gesture.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            float width = imageView.getWidth(), height = imageView.getHeight();
            float dx = 0, dy = 0;
            // Example: with a view 500 wide and a rect 400 wide at left 30, dx = (500 - 400) / 2 -
            // 30 = 20, so the rect ends up at left 50, centred.
            if (rect.width() <= width) {
                dx = (width - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
            if (rect.height() <= height) {
                dy = (height - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
            // Folding the correction into the supplementary matrix makes the next gesture start
            // from the corrected position. The draw matrix is then rebuilt with it.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView == null || imageView.getDrawable() == null) {
            return false;
        }
        // The scale detector runs first so that isInProgress is already current when onScroll is
        // called for the same event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, a parent (a pager) does not take the drag.
        if (v.getParent() != null) {
            // At fitted scale the parent may take horizontal drags again.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        // Consuming every event lets the detectors see the whole gesture from its down event.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of bounds refits the picture; a layout pass that leaves the bounds alone
        // keeps the user's zoom.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            update();
        }
    }
}
