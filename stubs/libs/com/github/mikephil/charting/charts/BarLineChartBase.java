// Stand-in for MPAndroidChart 3.0.x: not served by Maven Central; only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    protected YAxis mAxisLeft = new YAxis(AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(AxisDependency.RIGHT);
    protected Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    protected XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    protected boolean mDrawGridBackground = true;
    protected boolean mDrawBorders;
    protected boolean mPinchZoomEnabled;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    protected float mVisibleXRangeMaximum = Float.MAX_VALUE;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(AxisDependency axis) {
        return axis == AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public Transformer getTransformer(AxisDependency which) {
        return which == AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public XAxisRenderer getRendererXAxis() {
        return mXAxisRenderer;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    /** At most this much of the x range is shown at once, from the axis minimum. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        // Here the window always starts at the x axis minimum, and this class has no way to move
        // it; the library also lets the user scroll to the rest of the range.
        mVisibleXRangeMaximum = maxXRange;
        prepareTransformers();
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mData == null) return;
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(Math.min(0f, mData.getYMin()), mData.getYMax());
        mAxisRight.calculate(Math.min(0f, mData.getYMin()), mData.getYMax());
        prepareTransformers();
    }

    protected void prepareTransformers() {
        float xRange = Math.min(mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum(), mVisibleXRangeMaximum);
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), xRange,
                mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMinimum());
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), xRange,
                mAxisRight.getAxisMaximum() - mAxisRight.getAxisMinimum(), mAxisRight.getAxisMinimum());
    }

    @Override
    protected void updateOffsets() {
        // These are fixed margins of 60, 20, 20 and 60 pixels plus the extra offsets; the library
        // works its offsets out from the axis label sizes and the legend.
        mViewPortHandler.setChartDimens(getWidth(), getHeight(), 60f + mExtraLeftOffset, 20f + mExtraTopOffset,
                20f + mExtraRightOffset, 60f + mExtraBottomOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData != null) {
            prepareTransformers();
            mXAxisRenderer.renderGridLines(canvas);
            mXAxisRenderer.renderAxisLine(canvas);
            mXAxisRenderer.renderAxisLabels(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        MPPointF value = mLeftAxisTransformer.getValuesByTouchPoint(x, y);
        // Only the first data set is searched and only by x value, whereas the library picks the
        // closest entry across all visible data sets.
        DataSet<? extends Entry> set = mData.getDataSetByIndex(0);
        Entry e = set == null ? null : set.getEntryForXValue(value.x);
        return e == null ? null : new Highlight(e.getX(), e.getY(), 0);
    }

    @Override
    protected float[] getMarkerPosition(Highlight high) {
        float[] pts = {high.getX(), high.getY()};
        mLeftAxisTransformer.pointValuesToPixel(pts);
        return pts;
    }
}
