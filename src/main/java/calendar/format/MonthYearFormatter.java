/*
 * Builds a calendar title from a CalendarDay with a threeten DateTimeFormatter; the default
 * pattern gives the full standalone month name and year.
 */
package calendar.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public class MonthYearFormatter  implements TitleFormatter {

  private final org.threeten.bp.format.DateTimeFormatter formatter;

  public MonthYearFormatter() {
    this(org.threeten.bp.format.DateTimeFormatter.ofPattern("LLLL yyyy"));
  }

  public MonthYearFormatter(org.threeten.bp.format.DateTimeFormatter formatter) {
    this.formatter = formatter;
  }

  @Override
  public CharSequence format(CalendarDay day) {
    // The month is raised by one for LocalDate.
    return formatter.format(org.threeten.bp.LocalDate.of(day.getYear(), day.getMonth() + 1, day.getDay()));
  }
}
