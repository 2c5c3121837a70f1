package calendar.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/** Create a title string for a {@link CalendarDay}. */
public interface TitleFormatter {

  CharSequence format(CalendarDay day);

  /**
   * Shared instance whose locale is fixed when the interface initializes.
   */
  TitleFormatter DEFAULT = new MonthYearFormatter();
}
