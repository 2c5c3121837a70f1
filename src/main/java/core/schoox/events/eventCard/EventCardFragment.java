/*
 * Shows one event's card and lets the user answer, register, join, open connected content and run
 * QR check-ins for it. The event id and type come from the arguments or the saved state, and the
 * view model is taken from the hosting activity's scope. Each EventDetails the view model
 * publishes goes through onEventDetailsChanged, and once loading ends bindEventDetails fills every
 * section from that snapshot. Answers and registrations go through RsvpTask, which sends a GET and
 * then reopens the event card activity when any response arrives. Scanned QR codes come back
 * through onActivityResult, are checked against this event and sent as attendance, and result
 * dialogs feed back into onDialogClick.
 */
package core.schoox.events.eventCard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.squareup.picasso.Picasso;

import androidx.activity.result.contract.ActivityResultContracts;

import core.schoox.assignments.Activity_Assignments;
import core.schoox.emails.Activity_EmailCourseCard;
import core.schoox.emails.Activity_EmailCurriculum;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.CircleImageView;
import core.schoox.utils.OptionItem;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import events2.ActionPanel;
import events2.EventDetails;
import events2.EventInfoAdapter;
import events2.EventTextAdapter;
import events2.QrCodeInfo;
import events2.RsvpButtons;

import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.integration.android.IntentIntegrator;

