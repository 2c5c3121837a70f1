/*
 * Renders a form of custom profile fields, one row per UserProfile. In each item, getTitle names
 * the input kind (dropdown, number, text, date or dateTime), getBio holds the shown value,
 * getCountry holds a timestamp string for date kinds, and getName holds the label. Binding shows
 * the matching input, fills it and attaches listeners that record the row in the shared
 * selectedPosition. Text watchers, the dropdown callback and updateDate all read the item at that
 * index, store the new value and report it through FieldActionListener.onFieldChanged. Date picks
 * arrive from DatePickerFragment through onDateChosen, or from the FieldDateListener and
 * FieldTimeListener dialog chain.
 */
package core.schoox.profile;

import app.profile.UserProfile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProfileFieldAdapter extends RecyclerView.Adapter implements DatePickerFragment.OnDateChosenListener{

    /**
     * Overwritten on every dropdown bind, so it holds only the last dropdown row's options; the
     * click handler reads options from items instead.
     */
    private List dropdownOptions = new ArrayList<>();
    private String selectedText;
    /**
     * Index of the row the user last focused or clicked. Watchers and updateDate read the item at
     * this index, so it must be set before they run.
     */
    private int selectedPosition;
    /**
     * Holds only the holder bound most recently, not the one the user touched. Date updates write
     * into pickerHolder, the holder whose picker was opened.
     */
    private FieldViewHolder fieldViewHolder;
    /**
     * Assigned when a date or dateTime field is clicked. updateDate writes text into it only while
     * it is still bound at selectedPosition, since a recycled holder may be showing another row.
     */
    private FieldViewHolder pickerHolder;
    /**
     * Raw list of UserProfile rows that setItems replaces by reference.
     */
    private List items = new ArrayList<UserProfile>();
    private FieldActionListener listener;
    private FragmentManager fragmentManager;
    /**
     * Scratch reference reassigned by binds, clicks, watchers and updateDate; each method sets it
     * before use.
     */
    private UserProfile selectedItem;

    public ProfileFieldAdapter(FragmentManager fragmentManager,FieldActionListener listener) {
        this.listener = listener;
        this.fragmentManager = fragmentManager;
    }

    // type 1 is a date-only pick, type 2 a date and time pick
    void updateDate(long time, long type) {
        // The item comes from selectedPosition rather than from the picker, so the click that
        // opened the picker must have set it.
        selectedItem = (UserProfile) items.get(selectedPosition);

        if (pickerHolder != null && pickerHolder.getAdapterPosition() == selectedPosition) {
            // A type 1 value updates dateView with the default date format; any other type updates
            // dateTimeView with the time-of-day format.
            if (type == 1L) {
                pickerHolder.dateView.setText(DateTimeUtils.formatDefaultDateMillis(time));
            } else {
                pickerHolder.dateTimeView.setText(DateTimeUtils.formatTimeOfDayMillis(time));
            }
        }
        // Items of any other kind are left untouched and no listener is called.
        if (selectedItem.getTitle().equalsIgnoreCase("date") || selectedItem.getTitle().equalsIgnoreCase("dateTime")) {

            if (type == 1L) {
                // Date-only values keep year, month and day. Date-and-time values use a 12-hour
                // clock with an AM/PM marker, so a pick at 15:05 stores its time part as 03:05 PM.
                selectedItem.setBio(DateTimeUtils.formatMillisWithPattern(time, "yyyy-MM-dd"));
            }else{
                selectedItem.setBio(DateTimeUtils.formatMillisWithPattern(time, "yyyy-MM-dd hh:mm a"));
            }
            // The country field gets the first ISO format for both types, and later binds and
            // pickers read it back.
            selectedItem.setCountry(DateTimeUtils.formatMillisWithPattern(time, DateTimeUtils.ISO_FORMATS[0]));
            listener.onFieldChanged(selectedItem);
            // The row to redraw is found by id, not by selectedPosition.
            notifyItemChanged(indexOfItem(selectedItem));
        }
    }

    /**
     * Linear search by id that returns 0 when nothing matches, so row 0 is redrawn in that case.
     */
    private int indexOfItem(UserProfile objectToFind){
        for(int index=0;index<items.size();index++){
            if(objectToFind.getId()==((UserProfile)items.get(index)).getId()){
                return index;
            }
        }
        return 0;
    }

    private void showDatePicker(long selectedMillis,long type) {
        // The picker works in whole seconds. Millis are divided by 1000 here and onDateChosen
        // multiplies by 1000, so 90,500 ms goes out as 90 s and comes back as 90,000 ms.
        DatePickerFragment picker = DatePickerFragment.newInstance(this, selectedMillis/1000, -1, type);
        picker.show(fragmentManager, "datePicker");
    }

    @Override
    public void onDateChosen(long unixTime, long type) {
        updateDate(unixTime * 1000, type);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left as they are.
        if(holder instanceof FieldViewHolder) {
            Context context = holder.itemView.getContext();
            // Both fields are reassigned on every bind, so callbacks created here cannot rely on
            // them still pointing at their own row.
            fieldViewHolder = ((FieldViewHolder) holder);
            selectedItem = (UserProfile)items.get(position);
            // Each kind shows its own input and hides the other four. An unknown kind hides all
            // five, leaving only the label and the lock container.
            switch (selectedItem.getTitle()){
                case "dropdown":
                    fieldViewHolder.dropdownView.setVisibility(View.VISIBLE);
                    fieldViewHolder.numberInput.setVisibility(View.GONE);
                    fieldViewHolder.dateView.setVisibility(View.GONE);
                    fieldViewHolder.dateTimeView.setVisibility(View.GONE);
                    fieldViewHolder.textInput.setVisibility(View.GONE);

                    // A null skills list becomes an empty one.
                    dropdownOptions = selectedItem.getSkills()!=null?selectedItem.getSkills():new ArrayList<>();
                    selectedText = selectedItem.getBio();

                    // isVisible serves as the enabled flag here and for every other input kind.
                    fieldViewHolder.dropdownView.setEnabled(selectedItem.isVisible());
                    fieldViewHolder.dropdownView.setTag(position);
                    fieldViewHolder.dropdownView.setText(selectedText);
                    fieldViewHolder.dropdownView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedPosition = (Integer)view.getTag();
                            // selectedPosition is set before the callback, and the options are
                            // read from items at click time.
                            listener.showDropdown((TextView)view,items,((UserProfile)items.get(selectedPosition)).getSkills(),selectedPosition);
                        }
                    });
                    break;
                case "number":
                    fieldViewHolder.numberInput.setVisibility(View.VISIBLE);
                    fieldViewHolder.textInput.setVisibility(View.GONE);
                    fieldViewHolder.dateView.setVisibility(View.GONE);
                    fieldViewHolder.dateTimeView.setVisibility(View.GONE);
                    fieldViewHolder.dropdownView.setVisibility(View.GONE);

                    fieldViewHolder.numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    fieldViewHolder.numberInput.clearFocus();
                    fieldViewHolder.numberInput.removeTextChangedListener(fieldViewHolder.numberInputWatcher);
                    fieldViewHolder.numberInput.setText(selectedItem.getBio());
                    fieldViewHolder.numberInput.setEnabled(selectedItem.isVisible());
                    fieldViewHolder.numberInput.setTag(position);
                    // The listener ignores whether focus was gained or lost, so selectedPosition
                    // follows the last row whose input changed focus either way.
                    fieldViewHolder.numberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            selectedPosition = (Integer)view.getTag();
                        }
                    });

                    // The watcher from the previous bind is removed before setText, so a recycled
                    // EditText holds only one watcher.
                    fieldViewHolder.numberInputWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            // The row is looked up through selectedPosition, which focus sets. The
                            // setText call during bind runs before this watcher is added.
                            selectedItem = (UserProfile) items.get(selectedPosition);
                            // The item at selectedPosition may be of another kind, so the number
                            // kind is checked before storing.
                            if(selectedItem.getTitle().equalsIgnoreCase("number")){
                                // Only real changes reach the listener. A null bio counts as a
                                // change.
                                if(!charSequence.toString().equals(selectedItem.getBio())){
                                    selectedItem.setBio(charSequence.toString());
                                    listener.onFieldChanged(selectedItem);
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    };
                    fieldViewHolder.numberInput.addTextChangedListener(fieldViewHolder.numberInputWatcher);
                    break;
                case "text":
                    fieldViewHolder.textInput.setVisibility(View.VISIBLE);
                    fieldViewHolder.numberInput.setVisibility(View.GONE);
                    fieldViewHolder.dateView.setVisibility(View.GONE);
                    fieldViewHolder.dateTimeView.setVisibility(View.GONE);
                    fieldViewHolder.dropdownView.setVisibility(View.GONE);

                    fieldViewHolder.textInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    fieldViewHolder.textInput.clearFocus();
                    fieldViewHolder.textInput.removeTextChangedListener(fieldViewHolder.textInputWatcher);
                    // The previous text watcher is detached before this fill, so the fill is not
                    // stored as an edit.
                    fieldViewHolder.textInput.setText(selectedItem.getBio());
                    fieldViewHolder.textInput.setEnabled(selectedItem.isVisible());
                    fieldViewHolder.textInput.setTag(position);
                    fieldViewHolder.textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            selectedPosition = (Integer)view.getTag();
                        }
                    });

                    fieldViewHolder.textInputWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            // Follows the same flow as the number watcher: the row comes from
                            // selectedPosition, and only changed text is stored and reported.
                            selectedItem = (UserProfile) items.get(selectedPosition);
                            if(selectedItem.getTitle().equalsIgnoreCase("text")){
                                if(!charSequence.toString().equals(selectedItem.getBio())){
                                    selectedItem.setBio(charSequence.toString());
                                    listener.onFieldChanged(selectedItem);
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    };
                    fieldViewHolder.textInput.addTextChangedListener(fieldViewHolder.textInputWatcher);
                    break;
                case "date":

                    fieldViewHolder.dateView.setVisibility(View.VISIBLE);
                    fieldViewHolder.numberInput.setVisibility(View.GONE);
                    fieldViewHolder.textInput.setVisibility(View.GONE);
                    fieldViewHolder.dropdownView.setVisibility(View.GONE);
                    fieldViewHolder.dateTimeView.setVisibility(View.GONE);

                    String date = "";
                    // The shown text is formatted from the country field, but only when bio is
                    // non-empty; an empty bio leaves the view blank.
                    if(AppUtils.nullIfEmpty(selectedItem.getBio()) != null){
                        date = DateTimeUtils.formatStoredDate(selectedItem.getCountry());
                    }
                    fieldViewHolder.dateView.setText(date);
                    fieldViewHolder.dateView.setEnabled(selectedItem.isVisible());
                    fieldViewHolder.dateView.setTag(position);
                    fieldViewHolder.dateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedPosition = (Integer)view.getTag();
                            selectedItem = (UserProfile)items.get(selectedPosition);
                            // Kept so updateDate can write the picked text back into this row's
                            // view.
                            pickerHolder = (FieldViewHolder) holder;
                            // The stored timestamp is parsed in the user's calendar to seed the
                            // picker.
                            long millis = DateTimeUtils.parseMillisInUserCalendar(selectedItem.getCountry());
                            showDatePicker(millis,1L);
                        }
                    });
                    break;
                case "dateTime":
                    fieldViewHolder.dateTimeView.setVisibility(View.VISIBLE);
                    fieldViewHolder.numberInput.setVisibility(View.GONE);
                    fieldViewHolder.textInput.setVisibility(View.GONE);
                    fieldViewHolder.dropdownView.setVisibility(View.GONE);
                    fieldViewHolder.dateView.setVisibility(View.GONE);

                    String dateTime = "";
                    // Unlike the date kind, emptiness is checked on the country field itself, and
                    // that value goes to formatUtcTime.
                    if(AppUtils.nullIfEmpty(selectedItem.getCountry()) != null){
                        dateTime = DateTimeUtils.formatUtcTime(selectedItem.getCountry());
                    }
                    fieldViewHolder.dateTimeView.setText(dateTime);
                    fieldViewHolder.dateTimeView.setEnabled(selectedItem.isVisible());
                    fieldViewHolder.dateTimeView.setTag(position);
                    fieldViewHolder.dateTimeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedPosition = (Integer)view.getTag();
                            selectedItem = (UserProfile)items.get(selectedPosition);
                            pickerHolder = (FieldViewHolder) holder;
                            long millis = DateTimeUtils.parseMillisInUserCalendar(selectedItem.getCountry());
                            // Opens the dialog chain instead of DatePickerFragment, and the result
                            // reaches updateDate as type 2 through FieldTimeListener.
                            showDateTimePicker(millis,context);
                        }
                    });
                    break;
                default:
                    fieldViewHolder.dropdownView.setVisibility(View.GONE);
                    fieldViewHolder.numberInput.setVisibility(View.GONE);
                    fieldViewHolder.textInput.setVisibility(View.GONE);
                    fieldViewHolder.dateView.setVisibility(View.GONE);
                    fieldViewHolder.dateTimeView.setVisibility(View.GONE);
                    break;
            }

            // The field's name is used as its label for every kind.
            fieldViewHolder.helpText.setText(selectedItem.getName());

            // When isVisible is true the lock container is hidden; otherwise it is shown.
            fieldViewHolder.container.setVisibility(selectedItem.isVisible()?View.GONE:View.VISIBLE);
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(LayoutIds2.item_profile_field,null);
        return new FieldViewHolder(v);
    }
    /**
     * Replaces the list by reference and redraws every row. selectedPosition keeps its previous
     * value.
     */
    public void setItems(List items){
        this.items = items;
        notifyDataSetChanged();
    }
    /**
     * timeCalendar, set to the user's time zone and to t, seeds the date dialog and later the time
     * dialog. dateCalendar starts as a default instance and receives the chosen date, then the
     * chosen time, before its millis go to updateDate.
     */
    public void showDateTimePicker(long t,Context context) {
        final Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeZone(DateTimeUtils.getUserTimeZone());
        timeCalendar.setTimeInMillis(t);
        final Calendar dateCalendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, new FieldDateListener(this,dateCalendar,context,timeCalendar), timeCalendar.get(Calendar.YEAR),
                timeCalendar.get(Calendar.MONTH), timeCalendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }


    private static class FieldViewHolder extends RecyclerView.ViewHolder {
        private TextView helpText;
        private TextView dropdownView;
        private RelativeLayout container;
        private EditText textInput;
        private EditText numberInput;
        private TextView dateView;
        private TextView dateTimeView;
        /**
         * Each watcher is kept so the next bind can detach it before attaching a new one.
         */
        private TextWatcher textInputWatcher;
        private TextWatcher numberInputWatcher;

        public FieldViewHolder(@NonNull View itemView) {
            super(itemView);

            helpText = itemView.findViewById(ViewIds.field_label);
            dropdownView = itemView.findViewById(ViewIds.field_dropdown);
            dateView = itemView.findViewById(ViewIds.field_date);
            dateTimeView = itemView.findViewById(ViewIds.field_date_time);
            textInput = itemView.findViewById(ViewIds.field_text_input);
            numberInput = itemView.findViewById(ViewIds.field_number_input);
            container = itemView.findViewById(ViewIds.field_lock_container);
        }
    }
    /**
     * showDropdown receives the tapped view, the whole item list, the row's options and its index.
     * onFieldChanged is called after each stored change to an item.
     */
    public interface FieldActionListener{
        void showDropdown(TextView view,List items,List options,int position);
        void onFieldChanged(UserProfile item);
    }
}
