// Stand-in for MPAndroidChart 3.0.x: not served by Maven Central; only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

public class RadarChart extends PieRadarChartBase<RadarData> {
    /**
     * Used only for scaling; its labels, which the library draws along the first spoke, are not
     * drawn here.
     */
    private final YAxis yAxis = new YAxis(YAxis.AxisDependency.LEFT);
    private float webLineWidth = 2.5f;
    private float innerWebLineWidth = 1.5f;
    private int webColor = Color.rgb(122, 122, 122);
    private int webColorInner = Color.rgb(122, 122, 122);
    private int webAlpha = 150;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public void setWebLineWidth(float width) {
        webLineWidth = width;
    }

    public void setWebLineWidthInner(float width) {
        innerWebLineWidth = width;
    }

    public void setWebColor(int color) {
        webColor = color;
    }

    public void setWebColorInner(int color) {
        webColorInner = color;
    }

    public void setWebAlpha(int alpha) {
        webAlpha = alpha;
    }

    private int count() {
        int n = 0;
        for (RadarDataSet set : mData.getDataSets()) n = Math.max(n, set.getEntryCount());
        return n;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mData != null) {
            yAxis.calculate(Math.min(0f, mData.getYMin()), mData.getYMax());
            mXAxis.calculate(0f, Math.max(0, count() - 1));
        }
    }

    @Override
    protected int getIndexForAngle(float angle) {
        int n = count();
        return n == 0 ? -1 : Math.round(angle / (360f / n)) % n;
    }

    @Override
    protected void drawData(Canvas canvas) {
        int n = count();
        if (n == 0) return;
        float r = getRadius(), cx = getCenterX(), cy = getCenterY();
        float range = yAxis.getAxisMaximum() - yAxis.getAxisMinimum();
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(webColor);
        mRenderPaint.setAlpha(webAlpha);
        mRenderPaint.setStrokeWidth(webLineWidth);
        for (int i = 0; i < n; i++) {
            double a = Math.toRadians(i * 360f / n - 90f);
            canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), mRenderPaint);
        }
        mRenderPaint.setColor(webColorInner);
        mRenderPaint.setAlpha(webAlpha);
        mRenderPaint.setStrokeWidth(innerWebLineWidth);
        // One circle at half the radius stands for the inner web; the library draws a polygon
        // through the spokes at each y-axis label level.
        canvas.drawCircle(cx, cy, r / 2f, mRenderPaint);
        for (RadarDataSet set : mData.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                float v = range == 0 ? 0 : (set.getEntryForIndex(i).getY() - yAxis.getAxisMinimum()) / range * r;
                double a = Math.toRadians(i * 360f / n - 90f);
                float x = cx + (float) (v * Math.cos(a)), y = cy + (float) (v * Math.sin(a));
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            path.close();
            if (set.isDrawFilledEnabled()) {
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                mRenderPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, mRenderPaint);
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, mRenderPaint);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mValuePaint.setColor(mXAxis.getTextColor());
            mValuePaint.setTextSize(mXAxis.getTextSize() * 3f);
            for (int i = 0; i < n; i++) {
                double a = Math.toRadians(i * 360f / n - 90f);
                // Each label starts at its spoke tip, left-aligned; the library centres it just
                // outside the web, and it also draws the values, which this stub does not.
                canvas.drawText(mXAxis.getFormattedLabel(i), cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), mValuePaint);
            }
        }
    }
}
