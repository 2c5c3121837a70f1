/*
 * Turns a CalendarDay into its day-of-month text with a threeten DateTimeFormatter, by default the
 * pattern "d" in the default locale.
 */
package calendar.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Locale;

/**
 * Use a {@linkplain org.threeten.bp.format.DateTimeFormatter} to format day numbers.
 */
public class DayOfMonthFormatter implements DayNumberFormatter {

  private final org.threeten.bp.format.DateTimeFormatter formatter;

  public DayOfMonthFormatter() {
    this(org.threeten.bp.format.DateTimeFormatter.ofPattern("d", Locale.getDefault()));
  }

  public DayOfMonthFormatter(org.threeten.bp.format.DateTimeFormatter formatter) {
    this.formatter = formatter;
  }

  @Override
  public String format(CalendarDay day) {
    // The month is raised by one for LocalDate; day 5 prints as "5".
    return formatter.format(org.threeten.bp.LocalDate.of(day.getYear(), day.getMonth() + 1, day.getDay()));
  }
}
