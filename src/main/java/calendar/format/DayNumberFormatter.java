package calendar.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Format the day number of a {@link CalendarDay}.
 */
public interface DayNumberFormatter {

  String format(CalendarDay day);

  /**
   * Shared instance created once, so its locale is fixed at that moment.
   */
  DayNumberFormatter DEFAULT = new DayOfMonthFormatter();
}
