/*
 * Turns a DayOfWeek into a label; DEFAULT uses the short locale name.
 */
package calendar.format;

import org.threeten.bp.DayOfWeek;

/**
 * Format a {@link DayOfWeek}.
 */
public interface WeekDayFormatter {
  CharSequence format(DayOfWeek dayOfWeek);

  WeekDayFormatter DEFAULT = new ShortWeekdayFormatter();
}
