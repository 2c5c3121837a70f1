/*
 * Builds and submits the form for a new coaching session with one preselected learner, whose id,
 * name, image and optional date come from the launching intent or from saved state. The view model
 * drives the screen: once custom fields finish loading, the views are bound and the custom fields
 * are shown. Each change of date, time or duration rebuilds the start and end strings and asks the
 * view model to check for conflicts, which can show a warning. Topic, form and place are picked in
 * other activities through result launchers. Done checks the location, sends everything to the
 * view model, broadcasts a listing update and finishes with RESULT_OK once creation stops loading.
 */
package core.schoox.coaching.coaching_new_session;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.squareup.picasso.Picasso;

import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.OptionItem;
import core.schoox.utils.SchooxActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.coaching.ConflictCheck;
import app.coaching.CustomField;
import app.coaching.CustomFieldsResult;
import app.coaching.PagedResult;
import app.coaching.ReviewType;
import app.coaching.SessionDuration;
import app.coaching.TitledItem;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import org.json.JSONObject;

public class Activity_CoachingNewSession extends SchooxActivity implements DatePickerFragment.OnDateChosenListener, TimePickerDialog.OnTimeSetListener, ActionSheetFragment.ActionCallback, CoachingSessionFieldsAdapter.FieldListener {

    /**
     * The three launchers are created in the constructor because registerForActivityResult must be
     * called before the activity reaches the STARTED state; calling it later throws.
     */
    private ActivityResultLauncher topicLauncher;
    private ActivityResultLauncher formLauncher;
    private ActivityResultLauncher placeLauncher;

    private TextView durationText;
    private TextView dateText;
    private TextView timeText;
    private TextView warningText;
    private TextView topicText;
    private TextView formText;
    private TextView reviewText;
    private TextView locationError;
    private TextView locationText;
    private EditText descriptionInput;
    private Switch reviewSwitch;
    private CoachingSessionsViewModel viewModel;
    private Geocoder geocoder;
    /**
     * Null until a topic is returned by the topic picker; saveSession then sends -1 instead of an
     * id.
     */
    private TitledItem selectedTopic;
    private TitledItem selectedForm;
    /**
     * Fields requested from the Places autocomplete overlay: name, address and coordinates, which
     * onPlaceResult needs to build the location label.
     */
    private List placeFields;
    /**
     * Address, city, country and coordinates are filled only by onPlaceResult and are sent
     * unchanged by saveSession.
     */
    private String address;
    private String city;
    private String country;
    private double latitude;
    private double longitude;
    /**
     * Start and end in the server date format, rebuilt by updateScheduleTimes and used both for
     * the conflict check and for creation.
     */
    private String startTime;
    private String endTime;
    /**
     * Default review type; it is only sent when the review switch is on, otherwise saveSession
     * sends -1.
     */
    private int reviewType = 1;
    private int durationMinutes;

    private int hour;
    private int minute;
    /**
     * Selected day in milliseconds; 0 means no day was chosen, and updateScheduleTimes and
     * bindViews then fall back to the current time.
     */
    private long timestamp = 0;

    /**
     * Answers to custom fields, each keyed by field id; updateCustomField keeps at most one entry
     * per id.
     */
    private ArrayList customFields = new ArrayList();
    /**
     * Set only by validateLocation and read by onDoneClick right after, so it reflects the latest
     * check.
     */
    boolean valid = true;
    private LinearLayout availabilityLayout;
    private String userImage;
    private String userName;
    private long userId;
    /**
     * Remember which custom field opened the dropdown sheet, so the choice coming back through
     * onActionSelected can be written to the right view and entry.
     */
    private long customFieldId;
    private TextView customFieldText;

