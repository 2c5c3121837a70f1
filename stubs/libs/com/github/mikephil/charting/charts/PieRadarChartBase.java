// Stand-in for MPAndroidChart 3.0.x: not served by Maven Central; only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Round charts: a value's x is its index in the data set. */
public abstract class PieRadarChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    /**
     * Stored only; touches never rotate the chart, where the library lets a drag turn it.
     */
    protected boolean mRotateEnabled = true;

    public PieRadarChartBase(Context context) {
        super(context);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public float getRadius() {
        return Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight()) / 2f;
    }

    public float getCenterX() {
        return mViewPortHandler.contentLeft() + mViewPortHandler.contentWidth() / 2f;
    }

    public float getCenterY() {
        return mViewPortHandler.contentTop() + mViewPortHandler.contentHeight() / 2f;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight high) {
        DataSet<? extends Entry> set = mData.getDataSetByIndex(high.getDataSetIndex());
        int index = (int) high.getX();
        return set == null || index < 0 || index >= set.getEntryCount() ? null : set.getEntryForIndex(index);
    }

    /** Index of the value under an angle (degrees clockwise from the top). */
    protected abstract int getIndexForAngle(float angle);

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float dx = x - getCenterX(), dy = y - getCenterY();
        if (Math.hypot(dx, dy) > getRadius()) return null;
        float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 450) % 360);
        int index = getIndexForAngle(angle);
        return index < 0 ? null : new Highlight(index, Float.NaN, 0);
    }

    @Override
    protected float[] getMarkerPosition(Highlight high) {
        // Always the centre; the library places the marker at the highlighted value's position.
        return new float[]{getCenterX(), getCenterY()};
    }
}
