/*
 * Mutable holder for one gallery entry's state: display flags, size and placement numbers, a
 * bitmap and frame, weak references to a host and a view, a list of tiles and a list of
 * rectangles. Every field is public, and the plain getters and setters read or write those fields
 * directly, so a change made through a field and one made through an ImageItem method affect the
 * same state. isReady is the one derived value, built from enabled, disabled and hidden. The
 * setters that take a boxed Boolean ignore null and keep the previous value.
 */
package app.gallery.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

import tiles.ImageTile;

import kotlin.jvm.internal.TypeIntrinsics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.settings2.ListSettings;
import frames.ImageFrame;
import kotlin.collections.CollectionsKt;

public final class DefaultImageItem implements ImageItem {

	public WeakReference viewRef;
	public WeakReference hostRef;
	public Bitmap bitmap;
	public ImageFrame frame;

	public boolean visible;
	public boolean selected;
	public boolean locked;
	public boolean hidden;
	public boolean starred;

	public int attempts;
	public int width;
	public int height;
	public int offset;
	/**
	 * -1 marks an item that has no position yet; setPosition is the only method here that changes
	 * it.
	 */
	public int position = -1;
	public int index;

	public ListSettings info;

	/**
	 * Tiles held by this item; getItems returns this same list, so a caller that changes that list
	 * changes the item.
	 */
	public final ArrayList items = new ArrayList();
	/**
	 * Rectangles gathered through addRect; getRects returns this live list, not a copy.
	 */
	public final ArrayList rects = new ArrayList();
	/**
	 * Starts true and has no setter here, so only a direct field write turns it off; isReady needs
	 * it true and disabled false.
	 */
	public boolean enabled = true;
	public boolean disabled;

	@Override
	public final void setHidden(boolean hide) {
		this.hidden = hide;
	}

	@Override
	public final boolean isHidden() {
		return hidden;
	}

	@Override
	public final boolean isShown() {
		return !hidden;
	}

	@Override
	public final boolean isReady() {
		// All three conditions must hold; for example enabled=true, disabled=false and hidden=true
		// gives false.
		return this.enabled && !this.disabled && this.isShown();
	}

	@Override
	public final boolean isVisible() {
		return visible;
	}

	@Override
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public final ListSettings getInfo() {
		return info;
	}

	@Override
	public final void setInfo(ListSettings info) {
		this.info = info;
	}

	@Override
	public final int getWidth() {
		return width;
	}

	@Override
	public final void setWidth(int width) {
		this.width = width;
	}

	@Override
	public final int getHeight() {
		return height;
	}

	@Override
	public final void setHeight(int height) {
		this.height = height;
	}

	@Override
	public final List getItems() {
		return this.items;
	}

	@Override
	public final void addItem(ImageTile item) {
		if (item == null) {
			return;
		}
		this.items.add(item);
	}

	@Override
	public final void removeItem(ImageTile item) {
		// Removes one element equal to the argument, if there is one; otherwise the list stays as
		// it is.
		TypeIntrinsics.asMutableCollection(this.items).remove(item);
	}

	@Override
	public final void addItems(List items) {
		if (items == null) {
			return;
		}
		// Copies the caller's list with toList, then appends its elements in order; duplicates
		// already present are kept.
		this.items.addAll(CollectionsKt.toList(items));
	}

	@Override
	public final void removeItems(List items) {
		if (items == null) {
			return;
		}
		// removeAll drops every element equal to any element of the argument, so all duplicates of
		// a matching tile go at once.
		this.items.removeAll(CollectionsKt.toList(items));
	}

	@Override
	public final Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public final boolean isSelected() {
		return selected;
	}

	@Override
	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public final boolean isLocked() {
		return locked;
	}

	@Override
	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public final WeakReference getHostRef() {
		return hostRef;
	}

	@Override
	public final void setHostRef(WeakReference ref) {
		this.hostRef = ref;
	}

	@Override
	public final WeakReference getViewRef() {
		return viewRef;
	}

	@Override
	public final void setViewRef(WeakReference ref) {
		this.viewRef = ref;
	}

	@Override
	public final int getOffset() {
		return offset;
	}

	@Override
	public final void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public final int getPosition() {
		return position;
	}

	@Override
	public final void setPosition(int position) {
		this.position = position;
	}

	@Override
	public final void setIndex(int index) {
		this.index = index;
	}

	@Override
	public final int getIndex() {
		return index;
	}

	@Override
	public final void setFrame(ImageFrame frame) {
		this.frame = frame;
	}

	@Override
	public final ImageFrame getFrame() {
		return frame;
	}

	@Override
	public final void addRect(Rect rect) {
		this.rects.add(rect);
	}

	@Override
	public final void clearRects() {
		this.rects.clear();
	}

	@Override
	public final List getRects() {
		return this.rects;
	}

	@Override
	public final void incrementAttempts() {
		// Counts tries for this item; nothing here caps the count, and resetAttempts sets it back
		// to zero.
		this.attempts++;
	}

	@Override
	public final void resetAttempts() {
		this.attempts = 0;
	}

	@Override
	public final Integer getAttempts() {
		// The int field is boxed to an Integer on return to match the interface.
		return this.attempts;
	}

	@Override
	public final boolean isStarred() {
		return starred;
	}

	@Override
	public final void setStarred(Boolean star) {
		// A null argument leaves starred unchanged rather than unboxing null, which would throw
		// NullPointerException.
		if (star == null) {
			return;
		}
		this.starred = star;
	}

	@Override
	public final void setDisabled(Boolean disable) {
		// Follows the same null rule as setStarred: null keeps the current disabled value.
		if (disable == null) {
			return;
		}
		this.disabled = disable;
	}
}
