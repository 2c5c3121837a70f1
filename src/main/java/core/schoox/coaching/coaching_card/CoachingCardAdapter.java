/*
 * Builds an editable form from a list of FormItem fields and keeps their answers in step with a
 * list of CustomField responses, reporting each change to a ResponseListener. Text and number rows
 * write typed text straight into the item's response. Date and date-time rows go through a picker
 * whose callback lands in saveDateValue, which replaces the field's entry in the responses list
 * and rebinds that row. Dropdown rows hand their options to the listener, and clear icons remove a
 * stored date response. setItems and setResponses each trigger a full rebind, so rows reflect
 * whichever was set last.
 */
package core.schoox.coaching.coaching_card;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import app.coaching.CustomField;
import forms.FieldType;
import forms.FormItem;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Binds one form field per row, showing only the input that matches the field type. currentItem
 * and currentHolder are shared across rows and get reassigned on every bind, focus change and
 * picker click, so a picker callback acts on whichever item was touched or bound last; typed text
 * goes to the item at its input's tag.
 */
public class CoachingCardAdapter extends RecyclerView.Adapter implements DatePickerFragment.OnDateChosenListener {
    /**
     * Used to show the DatePickerFragment for date rows.
     */
    private FragmentManager fragmentManager;
    private ArrayList items;
    /**
     * CustomField answers matched to rows by field id. When a row is bound, a non-empty stored
     * title wins over the item's own response. After saveDateValue runs, the saved field has
     * exactly one entry here.
     */
    private ArrayList responses;
    private FormItem currentItem;
    private CardViewHolder currentHolder;
    private ResponseListener listener;
    /**
     * Captured in onCreateViewHolder and used to build the date and time dialogs.
     */
    private Context context;

