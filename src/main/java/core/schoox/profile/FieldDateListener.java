/*
 * Handles the first step of the date-and-time picker chain. A picked date is written into the
 * shared dateCalendar, then a 12-hour TimePickerDialog opens, seeded with the hour and minute from
 * timeCalendar. FieldTimeListener then completes the value and hands it to the adapter.
 */
package core.schoox.profile;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

class FieldDateListener implements DatePickerDialog.OnDateSetListener {

    final ProfileFieldAdapter adapter;
    final Calendar dateCalendar;
    final Context context;
    final Calendar timeCalendar;

    FieldDateListener(ProfileFieldAdapter adapter, Calendar dateCalendar, Context context, Calendar timeCalendar) {
        this.adapter = adapter;
        this.dateCalendar = dateCalendar;
        this.context = context;
        this.timeCalendar = timeCalendar;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        dateCalendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                new FieldTimeListener(this), timeCalendar.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE), false);
        timePickerDialog.show();
    }
}
