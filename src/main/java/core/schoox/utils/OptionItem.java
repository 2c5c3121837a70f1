/*
 * Immutable row model read by ActionAdapter. It holds a title, a subtitle, an optional icon given
 * either as a resource id or as a Drawable, and an optional Serializable payload. Constructors
 * that take no icon resource store -1, which hasIcon treats as no icon.
 */
package core.schoox.utils;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class OptionItem implements Serializable {
	public final int iconResId;
	public final String title;
	public final String subtitle;
	/**
	 * Set only by the Drawable constructor and null in every other one.
	 */
	public final Drawable drawable;
	public final Serializable data;

	public OptionItem(int iconResId, String title, String subtitle, Serializable data) {
		this.iconResId = iconResId;
		this.title = title;
		this.subtitle = subtitle;
		this.drawable = null;
		this.data = data;
	}

	public OptionItem(String title, String subtitle, Serializable data) {
		iconResId = -1;
		this.title = title;
		this.subtitle = subtitle;
		this.data = data;
		this.drawable = null;
	}

	public OptionItem(int iconResId, String title, String subtitle) {
		this.iconResId = iconResId;
		this.title = title;
		this.subtitle = subtitle;
		this.data = null;
		this.drawable = null;
	}
	
	public OptionItem(Drawable drawable, String title, String subtitle) {
		this.drawable = drawable;
		this.title = title;
		this.subtitle = subtitle;
		this.data = null;
		this.iconResId = -1;
	}

	public OptionItem(String title, String subtitle) {
		iconResId = -1;
		this.title = title;
		this.subtitle = subtitle;
		this.data = null;
		this.drawable = null;
	}

	public boolean hasIcon() {
		// For example, new OptionItem("Edit", null) stores -1, so this returns false and the
		// adapter falls back to the drawable or to a centered title.
		return iconResId != -1;
	}
}
