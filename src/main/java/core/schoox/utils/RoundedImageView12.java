/*
 * Changes only the default corner radius, to 12dp; the parent constructor reads it, so at density
 * 2.0 the radius is 24px.
 */
package core.schoox.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RoundedImageView with 12dp corners.
 */
public class RoundedImageView12 extends RoundedImageView {

    public RoundedImageView12(Context context) {
        super(context);
    }

    public RoundedImageView12(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView12(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float defaultRadiusDp() {
        return 12f;
    }
}
