/*
 * Adds the chosen hour and minute to the date already stored in the date listener's calendar, then
 * passes the resulting millis to ProfileFieldAdapter.updateDate as a type 2 (date and time) value.
 */
package core.schoox.profile;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class FieldTimeListener implements TimePickerDialog.OnTimeSetListener {

    final FieldDateListener dateListener;

    FieldTimeListener(FieldDateListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        dateListener.dateCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.dateCalendar.set(Calendar.MINUTE, minute);
        dateListener.adapter.updateDate(dateListener.dateCalendar.getTimeInMillis(), 2L);
    }
}