    public CoachingCardAdapter(FragmentManager fragmentManager, ResponseListener listener) {
        this.items = new ArrayList<>();
        this.responses = new ArrayList<>();
        this.fragmentManager = fragmentManager;
        this.listener = listener;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setResponses(ArrayList responses) {
        this.responses = responses;
        notifyDataSetChanged();
    }

    /**
     * onResponseChanged fires on every text change in text and number rows and after each date
     * save. onResponseRemoved fires after a clear icon tap. showDropdownOptions receives the
     * tapped TextView together with the options and the field id.
     */
    public interface ResponseListener {
        void onResponseChanged(CustomField response);

        void onResponseRemoved(long fieldId);

        void showDropdownOptions(TextView input, ArrayList opts, long fieldId);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private EditText textInput;
        private EditText numberInput;
        private RelativeLayout dateLayout;
        private RelativeLayout dateTimeLayout;
        private TextView dateText;
        private ImageView dateClearIcon;
        private TextView dateTimeText;
        private ImageView dateTimeClearIcon;
        private TextView dropdownText;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ViewIds.field_title);
            dropdownText = itemView.findViewById(ViewIds.field_dropdown);
            dateLayout = itemView.findViewById(ViewIds.field_date_layout);
            dateText = itemView.findViewById(ViewIds.field_date_text);
            dateClearIcon = itemView.findViewById(ViewIds.field_date_clear);
            dateTimeLayout = itemView.findViewById(ViewIds.field_date_time_layout);
            dateTimeText = itemView.findViewById(ViewIds.field_date_time_text);
            dateTimeClearIcon = itemView.findViewById(ViewIds.field_date_time_clear);
            textInput = itemView.findViewById(ViewIds.field_text_input);
            numberInput = itemView.findViewById(ViewIds.field_number_input);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CardViewHolder) {
            currentHolder = (CardViewHolder) holder;
            currentItem = (FormItem) items.get(position);
            FieldType fType = FieldType.findBy(currentItem.getFieldType());
            // Stamps the field id onto the response before any input can change it, so every
            // response passed to the listener or saved carries its field's id.
            currentItem.getResponse().setFieldId(currentItem.getFieldId());
            currentHolder.titleText.setText(currentItem.getLabel());
            // Each case hides the other inputs and shows its own, because a recycled row may last
            // have shown a different field type.
            switch (fType) {
                case TEXT:
                    currentHolder.numberInput.setVisibility(View.GONE);
                    currentHolder.dateLayout.setVisibility(View.GONE);
                    currentHolder.dateTimeLayout.setVisibility(View.GONE);
                    currentHolder.dropdownText.setVisibility(View.GONE);
                    currentHolder.textInput.setVisibility(View.VISIBLE);
                    // The position tag lets the watcher and focus listener find their item without
                    // relying on the shared currentItem.
                    currentHolder.textInput.setTag(position);
                    // A stored response is written only when it is non-empty. Otherwise the
                    // recycled EditText shows the item's own text, typed here or none.
                    if (responses != null && !responses.isEmpty() && AppUtils.nullIfEmpty(getResponseText(currentItem.getFieldId())) != null) {
                        currentHolder.textInput.setText(getResponseText(currentItem.getFieldId()));
                    } else {
                        currentHolder.textInput.setText(currentItem.getResponse().getTitle());
                    }
                    currentHolder.textInput.setHint(AppUtils.translate("Type text"));
                    currentHolder.textInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    currentHolder.textInput.clearFocus();
                    // Focusing the field makes its row current. Typed text goes to the item at
                    // the input's tag.
                    currentHolder.textInput.setOnFocusChangeListener((v, hasFocus) -> selectTextItem(v, hasFocus));
                    // The watcher reads the tag when text changes, not at bind time. After the row
                    // is rebound for another position, edits go to that position's item.
                    final EditText boundTextInput = currentHolder.textInput;
                    currentHolder.textInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The type check stops text from being written into an item of
                            // another type.
                            FormItem editedItem = (FormItem) items.get((int) boundTextInput.getTag());
                            if (editedItem.getFieldType() == FieldType.TEXT.getFieldType()) {
                                editedItem.getResponse().setTitle(s.toString());
                                listener.onResponseChanged(editedItem.getResponse());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    break;
                case NUMBER:
                    currentHolder.textInput.setVisibility(View.GONE);
                    currentHolder.dateLayout.setVisibility(View.GONE);
                    currentHolder.dateTimeLayout.setVisibility(View.GONE);
                    currentHolder.dropdownText.setVisibility(View.GONE);
                    currentHolder.numberInput.setVisibility(View.VISIBLE);
                    currentHolder.numberInput.setTag(position);
                    // Same order as text rows: a non-empty stored response first, otherwise the
                    // item's own response title.
                    if (responses != null && !responses.isEmpty() && AppUtils.nullIfEmpty(getResponseText(currentItem.getFieldId())) != null) {
                        currentHolder.numberInput.setText(getResponseText(currentItem.getFieldId()));
                    } else {
                        currentHolder.numberInput.setText(currentItem.getResponse().getTitle());
                    }
                    currentHolder.numberInput.setHint(AppUtils.translate("Type number"));
                    // Allows a sign and a decimal point. The value is still stored as a string in
                    // the response title.
                    currentHolder.numberInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    currentHolder.numberInput.clearFocus();
                    currentHolder.numberInput.setOnFocusChangeListener((v, hasFocus) -> selectNumberItem(v, hasFocus));
                    final EditText boundNumberInput = currentHolder.numberInput;
                    currentHolder.numberInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // As with text rows, the item comes from the input's current tag and
                            // is written only when it is a number field.
                            FormItem editedItem = (FormItem) items.get((int) boundNumberInput.getTag());
                            if (editedItem.getFieldType() == FieldType.NUMBER.getFieldType()) {
                                editedItem.getResponse().setTitle(s.toString());
                                listener.onResponseChanged(editedItem.getResponse());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    break;
                case DATE_TIME:
                    String dateTimeText = "";
                    currentHolder.numberInput.setVisibility(View.GONE);
                    currentHolder.textInput.setVisibility(View.GONE);
                    currentHolder.dropdownText.setVisibility(View.GONE);
                    currentHolder.dateLayout.setVisibility(View.GONE);
                    currentHolder.dateTimeLayout.setVisibility(View.VISIBLE);
                    currentHolder.dateTimeText.setHint(AppUtils.translate("Pick date and time"));
                    // The shown value comes from a non-empty stored response, then from the item's
                    // own response title. With no stored entry and a null title it stays empty, so
                    // the hint shows.
                    if (responses != null && !responses.isEmpty() && AppUtils.nullIfEmpty(getResponseText(currentItem.getFieldId())) != null) {
                        dateTimeText = getResponseText(currentItem.getFieldId());
                    } else if (currentItem.getResponse().getTitle() != null) {
                        dateTimeText = currentItem.getResponse().getTitle();
                    }
                    currentHolder.dateTimeText.setText(dateTimeText);
                    currentHolder.dateTimeText.setTag(position);
                    if (AppUtils.nullIfEmpty(currentHolder.dateTimeText.getText().toString()) != null) {
                        currentHolder.dateTimeClearIcon.setVisibility(View.VISIBLE);
                        // The tag is the field id, boxed as a Long, which removeResponseListener
                        // casts back to long.
                        currentHolder.dateTimeClearIcon.setTag(currentItem.getResponse().getFieldId());
                        currentHolder.dateTimeClearIcon.setOnClickListener(removeResponseListener);
                    } else {
                        // With no value the tag and listener are cleared too, so a recycled icon
                        // cannot remove another field's response.
                        currentHolder.dateTimeClearIcon.setVisibility(View.GONE);
                        currentHolder.dateTimeClearIcon.setTag(null);
                        currentHolder.dateTimeClearIcon.setOnClickListener(null);
                    }
                    final String finalDateTimeText = dateTimeText;
                    // The text shown at bind time preselects the pickers. A newly saved date
                    // appears once notifyItemChanged rebinds the row.
                    currentHolder.dateTimeText.setOnClickListener(v -> onDateTimeClicked(finalDateTimeText, v));
                    break;
                case DATE:
                    String dateText = "";
                    currentHolder.numberInput.setVisibility(View.GONE);
                    currentHolder.textInput.setVisibility(View.GONE);
                    currentHolder.dropdownText.setVisibility(View.GONE);
                    currentHolder.dateTimeLayout.setVisibility(View.GONE);
                    currentHolder.dateLayout.setVisibility(View.VISIBLE);
                    currentHolder.dateText.setHint(AppUtils.translate("Pick a date"));
                    if (responses != null && !responses.isEmpty() && AppUtils.nullIfEmpty(getResponseText(currentItem.getFieldId())) != null) {
                        dateText = getResponseText(currentItem.getFieldId());
                    } else if (currentItem.getResponse().getTitle() != null) {
                        dateText = currentItem.getResponse().getTitle();
                    }
                    currentHolder.dateText.setText(dateText);
                    currentHolder.dateText.setTag(position);
                    if (AppUtils.nullIfEmpty(currentHolder.dateText.getText().toString()) != null) {
                        currentHolder.dateClearIcon.setVisibility(View.VISIBLE);
                        currentHolder.dateClearIcon.setTag(currentItem.getResponse().getFieldId());
                        currentHolder.dateClearIcon.setOnClickListener(removeResponseListener);
                    } else {
                        currentHolder.dateClearIcon.setVisibility(View.GONE);
                        currentHolder.dateClearIcon.setTag(null);
                        currentHolder.dateClearIcon.setOnClickListener(null);
                    }
                    final String finalDateText = dateText;
                    // Date rows use DatePickerFragment, whose result comes back through
                    // onDateChosen, instead of the dialog pair used by date-time rows.
                    currentHolder.dateText.setOnClickListener(v -> onDateClicked(finalDateText, v));
                    break;
                case DROPDOWN:
                    currentHolder.numberInput.setVisibility(View.GONE);
                    currentHolder.dateLayout.setVisibility(View.GONE);
                    currentHolder.dateTimeLayout.setVisibility(View.GONE);
                    currentHolder.textInput.setVisibility(View.GONE);
                    currentHolder.dropdownText.setVisibility(View.VISIBLE);
                    // The text is written only when responses is non-empty. getResponseText
                    // returns an empty string when no response matches, so the text is then
                    // cleared.
                    if (responses != null && !responses.isEmpty()) {
                        currentHolder.dropdownText.setText(getResponseText(currentItem.getFieldId()));
                    }
                    currentHolder.dropdownText.setHint(AppUtils.translate("Select an option"));
                    currentHolder.dropdownText.setTag(position);
                    ArrayList opts;
                    // A null option list becomes an empty one, so the listener never receives null
                    // options.
                    if (currentItem.getOptions() != null) {
                        opts = currentItem.getOptions();
                    } else {
                        opts = new ArrayList<>();
                    }
                    currentHolder.dropdownText.setOnClickListener(v -> showDropdown(opts, v));
                    break;
            }
        }
    }

    /**
     * Linear scan that returns the title of the first response with this field id, or an empty
     * string when none matches. The bind code treats empty as "no stored answer".
     */
    private String getResponseText(long fieldId) {
        for (int i = 0; i < responses.size(); i++) {
            if (((CustomField)responses.get(i)).getFieldId() == fieldId) {
                return ((CustomField)responses.get(i)).getTitle();
            }
        }
        return "";
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for showDateDialog, which needs a context to build the date and time dialogs.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(LayoutIds2.item_coaching_card_field, null);
        return new CardViewHolder(view);
    }

    /**
     * Makes the row's item current on any focus change, whether focus was gained or lost.
     */
    private void selectTextItem(View v, boolean hasFocus) {
        int pos = (int) v.getTag();
        currentItem = (FormItem) items.get(pos);
    }

    private void selectNumberItem(View v, boolean hasFocus) {
        int pos = (int) v.getTag();
        currentItem = (FormItem) items.get(pos);
    }

    /**
     * Sets currentItem before the dialogs open, because the final time callback saves through
     * saveDateValue into whatever currentItem is at that moment.
     */
    private void onDateTimeClicked(String date, View view) {
        int pos = (int) view.getTag();
        currentItem = (FormItem) items.get(pos);
        showDateDialog(date, context);
    }

    /**
     * onDateChosen saves into currentItem, so it is taken from the tapped row before the fragment
     * opens.
     */
    private void onDateClicked(String date, View view) {
        int pos = (int) view.getTag();
        currentItem = (FormItem) items.get(pos);
        showDateFragment(date);
    }

    /**
     * Choosing and storing an option is left to the listener. Nothing in this adapter saves a
     * dropdown response.
     */
    private void showDropdown(ArrayList opts, View view) {
        int pos = (int) view.getTag();
        FormItem item = (FormItem) items.get(pos);
        long fieldId = item.getFieldId();
        listener.showDropdownOptions((TextView) view, opts, fieldId);
    }

    /**
     * Type 2 makes saveDateValue format the value as date and time.
     */
    private void onTimeSet(Calendar calendar, TimePicker timePicker, int hour, int minute) {
        // Hour and minute go onto the calendar that already holds the picked date, so the saved
        // millis combine both pickers.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        saveDateValue(calendar.getTimeInMillis(), 2);
    }

    /**
     * Second step of the date-time flow. It stores the picked date on time, then opens a 12-hour
     * TimePickerDialog preselected with the hour and minute from timeInput.
     */
    private void onDateSet2(Calendar time, Context context, Calendar timeInput, DatePicker datePicker, int year, int month, int day) {
        // Calendar.set(year, month, day) keeps the calendar's existing hour and minute, which
        // onTimeSet then overwrites. The month is 0-based, as the picker delivers it.
        time.set(year, month, day);
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, (timePicker, hour, minute) -> onTimeSet(time, timePicker, hour, minute), timeInput.get(Calendar.HOUR_OF_DAY), timeInput.get(Calendar.MINUTE), false);
        timePickerDialog.show();
    }

