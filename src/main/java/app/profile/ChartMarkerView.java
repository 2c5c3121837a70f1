package app.profile;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;

import o5.h_2;

import r5.d_2;

import app.resources2.ViewIds;

/**
 * A chart marker that shows the highlighted entry's value as an integer.
 */
public class ChartMarkerView extends h_2 {
    private TextView valueText;

    public ChartMarkerView(Context context, int layoutResId) {
        super(context, layoutResId);

        valueText = findViewById(ViewIds.marker_value);
    }

    @Override
    public void b(Entry e, d_2 highlight) {
        // The cast to int truncates the value, so 4.9 shows as "4".
        valueText.setText(String.valueOf((int) e.c()));
        super.b(e, highlight);
    }
}
