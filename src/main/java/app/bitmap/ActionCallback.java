/*
 * Declares one callback that takes an action name, stayPage, type, items, activity and
 * BitmapListener.
 */
package app.bitmap;

import android.app.Activity;

import java.util.List;

public interface ActionCallback {
	public void onAction(String name, Boolean stayPage, Integer type, List items, Activity activity, BitmapListener bitmapListener);
}
