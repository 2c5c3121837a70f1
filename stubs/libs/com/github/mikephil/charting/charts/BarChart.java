// Stand-in for MPAndroidChart 3.0.x: not served by Maven Central; only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public class BarChart extends BarLineChartBase<BarData> {
    protected boolean mFitBars;
    protected boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    /**
     * The flag is only stored, and drawData always puts the value just past the bar's end; in
     * MPAndroidChart, false draws the value inside the bar.
     */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public BarData getBarData() {
        return mData;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mData != null && mFitBars) {
            float half = mData.getBarWidth() / 2f;
            mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
            prepareTransformers();
        }
    }

    /** Bars along x; a horizontal chart lays the same values out sideways. */
    protected boolean isHorizontal() {
        return false;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            mRenderPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float[] pts = {e.getX() - half, e.getY(), e.getX() + half, 0f};
                mLeftAxisTransformer.pointValuesToPixel(pts);
                if (isHorizontal()) pts = sideways(pts);
                mRenderPaint.setColor(set.getColor(i));
                canvas.drawRect(Math.min(pts[0], pts[2]), Math.min(pts[1], pts[3]), Math.max(pts[0], pts[2]), Math.max(pts[1], pts[3]), mRenderPaint);
                if (set.isDrawValuesEnabled()) {
                    IValueFormatter f = set.getValueFormatter();
                    String text = f != null ? f.getFormattedValue(e.getY(), e, s, mViewPortHandler) : String.valueOf(e.getY());
                    mValuePaint.setColor(set.getValueTextColor());
                    // The set's value text size is multiplied by a fixed 3 here, whereas the
                    // library's renderer uses the size the set stores, already turned from dp into
                    // pixels.
                    mValuePaint.setTextSize(set.getValueTextSize() * 3f);
                    canvas.drawText(text, isHorizontal() ? Math.max(pts[0], pts[2]) + 4f : Math.min(pts[0], pts[2]),
                            isHorizontal() ? (pts[1] + pts[3]) / 2f : Math.min(pts[1], pts[3]) - 4f, mValuePaint);
                }
            }
        }
    }

    /** Maps a rectangle drawn upright into the content area turned by a quarter. */
    private float[] sideways(float[] pts) {
        float l = mViewPortHandler.contentLeft(), t = mViewPortHandler.contentTop();
        float w = mViewPortHandler.contentWidth(), h = mViewPortHandler.contentHeight();
        float[] out = new float[4];
        for (int i = 0; i < 4; i += 2) {
            float fx = w == 0 ? 0 : (pts[i] - l) / w, fy = h == 0 ? 0 : (pts[i + 1] - t) / h;
            out[i] = l + (1f - fy) * w;
            out[i + 1] = t + fx * h;
        }
        return out;
    }
}