    private void showDateFragment(String dateTime) {
        // The picker works in seconds, -1 means no preselected date
        long activeDate = -1;
        String txt = dateTime;
        if (AppUtils.nullIfEmpty(txt) != null) {
            // Converts the parsed millis to seconds by integer division, e.g. 1,700,000,000,500 ms
            // becomes 1,700,000,000 s.
            activeDate = DateTimeUtils.parseDate(txt).getTime()/ 1000;
        }
        DatePickerFragment datePicker = DatePickerFragment.newInstance(CoachingCardAdapter.this, activeDate, -1, 1);
        datePicker.show(fragmentManager, "datePicker");
    }

    @Override
    public void onDateChosen(long seconds, long type) {
        // Converts back to millis, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms. The type is
        // passed through, and saveDateValue uses it to pick the date or date-time format.
        saveDateValue(seconds * 1000, type);
    }

    // Clears the response of the field whose id is stored in the clicked view's tag
    private View.OnClickListener removeResponseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag was set from getFieldId at bind time, so it unboxes as a long.
            long fieldId = (long)view.getTag();
            // The fresh CustomField gets only the field id and replaces the item's response, so
            // the cleared title no longer stays on the item.
            CustomField customField = new CustomField();
            if (responses != null && !responses.isEmpty()) {
                for (int i = 0; i < responses.size(); i++) {
                    if (((CustomField)responses.get(i)).getFieldId() == fieldId) {
                        customField.setFieldId(((CustomField)responses.get(i)).getFieldId());
                        applyResponse(fieldId, customField);
                        listener.onResponseRemoved(fieldId);
                        // The break right after the removal means no later index is visited after
                        // the list has shifted.
                        responses.remove(i);
                        break;
                    }
                }
            }
            // Rebinds every row even when no stored response matched, in which case only the
            // redraw happens.
            notifyDataSetChanged();
        }
    };

    /**
     * Sets the response on every item with this field id, not only the first one.
     */
    private void applyResponse(long fieldId, CustomField cf) {
        for (int i = 0; i < items.size(); i++) {
            if (((FormItem)items.get(i)).getFieldId() == fieldId) {
                ((FormItem)items.get(i)).setResponse(cf);
            }
        }
    }

    private void showDateDialog(String dateTime, Context context) {
        // Preselection uses the DateTimeUtils time zone. With empty text the dialog opens on the
        // current date.
        Calendar activeCalendar = Calendar.getInstance();
        activeCalendar.setTimeZone(DateTimeUtils.getTimeZone());
        String txt = dateTime;
        if (!TextUtils.isEmpty(txt)) {
            activeCalendar.setTimeInMillis(DateTimeUtils.parseDate(txt).getTime());
        }
        // The picked values are written into this separate Calendar, created in the default zone,
        // not into activeCalendar.
        Calendar calendar = Calendar.getInstance();
        int year = activeCalendar.get(Calendar.YEAR);
        int month = activeCalendar.get(Calendar.MONTH);
        int day = activeCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, (datePicker, pickedYear, pickedMonth, pickedDay) -> onDateSet2(calendar, context, activeCalendar, datePicker, pickedYear, pickedMonth, pickedDay), year, month, day);
        datePickerDialog.show();
    }

    /**
     * Only date-type items are saved, so a current item of another type is ignored. Any earlier
     * response for the same field is removed before the response is appended, so each field
     * appears once.
     */
    private void saveDateValue(long time, long type) {
        if (currentItem.getFieldType() == FieldType.DATE.getFieldType() || currentItem.getFieldType() == FieldType.DATE_TIME.getFieldType()) {
            // Type 1 stores the default date format. Any other type, such as the 2 sent by
            // onTimeSet, stores date and time.
            if (type == 1) {
                currentItem.getResponse().setTitle(DateTimeUtils.formatDefaultDateMillis(time));
            } else  {
                currentItem.getResponse().setTitle(DateTimeUtils.formatDateTimeMillis(time));
            }
            currentItem.getResponse().setFieldId(currentItem.getFieldId());
            // Iterates backwards so that removing an entry does not shift the entries still to be
            // checked.
            for (int i = responses.size() - 1; i >= 0; i--) {
                if (((CustomField) responses.get(i)).getFieldId() == currentItem.getFieldId()) {
                    responses.remove(i);
                }
            }
            // The item's own response object is added, so later changes to it also change the
            // stored entry.
            responses.add(currentItem.getResponse());
            listener.onResponseChanged(currentItem.getResponse());
            notifyItemChanged(indexOfItem(currentItem));
        }
    }

    /**
     * Matches by field id and returns 0 when no item has it, so in that case the first row is
     * refreshed.
     */
    private int indexOfItem(FormItem item) {
        for (int i=0; i < items.size(); i++) {
            if (item.getFieldId() == ((FormItem)items.get(i)).getFieldId()) {
                return i;
            }
        }
        return 0;
    }
}