import app.events.EventRequests;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCardFragment extends BaseFragment implements ActionSheetFragment.ActionCallback, AlertDialogFragment.DialogClickListener {

    /**
     * Read in onCreateView from saved state or arguments. It is put into every RSVP URL and the
     * assignments intent, and scanned codes must carry this same id to be accepted.
     */
    private long eventId;
    /**
     * A value of 0 selects "ilt_event" in RSVP URLs and is the only type that can show the map
     * button. A value of 1 selects the "virtual" assignment targets, and any other value falls
     * back to the "event" ones.
     */
    private int eventType;
    /**
     * Set by onActivityResult when a scanned code cannot be used, and cleared by onResume after it
     * shows the invalid-code dialog. The dialog is therefore shown from onResume and not from the
     * result callback itself.
     */
    private boolean pendingInvalidScan = false;


    /**
     * Registered in a field initializer because AndroidX only accepts registerForActivityResult
     * before the fragment reaches the created state. The launcher is handed to PermissionHelper
     * when a scan is requested.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onCameraPermissionResult(granted));

    /**
     * A denied permission does nothing, so the user sees no scanner and no message.
     */
    private void onCameraPermissionResult(Boolean granted) {
        if (granted)
            launchQrScanner();
    }

    /**
     * Receives the outcome of the attendance task started in submitCheckIn and turns it into one
     * of the QR result dialogs.
     */
    private EventRequests.TaskCallback qrCallback = new EventRequests.TaskCallback() {

        @Override
        public void onSuccess(AsyncTask task, Object result) {
            // The task's result is cast to String, so the attendance task must deliver the raw
            // response text.
            onQrResult(task, (String) result);
        }

        // Cancelled attendance requests show nothing to the user.
        @Override
        public void onFailure(AsyncTask task, Object message) {
            // A failed request shows the shared connection-error message and no QR dialog.
            AppUtils.showConnectionError(getActivity());
        }

        @Override
        public void onCancelled(AsyncTask task) {
        }

        // An "error" field equal to "Success", ignoring case, gives the success dialog, and any
        // other value gives the error dialog. Text that is not JSON, or has no "error" key, makes
        // getString throw JSONException, which is only logged, so no dialog appears.
        public void onQrResult(AsyncTask task, String result) {
            try {
                if (new JSONObject(result).getString("error").equalsIgnoreCase("Success"))
                    showQrDialog("qrCodeSuccess");
                else
                    showQrDialog("qrCodeError");

            } catch (JSONException e) {
                AppUtils.logError(e);
            }
        }
    };

    /**
     * Observer for the view model's LiveData. A null snapshot shows a connection error and leaves
     * the screen unchanged. A snapshot with isLoading true only shows the spinner. A snapshot with
     * isLoading false hides the spinner and binds the data.
     */
    private void onEventDetailsChanged(EventDetails eventDetails) {
        if (eventDetails == null) {
            AppUtils.showConnectionError(getActivity());

        } else {
            loadingIndicator.setVisibility(eventDetails.isLoading() ? View.VISIBLE : View.GONE);//update loading view
            if (eventDetails.isLoading() == false)
                setEventDetails(eventDetails);
        }
    }

    /**
     * The field must be assigned before binding, because every update helper and later click
     * handler reads eventDetails and not a parameter.
     */
    private void setEventDetails(EventDetails eventDetails) {
        this.eventDetails = eventDetails;
        bindEventDetails();
    }

    /**
     * The last snapshot that finished loading. Click handlers such as copyAddress, openMapApp,
     * showQrDialog, submitCheckIn and the RSVP response all read it, so they assume a bind has
     * already happened.
     */
    private EventDetails eventDetails;
    /**
     * Taken from the activity's ViewModelProvider in onAttach, so it is shared with the hosting
     * activity and its other fragments.
     */
    private EventCardViewModel viewModel;

    /**
     * Both adapters are created again on every bind from the current snapshot's lists.
     */
    private EventTextAdapter instructorsAdapter;
    private EventInfoAdapter resourcesAdapter;

    /**
     * Hidden in bindViews and made visible only at the end of bindEventDetails, so nothing shows
     * until the first complete bind.
     */
    private LinearLayout contentLayout;
    private LinearLayout courseSection;
    private LinearLayout curriculumSection;
    private LinearLayout mapContainer;
    private LinearLayout seatsSection;
    private LinearLayout venueSection;
    private LinearLayout qrCodeSection;
    private LinearLayout responseSection;
    private LinearLayout joinSection;
    private LinearLayout teamMembersSection;

    private RecyclerView instructorsList;
    private RecyclerView resourcesList;

    private CircleImageView courseImage;
    private CircleImageView curriculumImage;

    private ProgressBar courseProgress;
    private ProgressBar curriculumProgress;
    private ProgressBar loadingIndicator;

    private ImageView qrCodeImage;

    private Button registerButton;
    private Button viewOnMapButton;
    private Button copyAddressButton;
    private Button waitingListButton;
    private Button unregisterButton;
    private Button yesButton;
    private Button maybeButton;
    private Button noButton;
    private Button joinButton;
    private Button startButton;
    private Button changeResponseButton;

    private TextView eventTitleText;
    private TextView ownerNameLabel;
    private TextView seatsAvailableText;
    private TextView seatsAvailableLabel;
    private TextView capacityText;
    private TextView teamMembersLabel;
    private TextView teamMembersText;
    private TextView pollsLabel;
    private TextView instructorsLabel;
    private TextView addressLabel;
    private TextView addressText;
    private TextView venueNameText;
    private TextView roomLabel;
    private TextView roomText;
    private TextView informationLabel;
    private TextView informationText;
    private TextView qrCodeLabel;
    private TextView qrCodeHint;
    private TextView qrBrightnessHint;
    private TextView descriptionLabel;
    private TextView descriptionText;
    private TextView connectedCourseLabel;
    private TextView courseNameText;
    private TextView courseProgressText;
    private TextView goToCourseButton;
    private TextView connectedCurriculumLabel;
    private TextView curriculumNameText;
    private TextView curriculumProgressText;
    private TextView goToCurriculumButton;

    private TextView titleText;
    private TextView dateText;

    /**
     * The argument keys written here are the same keys onCreateView reads back and
     * onSaveInstanceState writes.
     */
    public static EventCardFragment newInstance(long eventId, int eventType) {
        EventCardFragment fragment = new EventCardFragment();
        Bundle args = new Bundle();
        args.putLong("eventId", eventId);
        args.putInt("eventType", eventType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs bindViews to have run first, because every target view comes from it. Some texts set
     * here are replaced later during binding, for example venueNameText with the venue's title.
     */
    private void applyLabels() {
        registerButton.setText(AppUtils.translate("Register"));
        ownerNameLabel.setText(AppUtils.translate("Owner name:"));
        seatsAvailableLabel.setText(AppUtils.translate("Seats Available:"));
        teamMembersLabel.setText(AppUtils.translate("Team Members Attending:"));
        pollsLabel.setText(AppUtils.translate("Polls:"));
        instructorsLabel.setText(AppUtils.translate("Instructors"));
        descriptionLabel.setText(AppUtils.translate("Description"));
        connectedCourseLabel.setText(AppUtils.translate("Connected Course"));
        goToCourseButton.setText(AppUtils.translate("Go to Course"));
        connectedCurriculumLabel.setText(AppUtils.translate("Connected Curriculum"));
        goToCurriculumButton.setText(AppUtils.translate("Go to Curriculum"));
        addressLabel.setText(AppUtils.translate("Address"));
        viewOnMapButton.setText(AppUtils.translate("View on Map"));
        copyAddressButton.setText(AppUtils.translate("Copy Address"));
        venueNameText.setText(AppUtils.translate("Venue Name"));
        roomLabel.setText(AppUtils.translate("Room"));
        informationLabel.setText(AppUtils.translate("Information"));
        qrCodeLabel.setText(AppUtils.translate("QR code"));
        qrCodeHint.setText(AppUtils.translate("When asked, show this at the entrance"));
        qrBrightnessHint.setText(AppUtils.translate("Touch to make it bright"));
        joinButton.setText(AppUtils.translate("Join"));
        startButton.setText(AppUtils.translate("Start"));
        yesButton.setText(AppUtils.translate("Yes"));
        noButton.setText(AppUtils.translate("No"));
        maybeButton.setText(AppUtils.translate("Maybe"));
        waitingListButton.setText(AppUtils.translate("Add to waiting list"));
        unregisterButton.setText(AppUtils.translate("Unregister"));
    }

    /**
     * Looks up every view by its id in ViewIds. The content container is hidden right away so that
     * empty placeholders are not shown before data arrives.
     */
    private void bindViews(View view) {
        contentLayout = view.findViewById(ViewIds.contentLayout);
        contentLayout.setVisibility(View.GONE);
        courseSection = view.findViewById(ViewIds.courseSection);
        curriculumSection = view.findViewById(ViewIds.curriculumSection);
        mapContainer = view.findViewById(ViewIds.mapContainer);
        seatsSection = view.findViewById(ViewIds.seatsSection);
        venueSection = view.findViewById(ViewIds.venueSection);
        qrCodeSection = view.findViewById(ViewIds.qrCodeSection);
        responseSection = view.findViewById(ViewIds.responseSection);
        joinSection = view.findViewById(ViewIds.joinSection);
        changeResponseButton = view.findViewById(ViewIds.changeResponseButton);
        teamMembersSection = view.findViewById(ViewIds.teamMembersSection);
        instructorsList = view.findViewById(ViewIds.instructorsList);
        resourcesList = view.findViewById(ViewIds.resourcesList);
        qrCodeImage = view.findViewById(ViewIds.qrCodeImage);
        courseImage = view.findViewById(ViewIds.courseImage);
        curriculumImage = view.findViewById(ViewIds.curriculumImage);
        courseProgress = view.findViewById(ViewIds.courseProgress);
        curriculumProgress = view.findViewById(ViewIds.curriculumProgress);
        registerButton = view.findViewById(ViewIds.registerButton);
        viewOnMapButton = view.findViewById(ViewIds.viewOnMapButton);
        copyAddressButton = view.findViewById(ViewIds.copyAddressButton);
        waitingListButton = view.findViewById(ViewIds.waitingListButton);
        unregisterButton = view.findViewById(ViewIds.unregisterButton);
        yesButton = view.findViewById(ViewIds.yesButton);
        maybeButton = view.findViewById(ViewIds.maybeButton);
        noButton = view.findViewById(ViewIds.noButton);
        joinButton = view.findViewById(ViewIds.joinButton);
        startButton = view.findViewById(ViewIds.startButton);
        eventTitleText = view.findViewById(ViewIds.eventTitleText);
        ownerNameLabel = view.findViewById(ViewIds.ownerNameLabel);
        seatsAvailableText = view.findViewById(ViewIds.seatsAvailableText);
        seatsAvailableLabel = view.findViewById(ViewIds.seatsAvailableLabel);
        capacityText = view.findViewById(ViewIds.capacityText);
        teamMembersLabel = view.findViewById(ViewIds.teamMembersLabel);
        teamMembersText = view.findViewById(ViewIds.teamMembersText);
        pollsLabel = view.findViewById(ViewIds.pollsLabel);
        instructorsLabel = view.findViewById(ViewIds.instructorsLabel);
        addressLabel = view.findViewById(ViewIds.addressLabel);
        addressText = view.findViewById(ViewIds.addressText);
        venueNameText = view.findViewById(ViewIds.venueNameText);
        roomLabel = view.findViewById(ViewIds.roomLabel);
        roomText = view.findViewById(ViewIds.roomText);
        informationLabel = view.findViewById(ViewIds.informationLabel);
        informationText = view.findViewById(ViewIds.informationText);
        qrCodeLabel = view.findViewById(ViewIds.qrCodeLabel);
        qrCodeHint = view.findViewById(ViewIds.qrCodeHint);
        qrBrightnessHint = view.findViewById(ViewIds.qrBrightnessHint);
        descriptionLabel = view.findViewById(ViewIds.descriptionLabel);
        descriptionText = view.findViewById(ViewIds.descriptionText);
        connectedCourseLabel = view.findViewById(ViewIds.connectedCourseLabel);
        courseNameText = view.findViewById(ViewIds.courseNameText);
        courseProgressText = view.findViewById(ViewIds.courseProgressText);
        goToCourseButton = view.findViewById(ViewIds.goToCourseButton);
        connectedCurriculumLabel = view.findViewById(ViewIds.connectedCurriculumLabel);
        curriculumNameText = view.findViewById(ViewIds.curriculumNameText);
        curriculumProgressText = view.findViewById(ViewIds.curriculumProgressText);
        goToCurriculumButton = view.findViewById(ViewIds.goToCurriculumButton);
        titleText = view.findViewById(ViewIds.titleText);
        dateText = view.findViewById(ViewIds.dateText);
        loadingIndicator = view.findViewById(ViewIds.loadingIndicator);
    }

    /**
     * The tag holds the start URL that updateActionButtons stored when it showed this button.
     */
    private void onStartClicked(View view) {
        openUrl((String) view.getTag());
    }

    /**
     * Fills the static fields first and then calls each section helper. The content container is
     * revealed last, so the user never sees a half-bound card.
     */
    private void bindEventDetails() {
        eventTitleText.setText(eventDetails.getOwnerName());
        capacityText.setText(String.valueOf(eventDetails.getAttendees()));
        AppUtils.setText(descriptionText, eventDetails.getDescription());

        // A count of 0 or less hides the whole section. Any positive count, for example 3, is
        // shown as "3".
        if (eventDetails.getPollsNum() > 0) {
            teamMembersText.setText(String.valueOf(eventDetails.getPollsNum()));
            teamMembersSection.setVisibility(View.VISIBLE);
        } else {
            teamMembersSection.setVisibility(View.GONE);
        }

        // The seat count is shown only when the snapshot's flag allows it, whatever the count is.
        if (eventDetails.isShowAvailableSeats()) {
            seatsAvailableText.setText(String.valueOf(eventDetails.getSeatsAvailable()));
            seatsSection.setVisibility(View.VISIBLE);
        } else {
            seatsSection.setVisibility(View.GONE);
        }

        updateActionButtons();
        updateCourseSection();
        updateCurriculumSection();
        updateInstructorsList();
        updateResourcesList();
        updateMapButtons();
        updateVenueSection();
        showQrCode();

        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Example: an empty title, room "B2" and no info show the section with the translated fallback
     * "Venue" as its heading. The room row is visible and both info views are gone.
     */
    private void updateVenueSection() {
        // Do not show the venue section if there's nothing that can fill it
        if (AppUtils.nullIfEmpty(eventDetails.getVenueTitle()) == null && AppUtils.nullIfEmpty(eventDetails.getVenueInfo()) == null && AppUtils.nullIfEmpty(eventDetails.getVenueRoom()) == null) {
            venueSection.setVisibility(View.GONE);
        } else {
            venueSection.setVisibility(View.VISIBLE);

            if (AppUtils.nullIfEmpty(eventDetails.getVenueTitle()) != null) {
                venueNameText.setText(eventDetails.getVenueTitle());
            } else {
                venueNameText.setText(AppUtils.translate("Venue"));
            }

            if (AppUtils.nullIfEmpty(eventDetails.getVenueRoom()) != null) {
                roomText.setText(eventDetails.getVenueRoom());
                roomText.setVisibility(View.VISIBLE);
                roomLabel.setVisibility(View.VISIBLE);
            } else {
                roomText.setVisibility(View.GONE);
                roomLabel.setVisibility(View.GONE);
            }

            if (AppUtils.nullIfEmpty(eventDetails.getVenueInfo()) != null) {
                informationText.setText(eventDetails.getVenueInfo());
                informationText.setVisibility(View.VISIBLE);
                informationLabel.setVisibility(View.VISIBLE);
            } else {
                informationText.setVisibility(View.GONE);
                informationLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The section appears only when the snapshot has a QR object and isEnabledAsEmployee is true.
     * Otherwise it is hidden and no image is built.
     */
    private void showQrCode() {
        if (eventDetails.getQrCode() == null || eventDetails.getQrCode().isEnabledAsEmployee() == false) {
            qrCodeSection.setVisibility(View.GONE);
            return;
        }

        // The code is a query-only URI, so onActivityResult can read it back with
        // Uri.getQueryParameter. For example, event 42 and user 7 give "?eventId=42&userId=7".
        String qrCode = "?eventId=" + String.valueOf(eventDetails.getQrCode().getQrCodeInfo().getEventId()) + "&userId=" + eventDetails.getQrCode().getQrCodeInfo().getUserId();

        try {
            // ZXing renders the text as a 512 by 512 module matrix, and BarcodeEncoder turns that
            // matrix into a Bitmap.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(qrCode, BarcodeFormat.QR_CODE, 512, 512);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            qrCodeImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // An encoding failure is only logged. The section below is still made visible, with
            // whatever image the view already holds.
            AppUtils.logError(e);
        }

        qrCodeSection.setVisibility(View.VISIBLE);
        qrBrightnessHint.setVisibility(View.VISIBLE);
        // Tapping anywhere in the section calls brightenScreen, which raises the window brightness
        // so the code is easier to scan.
        qrCodeSection.setOnClickListener(this::brightenScreen);
    }

    /**
     * An empty custom-field list hides the list. A non-empty one gets a fresh adapter, and nested
     * scrolling is turned off so the list scrolls with the enclosing layout.
     */
    private void updateResourcesList() {
        if (eventDetails.getCustomFields().size() > 0) {
            resourcesAdapter = new EventInfoAdapter(eventDetails.getCustomFields());
            resourcesList.setHasFixedSize(false);
            resourcesList.setNestedScrollingEnabled(false);
            resourcesList.setAdapter(resourcesAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            resourcesList.setLayoutManager(layoutManager);

            resourcesList.setVisibility(View.VISIBLE);
        } else {
            resourcesList.setVisibility(View.GONE);
        }
    }

    /**
     * The label and the list are shown or hidden together, based on whether the instructors list
     * is empty.
     */
    private void updateInstructorsList() {
        if (eventDetails.getInstructors().size() > 0) {
            instructorsAdapter = new EventTextAdapter(eventDetails.getInstructors());
            instructorsList.setHasFixedSize(false);
            instructorsList.setNestedScrollingEnabled(false);
            instructorsList.setAdapter(instructorsAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            instructorsList.setLayoutManager(layoutManager);

            instructorsLabel.setVisibility(View.VISIBLE);
            instructorsList.setVisibility(View.VISIBLE);
        } else {
            instructorsLabel.setVisibility(View.GONE);
            instructorsList.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the connected title, image and progress fields from the RSVP data. The curriculum id is
     * stored as a Long tag because openCurriculumCard unboxes a Long. Example: progress 35 shows
     * "35%" in the started colour, while 0 shows "0%" in the not-started colour.
     */
    private void updateCurriculumSection() {
        RsvpButtons rsvp = eventDetails.getActionPanel().getRsvpButtons();
        if (rsvp.isConnectedCurriculum()) {
            curriculumSection.setVisibility(View.VISIBLE);
            goToCurriculumButton.setTag(Long.valueOf(rsvp.getConnectedCurriculumId()));
            curriculumNameText.setText(rsvp.getConnectedTitle());

            if (rsvp.isConnectedUserEnrolled() && rsvp.isShouldShowConnectedProgress()) {
                curriculumProgress.setVisibility(View.VISIBLE);
                curriculumProgress.setProgress(rsvp.getConnectedProgress());
                curriculumProgressText.setVisibility(View.VISIBLE);
                curriculumProgressText.setText(String.format(Locale.getDefault(), "%d%%", rsvp.getConnectedProgress()));
                curriculumProgressText.setTextColor(this.getResources().getColor(rsvp.getConnectedProgress() > 0 ? ColorRes.progressStarted : ColorRes.progressNotStarted));
            } else {
                // INVISIBLE keeps the progress views' space in the layout, so the row keeps the
                // same height whether or not progress is shown.
                curriculumProgress.setVisibility(View.INVISIBLE);
                curriculumProgressText.setVisibility(View.INVISIBLE);
            }

            // The image is requested only for a non-empty URL. The same placeholder drawable is
            // used both while loading and on error.
            if (rsvp.getConnectedImage().isEmpty() == false)
                Picasso.get().load(rsvp.getConnectedImage()).placeholder(DrawableRes.curriculumImagePlaceholder).error(DrawableRes.curriculumImagePlaceholder).into(curriculumImage);
            goToCurriculumButton.setOnClickListener(this::openCurriculumCard);
        } else {
            curriculumSection.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors the curriculum section using the same connected fields. The course id is narrowed to
     * int and boxed as Integer, because openCourseCard casts the tag to Integer.
     */
    private void updateCourseSection() {
        RsvpButtons rsvp = eventDetails.getActionPanel().getRsvpButtons();
        if (rsvp.isConnectedCourse()) {
            courseSection.setVisibility(View.VISIBLE);
            goToCourseButton.setTag(Integer.valueOf((int) rsvp.getConnectedCourseId()));
            courseNameText.setText(rsvp.getConnectedTitle());

            if (rsvp.isConnectedUserEnrolled() && rsvp.isShouldShowConnectedProgress()) {
                courseProgress.setVisibility(View.VISIBLE);
                courseProgress.setProgress(rsvp.getConnectedProgress());
                courseProgressText.setVisibility(View.VISIBLE);
                courseProgressText.setText(String.format(Locale.getDefault(), "%d%%", rsvp.getConnectedProgress()));
                courseProgressText.setTextColor(this.getResources().getColor(rsvp.getConnectedProgress() > 0 ? ColorRes.progressStarted : ColorRes.progressNotStarted));
            } else {
                courseProgress.setVisibility(View.INVISIBLE);
                courseProgressText.setVisibility(View.INVISIBLE);
            }

            if (rsvp.getConnectedImage().isEmpty() == false)
                Picasso.get().load(rsvp.getConnectedImage()).placeholder(DrawableRes.courseImagePlaceholder).error(DrawableRes.courseImagePlaceholder).into(courseImage);
            goToCourseButton.setOnClickListener(this::openCourseCard);
        } else {
            courseSection.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the course id from the tag, the session's academy id as an int extra, and fromPush set
     * to false.
     */
    private void openCourseCard(View view) {
        Intent intent = new Intent(getActivity(), Activity_EmailCourseCard.class);
        Bundle bundle = new Bundle();
        bundle.putInt("courseid", ((Integer) view.getTag()).intValue());
        bundle.putInt("acadId", Application_Schoox.getInstance().getSession().getAcademyId());
        bundle.putBoolean("fromPush", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The tag must hold a Long. The academy id is sent here as a long extra, while the course card
     * receives it as an int extra.
     */
    private void openCurriculumCard(View view) {
        Intent intent = new Intent(getActivity(), Activity_EmailCurriculum.class);
        Bundle bundle = new Bundle();
        bundle.putLong("tpId", ((Long) view.getTag()).longValue());
        bundle.putLong("acadId", Application_Schoox.getInstance().getSession().getAcademyId());

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The map button needs event type 0, showMaps set, and both coordinates non-null. The address
     * row needs a non-empty address. The container is hidden only when both buttons end up gone.
     * Example: a virtual event with an address shows the address and the copy button but no map
     * button.
     */
    private void updateMapButtons() {
        if (eventType == 0 && eventDetails.isShowMaps() && eventDetails.getLatitude() != null && eventDetails.getLongitude() != null) {
            viewOnMapButton.setVisibility(View.VISIBLE);
            viewOnMapButton.setOnClickListener(this::openMapApp);
        } else {
            viewOnMapButton.setVisibility(View.GONE);
        }

        if (AppUtils.nullIfEmpty(eventDetails.getEventAddress()) != null) {
            addressText.setText(eventDetails.getEventAddress());
            addressText.setVisibility(View.VISIBLE);
            copyAddressButton.setVisibility(View.VISIBLE);

            copyAddressButton.setOnClickListener(this::copyAddress);
        } else {
            addressText.setVisibility(View.GONE);
            copyAddressButton.setVisibility(View.GONE);
        }

        if (viewOnMapButton.getVisibility() == View.GONE && copyAddressButton.getVisibility() == View.GONE)
            mapContainer.setVisibility(View.GONE);
        else
            mapContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Each block below only makes its views visible and attaches listeners. Nothing in this method
     * hides a view.
     */
    private void updateActionButtons() {
        ActionPanel actionPanel = eventDetails.getActionPanel();
        RsvpButtons rsvpButtons = actionPanel.getRsvpButtons();

        if (AppUtils.nullIfEmpty(actionPanel.getText()) != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(actionPanel.getText());
        }

        // A label whose text is the literal string "false" is treated as no label, just like an
        // empty one.
        if (AppUtils.nullIfEmpty(actionPanel.getLabel().getText()) != null && actionPanel.getLabel().getText().equals("false") == false) {
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(actionPanel.getLabel().getText());
        }

        if (rsvpButtons.isCancel()) {
            unregisterButton.setVisibility(View.VISIBLE);
            unregisterButton.setOnClickListener(this::onCancelClicked);
        }

        if (rsvpButtons.isRegister()) {
            registerButton.setVisibility(View.VISIBLE);
            registerButton.setOnClickListener(this::onRegisterClicked);
        }

        if (rsvpButtons.isReserveSeat()) {
            waitingListButton.setVisibility(View.VISIBLE);
            waitingListButton.setOnClickListener(this::onWaitingListClicked);
        }

        // The change-response button needs at least two drop-down options and a current value
        // other than the string "false". The option list travels in the button's tag to
        // showChangeResponseDialog.
        if (actionPanel.getDropDownValues() != null && actionPanel.getDropDownValues().size() > 1 && rsvpButtons.getDropDownValue().equals("false") == false) {
            changeResponseButton.setVisibility(View.VISIBLE);
            changeResponseButton.setText(rsvpButtons.getDropDownValue());
            changeResponseButton.setTag(actionPanel.getDropDownValues());
            changeResponseButton.setOnClickListener(this::showChangeResponseDialog);
        }

        // The response row is shown if any of the three answers is allowed, and then only the
        // allowed buttons inside it are shown.
        if (rsvpButtons.isYes() || rsvpButtons.isNo() || rsvpButtons.isMaybe()) {
            responseSection.setVisibility(View.VISIBLE);

            if (rsvpButtons.isYes()) {
                yesButton.setVisibility(View.VISIBLE);
                yesButton.setOnClickListener(this::onYesClicked);
            }

            if (rsvpButtons.isNo()) {
                noButton.setVisibility(View.VISIBLE);
                noButton.setOnClickListener(this::onNoClicked);
            }

            if (rsvpButtons.isMaybe()) {
                maybeButton.setVisibility(View.VISIBLE);
                maybeButton.setOnClickListener(this::onMaybeClicked);
            }
        }

        // A URL of "#" counts as having no link. The join and start buttons share joinSection, so
        // either one makes it visible.
        if (rsvpButtons.isShowJoinEvent() && rsvpButtons.getJoinEventUrl().equals("#") == false) {
            joinSection.setVisibility(View.VISIBLE);
            joinButton.setVisibility(View.VISIBLE);
            joinButton.setTag(rsvpButtons.getJoinEventUrl());
            joinButton.setOnClickListener(this::onJoinClicked);
        }

        if (rsvpButtons.isShowStartEvent() && rsvpButtons.getStartEventUrl().equals("#") == false) {
            joinSection.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
            startButton.setTag(rsvpButtons.getStartEventUrl());
            startButton.setOnClickListener(this::onStartClicked);
        }
    }

    /**
     * The intent is started only if some activity can handle it. When none can, the tap does
     * nothing.
     */
    private void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (browserIntent.resolveActivity(getActivity().getPackageManager()) != null)
            startActivity(browserIntent);
    }

    /**
     * Locale.ENGLISH makes %f use a '.' decimal separator, which the geo URI needs. For example,
     * 37.5 and -122.25 give "geo:37.500000,-122.250000?q=37.500000,-122.250000". If no app
     * resolves the intent, an alert asks the user to install one.
     */
    private void openMapApp(View view) {
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(java.util.Locale.ENGLISH, "geo:%f,%f?q=%f,%f", eventDetails.getLatitude(), eventDetails.getLongitude(), eventDetails.getLatitude(), eventDetails.getLongitude())));
        if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(mapIntent);
        } else {
            new AlertDialogFragment.Builder().
                    setMessage(AppUtils.translate("Install a map app to continue")).
                    setOkText(AppUtils.translate("OK")).build().
                    show(getActivity().getSupportFragmentManager(), "SchooxAlertDialogFragment");
        }
    }

    /**
     * Copies the full address text from the current snapshot to the system clipboard and confirms
     * with a toast.
     */
    private void copyAddress(View view) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("event address", eventDetails.getEventAddress());
        clipboard.setPrimaryClip(clip);
        AppUtils.showToast(getActivity(), AppUtils.translate("Event address copied"));
    }

    /**
     * Register and Unregister disable their button until onResponseReceived enables it again. The
     * answer buttons are not disabled.
     */
    private void onRegisterClicked(View view) {
        view.setEnabled(false);
        new RsvpTask("register").execute(new String[0]);
    }

    private void onCancelClicked(View view) {
        view.setEnabled(false);
        new RsvpTask("cancel").execute(new String[0]);
    }

    private void onMaybeClicked(View view) {
        new RsvpTask("maybe").execute(new String[0]);
    }

    private void onNoClicked(View view) {
        new RsvpTask("no").execute(new String[0]);
    }

    private void onYesClicked(View view) {
        new RsvpTask("yes").execute(new String[0]);
    }

    /**
     * Runs one RSVP request off the main thread and handles the reply on it. The action string
     * given to the constructor decides which URL fetchResponse builds.
     */
    private class RsvpTask extends AsyncTask {

        private final String action;
        private String requestUrl;

        RsvpTask(String action) {
            this.action = action;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The Object array from execute is copied into a String array to match fetchResponse's
            // varargs signature.
            return fetchResponse(java.util.Arrays.copyOf(objects, objects.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object response) {
            onResponseReceived((String) response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Records an analytics event and then builds the URL from the action, eventId and
         * eventType. Example: "yes" for event 42 of type 0 builds baseUrl +
         * "mobile/events.php?eventId=42&answer=yes&type=ilt_event&action=saveResponse". "reserve"
         * builds the same URL as "register".
         */
        protected String fetchResponse(String... params) {
            AppUtils.trackEvent(Application_Schoox.getInstance(), "course card", "event", "answer");
            if (action.equalsIgnoreCase("yes"))
                requestUrl = AppUtils.baseUrl + "mobile/events.php?eventId=" + eventId + "&answer=yes&type=" + (eventType == 0 ? "ilt_event" : "vc_event") + "&action=saveResponse";
            else if (action.equalsIgnoreCase("no"))
                requestUrl = AppUtils.baseUrl + "mobile/events.php?eventId=" + eventId + "&answer=no&type=" + (eventType == 0 ? "ilt_event" : "vc_event") + "&action=saveResponse";
            else if (action.equalsIgnoreCase("maybe"))
                requestUrl = AppUtils.baseUrl + "mobile/events.php?eventId=" + eventId + "&answer=maybe&type=" + (eventType == 0 ? "ilt_event" : "vc_event") + "&action=saveResponse";
            else if (action.equalsIgnoreCase("register") || action.equalsIgnoreCase("reserve"))
                requestUrl = AppUtils.baseUrl + "mobile/events.php?eventId=" + eventId + "&type=" + (eventType == 0 ? "ilt_event" : "vc_event") + "&action=register";
            else if (action.equalsIgnoreCase("cancel"))
                requestUrl = AppUtils.baseUrl + "mobile/events.php?eventId=" + eventId + "&type=" + (eventType == 0 ? "ilt_event" : "vc_event") + "&action=cancel";

            return ApiService.INSTANCE.doGetRequest(requestUrl, true);
        }

        /**
         * Called on the main thread through onPostExecute. The buttons are enabled again before
         * the activity check, so they recover even if the fragment has been detached.
         */
        protected void onResponseReceived(String response) {
            super.onPostExecute(response);
            AppUtils.logResponse(response);

            registerButton.setEnabled(true);
            unregisterButton.setEnabled(true);

            if (getActivity() == null)
                return;

            // The response text is not parsed. Any non-null reply counts as success, starts a
            // fresh Activity_EventCard for the same event, and finishes the current activity. A
            // null reply shows the connection error instead.
            if (response != null) {
                // Reopen the event card so it shows the updated state
                Bundle bundle = new Bundle();
                // The id comes from the bound snapshot and not from the eventId field, so the
                // reopened card uses the id the server returned.
                bundle.putLong("eventId", eventDetails.getId());
                bundle.putInt("eventType", eventType);
                Intent intent = new Intent(getActivity(), Activity_EventCard.class);
                intent.putExtras(bundle);
                startActivity(intent);

                getActivity().finish();
            } else {
                AppUtils.showConnectionError(getActivity());
                cancel(true);
            }
        }
    }

    /**
     * The waiting-list button sends the same "register" action as the Register button.
     */
    private void onWaitingListClicked(View view) {
        new RsvpTask("register").execute(new String[0]);
    }

    /**
     * Turns the tag's option list into action-sheet items. Only "yes", "no" and "maybe", in any
     * case, are kept, each keeping its original text as the title. Example: ["Yes", "Later", "NO"]
     * gives two items with actions "yes" and "no". The choice comes back through onActionSelected.
     */
    private void showChangeResponseDialog(View view) {
        ArrayList<String> options = (ArrayList<String>) view.getTag();
        ArrayList<OptionItem> arrayList = new ArrayList<>();
        for (String item : options) {
            if (item.equalsIgnoreCase("no"))
                arrayList.add(new OptionItem(item, "no"));
            else if (item.equalsIgnoreCase("yes"))
                arrayList.add(new OptionItem(item, "yes"));
            else if (item.equalsIgnoreCase("maybe"))
                arrayList.add(new OptionItem(item, "maybe"));
        }
        showDialogWithTag(ActionSheetFragment.newInstance(arrayList), "change_dialog");
    }

    /**
     * Android needs a public no-argument constructor to recreate the fragment. The data it needs
     * comes from arguments set by newInstance.
     */
    public EventCardFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Getting the view model in onAttach guarantees it exists before onViewCreated subscribes
        // to it.
        viewModel = new ViewModelProvider(requireActivity()).get(EventCardViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Saved state takes priority over arguments. If neither is present, eventId and eventType
        // stay 0.
        View view = inflater.inflate(LayoutIds2.fragmentEventCard, null);

        if (savedInstanceState != null) {
            eventId = savedInstanceState.getLong("eventId");
            eventType = savedInstanceState.getInt("eventType");
        } else if (getArguments() != null) {
            eventId = getArguments().getLong("eventId");
            eventType = getArguments().getInt("eventType");
        }

        bindViews(view);
        applyLabels();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the invalid-code dialog that onActivityResult deferred, and clears the flag so the
        // dialog appears only once.
        if (pendingInvalidScan) {
            pendingInvalidScan = false;
            showQrDialog("qrCodeInvalid");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written so that onCreateView can restore both values when the fragment is recreated.
        outState.putLong("eventId", eventId);
        outState.putInt("eventType", eventType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the view's lifecycle owner, so updates stop when the view is destroyed. Each value
        // is cast to EventDetails before it is handled.
        viewModel.sessions.observe(getViewLifecycleOwner(), details -> onEventDetailsChanged((EventDetails) details));
    }

    @Override
    public void onDialogClick(String requestId, boolean isOk, Serializable extra) {
        // Only OK presses act. After a success or an invalid-code dialog, OK opens the scanner
        // again, so several attendees can be checked in one after another. After the error dialog,
        // OK asks the activity to show its own "qrCodeError" dialog.
        switch (requestId) {
            case "qrCodeError":
                if (isOk)
                    ((SchooxActivity) getActivity()).showDialog("qrCodeError");
                break;
            case "qrCodeSuccess":
            case "qrCodeInvalid":
                if (isOk)
                    launchQrScanner();
                break;
        }
    }

    @Override
    public void onActionSelected(String action, String title, Serializable extra) {
        // Only the four assignment actions set "to", and that is what the intent block at the end
        // checks. Example: "notifyUser" with eventType 1 gives "virtual_notify" with action
        // "notify". Any action not listed here does nothing.
        String to = null, doAction = "";
        switch (action) {
            case "registerUser":
                if (eventType == 1)
                    to = "virtual_assign";
                else
                    to = "event_assign";
                doAction = "assing";
                break;
            case "unregisterUser":
                if (eventType == 1)
                    to = "virtual_unassign";
                else
                    to = "event_unassign";
                doAction = "unassign";
                break;
            case "notifyUser":
                if (eventType == 1)
                    to = "virtual_notify";
                else
                    to = "event_notify";
                doAction = "notify";
                break;
            case "inviteUser":
                if (eventType == 1)
                    to = "virtual";
                else
                    to = "event";
                doAction = "invite";
                break;
            case "scanCode":
                // When the helper returns true the scanner opens at once. Otherwise it opens only
                // after the permission launcher reports a grant through onCameraPermissionResult.
                if (PermissionHelper.requestPermission((SchooxActivity) getActivity(), permissionLauncher, 2))
                    launchQrScanner();
                break;
            // These answers come from the change-response action sheet and send the same requests
            // as the answer buttons.
            case "yes":
                new RsvpTask("yes").execute(new String[0]);
                break;
            case "no":
                new RsvpTask("no").execute(new String[0]);
                break;
            case "maybe":
                new RsvpTask("maybe").execute(new String[0]);
                break;
        }
        if (to != null) {
            Intent intent = new Intent(getActivity(), Activity_Assignments.class);
            Bundle bundle = new Bundle();
            bundle.putLong("eventId", eventId);
            bundle.putString("type", to);
            bundle.putString("action", doAction);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * The scan is started through the hosting activity, so its result comes back through that
     * activity before it reaches this fragment's onActivityResult. Only QR codes are accepted, the
     * beep is off, the camera with id 0 is used, and Activity_Scanner is used as the capture
     * screen.
     */
    private void launchQrScanner() {
        IntentIntegrator builder = new IntentIntegrator(getActivity());
        builder.setDesiredBarcodeFormats("QR_CODE");
        builder.setBeepEnabled(false);
        builder.setCaptureActivity(Activity_Scanner.class);
        builder.setOrientationLocked(false);
        builder.setCameraId(0);
        builder.initiateScan();
    }

    /**
     * The action string is also the dialog's request id and tag, so onDialogClick receives the
     * same value. An unknown action gives a dialog with empty texts.
     */
    private void showQrDialog(String action) {
        String text = "";
        String btnText = "";
        switch (action) {
            case "qrCodeSuccess":
                QrCodeInfo info = eventDetails.getQrCode().getQrCodeInfo();
                String status = AppUtils.translate("Marked as attended for %d hours and %d minutes and got the passing score: %d%%");
                // The duration is split into hours and minutes with integer division. For example,
                // a duration of 135 shows 2 hours and 15 minutes, with the passing score as a
                // percentage.
                text = String.format(status, info.getDuration() / 60, (info.getDuration() % 60), info.getPassingScore());
                btnText = AppUtils.translate("Next");
                break;
            case "qrCodeInvalid":
                text = AppUtils.translate("Invalid QR Code");
                btnText = AppUtils.translate("Next");
                break;
            case "qrCodeError":
                text = AppUtils.translate("User hasn't been marked as attended. Maybe team member has already attended?");
                btnText = AppUtils.translate("OK");
                break;
        }
        new AlertDialogFragment.Builder().
                setRequestId(action).
                setMessage(text).
                setOkText(btnText).build().
                show(getActivity().getSupportFragmentManager(), action);
    }

    /**
     * The tag holds the join URL that updateActionButtons stored when it showed this button.
     */
    private void onJoinClicked(View view) {
        openUrl(((String) view.getTag()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is null when the request code is not the scanner's, and the call is then
        // passed to super. A non-null result whose contents are null means the scan ended with no
        // code, and nothing happens.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                Uri uri = Uri.parse(result.getContents());
                String eventId = uri.getQueryParameter("eventId");
                String userId = uri.getQueryParameter("userId");
                int parsedEventId;
                long parsedUserId;
                try {
                    // A missing or empty parameter becomes 0. Example: "?eventId=42&userId=7"
                    // gives 42 and 7. The event id is parsed as an int, so values outside the int
                    // range also throw and count as invalid.
                    parsedEventId = (eventId != null && eventId.isEmpty() == false) ? Integer.parseInt(eventId) : 0;
                    parsedUserId = (userId != null && userId.isEmpty() == false) ? Long.parseLong(userId) : 0;
                } catch (NumberFormatException e) {
                    // A value that is not a number is reported as invalid once the fragment resumes
                    pendingInvalidScan = true;
                    return;
                }

                // A code for another event is reported as invalid once the fragment resumes
                if (parsedEventId == this.eventId) {
                    pendingInvalidScan = false;
                    submitCheckIn(parsedEventId, parsedUserId);
                } else {
                    pendingInvalidScan = true;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            pendingInvalidScan = false;
        }
    }


    /**
     * Sends the scanned ids together with the duration and passing score from this event's QR
     * info. It needs a bound snapshot with a QR object, and its result goes to qrCallback.
     */
    private void submitCheckIn(int eventId, long userId) {
        new EventRequests.AttendanceTask(qrCallback, userId, eventId, eventDetails.getQrCode().getQrCodeInfo().getDuration(), eventDetails.getQrCode().getQrCodeInfo().getPassingScore()).execute(new String[0]);
    }

    /**
     * Setting screenBrightness to 1F puts the current window at full brightness. The setting is
     * applied only when the fragment is attached to an activity.
     */
    private void brightenScreen(View view) {
        if (getActivity() != null) {
            WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
            layout.screenBrightness = 1F;
            getActivity().getWindow().setAttributes(layout);
        }
    }
}
