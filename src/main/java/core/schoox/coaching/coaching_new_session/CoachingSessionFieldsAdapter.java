/*
 * Renders a list of form items as editable custom-field rows, each showing one input chosen by the
 * item's field type: text, number, dropdown, date or date-time. Text and number edits are written
 * straight into the item's CustomField title from a TextWatcher. Dropdown taps are handed to the
 * FieldListener with the tapped view as anchor. Date and date-time taps open pickers whose result
 * updateItemValue formats and stores. Views find their row through a position tag, while the
 * shared currentItem field carries the tapped row from the click handler to the picker callback,
 * and stored changes are reported through FieldListener.onItemUpdated.
 */
package core.schoox.coaching.coaching_new_session;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import forms.FieldType;
import forms.FormItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.coaching.CustomField;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * Implements OnDateChosenListener so the date-only picker fragment reports its result back to
 * onDateChosen.
 */
public class CoachingSessionFieldsAdapter extends RecyclerView.Adapter implements DatePickerFragment.OnDateChosenListener {
    /**
     * Used only to show the date-only picker fragment.
     */
    private FragmentManager fragmentManager;
    /**
     * Taken from the parent in onCreateViewHolder and used for the date-time dialogs, so it is set
     * once any row exists, which is before any tap can happen.
     */
    private Context context;
    /**
     * Item the next write goes to; binding, focus changes, watchers and date taps all move it, and
     * updateItemValue reads it after a picker closes.
     */
    private FormItem currentItem;
    /**
     * Holder of the row being bound; only read inside onBindViewHolder.
     */
    private FieldViewHolder currentHolder;
    /**
     * Expected to hold FormItem objects; the positions stored in view tags index into it.
     */
    private ArrayList items = new ArrayList();
    private FieldListener listener;

    public CoachingSessionFieldsAdapter(FragmentManager fragmentManager, FieldListener listener) {
        this.fragmentManager = fragmentManager;
        this.listener = listener;
    }

    /**
     * Keeps the given list reference and redraws every row.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Focusing a text field points currentItem at that field's row; the focus flag itself is not
     * used.
     */
    private void onTextFocusChanged(View view, boolean isFocused) {
        int pos = (Integer) view.getTag();
        currentItem = (FormItem) items.get(pos);
    }

