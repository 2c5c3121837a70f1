/*
 * Contract for a gallery entry: visibility, selection, lock and star flags, size and placement
 * numbers, a bitmap and frame, host and view weak references, tile and rectangle lists, and an
 * attempt counter. In the implementation shown, isReady is the only query that is not tied to a
 * single stored value.
 */
package app.gallery.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

import tiles.ImageTile;

import java.lang.ref.WeakReference;
import java.util.List;

import app.settings2.ListSettings;
import frames.ImageFrame;

public interface ImageItem {

	boolean isHidden();

	boolean isVisible();

	void setVisible(boolean visible);

	ListSettings getInfo();

	void setInfo(ListSettings info);

	int getWidth();

	void setWidth(int width);

	int getHeight();

	void setHeight(int height);

	Bitmap getBitmap();

	void setBitmap(Bitmap bitmap);

	List getRects();

	void clearRects();

	void addRect(Rect rect);

	List getItems();

	void addItem(ImageTile item);

	void removeItem(ImageTile item);

	void addItems(List items);

	void removeItems(List items);

	boolean isSelected();

	void setSelected(boolean selected);

	boolean isLocked();

	void setLocked(boolean locked);

	/**
	 * In DefaultImageItem, true only when the item is enabled, not disabled and not hidden.
	 */
	boolean isReady();

	WeakReference getHostRef();

	void setHostRef(WeakReference ref);

	WeakReference getViewRef();

	void setViewRef(WeakReference ref);

	boolean isShown();

	void setHidden(boolean hide);

	int getOffset();

	void setOffset(int offset);

	int getPosition();

	void setPosition(int position);

	int getIndex();

	void setIndex(int index);

	void setFrame(ImageFrame frame);

	ImageFrame getFrame();

	void incrementAttempts();

	Integer getAttempts();

	void resetAttempts();

	boolean isStarred();

	/**
	 * Takes a boxed Boolean, so callers can pass null; DefaultImageItem ignores null here and in
	 * setDisabled.
	 */
	void setStarred(Boolean star);

	void setDisabled(Boolean disable);
}
