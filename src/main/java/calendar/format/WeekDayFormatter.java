package calendar.format;

import time.DayOfWeekValue;

/**
 * Format a {@link DayOfWeekValue}.
 */
public interface WeekDayFormatter {
  CharSequence format(DayOfWeekValue dayOfWeek);

  /**
   * Shared stateless instance that follows the current default locale.
   */
  WeekDayFormatter DEFAULT = new ShortWeekdayFormatter();
}
