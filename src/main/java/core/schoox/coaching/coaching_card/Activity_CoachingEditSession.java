/*
 * Edits an existing coaching session: the session arrives as a serialized extra (or from saved
 * state), fills the form, and its start time, duration and location seed the fields that are later
 * sent back. Date, time, duration, topic, form and location are locked when the session is
 * completed or ongoing. Otherwise pickers, bottom sheets and launched activities update shared
 * fields, and every change of date, time or duration rebuilds startTimeIso and endTimeIso through
 * onTimeSetSave. Done requires a non-empty location, then either confirms a single update or asks
 * for a recurrence scope before calling the view model. A finished save broadcasts a listing
 * refresh and closes the screen.
 */
package core.schoox.coaching.coaching_card;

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
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.squareup.picasso.Picasso;

import core.schoox.coaching.coaching_new_session.Activity_CoachingCheckSchedule;
import core.schoox.coaching.coaching_new_session.Activity_CoachingSelectForm;
import core.schoox.coaching.coaching_new_session.Activity_CoachingSelectTopic;
import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AlertDialogFragment;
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

import app.model.CoachingSession;
import app.model.CustomFieldEntry;
import app.model.DeleteScope;

import app.coaching.TitledItem;
import app.coaching.PagedResult;
import app.coaching.CustomField;
import app.coaching.CustomFieldsResult;
import app.coaching.SessionDuration;
import app.coaching.ReviewType;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

import dialogs.RecurringEditDialog;
import dialogs.RecurringOption;

import org.json.JSONObject;

/**
 * Implements the callbacks of the date picker, time picker, bottom sheets, custom-field adapter,
 * confirmation dialog and recurring-scope dialog, so that all of their results land in this
 * activity and change its fields.
 */
public class Activity_CoachingEditSession extends SchooxActivity implements DatePickerFragment.OnDateChosenListener, TimePickerDialog.OnTimeSetListener, ActionSheetFragment.ActionCallback, CoachingCardAdapter.ResponseListener, AlertDialogFragment.DialogClickListener, RecurringEditDialog.RecurringEditListener {
    private LinearLayout loadingLayout;
    private ImageView coachImageView;
    private TextView titleView, timeZoneView, durationLabelView, durationHintView, durationView, timeSelectedView, whenHintView, dateView, checkScheduleView, startTimeView, startTimeHintView, timeView, topicLabelView, topicView, topicSelectView, formLabelView, formView, formSelectView, reviewTypeView, reviewLabelView, reviewHintView, locationLabelView, locationHintView, locationErrorView, locationView, descriptionLabelView, descriptionHintView;
        private EditText descriptionEditText;
    private Switch reviewSwitch;
    Button doneButton;
    /**
     * One OptionItem per ReviewType, whose value is the review type number as a string;
     * onActionSelected parses that number back when the "bottomSheetRating" sheet returns.
     */
    private ArrayList reviewTypeOptions;
    private CoachingCardViewModel viewModel;
    private static final String RECURRING_EDIT_DIALOG_TAG = "recurring_edit_dialog";
    private static final String SIMPLE_EDIT_DIALOG_TAG = "simple_edit_dialog";
    /**
     * The session being edited. Nearly every bind and save step reads it, so it must be non-null
     * once onCreate has run; it is written to the saved state so that it survives recreation.
     */
    private CoachingSession sessionData;
    private String timeZoneText;
    /**
     * Built in bindTexts with the minutes of each SessionDuration as the option value; the
     * "bottomSheetDuration" branch parses those minutes back.
     */
    private ArrayList durationOptions;
    /**
     * Starts as an empty item and is filled from the session by loadTopicSelection. A topic result
     * can replace it with null, and saveSession then sends -1.
     */
    private TitledItem selectedTopic = new TitledItem();
    /**
     * Filled from the session by loadFormSelection. It is set to null when a new topic is picked,
     * and saveSession then sends -1.
     */
    private TitledItem selectedForm = new TitledItem();
    /**
     * Starts at 1 to match the review type text that bindTexts sets first. It is only sent when
     * the review switch is on; otherwise saveSession sends -1.
     */
    private int reviewTypeValue = 1;
    /**
     * Start hour and minute, seeded from the session start in onCreate, and the session length in
     * minutes, seeded in bindSessionData; onTimeSetSave combines all three with selectedTimestamp.
     */
    private int hourOfDay, minuteOfHour, durationMinutes;
    /**
     * Milliseconds of the chosen day. Only its date part matters, because onTimeSetSave overwrites
     * the hour and minute.
     */
    private long selectedTimestamp = 0;
    /**
     * Server-format start and end strings that are sent on save. They begin as the session's own
     * texts, so a save with no time changes sends the original window.
     */
    private String startTimeIso;
    private String endTimeIso;
    private Geocoder geocoder;
    /**
     * The Place fields that the autocomplete picker is asked to return; name, address and
     * coordinates are the ones onPlaceResult reads.
     */
    private List<Place.Field> placeFields;
    /**
     * Longitude, latitude, address, city and country start from the session in loadPlaceData, are
     * overwritten by a picked place, and are sent as they stand in saveSession.
     */
    private double longitude;
    private double latitude;
    private String address;
    private String city;
    private String country;
    /**
     * Remembers which custom field opened the dropdown, because the action sheet callback returns
     * only the chosen text and the sheet tag.
     */
    private TextView customFieldView;
    private long customFieldId;
    /**
     * The custom-field answers sent on save. updateCustomFieldValue keeps at most one entry per
     * field id, and showCoachees seeds it with the values already saved on the session.
     */
    private ArrayList customFieldValues = new ArrayList<>();
    /**
     * Result of the last validateLocation call; onDoneClick saves only while it is true.
     */
    boolean hasLocation = true;

