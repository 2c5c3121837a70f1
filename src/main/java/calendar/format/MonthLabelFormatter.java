package calendar.format;

import android.text.SpannableStringBuilder;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public class MonthLabelFormatter implements TitleFormatter {

  private final CharSequence[] monthLabels;

  /**
   * A formatter that displays the month label followed by the year.
   *
   * @param monthLabels a label for each month. Must contain at least 12 entries.
   * @throws IllegalArgumentException if array is null or shorter than 12
   */
  public MonthLabelFormatter(CharSequence[] monthLabels) {
    if(monthLabels == null) {
      throw new IllegalArgumentException("Label array cannot be null");
    }
    // Longer arrays are accepted. Entries past the twelfth are read only when e() exceeds 12.
    if(monthLabels.length < 12) {
      throw new IllegalArgumentException("Label array is too short");
    }
    this.monthLabels = monthLabels;
  }

  @Override
  public CharSequence format(CalendarDay day) {
    // The length check guarantees only indices 0 to 11, so e() values 1 to 12 are covered. Any
    // other value needs extra labels or throws.
    return new SpannableStringBuilder().append(monthLabels[day.getMonth()]).append(" ").append(String.valueOf(day.getYear()));
  }
}
