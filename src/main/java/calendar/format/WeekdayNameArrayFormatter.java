package calendar.format;

import org.threeten.bp.DayOfWeek;

/** Formatter that takes an array of strings for weekday names. */
public class WeekdayNameArrayFormatter implements WeekDayFormatter {

  private final CharSequence[] dayNames;

  /**
   * @param dayNames Array of size 7 that contains names of days in week, indexed by day value minus one.
   */
  public WeekdayNameArrayFormatter(CharSequence[] dayNames) {
    if (dayNames == null) {
      throw new IllegalArgumentException("Cannot be null");
    }
    if (dayNames.length != 7) {
      throw new IllegalArgumentException("Array must contain exactly 7 elements");
    }
    // Stored by reference, not copied, so later changes to the caller's array show up in formatted
    // names.
    this.dayNames = dayNames;
  }

  @Override
  public CharSequence format(DayOfWeek dayOfWeek) {
    return dayNames[dayOfWeek.getValue() - 1];
  }
}