    // Activity result launchers
    androidx.activity.result.ActivityResultLauncher coachSelectLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), this::onTopicResult);
    /**
     * Being field initializers, these registrations run while the activity is constructed, before
     * it reaches STARTED, which registerForActivityResult requires. Each launcher sends its result
     * to the matching onTopicResult, onFormResult or onPlaceResult handler.
     */
    androidx.activity.result.ActivityResultLauncher formLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), this::onFormResult);
    androidx.activity.result.ActivityResultLauncher placeLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), this::onPlaceResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_coaching_edit_session);

        // Scoped to this activity, so the view model and its LiveData survive configuration
        // changes; the observers registered below read from it.
        viewModel = new ViewModelProvider(this).get(CoachingCardViewModel.class);

        // Places is initialized at most once per process, using a key read from a JSON string in
        // preferences. Any failure, including a JSONException when the preference is absent and
        // the empty default is parsed, is only logged and onCreate carries on.
        try {
            if(!Places.isInitialized()) {
                SharedPreferences sp = AppUtils.getPreferences(this);
                JSONObject json = new JSONObject(sp.getString("newAcademiesJson", ""));
                if(json.has("googleAPIKey")) {
                    String apiKey = json.optString("googleAPIKey", "");
                    // Initialized with the application instance rather than the activity, so the
                    // Places client does not hold on to this screen.
                    Places.initialize(Application_Schoox.getInstance(), apiKey);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        placeFields = Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        geocoder = new Geocoder(this, Locale.getDefault());

        // The first launch reads the session from the intent; after recreation it comes from the
        // bundle written in onSaveInstanceState.
        if(savedInstanceState == null) {
            sessionData = (CoachingSession) getIntent().getSerializableExtra("edit_session_data");
        } else {
            sessionData = (CoachingSession) savedInstanceState.getSerializable("edit_session_data");
        }

        // Hour and minute are read in the device's default time zone, the same Calendar default
        // that onTimeSetSave later uses to rebuild the start.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(sessionData.getStartTime());
        hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        minuteOfHour = cal.get(Calendar.MINUTE);

        setScreenTitle(AppUtils.getTranslation("Edit Coaching Session"));

        // Order matters: bindViews must find the views before the other two touch them, and
        // bindSessionData runs after bindTexts so that session values replace placeholders such as
        // the default topic, form and review type texts.
        bindViews();
        bindTexts();
        bindSessionData();

        // Observe custom fields and save results
        viewModel.reloadData.observe(this, fieldsList -> {
            onCoachingCardChanged(fieldsList);
        });
        viewModel.createData.observe(this, result -> {onSaveResult(result);});

        viewModel.loadSessionLists();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("edit_session_data", sessionData);
    }

    /**
     * Looks up every view used on this screen; it must run before any other bind step, because
     * those steps dereference these fields.
     */
    private void bindViews() {
        loadingLayout = findViewById(ViewIds.loading_layout);
        titleView = findViewById(ViewIds.coachee_name);
        coachImageView = findViewById(ViewIds.coachee_image);
        timeZoneView = findViewById(ViewIds.time_zone_text);
        durationLabelView = findViewById(ViewIds.duration_label);
        durationHintView = findViewById(ViewIds.duration_hint);
        durationView = findViewById(ViewIds.duration_value);
        timeSelectedView = findViewById(ViewIds.date_label);
        whenHintView = findViewById(ViewIds.date_hint);
        dateView = findViewById(ViewIds.date_value);
        checkScheduleView = findViewById(ViewIds.check_schedule);
        startTimeView = findViewById(ViewIds.start_time_label);
        startTimeHintView = findViewById(ViewIds.start_time_hint);
        timeView = findViewById(ViewIds.start_time_value);
        topicLabelView = findViewById(ViewIds.topic_label);
        topicView = findViewById(ViewIds.topic_value);
        topicSelectView = findViewById(ViewIds.topic_select);
        formLabelView = findViewById(ViewIds.form_label);
        formView = findViewById(ViewIds.form_value);
        formSelectView = findViewById(ViewIds.form_select);
        reviewLabelView = findViewById(ViewIds.review_label);
        reviewHintView = findViewById(ViewIds.review_hint);
        reviewTypeView = findViewById(ViewIds.review_type_value);
        reviewSwitch = findViewById(ViewIds.review_switch);
        locationLabelView = findViewById(ViewIds.location_label);
        locationHintView = findViewById(ViewIds.location_hint);
        locationErrorView = findViewById(ViewIds.location_error);
        locationView = findViewById(ViewIds.location_value);
        descriptionLabelView = findViewById(ViewIds.description_label);
        descriptionHintView = findViewById(ViewIds.description_hint);
        descriptionEditText = findViewById(ViewIds.description_input);
        doneButton = findViewById(ViewIds.done_button);
    }

    /**
     * Sets the translated labels and hints, builds the duration and review option lists, and
     * attaches the listeners that do not depend on the session state.
     */
    private void bindTexts() {
        durationLabelView.setText(AppUtils.getTranslation("Select Duration"));
        durationHintView.setText(AppUtils.getTranslation("How long the session will last in minutes"));
        durationOptions = new ArrayList<>();
        for(SessionDuration duration : SessionDuration.values())
            durationOptions.add(new OptionItem(duration.getText(), duration.getMinutes() + ""));

        timeSelectedView.setText(AppUtils.getTranslation("Selected Date"));
        whenHintView.setText(AppUtils.getTranslation("When it will take place"));
        // The date hint shows today's date, formatted by the same utility class that formats the
        // real date value.
        dateView.setHint(String.format(AppUtils.getTranslation("e.g. %s"), DateTimeUtils.formatDate(new Date(System.currentTimeMillis()))));
        checkScheduleView.setText(AppUtils.getTranslation("Check Schedule"));
        startTimeView.setText(AppUtils.getTranslation("Select Start Time"));
        startTimeHintView.setText(AppUtils.getTranslation("Choose available time for both"));
        timeView.setHint(AppUtils.getTranslation("e.g. 04:00 PM"));
        topicLabelView.setText(AppUtils.getTranslation("Select Coaching Topic"));
        topicView.setText(AppUtils.getTranslation("Without Topic"));
        topicSelectView.setText(AppUtils.getTranslation("Select"));
        formLabelView.setText(AppUtils.getTranslation("Select Form"));
        formView.setText(AppUtils.getTranslation("None Selected"));
        formSelectView.setText(AppUtils.getTranslation("Select"));
        reviewLabelView.setText(AppUtils.getTranslation("Allow Review"));
        reviewHintView.setText(AppUtils.getTranslation("Users can review and rate the session"));

        reviewTypeOptions = new ArrayList<>();
        for (ReviewType type : ReviewType.values())
            reviewTypeOptions.add(new OptionItem(type.getText(), String.valueOf(type.getReviewType())));

        // A default review type; bindSessionData overrides it when the session already has a rate
        // type above zero.
        reviewTypeView.setText(ReviewType.findBy(1).getText());
        reviewTypeView.setOnClickListener(this::onReviewClick);
        reviewSwitch.setOnCheckedChangeListener(this::onReviewToggled);
        locationLabelView.setText(AppUtils.getTranslation("Location"));
        locationHintView.setText(AppUtils.getTranslation("Where the session will take place"));
        locationErrorView.setText(AppUtils.getTranslation("Fill location to continue"));
        locationView.setHint(AppUtils.getTranslation("e.g. 19 Broadway Avenue, New York"));
        descriptionLabelView.setText(AppUtils.getTranslation("Description"));
        descriptionHintView.setText(AppUtils.getTranslation("(Optional)"));
        descriptionEditText.setHint(AppUtils.getTranslation("The description will be visible to learner."));
        descriptionEditText.setOnTouchListener(this::onDescriptionTouch);

        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(AppUtils.getTranslation("Done"));
        doneButton.setOnClickListener(this::onDoneClick);
    }

    @Override
    public void showDropdownOptions(TextView editTextField, ArrayList options, long attributeId) {
        customFieldView = editTextField;
        customFieldId = attributeId;

        ArrayList<OptionItem> options2 = new ArrayList<>();
        for(CustomField option : (ArrayList<CustomField>) options)
            options2.add(new OptionItem(option.getValue(), option.getValue()));

        showBottomSheet(ActionSheetFragment.newInstance(options2, "bottomSheetCustomField"));
    }
    private void onReviewClick(View v) {
        showBottomSheet(ActionSheetFragment.newInstance(reviewTypeOptions, "bottomSheetRating"));
    }

    /**
     * Only shows or hides the review type selector; reviewTypeValue keeps its last value, and
     * saveSession decides from the switch whether to send it.
     */
    private void onReviewToggled(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) reviewTypeView.setVisibility(View.VISIBLE);
        else reviewTypeView.setVisibility(View.GONE);
    }

    /**
     * While a finger is on the description field, the parent is told not to intercept the gesture,
     * so the multi-line text can scroll inside the outer scroll container. Interception is allowed
     * again on ACTION_UP, and ACTION_MASK strips the pointer index bits before that comparison.
     */
    private boolean onDescriptionTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Returning false leaves the event unconsumed, so the EditText still handles focus, cursor
        // placement and scrolling itself.
        return false;
    }

    /** The user pressed Done: the keyboard is put away before the save dialog shows. */
    private void onSaveClicked() {
        AppUtils.hideKeyboard(this);
    }

    /**
     * validateLocation runs first and sets hasLocation. With an empty location the error is shown
     * and nothing else happens; otherwise the keyboard is hidden and saveForScope picks a
     * confirmation dialog.
     */
    private void onDoneClick(View view) {
        validateLocation();
        if(hasLocation) {
            onSaveClicked();
            saveForScope();
        }
    }

    // ActivityResults
    private void onTopicResult(ActivityResult result) {
        // A cancelled picker, or one that returns no extras, leaves the current topic and form
        // untouched.
        if(result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
            // The returned extra can be absent, which leaves selectedTopic null; the view then
            // keeps its old text, and saveSession sends -1 for the topic.
            selectedTopic = (TitledItem) result.getData().getExtras().getSerializable("selectedTopic");
            if(selectedTopic != null && topicView != null) {
                topicView.setText(selectedTopic.getTitle());
                topicView.setTextColor(androidx.core.content.ContextCompat.getColor(this, ColorRes.text_selected));
            }
            // Reset selected Form
            selectedForm = null;
            if(formView != null)
                formView.setText(AppUtils.getTranslation("None selected"));
        }
    }

    private void onFormResult(ActivityResult result) {
        if(result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
            // A missing extra sets selectedForm to null without changing the text, so the screen
            // can still show the previous form while -1 is sent.
            selectedForm = (TitledItem) result.getData().getExtras().getSerializable("selectedForm");
            if(selectedForm != null) {
                formView.setText(selectedForm.getTitle());
                formView.setTextColor(androidx.core.content.ContextCompat.getColor(this, ColorRes.text_selected));
            }
        }
    }

    private void onPlaceResult(ActivityResult result) {
        // The field was disabled in onLocationClick to block a second picker launch while one
        // is open. It is re-enabled here whatever the outcome.
        locationView.setEnabled(true);
        // The guard covers cancel and error results, which leave the stored address, coordinates,
        // city and country unchanged.
        if(result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {

            Place place = Autocomplete.getPlaceFromIntent(result.getData());
            // The raw address is stored for saving, while the text shown in the field is built
            // further down.
            address = place.getAddress();
            try {
                // Without coordinates the longitude, latitude, city and country keep their earlier
                // values, either from the session or from a previous pick.
                if(place.getLatLng() != null) {
                    longitude = place.getLatLng().longitude;
                    latitude = place.getLatLng().latitude;
                    // Asks for at most one reverse-geocoded match. An IOException is logged and
                    // leaves city and country as they were, while the coordinates are already
                    // updated.
                    List<Address> address = geocoder.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
                    if(address != null && !address.isEmpty()) {
                        city = address.get(0).getLocality();
                        country = address.get(0).getCountryName();
                    }
                }
            } catch (IOException e) {
                AppUtils.logException(e);
            }
            // When the address already contains the name, only the address is shown; otherwise the
            // name is prefixed. For example, name "Town Hall" with address "1 Main St" shows "Town
            // Hall - 1 Main St". If either part is null the field becomes empty, and the next Done
            // is rejected by validateLocation.
            String fullAddress = "";
            if(place.getAddress() != null && place.getName() != null) {
                if(place.getAddress().contains(place.getName()))
                    fullAddress = place.getAddress();
                else
                    fullAddress = place.getName() + " - " + place.getAddress();
            }

            locationView.setText(fullAddress);
            // Restores the normal background and hides the error in case a previous Done had
            // flagged the field as empty.
            locationView.setBackground(androidx.core.content.ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.bg_input_field));
            locationView.setEnabled(true);
            locationErrorView.setVisibility(View.GONE);
        }
    }

    // API Responses
    private void onCoachingCardChanged(CustomFieldsResult fieldsList) {
        // A null result only hides the spinner, and the custom-field list stays as it was.
        if(fieldsList == null) {
            loadingLayout.setVisibility(View.GONE);
            return;
        }

        // The spinner follows the loading flag, and the list is built only once loading has
        // finished.
        loadingLayout.setVisibility(fieldsList.isLoading() ? View.VISIBLE : View.GONE);
        if(!fieldsList.isLoading())
            showCoachees(fieldsList);
    }

    /**
     * A null result shows an error toast and keeps the screen open. Any other result shows the
     * spinner while it is loading, and once it is not loading the listing is told to refresh,
     * RESULT_OK is set and the activity closes.
     */
    private void onSaveResult(PagedResult result) {
        if(result == null) {
            AppUtils.showErrorToast(this);
            return;
        }

        loadingLayout.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
        if(!result.isLoading()) {
            notifyListingUpdated();
            setResult(RESULT_OK);
            finish();
        }
    }

    // Click Launchers
    private void onTopicClick(View view) {
        Intent intent = new Intent(this, Activity_CoachingSelectTopic.class);
        intent.putExtra("selectedTopic", selectedTopic);
        coachSelectLauncher.launch(intent);
    }

    private void onFormClick(View view) {
        Intent intent = new Intent(this, Activity_CoachingSelectForm.class);
        // Sends -1 as the topic id when no topic object is held, together with the current form so
        // that the picker can mark it.
        intent.putExtra("topicId", selectedTopic == null ? -1L : selectedTopic.getId());
        intent.putExtra("selectedForm", selectedForm);
        formLauncher.launch(intent);
    }

    private void onLocationClick(View view) {
        // Disabled so that repeated taps cannot open a second picker; onPlaceResult enables it
        // again on every outcome.
        locationView.setEnabled(false);
        // OVERLAY mode shows the search over this screen and returns only the fields listed in
        // placeFields.
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, placeFields).build(this);
        placeLauncher.launch(intent);
    }

    private void onDurationClick(View view) {
        showBottomSheet(ActionSheetFragment.newInstance(durationOptions, "bottomSheetDuration"));
    }

    private void onCheckScheduleClick(View view) {
        // Opens the schedule of the current user and the coachee around the selected day. It is
        // started without a result launcher, so nothing chosen there flows back here.
        Intent intent = new Intent(this, Activity_CoachingCheckSchedule.class);
        intent.putExtra("coachId", Application_Schoox.getInstance().getUserId());
        intent.putExtra("coacheeId", sessionData.getCoacheeId());
        intent.putExtra("coacheeName", sessionData.getCoacheeFirstName() + " " + sessionData.getCoacheeLastName());
        intent.putExtra("selectedTimestamp", selectedTimestamp);
        startActivity(intent);
    }

    private void onDateClick(View view) {
        // Parses the shown date with the pattern "MMM d, yyyy" to preselect it. Request id 201 is
        // the value that onDateChosen checks, so only this picker's answer updates the date.
        String dateStr = ((TextView) view).getText().toString();
        Date dateInput = DateTimeUtils.parseDate(dateStr, "MMM d, yyyy");
        DateTimeUtils.showDatePicker(dateInput, -1L, -1L, 201, this, getSupportFragmentManager());
    }

    private void onTimeClick(View view) {
        // Opens at the current start hour and minute; the false argument selects the 12-hour
        // clock, which matches the AM/PM text built by showTimeText.
        new TimePickerDialog(this, this, hourOfDay, minuteOfHour, false).show();
    }

    // Time Settings

    private int computeDurationMinutes(String start, String end) {
        long startMillis = DateTimeUtils.parseMillis(start);
        long endMillis = DateTimeUtils.parseMillis(end);
        long diff = endMillis - startMillis;

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(diff);

        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        return hours * 60 + minutes;
    }

    /**
     * Same arithmetic as computeDurationMinutes, returned as display text; a 90-minute gap becomes
     * "90 min".
     */
    private String formatDuration(String start, String end) {
        long startMillis = DateTimeUtils.parseMillis(start);
        long endMillis = DateTimeUtils.parseMillis(end);
        long diff = endMillis - startMillis;

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(diff);

        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        return (hours * 60 + minutes) + " min";
    }

    /**
     * Copies the session's topic into the existing selectedTopic, so that the topic picker opens
     * with the current topic marked and a save sends the same id.
     */
    private void loadTopicSelection() {
        selectedTopic.setTitle(sessionData.getTopicTitle());
        selectedTopic.setId(sessionData.getTopicId());
        selectedTopic.setEnabled(true);
    }

    private void loadFormSelection() {
        selectedForm.setTitle(sessionData.getFormTitle());
        // A stored form id of 0 becomes -1, so a session without a form is sent with the same -1
        // value that saveSession uses for no form.
        selectedForm.setId(sessionData.getFormId() == 0 ? -1 : sessionData.getFormId());
        selectedForm.setEnabled(true);
    }

    /**
     * Each value is copied only when the session has it: null or empty strings and zero
     * coordinates count as absent and leave the field unset.
     */
    private void loadPlaceData() {
        if(AppUtils.nonEmptyOrNull(sessionData.getAddress()) != null)
            address = sessionData.getAddress();

        if(sessionData.getLongitude() != 0)
            longitude = sessionData.getLongitude();

        if(sessionData.getLatitude() != 0)
            latitude = sessionData.getLatitude();

        if(AppUtils.nonEmptyOrNull(sessionData.getCity()) != null)
            city = sessionData.getCity();

        if(AppUtils.nonEmptyOrNull(sessionData.getCountry()) != null)
            country = sessionData.getCountry();
    }

    /**
     * Keeps customFieldValues at one entry per field id. An empty answer removes that entry, a new
     * answer replaces its value, and an unknown id with a non-empty answer is appended.
     */
    private void updateCustomFieldValue(long id, String answer) {
        CustomField customField = new CustomField();
        if(!customFieldValues.isEmpty()) {
            // Removing an element inside the for-each loop is followed at once by a return, so
            // iteration never continues over the changed list.
            for(CustomField field : (ArrayList<CustomField>) customFieldValues) {
                if(field.getFieldId() == id) {
                    if(answer.isEmpty())
                        customFieldValues.remove(field);
                    else
                        field.setValue(answer);
                    return;
                }
            }
        }

        // A null or empty answer for an id that is not in the list is ignored, so empty answers
        // are never stored.
        if(AppUtils.nonEmptyOrNull(answer) != null) {
            customField.setFieldId(id);
            customField.setValue(answer);
            customFieldValues.add(customField);
        }
    }

    /**
     * The positive click comes back through onDialogClick under SIMPLE_EDIT_DIALOG_TAG, and only
     * then is anything saved.
     */
    private void showSimpleEditDialog() {
        new AlertDialogFragment.Builder()
                .setTheme(StyleIds2.dialog_theme)
                .setTag(SIMPLE_EDIT_DIALOG_TAG)
                .setTitle(AppUtils.getTranslation("Edit session?"))
                .setNegativeButton(AppUtils.getTranslation("CANCEL"))
                .setPositiveText(AppUtils.getTranslation("SAVE"))
                .build()
                .show(getSupportFragmentManager(), SIMPLE_EDIT_DIALOG_TAG);
    }

    /**
     * Offers only the scopes whose edit URL is present, in the order specific, this and future,
     * all. The list can be empty when the session has none of these URLs.
     */
    private ArrayList buildRecurringOptions() {
        ArrayList startTimes = new ArrayList();

        if(AppUtils.nonEmptyOrNull(sessionData.getEditSpecificUrl()) != null) {
            RecurringOption option = new RecurringOption();
            option.setTag(DeleteScope.SPECIFIC.getTag());
            option.setText(DeleteScope.SPECIFIC.getText());
            startTimes.add(option);
        }

        if(AppUtils.nonEmptyOrNull(sessionData.getEditThisAndAllFutureUrl()) != null) {
            RecurringOption option = new RecurringOption();
            option.setTag(DeleteScope.THIS_AND_FUTURE.getTag());
            option.setText(DeleteScope.THIS_AND_FUTURE.getText());
            startTimes.add(option);
        }

        if(AppUtils.nonEmptyOrNull(sessionData.getEditAllUrl()) != null) {
            RecurringOption option = new RecurringOption();
            option.setTag(DeleteScope.ALL.getTag());
            option.setText(DeleteScope.ALL.getText());
            startTimes.add(option);
        }

        return startTimes;
    }

    private void showRecurringDialog() {
        // The SPECIFIC tag is preselected; the chosen option returns through
        // onRecurringOptionSelected.
        new RecurringEditDialog.Builder()
                .setTag(RECURRING_EDIT_DIALOG_TAG)
                .setTitle(AppUtils.getTranslation("Edit recurring session?"))
                .setPositiveText(AppUtils.getTranslation("SAVE"))
                .setSelectedTag(DeleteScope.SPECIFIC.getTag())
                .setOptions(buildRecurringOptions())
                .build()
                .show(getSupportFragmentManager(), RECURRING_EDIT_DIALOG_TAG);
    }

    /**
     * Copies the session into the views and fields. For completed or ongoing sessions, each of
     * duration, date, time, topic, form and location gets either a disabled look and no listener,
     * or a hidden select link; otherwise the matching click handler is attached.
     */
    private void bindSessionData() {
        titleView.setText(sessionData.getCoacheeFirstName() + " " + sessionData.getCoacheeLastName());
        Picasso.get()
                .load(sessionData.getCoacheePhotoUrl())
                .error(DrawableRes.placeholder_avatar)
                .into(coachImageView);

        // The whole sentence, including the zone id and its short daylight name, is passed to the
        // translation lookup as a single string.
        timeZoneText = AppUtils.getTranslation("All times will be set in your time zone: " + DateTimeUtils.getTimeZone().getID() + " " +
                DateTimeUtils.getTimeZone().getDisplayName(true, TimeZone.SHORT));
        timeZoneView.setText(timeZoneText);
        durationView.setText(formatDuration(sessionData.getStartText(), sessionData.getEndText()));
        // durationMinutes must match the shown length, because onTimeSetSave adds it to the start
        // time to build the end time.
        durationMinutes = computeDurationMinutes(sessionData.getStartText(), sessionData.getEndText());
        if(sessionData.isCompleted() || sessionData.isOngoing()) {
            durationView.setBackground(androidx.core.content.ContextCompat.getDrawable(this, DrawableRes.bg_input_field_disabled));
            durationView.setOnClickListener(null);
            durationView.setEnabled(false);
        } else {
            durationView.setOnClickListener(this::onDurationClick);
            durationView.setEnabled(true);
        }

        dateView.setText(DateTimeUtils.formatMillisDate(sessionData.getStartTime()));
        // Seeds the date used by onTimeSetSave and the schedule screen, and the start and end
        // strings that are sent if no time field changes.
        selectedTimestamp = sessionData.getStartTime();
        startTimeIso = sessionData.getStartText();
        endTimeIso = sessionData.getEndText();
        checkScheduleView.setOnClickListener(this::onCheckScheduleClick);

        if (sessionData.isCompleted() || sessionData.isOngoing()) {
            dateView.setBackground(androidx.core.content.ContextCompat.getDrawable(this, DrawableRes.bg_input_field_disabled));
            dateView.setOnClickListener(null);
            dateView.setEnabled(false);
        } else {
            dateView.setOnClickListener(this::onDateClick);
            dateView.setEnabled(true);
        }

        timeView.setText(DateTimeUtils.formatTime(sessionData.getStartTime()));
        if (sessionData.isCompleted() || sessionData.isOngoing()) {
            timeView.setBackground(androidx.core.content.ContextCompat.getDrawable(this, DrawableRes.bg_input_field_disabled));
            timeView.setOnClickListener(null);
            timeView.setEnabled(false);
        } else {
            timeView.setOnClickListener(this::onTimeClick);
            timeView.setEnabled(true);
        }

        if(AppUtils.nonEmptyOrNull(sessionData.getTopicTitle()) != null)
            topicView.setText(sessionData.getTopicTitle());
        loadTopicSelection();

        if (sessionData.isCompleted() || sessionData.isOngoing()) {
            topicSelectView.setVisibility(View.GONE);
            topicSelectView.setOnClickListener(null);
        } else {
            topicSelectView.setVisibility(View.VISIBLE);
            topicSelectView.setOnClickListener(this::onTopicClick);
        }

        if(AppUtils.nonEmptyOrNull(sessionData.getFormTitle()) != null)
            formView.setText(sessionData.getFormTitle());
        loadFormSelection();

        if (sessionData.isCompleted() || sessionData.isOngoing()) {
            formSelectView.setVisibility(View.GONE);
            formSelectView.setOnClickListener(null);
        } else {
            formSelectView.setVisibility(View.VISIBLE);
            formSelectView.setOnClickListener(this::onFormClick);
        }

        // A rate type above zero counts as "review allowed"; zero or less leaves the switch off
        // and the type selector hidden.
        reviewSwitch.setChecked(sessionData.getRateType() > 0);
        if(sessionData.getRateType() > 0) {
            reviewTypeView.setVisibility(View.VISIBLE);
            reviewTypeValue = ReviewType.findBy(sessionData.getRateType()).getReviewType();
            reviewTypeView.setText(ReviewType.findBy(sessionData.getRateType()).getText());
        } else {
            reviewTypeView.setVisibility(View.GONE);
        }

        locationView.setText(sessionData.getAddress());
        // The field text and the stored location values both come from the session, so an
        // untouched location passes validation and is sent back as it was.
        loadPlaceData();

        if (sessionData.isCompleted() || sessionData.isOngoing()) {
            locationView.setBackground(androidx.core.content.ContextCompat.getDrawable(this, DrawableRes.bg_input_field_disabled));
            locationView.setOnClickListener(null);
            locationView.setEnabled(false);
        } else {
            locationView.setOnClickListener(this::onLocationClick);
            locationView.setEnabled(true);
        }
        if(AppUtils.nonEmptyOrNull(sessionData.getDescription()) != null)
            descriptionEditText.setText(sessionData.getDescription());
    }

    /**
     * Rebuilds both server timestamps from the selected day, the given start time and
     * durationMinutes, in the device's default zone. For example, day D at 10:45 with 30 minutes
     * gives a start of D 10:45 and an end of D 11:15.
     */
    private void onTimeSetSave(int hourOfDay, int minuteOfHour) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(selectedTimestamp));
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minuteOfHour);
        startTimeIso = DateTimeUtils.toServerDate(cal.getTimeInMillis());
        // Minute values of 60 or more are normalized by the default lenient Calendar: 45 + 30 = 75
        // rolls over to 11:15, and it can also roll into the next day.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), hourOfDay, minuteOfHour + durationMinutes);
        endTimeIso = DateTimeUtils.toServerDate(cal.getTimeInMillis());
    }

    /**
     * Builds a 12-hour label: hour 0 becomes "12:07 AM", 9 becomes "09:05 AM", 12 stays "12:30
     * PM", and 13 becomes 13 % 12 = 1, giving "01:05 PM".
     */
    private void showTimeText(int hourOfDay, int minuteOfHour) {
        String text;
        if (hourOfDay == 0) {
            text = "12:" + twoDigits(minuteOfHour) + " AM";
        } else if (hourOfDay < 12) {
            text = twoDigits(hourOfDay) + ":" + twoDigits(minuteOfHour) + " AM";
        } else if (hourOfDay == 12) {
            text = twoDigits(hourOfDay) + ":" + twoDigits(minuteOfHour) + " PM";
        } else {
            text = twoDigits(hourOfDay % 12) + ":" + twoDigits(minuteOfHour) + " PM";
        }
        timeView.setText(text);
    }

    /**
     * Left-pads values up to 9 with a zero, so 7 gives "07" and 15 gives "15".
     */
    public String twoDigits(int i)
    {
        if (i <= 9) {
            return ("0" + i);
        }
        else {
            return String.valueOf(i);
        }
    }

    // Dialog Callbacks and helpers
    private void saveSession(String serviceUrl) {
        // Sends -1 for an absent topic, form or disabled review. The recurrence is passed on from
        // the session unchanged, along with the current location values and the custom-field
        // answers.
        viewModel.createSession(serviceUrl, sessionData.getCoacheeId(),
                selectedTopic == null ? -1 : selectedTopic.getId(),
                selectedForm == null ? -1 : selectedForm.getId(),
                descriptionEditText.getText().toString(), reviewSwitch.isChecked() ? reviewTypeValue : -1,
                startTimeIso, endTimeIso, 0, address,
                longitude, latitude, city, country, sessionData.getRecurrence(), customFieldValues);
    }

    /**
     * Flags an empty location with the error background and message. hasLocation is set on every
     * call, but the error is only cleared later by a successful place pick.
     */
    private void validateLocation() {
        if(locationView.getText().toString().isEmpty()) {
            locationView.setBackground(androidx.core.content.ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.bg_input_field_error));
            locationErrorView.setVisibility(View.VISIBLE);
        }
        hasLocation = !locationView.getText().toString().isEmpty();
    }

    @Override
    public void onActionSelected(String text, String tag, Serializable extraData) {
        switch(tag) {
            case "bottomSheetRating":
                reviewTypeValue = ReviewType.findBy(Integer.parseInt(text)).getReviewType();
                reviewTypeView.setText(ReviewType.findBy(Integer.parseInt(text)).getText());
                break;
            case "bottomSheetCustomField":
                customFieldView.setText(text);
                updateCustomFieldValue(customFieldId, text);
                break;
            case "bottomSheetDuration":
                durationMinutes = SessionDuration.findBy(Integer.parseInt(text)).getMinutes();
                durationView.setText(SessionDuration.findBy(Integer.parseInt(text)).getText());
                // A new duration only moves the end time, so the start time stays the same and the
                // end is rebuilt from the current hour and minute.
                onTimeSetSave(hourOfDay, minuteOfHour);
                break;

        }
    }

    @Override
    public void onDialogClick(String dialogTag, boolean positiveClick, Serializable extraData) {
        if (dialogTag.equalsIgnoreCase(SIMPLE_EDIT_DIALOG_TAG) && positiveClick) {
            saveSession(sessionData.getUpdateUrl());
        }
    }

    /**
     * Maps the chosen scope tag to its edit URL; a tag that matches none of the three scopes saves
     * nothing.
     */
    private void saveForScope(int choice) {
        if(DeleteScope.SPECIFIC.getTag() == choice)
            saveSession(sessionData.getEditSpecificUrl());
        else if(DeleteScope.THIS_AND_FUTURE.getTag() == choice)
            saveSession(sessionData.getEditThisAndAllFutureUrl());
        else if(DeleteScope.ALL.getTag() == choice)
            saveSession(sessionData.getEditAllUrl());
    }

    /**
     * A non-empty update URL marks a single session, which only needs a yes or no; otherwise the
     * recurring dialog asks which occurrences to change.
     */
    private void saveForScope() {
        if(AppUtils.nonEmptyOrNull(sessionData.getUpdateUrl()) != null)
            showSimpleEditDialog();
        else
            showRecurringDialog();
    }

    @Override
    public void onRecurringOptionSelected(String tag, boolean saveClicked, RecurringOption selectedOption) {
        // Saves only when the dialog's own tag matches, Save was pressed and an option was
        // selected.
        if (tag.equalsIgnoreCase(RECURRING_EDIT_DIALOG_TAG) && saveClicked && selectedOption != null) {
            saveForScope(selectedOption.getTag());
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        hourOfDay = hour;
        minuteOfHour = minute;

        showTimeText(hour, minute);
        onTimeSetSave(hour, minute);
    }

    @Override
    public void onDateChosen(long chosenSeconds, long requestId) {
        if ((int)requestId == 201) {
            long millis = chosenSeconds * 1000L;
            dateView.setText(DateTimeUtils.formatMillisDate(millis));
            selectedTimestamp = millis;
            onTimeSetSave(hourOfDay, minuteOfHour);
        }
    }

    // Custom fields
    private void showCoachees(CustomFieldsResult fieldsList) {
        RecyclerView recyclerView = findViewById(ViewIds.custom_fields_list);
        if(fieldsList != null && fieldsList.getCustomFields() != null && !fieldsList.getCustomFields().isEmpty()) {
            CoachingCardAdapter adapter = new CoachingCardAdapter(getSupportFragmentManager(), this);
            adapter.setItems(fieldsList.getCustomFields());
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);

            // Preselect the values already saved on the session
            if(sessionData != null && sessionData.getCustomFields() != null && !sessionData.getCustomFields().isEmpty()) {
                ArrayList<CustomField> savedValues = new ArrayList<>();
                for(int i = 0; i < sessionData.getCustomFields().size(); i++) {
                    CustomField value = new CustomField();
                    value.setFieldId(((CustomFieldEntry) sessionData.getCustomFields().get(i)).getCustomFieldValue().getFieldId());
                    value.setValue(((CustomFieldEntry) sessionData.getCustomFields().get(i)).getCustomFieldValue().getValue());
                    savedValues.add(value);
                    customFieldValues.add(value);
                }
                adapter.setResponses(savedValues);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponseChanged(CustomField customField) {
        updateCustomFieldValue(customField.getFieldId(), customField.getValue());
    }

    @Override
    public void onResponseRemoved(long fieldId) {
        for(int i = 0; i < customFieldValues.size(); i++) {
            if(((CustomField) customFieldValues.get(i)).getFieldId() == fieldId) {
                customFieldValues.remove(i);
                return;
            }
        }
    }

    /**
     * Sends a local, in-process broadcast with the action "update-coaching-listing", so that any
     * screen registered for that action can reload its data.
     */
    private void notifyListingUpdated() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update-coaching-listing"));
    }
}
