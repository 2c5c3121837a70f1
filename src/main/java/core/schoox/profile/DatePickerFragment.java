package core.schoox.profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import core.schoox.utils.DateTimeUtils;

import java.util.Calendar;

/**
 * The current time arrives in seconds, while the min and max dates are in milliseconds. -1 means
 * unset for each.
 */
public class DatePickerFragment extends AppCompatDialogFragment
        implements DatePickerDialog.OnDateSetListener {

    private OnDateChosenListener listener;
    private long currentTime;
    private long itemId;
    private long minDate;
    private long maxDate;

    public interface OnDateChosenListener {
        void onDateChosen(long time, long itemId);
    }

    public static DatePickerFragment newInstance(OnDateChosenListener onDateChosenListener, long currentTimeInSeconds, long minDateInMillis, long itemId) {
        DatePickerFragment f = new DatePickerFragment();
        f.listener = onDateChosenListener;
        f.currentTime = currentTimeInSeconds;
        f.itemId = itemId;
        f.minDate = minDateInMillis;
        // -1 leaves the picker with no maximum date.
        f.maxDate = -1L;
        f.setArguments(arguments(f));

        return f;
    }

    public static DatePickerFragment newInstanceWithMax(OnDateChosenListener onDateChosenListener, long currentTimeInSeconds, long minDateInMillis, long maxDateInMillis, long itemId) {
        DatePickerFragment f = new DatePickerFragment();
        f.listener = onDateChosenListener;
        f.currentTime = currentTimeInSeconds;
        f.itemId = itemId;
        f.minDate = minDateInMillis;
        f.maxDate = maxDateInMillis;
        f.setArguments(arguments(f));

        return f;
    }

    /** The dates and itemId also go in the arguments, so a picker the system recreates keeps them. */
    private static Bundle arguments(DatePickerFragment f) {
        Bundle args = new Bundle();
        args.putLong("currentTime", f.currentTime);
        args.putLong("itemId", f.itemId);
        args.putLong("minDate", f.minDate);
        args.putLong("maxDate", f.maxDate);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system through the default constructor: the dates come back from the
        // arguments and the listener from the screen that shows the picker
        if (listener == null && getArguments() != null) {
            currentTime = getArguments().getLong("currentTime");
            itemId = getArguments().getLong("itemId");
            minDate = getArguments().getLong("minDate");
            maxDate = getArguments().getLong("maxDate");
            Object host = getParentFragment() != null ? getParentFragment() : getActivity();
            if (host instanceof OnDateChosenListener)
                listener = (OnDateChosenListener) host;
            for (Fragment fragment : getParentFragmentManager().getFragments())
                if (listener == null && fragment instanceof OnDateChosenListener)
                    listener = (OnDateChosenListener) fragment;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the app's time zone, so the preselected day matches how DateTimeUtils turns the
        // chosen date into a timestamp.
        Calendar c = Calendar.getInstance(DateTimeUtils.getTimeZone());
        if (currentTime != -1L) {
            // The time is converted from seconds to milliseconds; 1700000000 becomes
            // 1700000000000.
            c.setTimeInMillis(currentTime * 1000);
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        // Preselect the following day when the current time equals the minimum date
        int day = currentTime == minDate ? c.get(Calendar.DAY_OF_MONTH) + 1 : c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog d = new DatePickerDialog(getActivity(), this, year, month, day);
        // The bounds are set after construction; the picker then applies min and max to the
        // preselected date.
        if (minDate != -1L) {
            d.getDatePicker().setMinDate(minDate);
        }
        if (maxDate != -1L) {
            d.getDatePicker().setMaxDate(maxDate);
        }
        return d;

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The chosen date is passed back together with itemId, so one listener can handle several
        // fields. A recreated picker whose listener was an adapter has none to find again, and
        // closes without a result.
        if (listener != null)
            listener.onDateChosen(DateTimeUtils.toTimestamp(year, month, day), itemId);
    }
}
