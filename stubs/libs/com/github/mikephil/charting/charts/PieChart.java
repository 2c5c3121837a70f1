// Stand-in for MPAndroidChart 3.0.x: not served by Maven Central; only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends PieRadarChartBase<PieData> {
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    /**
     * Never read when drawing: this stub draws no slice labels or values, which the library draws
     * on the slices.
     */
    private boolean drawEntryLabels = true;
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;
    /**
     * Stored but never drawn; the library draws a translucent ring around the hole with this
     * alpha.
     */
    private int transparentCircleAlpha = 100;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
        invalidate();
    }

    public void setCenterTextSize(float sizeDp) {
        centerTextSize = sizeDp;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    private float total() {
        PieDataSet set = mData.getDataSet();
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) total += Math.abs(set.getEntryForIndex(i).getY());
        return total;
    }

    @Override
    protected int getIndexForAngle(float angle) {
        PieDataSet set = mData.getDataSet();
        float total = total(), start = 0f;
        for (int i = 0; i < set.getEntryCount() && total > 0; i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            if (angle >= start && angle < start + sweep) return i;
            start += sweep;
        }
        return -1;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float r = getRadius(), cx = getCenterX(), cy = getCenterY(), total = total(), start = -90f;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount() && total > 0; i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            mRenderPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, mRenderPaint);
            start += sweep;
        }
        if (drawHole) {
            mRenderPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r * 0.5f, mRenderPaint);
        }
        if (drawHole && drawCenterText && centerText.length() > 0) {
            mValuePaint.setColor(centerTextColor);
            // Size times 3, instead of converting the dp size by screen density as the library
            // does.
            mValuePaint.setTextSize(centerTextSize * 3f);
            mValuePaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText.toString(), cx, cy - (mValuePaint.ascent() + mValuePaint.descent()) / 2f, mValuePaint);
            mValuePaint.setTextAlign(Paint.Align.LEFT);
        }
    }
}
