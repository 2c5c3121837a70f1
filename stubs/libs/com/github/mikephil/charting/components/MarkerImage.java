// Stand-in for MPAndroidChart 3.0.x: not served by Maven Central; only the members this app calls.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointF;

/** A marker drawn from a drawable. */
public class MarkerImage implements IMarker {
    private final Drawable drawable;
    private final MPPointF offset = new MPPointF(0f, 0f);
    private FSize size = new FSize(0f, 0f);

    public MarkerImage(Context context, int drawableResourceId) {
        drawable = context.getResources().getDrawable(drawableResourceId, context.getTheme());
    }

    public void setOffset(float offsetX, float offsetY) {
        offset.x = offsetX;
        offset.y = offsetY;
    }

    public void setSize(FSize size) {
        this.size = size == null ? new FSize(0f, 0f) : size;
    }

    public FSize getSize() {
        return size;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        if (drawable == null) return;
        float w = size.width > 0 ? size.width : drawable.getIntrinsicWidth();
        float h = size.height > 0 ? size.height : drawable.getIntrinsicHeight();
        // The offset is applied as given; the library also shifts the marker to keep it inside the
        // chart set through setChartView, which this stub lacks.
        int left = (int) (posX + offset.x), top = (int) (posY + offset.y);
        drawable.setBounds(left, top, left + (int) w, top + (int) h);
        drawable.draw(canvas);
    }
}
