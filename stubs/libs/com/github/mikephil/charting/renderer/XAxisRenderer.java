// Stand-in for MPAndroidChart 3.0.x: not served by Maven Central; only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the x-axis line, grid and one label per label step along the axis range. */
public class XAxisRenderer extends AxisRenderer {
    protected XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        mXAxis = xAxis;
    }

    /** Label positions in values: from the axis minimum, one per whole step, at most the label count. */
    protected float[] labelValues() {
        float min = mXAxis.getAxisMinimum(), max = mXAxis.getAxisMaximum();
        float range = Math.max(0f, max - min);
        // Steps are whole numbers of at least 1: min 0, max 10 and 6 labels give step ceil(10/5)=2
        // and labels 0,2,…,10; MPAndroidChart picks rounded intervals instead.
        float step = Math.max(1f, (float) Math.ceil(range / Math.max(1, mXAxis.getLabelCount() - 1)));
        int n = (int) (range / step) + 1;
        float[] values = new float[n];
        for (int i = 0; i < n; i++) values[i] = min + i * step;
        return values;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        // Triples the axis text size; MPAndroidChart uses that size unchanged.
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize() * 3f);
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        XAxisPosition position = mXAxis.getPosition();
        boolean top = position == XAxisPosition.TOP || position == XAxisPosition.BOTTOM_INSIDE;
        float y = top ? mViewPortHandler.contentTop() - mAxisLabelPaint.getTextSize() : mViewPortHandler.contentBottom() + 4f;
        drawLabels(c, y, top ? MPPointF.getInstance(0.5f, 1f) : MPPointF.getInstance(0.5f, 0f));
    }

    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        float[] values = labelValues();
        float[] pts = new float[values.length * 2];
        for (int i = 0; i < values.length; i++) pts[i * 2] = values[i];
        mTrans.pointValuesToPixel(pts);
        for (int i = 0; i < values.length; i++) {
            drawLabel(c, mXAxis.getFormattedLabel(values[i]), pts[i * 2], pos, anchor, mXAxis.getLabelRotationAngle());
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        float width = mAxisLabelPaint.measureText(formattedLabel);
        c.save();
        c.rotate(angleDegrees, x, y);
        // anchor.y is ignored and the text's top always sits at y, while MPAndroidChart also
        // shifts the text by anchor.y.
        c.drawText(formattedLabel, x - width * anchor.x, y - mAxisLabelPaint.ascent(), mAxisLabelPaint);
        c.restore();
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) return;
        float[] values = labelValues();
        float[] pts = new float[values.length * 2];
        for (int i = 0; i < values.length; i++) pts[i * 2] = values[i];
        mTrans.pointValuesToPixel(pts);
        for (int i = 0; i < values.length; i++) {
            c.drawLine(pts[i * 2], mViewPortHandler.contentTop(), pts[i * 2], mViewPortHandler.contentBottom(), mGridPaint);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) return;
        XAxisPosition position = mXAxis.getPosition();
        float y = position == XAxisPosition.TOP || position == XAxisPosition.TOP_INSIDE
                ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom();
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
    }
}
