/*
 * Contract for producing a Bitmap for a given Activity.
 */
package screenshot;

import android.app.Activity;
import android.graphics.Bitmap;

public interface BitmapCapturer {
    Bitmap capture(Activity activity);
}
