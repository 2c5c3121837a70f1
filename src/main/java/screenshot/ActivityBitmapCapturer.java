/*
 * Allocates a bitmap sized to an activity's screen. Sizes come from portrait dimensions in
 * ScreenDimensions and are swapped when the display is wider than tall.
 */
package screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import screen.ScreenDimensions;

public final class ActivityBitmapCapturer implements BitmapCapturer {

    public final ScreenDimensions bitmapUtil;

    public ActivityBitmapCapturer(@NonNull ScreenDimensions screenShotBitmapUtil) {
        this.bitmapUtil = screenShotBitmapUtil;
    }

    public static boolean isLandscape(@NonNull Activity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // A square display is not landscape, so it keeps the portrait sizes.
        return displayMetrics.widthPixels > displayMetrics.heightPixels;
    }

    @Override
    @NonNull
    public final Bitmap capture(@NonNull Activity activity) {
        int height;
        int width;
        if (isLandscape(activity)) {
            // With portrait 1080 by 1920, landscape gives width 1920 and height 1080.
            height = bitmapUtil.getPortraitWidth();
            width = bitmapUtil.getPortraitHeight();
        } else {
            height = bitmapUtil.getPortraitHeight();
            width = bitmapUtil.getPortraitWidth();
        }
        // ARGB_8888 uses 4 bytes per pixel, so 1080 by 1920 needs 8,294,400 bytes. The bitmap is
        // returned without anything drawn into it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return bitmap;
    }
}