    public Activity_CoachingNewSession() {
        topicLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onTopicResult(result));
        formLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onFormResult(result));
        placeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPlaceResult(result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.coachingNewSession);
        viewModel = new ViewModelProvider(this).get(CoachingSessionsViewModel.class);
        // If the stored config can't be parsed, the exception is only logged and Places stays
        // uninitialised; the rest of onCreate still runs.
        try {
            if (!Places.isInitialized()) {
                SharedPreferences prefs = AppUtils.getPreferences(this);
                JSONObject configObj = new JSONObject(prefs.getString("newAcademiesJson", ""));
                if (configObj.has("googleAPIKey")) {
                    String googleAPIKey = configObj.optString("googleAPIKey", "");
                    Places.initialize(Application_Schoox.getInstance(), googleAPIKey);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        placeFields = Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        geocoder = new Geocoder(this, Locale.getDefault());
        // Starting duration is the 60-minute entry, matching the label bindViews sets; hour and
        // minute default to the current clock time.
        durationMinutes = SessionDuration.findBy(60).getMinutes();
        hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        minute = Calendar.getInstance().get(Calendar.MINUTE);

        // Only these four values are written in onSaveInstanceState, so only they are restored
        // after recreation; everything else starts again from defaults.
        if (savedInstanceState == null) {
            userId = getIntent().getLongExtra("selectedUserId", 0);
            userImage = getIntent().getStringExtra("selectedUserImage");
            userName = getIntent().getStringExtra("selectedUserName");
            timestamp = getIntent().getLongExtra("selectedTimestamp", 0);
        } else {
            userId = savedInstanceState.getLong("selectedUserId", 0);
            userImage = savedInstanceState.getString("selectedUserImage");
            userName = savedInstanceState.getString("selectedUserName");
            timestamp = savedInstanceState.getLong("selectedTimestamp");
        }

        setActionBarTitle(AppUtils.translate("New Coaching Session"));
        // availabilityLayout works as the loading indicator for all three observers below, shown
        // while a result is still loading.
        availabilityLayout = findViewById(ViewIds.availabilityLayout);

        //Observers
        viewModel.requestResults.observe(this, this::applyAvailability);
        viewModel.createResult.observe(this, this::onCoachingResult);
        viewModel.detailResults.observe(this, this::onCoachingStatus);
        // Called after the observers are attached; custom fields arriving on requestResults are
        // what trigger bindViews.
        viewModel.loadDefault();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("selectedUserId", userId);
        outState.putString("selectedUserImage", userImage);
        outState.putString("selectedUserName", userName);
        outState.putLong("selectedTimestamp", timestamp);
    }

    /**
     * Nothing in the form is bound until a result arrives that is no longer loading; only then are
     * views found and the custom fields list filled.
     */
    private void applyAvailability(CustomFieldsResult customFieldsResult) {
        if (customFieldsResult == null) {
            availabilityLayout.setVisibility(View.GONE);
            return;
        }
        availabilityLayout.setVisibility(customFieldsResult.isLoading() ? View.VISIBLE : View.GONE);

        if (!customFieldsResult.isLoading()) {
            bindViews();
            showCustomFields(customFieldsResult);
        }
    }

    /**
     * A null result closes the screen without setting a result; a finished one broadcasts the
     * listing update before returning RESULT_OK, so listeners refresh even if the caller ignores
     * the result.
     */
    private void onCoachingResult(PagedResult pagedResult) {
        if (pagedResult == null) {
            finish();
            return;
        }
        availabilityLayout.setVisibility(pagedResult.isLoading() ? View.VISIBLE : View.GONE);

        if (!pagedResult.isLoading()) {
            notifyListingUpdated();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * The warning is shown only when the finished check reports sessions for the coachee in the
     * chosen period; warningText is assigned in bindViews.
     */
    private void onCoachingStatus(ConflictCheck conflictCheck) {
        if (conflictCheck == null) {
            availabilityLayout.setVisibility(View.GONE);
            return;
        }

        if (!conflictCheck.isLoading()) {
            warningText.setVisibility(conflictCheck.isCoacheeSessions() ? View.VISIBLE : View.GONE);
        }
    }

    private void notifyListingUpdated() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update-coaching-listing"));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
        hour = hourOfDay;
        minute = minuteOfHour;
        updateTimeLabel(hourOfDay, minuteOfHour);
        updateScheduleTimes(hourOfDay, minuteOfHour);
    }

    @Override
    public void onDateChosen(long date, long type) {
        // 201 is the type passed by onDateClick, so only that picker updates the date. The date
        // arrives in seconds and is multiplied by 1000, for example 1,000,000 becomes
        // 1,000,000,000 ms.
        if ((int) type == 201) {
            dateText.setText(DateTimeUtils.formatDateMillis(date * 1000));
            this.timestamp = date * 1000;
            updateScheduleTimes(hour, minute);
        }
    }

    /**
     * Adds, replaces or removes the answer for a field id. An empty title removes the existing
     * entry; a matching id only gets its title replaced. The method returns right after removing,
     * so iteration never continues over the changed list. The new object is only added when no
     * entry has the id.
     */
    private void updateCustomField(long id, String title) {
        CustomField mCustomField = new CustomField();

        if (!customFields.isEmpty()) {
            for (CustomField field : (ArrayList<CustomField>) customFields) {
                if (field.getFieldId() == id) {
                    if (title.isEmpty()) {
                        customFields.remove(field);
                    } else {
                        field.setTitle(title);
                    }
                    return;
                }
            }
        }
        mCustomField.setFieldId(id);
        mCustomField.setTitle(title);
        customFields.add(mCustomField);
    }

    private void showCustomFields(CustomFieldsResult result) {
        RecyclerView recyclerView = findViewById(ViewIds.customFieldsList);

        // With no custom fields the list is hidden and no adapter is set.
        if (result == null || result.getCustomFields() == null || result.getCustomFields().isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            return;
        }

        // The adapter calls back into this activity through FieldListener: showDropdown for choice
        // fields and onItemUpdated for edited values.
        CoachingSessionFieldsAdapter adapter = new CoachingSessionFieldsAdapter(getSupportFragmentManager(), this);
        adapter.setItems(result.getCustomFields());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDropdown(TextView fieldTextView, ArrayList options, long fieldId) {
        customFieldText = fieldTextView;
        customFieldId = fieldId;

        ArrayList<OptionItem> itemList = new ArrayList<>();
        for (CustomField field : (ArrayList<CustomField>) options) {
            itemList.add(new OptionItem(field.getTitle(), field.getTitle()));
        }
        showBottomSheet(ActionSheetFragment.newInstance(itemList, "bottomSheetCustomField"));
    }

    @Override
    public void onItemUpdated(CustomField field) {
        updateCustomField(field.getFieldId(), field.getTitle());
    }

    private void updateScheduleTimes(int updatedHour, int updatedMinute) {
        // The selected day is taken from timestamp, or today when it is 0, and only hour and
        // minute are replaced.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(new Date(timestamp == 0 ? System.currentTimeMillis() : timestamp));
        mCalendar.set(Calendar.HOUR_OF_DAY, updatedHour);
        mCalendar.set(Calendar.MINUTE, updatedMinute);
        startTime = DateTimeUtils.formatServerDate(mCalendar.getTimeInMillis());

        // Calendar.getInstance is lenient, so a minute value past 59 rolls forward: 14:45 with 90
        // minutes gives minute 135, which becomes 16:15; a late start rolls into the next day.
        mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), updatedHour, updatedMinute + durationMinutes);
        endTime = DateTimeUtils.formatServerDate(mCalendar.getTimeInMillis());
        // Every schedule change triggers a new conflict check; the result reaches
        // onCoachingStatus.
        viewModel.fetchSessionDetails(userId, startTime, endTime, -1);
    }

    private void updateTimeLabel(int updatedHour, int updatedMinute) {
        // Converts 24-hour values to a 12-hour label: 0:05 gives 12:05 AM, 9:30 gives 09:30 AM,
        // 12:00 gives 12:00 PM and 15:07 gives 03:07 PM.
        String formatted;
        if (updatedHour == 0) {
            formatted = "12:" + padTwoDigits(updatedMinute) + " AM";
        } else if (updatedHour < 12) {
            formatted = padTwoDigits(updatedHour) + ":" + padTwoDigits(updatedMinute) + " AM";
        } else if (updatedHour == 12) {
            formatted = padTwoDigits(updatedHour) + ":" + padTwoDigits(updatedMinute) + " PM";
        } else {
            formatted = padTwoDigits(updatedHour % 12) + ":" + padTwoDigits(updatedMinute) + " PM";
        }
        timeText.setText(formatted);
    }

    public String padTwoDigits(int n) {
        // Any value up to 9 gets a leading zero, so 7 becomes 07 and 10 stays 10.
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }

    @Override
    public void onActionSelected(String title, String type, Serializable data) {
        // For the duration and rating sheets the returned title is parsed as an integer, so those
        // options must carry the minutes or review type number; a non-numeric title throws
        // NumberFormatException.
        switch (type) {
            case "bottomSheetDuration":
                durationMinutes = SessionDuration.findBy(Integer.parseInt(title)).getMinutes();
                durationText.setText(SessionDuration.findBy(Integer.parseInt(title)).getText());
                // Duration changes the end time, so the schedule and conflict check are rebuilt
                // with the stored hour and minute.
                updateScheduleTimes(hour, minute);
                break;
            case "bottomSheetRating":
                reviewType = ReviewType.findBy(Integer.parseInt(title)).getReviewType();
                reviewText.setText(ReviewType.findBy(Integer.parseInt(title)).getText());
                break;
            case "bottomSheetCustomField":
                customFieldText.setText(title);
                // customFieldText and customFieldId were set by the latest showDropdown call.
                updateCustomField(customFieldId, title);
                break;
        }
    }

    /**
     * Finds and labels every form view, resets the labels to their defaults and wires the click
     * handlers. It can run more than once, since applyAvailability calls it on each finished
     * result.
     */
    private void bindViews() {
        ImageView imageView = findViewById(ViewIds.userImage);
        Picasso.get().load(userImage).placeholder(DrawableRes.userPlaceholder).into(imageView);

        TextView nameText = findViewById(ViewIds.userName);
        nameText.setText(userName);

        TextView timezoneText = findViewById(ViewIds.timezoneText);
        // Shows the time zone id followed by its short daylight-time name.
        Object[] timeZoneArgs = {DateTimeUtils.getTimeZone().getID() + " " + DateTimeUtils.getTimeZone().getDisplayName(true, TimeZone.SHORT)};
        timezoneText.setText(String.format(AppUtils.translate("All times will be set in your time zone: %s"), timeZoneArgs));

        TextView durationTitle = findViewById(ViewIds.durationTitle);
        durationTitle.setText(AppUtils.translate("Select Duration"));
        TextView durationTextview = findViewById(ViewIds.durationDescription);
        durationTextview.setText(AppUtils.translate("How long the session will last"));
        durationText = findViewById(ViewIds.durationValue);

        // Each duration option shows its text and carries its minutes as the value, which the
        // duration case of onActionSelected parses back.
        ArrayList<OptionItem> timeList = new ArrayList<>();
        for (SessionDuration duration : SessionDuration.values()) {
            timeList.add(new OptionItem(duration.getText(), String.valueOf(duration.getMinutes())));
        }
        durationText.setText(SessionDuration.findBy(60).getText());
        durationText.setOnClickListener(v -> onDurationClick(timeList, v));

        TextView datePickerTitle = findViewById(ViewIds.dateTitle);
        datePickerTitle.setText(AppUtils.translate("Selected Date"));

        TextView datePickerTextview = findViewById(ViewIds.dateDescription);
        datePickerTextview.setText(AppUtils.translate("When it will take place"));

        dateText = findViewById(ViewIds.dateValue);
        dateText.setHint(String.format(AppUtils.translate("e.g. %s"), DateTimeUtils.formatDate(new Date(System.currentTimeMillis()))));
        // With no selected day the label shows today, matching the fallback in
        // updateScheduleTimes.
        dateText.setText(DateTimeUtils.formatDateMillis(timestamp == 0 ? Calendar.getInstance().getTime().getTime() : timestamp));
        dateText.setOnClickListener(this::onDateClick);

        TextView scheduledLabel = findViewById(ViewIds.checkSchedule);
        scheduledLabel.setText(AppUtils.translate("Check Schedule"));
        scheduledLabel.setOnClickListener(this::onCheckScheduleClick);

        TextView timeTitle = findViewById(ViewIds.timeTitle);
        timeTitle.setText(AppUtils.translate("Select Start Time"));
        TextView timeDescription = findViewById(ViewIds.timeDescription);
        timeDescription.setText(AppUtils.translate("Choose an available time slot for both"));
        timeText = findViewById(ViewIds.timeValue);
        timeText.setHint(AppUtils.translate("e.g. 04:00 pm"));
        timeText.setOnClickListener(this::onTimeClick);
        // startTime and endTime are first computed here, so a session saved without touching the
        // time uses the current hour and minute.
        updateScheduleTimes(hour, minute);
        updateTimeLabel(hour, minute);

        warningText = findViewById(ViewIds.conflictWarning);
        warningText.setText(AppUtils.translate("This learner already has a session during this time period, but you can still schedule this session"));

        TextView topicTitle = findViewById(ViewIds.topicTitle);
        topicTitle.setText(AppUtils.translate("Select Coaching Topic"));

        topicText = findViewById(ViewIds.topicValue);
        topicText.setText(AppUtils.translate("Without Topic"));
        TextView openTopics = findViewById(ViewIds.topicSelect);
        openTopics.setText(AppUtils.translate("Select"));
        openTopics.setOnClickListener(this::onTopicClick);

        TextView formTitle = findViewById(ViewIds.formTitle);
        formTitle.setText(AppUtils.translate("Select Form"));

        formText = findViewById(ViewIds.formValue);
        formText.setText(AppUtils.translate("None selected"));
        TextView openForms = findViewById(ViewIds.formSelect);
        openForms.setText(AppUtils.translate("Select"));
        openForms.setOnClickListener(this::onFormClick);

        TextView allowReview = findViewById(ViewIds.reviewTitle);
        allowReview.setText(AppUtils.translate("Allow Review"));

        TextView allowReviewText = findViewById(ViewIds.reviewDescription);
        allowReviewText.setText(AppUtils.translate("Team Members can review and rate the session"));

        // Review options carry their review type number as the value, parsed back in the rating
        // case of onActionSelected.
        ArrayList<OptionItem> reviewList = new ArrayList<>();
        for (ReviewType review : ReviewType.values()) {
            reviewList.add(new OptionItem(review.getText(), String.valueOf(review.getReviewType())));
        }

        reviewText = findViewById(ViewIds.reviewValue);
        reviewText.setText(ReviewType.findBy(1).getText());
        reviewText.setOnClickListener(v -> onRatingClick(reviewList, v));

        reviewSwitch = findViewById(ViewIds.reviewSwitch);
        // The switch only toggles the review type label; whether a review type is sent is decided
        // from the switch state in saveSession.
        reviewSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onReviewToggled(buttonView, isChecked));

        TextView locationTitle = findViewById(ViewIds.locationTitle);
        locationTitle.setText(AppUtils.translate("Location"));
        TextView locationDescription = findViewById(ViewIds.locationDescription);
        locationDescription.setText(AppUtils.translate("Where the session will take place"));
        locationError = findViewById(ViewIds.locationError);
        locationError.setText(AppUtils.translate("Fill location to continue"));

        locationText = findViewById(ViewIds.locationValue);
        locationText.setHint(AppUtils.translate("e.g. 19 Broadway Avenue, New York"));
        locationText.setOnClickListener(this::launchPlacePicker);

        TextView descriptionTitle = findViewById(ViewIds.descriptionTitle);
        descriptionTitle.setText(AppUtils.translate("Description"));
        TextView descriptionText = findViewById(ViewIds.descriptionOptional);
        descriptionText.setText(AppUtils.translate("Optional"));
        descriptionInput = findViewById(ViewIds.descriptionInput);
        descriptionInput.setHint(AppUtils.translate("The description will be visible to learner"));
        // The touch handler lets the multi-line description scroll inside the scrolling parent.
        descriptionInput.setOnTouchListener((v, event) -> onDescriptionTouch(v, event));

        Button doneButton = findViewById(ViewIds.doneButton);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(AppUtils.translate("Done"));
        doneButton.setOnClickListener(v -> onDoneClick(doneButton, v));
        viewModel.fetchSessionDetails(userId, startTime, endTime, -1);
    }

    /**
     * Disabling the button keeps repeated taps from sending a second create request; the screen is
     * expected to close through onCoachingResult.
     */
    private void onDoneClick(Button doneButton, View v) {
        validateLocation();

        if (valid) {
            doneButton.setEnabled(false);
            showProgress();
            saveSession();
        }
    }

    /**
     * An empty location marks the field with the error background and shows the error text;
     * onPlaceResult restores the normal background and hides the error.
     */
    private void validateLocation() {
        if (locationText.getText().toString().isEmpty()) {
            locationText.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.inputErrorBackground));
            locationError.setVisibility(View.VISIBLE);
        }
        valid = !locationText.getText().toString().isEmpty();
    }

    private void saveSession() {
        // Missing topic or form and a switched-off review are sent as -1; customFields holds only
        // the answers left after updateCustomField removed the cleared ones.
        viewModel.createSession(
                userId,
                selectedTopic == null ? -1 : selectedTopic.getId(),
                selectedForm == null ? -1 : selectedForm.getId(),
                descriptionInput.getText().toString(),
                reviewSwitch.isChecked() ? reviewType : -1,
                startTime,
                endTime,
                0,
                address,
                latitude,
                longitude,
                city,
                country,
                customFields
        );
    }

    private boolean onDescriptionTouch(View v, MotionEvent event) {
        // Stops ancestors from intercepting touches while the finger is on the input, so drags
        // scroll the text rather than the page; ACTION_UP hands control back.
        descriptionInput.getParent().requestDisallowInterceptTouchEvent(true);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                descriptionInput.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Returning false leaves the event to the EditText for focus, cursor and scrolling.
        return false;
    }

    private void launchPlacePicker(View view) {
        // The location view is disabled while the overlay is open so a second tap can't launch it
        // again; onPlaceResult enables it for any result code, including cancel.
        locationText.setEnabled(false);
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, placeFields)
                .build(this);
        placeLauncher.launch(intent);
    }

    private void onReviewToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            reviewText.setVisibility(View.VISIBLE);
        } else {
            reviewText.setVisibility(View.GONE);
        }
    }

    private void onRatingClick(ArrayList reviewList, View v) {
        showBottomSheet(ActionSheetFragment.newInstance(reviewList, "bottomSheetRating"));
    }

    private void onDurationClick(ArrayList timeList, View v) {
        showBottomSheet(ActionSheetFragment.newInstance(timeList, "bottomSheetDuration"));

    }

    private void onDateClick(View v) {
        // The current label is parsed with the "MMM d, yyyy" pattern to preselect that day; 201
        // comes back as the type in onDateChosen.
        DateTimeUtils.showDatePickerForText(DateTimeUtils.formatStoredDateWithPattern(((TextView) v).getText().toString(), "MMM d, yyyy"), -1, -1, 201, this, getSupportFragmentManager());
    }

    private void onCheckScheduleClick(View v) {
        // Opens the schedule screen for this coach and coachee at the chosen day; it is started
        // without a result, so nothing here changes on return.
        Intent intent = new Intent(this, Activity_CoachingCheckSchedule.class);
        intent.putExtra("coachId", Application_Schoox.getInstance().getUserId());
        intent.putExtra("coacheeId", userId);
        intent.putExtra("coacheeName", userName);
        intent.putExtra("selectedTimestamp", timestamp);
        startActivity(intent);
    }

    private void onTimeClick(View v) {
        // The false flag picks a 12-hour picker, which matches the AM/PM label from
        // updateTimeLabel.
        new TimePickerDialog(this, this, hour, minute, false).show();
    }

    private void onTopicClick(View v) {
        Intent intent = new Intent(this, Activity_CoachingSelectTopic.class);
        intent.putExtra("selectedTopic", selectedTopic);
        topicLauncher.launch(intent);
    }

    private void onFormClick(View v) {
        Intent intent = new Intent(this, Activity_CoachingSelectForm.class);
        intent.putExtra("topicId", selectedTopic == null ? -1 : selectedTopic.getId());
        intent.putExtra("selectedForm", selectedForm);
        formLauncher.launch(intent);
    }

    /**
     * The topicText null check is needed because results can arrive before bindViews has run. Any
     * returned result clears the form, even when no topic came back, since the form picker is
     * filtered by the topic id.
     */
    private void onTopicResult(ActivityResult result) {

        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                if (result.getData().getExtras() != null) {
                    selectedTopic = (TitledItem) result.getData().getExtras().getSerializable("selectedTopic");
                    if (selectedTopic != null) {
                        if (topicText != null) {
                            topicText.setText(selectedTopic.getTitle());
                            topicText.setTextColor(ContextCompat.getColor(this, ColorRes.primaryText));
                        }
                    }
                    selectedForm = null;
                    if (formText != null) {
                        formText.setText(AppUtils.translate("None selected"));
                    }
                }
            }
        }
    }

    private void onFormResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                if (result.getData().getExtras() != null) {
                    // A returned null form keeps the old label, but selectedForm is still set to
                    // null, so no form is sent.
                    selectedForm = (TitledItem) result.getData().getExtras().getSerializable("selectedForm");
                    if (selectedForm != null) {
                        formText.setText(selectedForm.getTitle());
                        formText.setTextColor(ContextCompat.getColor(this, ColorRes.primaryText));
                    }
                }
            }
        }
    }

    private void onPlaceResult(ActivityResult result) {
        if (locationText != null) {
            locationText.setEnabled(true);
        }
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                if (result.getData().getExtras() != null) {
                    locationText.setEnabled(true);
                    // The place is read from the intent only when the overlay returned RESULT_OK
                    // with extras.
                    Place place = Autocomplete.getPlaceFromIntent(result.getData());
                    String input = "";
                    address = place.getAddress();
                    try {
                        if (place.getLatLng() != null) {
                            latitude = place.getLatLng().longitude;
                            longitude = place.getLatLng().latitude;
                            // Asks the platform geocoder for one address to get city and country.
                            // If it returns nothing, the previous city and country stay; an
                            // IOException is logged and the label is still filled.
                            List<Address> addresses = geocoder.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
                            if (addresses != null && !addresses.isEmpty()) {
                                city = addresses.get(0).getLocality();
                                country = addresses.get(0).getCountryName();
                            }
                        }
                    } catch (IOException e) {
                        AppUtils.logException(e);
                    }
                    // The name is prefixed only when the address doesn't already contain it: name
                    // Hall A with address 5 Side St gives "Hall A - 5 Side St". If either is null
                    // the label stays empty, so validateLocation will reject it.
                    if (place.getAddress() != null && place.getName() != null) {
                        if (place.getAddress().contains(place.getName())) {
                            input = place.getAddress();
                        } else {
                            input = place.getName() + " - " + place.getAddress();
                        }
                    }
                    locationText.setText(input);
                    locationText.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.inputBackground));
                    locationText.setEnabled(true);
                    locationError.setVisibility(View.GONE);
                }
            }
        }
    }
}
