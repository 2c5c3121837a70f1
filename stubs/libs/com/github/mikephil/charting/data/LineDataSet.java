// Stand-in for MPAndroidChart 3.0.x: not served by Maven Central; only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends LineRadarDataSet<Entry> {
    /**
     * Starts at 0, which is transparent, while MPAndroidChart starts circles in its default light
     * blue.
     */
    private int circleColor;
    private float circleRadius = 8f;
    private float circleHoleRadius = 4f;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = radius;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }
}
