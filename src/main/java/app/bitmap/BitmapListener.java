package app.bitmap;

import android.graphics.Bitmap;

/** Callback that receives a bitmap */
public interface BitmapListener {
	/**
	 * Receives the bitmap once it is ready.
	 */
	void onBitmapReady(Bitmap bitmap);
}
