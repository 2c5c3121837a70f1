// Stand-in for MPAndroidChart 3.0.x: not served by Maven Central; only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class ChartData<T extends DataSet<? extends Entry>> {
    protected List<T> mDataSets;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) count += set.getEntryCount();
        return count;
    }

    /**
     * Recomputed from the sets' bounds on each call, and 0 with no sets; MPAndroidChart instead
     * returns totals it caches when its data changes.
     */
    public float getXMin() {
        float v = Float.MAX_VALUE;
        for (T set : mDataSets) v = Math.min(v, set.getXMin());
        return mDataSets.isEmpty() ? 0f : v;
    }

    public float getXMax() {
        float v = -Float.MAX_VALUE;
        for (T set : mDataSets) v = Math.max(v, set.getXMax());
        return mDataSets.isEmpty() ? 0f : v;
    }

    public float getYMin() {
        float v = Float.MAX_VALUE;
        for (T set : mDataSets) v = Math.min(v, set.getYMin());
        return mDataSets.isEmpty() ? 0f : v;
    }

    public float getYMax() {
        float v = -Float.MAX_VALUE;
        for (T set : mDataSets) v = Math.max(v, set.getYMax());
        return mDataSets.isEmpty() ? 0f : v;
    }

    public void calcMinMax() {
        for (T set : mDataSets) set.calcMinMax();
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets) set.setDrawValues(enabled);
    }

    public void setValueFormatter(IValueFormatter formatter) {
        for (T set : mDataSets) set.setValueFormatter(formatter);
    }

    public void setValueTextColor(int color) {
        for (T set : mDataSets) set.setValueTextColor(color);
    }

    public void setValueTextSize(float size) {
        for (T set : mDataSets) set.setValueTextSize(size);
    }

    public void setHighlightEnabled(boolean enabled) {
        for (T set : mDataSets) set.setHighlightEnabled(enabled);
    }
}
