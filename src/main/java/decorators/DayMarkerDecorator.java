package decorators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

/**
 * Marks the given days of a calendar with one coloured dot under the day number. Several
 * decorators on the same day are told apart by their index: dot i sits i dot-widths to the right
 * of the first, so a day with three markers shows three dots side by side.
 */
public class DayMarkerDecorator implements DayViewDecorator {
    private final HashSet<CalendarDay> days;
    private final int index;
    private final int size;
    private final int color;

    /**
     * @param size the dot's diameter in pixels
     */
    public DayMarkerDecorator(Collection<CalendarDay> days, int index, int size, int color) {
        this.days = new HashSet<>(days);
        this.index = index;
        this.size = size;
        this.color = color;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return days.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new MarkerSpan());
    }

    private class MarkerSpan implements LineBackgroundSpan {
        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                                   CharSequence text, int start, int end, int lineNumber) {
            int oldColor = paint.getColor();
            paint.setColor(color);
            float radius = size / 2f;
            float x = (left + right) / 2f + index * size * 1.5f;
            canvas.drawCircle(x, bottom + radius, radius, paint);
            paint.setColor(oldColor);
        }
    }
}
