/*
 * Labels a weekday with its short display name in the default locale, looked up on every call.
 */
package calendar.format;

import java.util.Locale;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.format.TextStyle;

public final class ShortWeekdayFormatter implements WeekDayFormatter {
  @Override
  public CharSequence format(DayOfWeek dayOfWeek) {
      return dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault());
  }
}
