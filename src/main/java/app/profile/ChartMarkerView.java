/*
 * Chart marker (an MPAndroidChart MarkerView) that writes the highlighted entry's Y value, as a
 * whole number, into its marker_value text view.
 */
package app.profile;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.highlight.Highlight;

import app.resources2.ViewIds;

public class ChartMarkerView extends MarkerView {
    private TextView valueText;

    public ChartMarkerView(Context context, int layoutResId) {
        super(context, layoutResId);

        valueText = findViewById(ViewIds.marker_value);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The int cast truncates toward zero, so a Y of 7.9 shows "7" and -2.5 shows "-2".
        valueText.setText(String.valueOf((int) e.getY()));
        super.refreshContent(e, highlight);
    }
}