    /**
     * Same as the text case, for number fields.
     */
    private void onNumberFocusChanged(View view, boolean isFocused) {
        int pos = (Integer) view.getTag();
        currentItem = (FormItem) items.get(pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Other holder types are skipped; onCreateViewHolder only creates FieldViewHolder.
        if (holder instanceof FieldViewHolder) {
            currentHolder = (FieldViewHolder) holder;

            // Binding moves currentItem to this row; text and number watchers look up their own
            // row by tag before writing.
            currentItem = (FormItem) items.get(position);

            // findBy maps the item's numeric type to the enum that picks the branch below; a type
            // with no case leaves the row's inputs as they were and only sets the title.
            FieldType fieldType = FieldType.findBy(currentItem.getFieldType());
            // Copies the item's id onto its CustomField so the object later passed to
            // onItemUpdated identifies its field.
            currentItem.getCustomField().setFieldId(currentItem.getId());
            currentHolder.titleView.setText(currentItem.getTitle());

            switch (fieldType) {
                case TEXT:
                    // Each branch hides the other four inputs and shows one, because a recycled
                    // holder may still show the input of the row it held before.
                    currentHolder.numberField.setVisibility(View.GONE);
                    currentHolder.dateView.setVisibility(View.GONE);
                    currentHolder.dateTimeView.setVisibility(View.GONE);
                    currentHolder.dropdownView.setVisibility(View.GONE);
                    currentHolder.textField.setVisibility(View.VISIBLE);
                    currentHolder.textField.setHint(AppUtils.localize("Type text"));
                    currentHolder.textField.setInputType(InputType.TYPE_CLASS_TEXT);
                    currentHolder.textField.clearFocus();
                    // The tag is how the focus listener and the watcher find this row's item
                    // later.
                    currentHolder.textField.setTag(position);
                    // Every field type keeps its stored value in the CustomField title.
                    currentHolder.textField.setText(currentItem.getCustomField().getTitle());
                    EditText textInput = currentHolder.textField;
                    currentHolder.textField.setOnFocusChangeListener((f, v) -> onTextFocusChanged(f, v));
                    currentHolder.textField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Reads the row from the tag at typing time rather than the position
                            // captured at bind, and checks the type so the text is stored only on
                            // a TEXT item; the NUMBER watcher below does the same for NUMBER
                            // items.
                            currentItem = (FormItem) items.get((Integer) textInput.getTag());
                            if (currentItem.getFieldType() == FieldType.TEXT.getFieldType()) {
                                currentItem.getCustomField().setTitle(s.toString());
                                listener.onItemUpdated(currentItem.getCustomField());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    break;

                case NUMBER:
                    currentHolder.textField.setVisibility(View.GONE);
                    currentHolder.dateView.setVisibility(View.GONE);
                    currentHolder.dateTimeView.setVisibility(View.GONE);
                    currentHolder.dropdownView.setVisibility(View.GONE);
                    currentHolder.numberField.setVisibility(View.VISIBLE);
                    currentHolder.numberField.setHint(AppUtils.localize("Type number"));
                    // Number keyboard that allows decimals and a sign; the value is still stored
                    // as the typed string.
                    currentHolder.numberField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    currentHolder.numberField.clearFocus();
                    currentHolder.numberField.setTag(position);
                    currentHolder.numberField.setText(currentItem.getCustomField().getTitle());
                    EditText numberInput = currentHolder.numberField;
                    currentHolder.numberField.setOnFocusChangeListener((f, v) -> onNumberFocusChanged(f, v));
                    currentHolder.numberField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            currentItem = (FormItem) items.get((Integer) numberInput.getTag());
                            if (currentItem.getFieldType() == FieldType.NUMBER.getFieldType()) {
                                currentItem.getCustomField().setTitle(s.toString());
                                listener.onItemUpdated(currentItem.getCustomField());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    break;

                case DROPDOWN:
                    currentHolder.numberField.setVisibility(View.GONE);
                    currentHolder.dateView.setVisibility(View.GONE);
                    currentHolder.dateTimeView.setVisibility(View.GONE);
                    currentHolder.textField.setVisibility(View.GONE);
                    currentHolder.dropdownView.setVisibility(View.VISIBLE);
                    currentHolder.dropdownView.setHint(AppUtils.localize("Select an option"));
                    currentHolder.dropdownView.setTag(position);
                    // A null option list becomes an empty one so the dropdown always receives a
                    // list.
                    ArrayList options = currentItem.getOptions() != null ? currentItem.getOptions() : new ArrayList();
                    // The choice is not stored here; the listener gets the anchor view and the
                    // field id.
                    currentHolder.dropdownView.setOnClickListener(v -> onDropdownClicked(options, v));
                    break;

                case DATE:
                    String selectedDate = "";
                    currentHolder.numberField.setVisibility(View.GONE);
                    currentHolder.textField.setVisibility(View.GONE);
                    currentHolder.dropdownView.setVisibility(View.GONE);
                    currentHolder.dateTimeView.setVisibility(View.GONE);
                    currentHolder.dateView.setVisibility(View.VISIBLE);
                    currentHolder.dateView.setHint(AppUtils.localize("Pick a date"));
                    // A missing title becomes an empty string, which showDatePicker treats as no
                    // saved date.
                    selectedDate = currentItem.getCustomField().getTitle() != null ? currentItem.getCustomField().getTitle() : "";
                    currentHolder.dateView.setText(selectedDate);
                    currentHolder.dateView.setTag(position);
                    // Copied into an effectively final local so the click lambda can capture the
                    // value bound here.
                    String finalSelectedDate = selectedDate;
                    currentHolder.dateView.setOnClickListener(v -> onDateClicked(finalSelectedDate, v));
                    break;

                case DATE_TIME:
                    String selectedDateTime = "";
                    currentHolder.numberField.setVisibility(View.GONE);
                    currentHolder.textField.setVisibility(View.GONE);
                    currentHolder.dropdownView.setVisibility(View.GONE);
                    currentHolder.dateView.setVisibility(View.GONE);
                    currentHolder.dateTimeView.setVisibility(View.VISIBLE);
                    currentHolder.dateTimeView.setHint(AppUtils.localize("Pick date and time"));
                    selectedDateTime = currentItem.getCustomField().getTitle() != null ? currentItem.getCustomField().getTitle() : "";
                    currentHolder.dateTimeView.setText(selectedDateTime);
                    currentHolder.dateTimeView.setTag(position);
                    String finalSelectedDateTime = selectedDateTime;
                    currentHolder.dateTimeView.setOnClickListener(v -> onDateTimeClicked(finalSelectedDateTime, v));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Looks up the row by tag at tap time to send that item's id; currentItem is left unchanged.
     */
    private void onDropdownClicked(ArrayList options, View v) {
        int pos = (Integer) v.getTag();
        FormItem dropdownItem = (FormItem) items.get(pos);
        long fieldId = dropdownItem.getId();
        listener.showDropdown((TextView) v, options, fieldId);
    }

    /**
     * Sets currentItem before opening the picker, because onDateChosen receives no row and writes
     * to currentItem.
     */
    private void onDateClicked(String selectedDate, View v) {
        int pos = (Integer) v.getTag();
        currentItem = (FormItem) items.get(pos);
        showDatePicker(selectedDate);
    }

    private void onDateTimeClicked(String selectedDateTime, View v) {
        int pos = (Integer) v.getTag();
        currentItem = (FormItem) items.get(pos);
        showDateTimePicker(selectedDateTime, context);
    }

    /**
     * Opens a date dialog and then a time dialog. userCal, in the user's time zone, only seeds the
     * dialogs with the stored value, or the current time when it is empty. The picked values go
     * into ontDate, a device-default calendar that onTimeSet turns into millis.
     */
    private void showDateTimePicker(String selectedDateTime, Context context) {
        Calendar userCal = Calendar.getInstance();
        userCal.setTimeZone(DateTimeUtils.getUserTimeZone());
        if (!TextUtils.isEmpty(selectedDateTime)) {
            Date inDate = DateTimeUtils.parseDate(selectedDateTime);
            long millis = inDate.getTime();
            userCal.setTimeInMillis(millis);
        }

        Calendar ontDate = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> onDateSet3(ontDate, context, userCal, view, year, month, dayOfMonth), userCal.get(Calendar.YEAR), userCal.get(Calendar.MONTH), userCal.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Runs after the date is picked: sets year, month and day on the shared calendar, then opens a
     * 12-hour time dialog seeded from userCal.
     */
    private void onDateSet3(Calendar calendar, Context context, Calendar userCal, DatePicker datePicker, int year, int month, int day) {
        calendar.set(year, month, day);

        TimePickerDialog timePicker = new TimePickerDialog(context, (view, hour, min) -> onTimeSet(calendar, view, hour, min), userCal.get(Calendar.HOUR_OF_DAY), userCal.get(Calendar.MINUTE), false);

        timePicker.show();
    }

    /**
     * Only hour and minute are replaced, so seconds and milliseconds stay as the calendar had them
     * when created; 2L selects the date-and-time format in updateItemValue.
     */
    private void onTimeSet(Calendar calendar, TimePicker timePicker, int hour, int min) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        updateItemValue(calendar.getTimeInMillis(), 2L);
    }

    /**
     * savedDate is in seconds, or -1 when there is no stored date; e.g. a parsed 90,061,500 ms
     * becomes 90,061 s. The final 1L matches the date-only value that updateItemValue checks.
     */
    private void showDatePicker(String selectedDate) {
        long savedDate = -1L;
        if (AppUtils.nullIfEmpty(selectedDate) != null) {
            Date date = DateTimeUtils.parseDate(selectedDate);
            savedDate = date.getTime() / 1000;
        }

        DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(this, savedDate, -1L, 1L);
        datePickerFragment.show(fragmentManager, "datePicker");
    }

    @Override
    public void onDateChosen(long dateInSeconds, long callback) {
        // The fragment reports seconds, so they are scaled back to millis: 90,061 s becomes
        // 90,061,000 ms, and the sub-second part dropped earlier stays lost.
        updateItemValue(dateInSeconds * 1000, callback);
    }

    // callback 1 stores a date only, any other value stores date and time
    private void updateItemValue(long dateInMillis, long callback) {
        // Writes only when currentItem is a date or date-time item; for any other type the picked
        // value is dropped.
        if (currentItem.getFieldType() == FieldType.DATE.getFieldType() || currentItem.getFieldType() == FieldType.DATE_TIME.getFieldType()) {
            if (callback == 1L) {
                currentItem.getCustomField().setTitle(DateTimeUtils.formatDefaultDateMillis(dateInMillis));
            } else {
                String timeString = DateTimeUtils.formatDateTimeMillis(dateInMillis);
                currentItem.getCustomField().setTitle(timeString);
            }

            // The id is set again before the listener is told, then the row is rebound so its view
            // shows the new title.
            currentItem.getCustomField().setFieldId(currentItem.getId());
            listener.onItemUpdated(currentItem.getCustomField());
            notifyItemChanged(indexOfItem(currentItem));
        }
    }

    /**
     * Matches rows by id rather than by object identity.
     */
    private int indexOfItem(FormItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (item.getId() == ((FormItem) items.get(i)).getId()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Caches the context for the date-time dialogs.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(LayoutIds2.custom_field_item, null);
        return new FieldViewHolder(view);
    }

    /**
     * Implemented by the host: showDropdown opens the option list anchored to the tapped view, and
     * onItemUpdated receives each changed CustomField.
     */
    public interface FieldListener {
        void showDropdown(TextView anchor, ArrayList options, long fieldId);

        void onItemUpdated(CustomField item);
    }

    /**
     * Holds all six views of the shared layout; binding shows the one input its field type needs.
     */
    public class FieldViewHolder extends RecyclerView.ViewHolder {
        private EditText textField;
        private EditText numberField;
        private TextView titleView;
        private TextView dropdownView;
        private TextView dateView;
        private TextView dateTimeView;

        public FieldViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(ViewIds.field_title);
            dropdownView = itemView.findViewById(ViewIds.field_dropdown);
            dateView = itemView.findViewById(ViewIds.field_date);
            dateTimeView = itemView.findViewById(ViewIds.field_date_time);
            textField = itemView.findViewById(ViewIds.field_text);
            numberField = itemView.findViewById(ViewIds.field_number);
        }
    }
}
