/*
 * Draws a seek bar with a bitmap marker over the track at each bookmarked progress value. The
 * markers and the bitmap come from XML attributes read at construction or from the two setters,
 * and each change triggers a redraw. Nothing is drawn unless a non-empty bookmark array and a
 * bitmap are both set.
 */
package core.schoox.players;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import resources.AboutMeFragment;

public class BookmarkSeekBar extends AppCompatSeekBar {

    private int[] bookmarks = null;
    private Bitmap bookmarkDrawable = null;

    public BookmarkSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public BookmarkSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    /**
     * A resource id of 0 means the attribute was not given, so the matching field stays null. The
     * TypedArray is recycled after both reads.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, AboutMeFragment.bookmarkStyleable, defStyle, 0);
        final int bookmarksId = a.getResourceId(AboutMeFragment.bookmarksAttr,0);
        if(bookmarksId!=0) {
            bookmarks = getResources().getIntArray(bookmarksId);
        }
        final int bookmarkDrawableId = a.getResourceId(AboutMeFragment.bookmarkDrawableAttr,0);
        if(bookmarkDrawableId!=0) {
            bookmarkDrawable = BitmapFactory.decodeResource(getResources(), bookmarkDrawableId);
        }
        a.recycle();
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        // Maps progress units to pixels. With 1000 px between the paddings and a max of 500, scale
        // is 2, so bookmark 120 is drawn at x = 240 plus the left padding, with the bitmap's
        // top-left corner at the top of the view.
        float scale = (float)width / getMax();

        if(bookmarks!=null&&bookmarks.length!=0&&bookmarkDrawable!=null) {
            for (int bookmark : bookmarks) {
                float xPos = bookmark * scale;
                canvas.drawBitmap(bookmarkDrawable, xPos + getPaddingLeft(), 0, null);
            }
        }
    }

    public void setBookmarks(final int[] bookmarks) {
        this.bookmarks = bookmarks;
        invalidate();
    }

    public void setBookmarksDrawable(final int drawable) {
        this.bookmarkDrawable = BitmapFactory.decodeResource(getResources(), drawable);
        invalidate();
    }
}
