/*
 * Shows the event card's action rows (register, unregister, notify, invite, waiting list,
 * attendance by QR) and starts the matching screen when one is tapped. It shares an
 * EventCardViewModel scoped to the host activity, fetched in onAttach, and observes two of its
 * streams once the view exists. The details stream decides which rows are visible, and the
 * sessions stream supplies the course link that the waiting list needs. The event id and type come
 * from the arguments set by newInstance, or from saved state on recreation, and are forwarded to
 * the assignment and waiting-list screens. The actions scroll stays hidden until the first
 * non-loading details value arrives.
 */
package core.schoox.events.eventCard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.assignments.Activity_Assignments;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import events2.EventDetails;
import events2.EventDetails2;

import com.google.zxing.integration.android.IntentIntegrator;

public class EventActionsFragment extends BaseFragment {
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is created; the callback hands the grant result to onPermissionResult.
     */
    private ActivityResultLauncher qrPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> onPermissionResult(isGranted)
    );
    /**
     * Keyed to requireActivity(), so any other fragment of the same activity that asks for this
     * class gets the same instance and the same LiveData values.
     */
    private EventCardViewModel viewModel;
    private long eventId;
    /**
     * A value of 1 selects the "virtual" type strings in the launch methods; any other value
     * selects the "event" ones.
     */
    private int eventType;
    private NestedScrollView contentScroll;
    private RelativeLayout registerLayout;
    private RelativeLayout unregisterLayout;
    private RelativeLayout notifyLayout;
    private RelativeLayout inviteLayout;
    private RelativeLayout waitingListLayout;
    private RelativeLayout qrLayout;
    private TextView registerText;
    private TextView unregisterText;
    private TextView notifyText;
    private TextView inviteText;
    private TextView waitingListText;
    private TextView qrText;
    private ProgressBar progressBar;
    /**
     * Latest non-loading sessions value, stored by setCourseState; it is read only by
     * openWaitingList.
     */
    private EventDetails courseState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onViewCreated, so viewModel is ready when the observers are
        // registered there.
        viewModel = new ViewModelProvider(requireActivity()).get(EventCardViewModel.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater i, ViewGroup c, Bundle bundle) {
        View v = i.inflate(LayoutIds2.fragmentEventActions, null);

        // Saved state wins over arguments because onSaveInstanceState writes the same keys; with
        // neither, both fields stay 0 and launches use the "event" strings.
        if (bundle != null) {
            // Get arguments from bundle
            eventId = bundle.getLong("eventId");
            eventType = bundle.getInt("eventType");
        } else if (getArguments() != null) {
            // Get arguments from fragment when attached first
            eventId = getArguments().getLong("eventId");
            eventType = getArguments().getInt("eventType");
        }

       // bindViews must run first, since setLabels and setClickListeners use the fields it fills.
       bindViews(v);
       setLabels();
       setClickListeners();

       return v;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Put arguments to bundle when state changes
        outState.putLong("eventId", eventId);
        outState.putInt("eventType", eventType);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onViewCreated(View v, Bundle saved) {
        super.onViewCreated(v, saved);
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // are registered again on recreation; each cast assumes the stream carries that type.
        viewModel.details.observe(getViewLifecycleOwner(), details -> onCardStateChanged((EventDetails2) details));
        viewModel.sessions.observe(getViewLifecycleOwner(), state -> onCourseStateChanged((EventDetails) state));
    }


    private void bindViews(View v) {
        contentScroll = v.findViewById(ViewIds.actionsScroll);
        // Stays hidden until updateButtons shows it on the first loaded details value.
        contentScroll.setVisibility(View.GONE);
        progressBar = v.findViewById(ViewIds.progressBar);
        registerLayout = v.findViewById(ViewIds.registerUsersLayout);
        unregisterLayout = v.findViewById(ViewIds.unregisterUsersLayout);
        notifyLayout = v.findViewById(ViewIds.notifyUsersLayout);
        inviteLayout = v.findViewById(ViewIds.inviteUsersLayout);
        waitingListLayout = v.findViewById(ViewIds.waitingListLayout);
        qrLayout = v.findViewById(ViewIds.attendanceQrLayout);
        registerText = v.findViewById(ViewIds.registerUsersText);
        unregisterText = v.findViewById(ViewIds.unregisterUsersText);
        notifyText = v.findViewById(ViewIds.notifyUsersText);
        inviteText = v.findViewById(ViewIds.inviteUsersText);
        waitingListText = v.findViewById(ViewIds.waitingListText);
        qrText = v.findViewById(ViewIds.attendanceQrText);
    }


    private void setLabels() {
        registerText.setText(AppUtils.translate("Register Users"));
        unregisterText.setText(AppUtils.translate("Unregister Users"));
        notifyText.setText(AppUtils.translate("Notify Users"));
        inviteText.setText(AppUtils.translate("Invite Users"));
        waitingListText.setText(AppUtils.translate("Waiting List"));
        qrText.setText(AppUtils.translate("Mark Users as Attended via QR"));
    }


    private void setClickListeners() {
        registerLayout.setOnClickListener(v -> openAssignments(v));
        unregisterLayout.setOnClickListener(v -> openUnassignments(v));
        notifyLayout.setOnClickListener(v -> openNotify(v));
        inviteLayout.setOnClickListener(v -> openInvite(v));
        waitingListLayout.setOnClickListener(v -> openWaitingList(v));
        qrText.setOnClickListener(v -> onQrClick(v));

    }


    private void openAssignments(View v){
        Intent intent = new Intent(getActivity(), Activity_Assignments.class);
        Bundle bundle = new Bundle();
        bundle.putLong("eventId", eventId);
        bundle.putBoolean("event_course_connected", true);
        // Example: eventType 1 gives "virtual_assign", eventType 2 gives "event_assign"; register
        // and unregister also send "event_course_connected" as true, which notify and invite omit.
        bundle.putString("type", eventType == 1 ? "virtual_assign" : "event_assign");
        bundle.putString("action", "assing");
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void openUnassignments(View v){
        Intent intent=new Intent(getActivity(), Activity_Assignments.class);
        Bundle bundle=new Bundle();
        bundle.putLong("eventId",eventId);
        bundle.putBoolean("event_course_connected", true);
        bundle.putString("type", eventType == 1 ? "virtual_unassign" : "event_unassign");
        bundle.putString("action", "unassign");
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void openNotify(View v){
        Intent intent=new Intent(getActivity(), Activity_Assignments.class);
        Bundle bundle=new Bundle();
        bundle.putLong("eventId",eventId);
        bundle.putString("type", eventType == 1 ? "virtual_notify" : "event_notify");
        bundle.putString("action","notify");
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void openInvite(View v){
        Intent intent=new Intent(getActivity(), Activity_Assignments.class);
        Bundle bundle=new Bundle();
        bundle.putLong("eventId",eventId);
        // Invite sends only the bare "virtual" or "event" type, so the "action" value alone tells
        // the assignments screen what to do.
        bundle.putString("type", eventType == 1 ? "virtual" : "event");
        bundle.putString("action","invite");
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void openWaitingList(View v){
        Intent intent = new Intent(getActivity(), Activity_WaitingList.class);
        Bundle bundle = new Bundle();
        // This screen takes snake_case keys, unlike the camelCase keys of the assignments screen.
        bundle.putLong("event_id", eventId);
        bundle.putInt("event_type", eventType);
        // courseState is set only once sessions has delivered a non-loading state; before that it
        // is null and the tap is ignored. A value of -1 means the event is not connected to a
        // course.
        if (courseState == null) {
            return;
        }
        // Example: a course id of 42 is sent as 42, while 0 or any negative id is sent as -1.
        bundle.putLong("course_connected", courseState.getActionPanel().getCourseId() > 0 ? courseState.getActionPanel().getCourseId() : -1L);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void onQrClick(View v) {
        // A true result starts the scanner at once; otherwise the launcher's callback in
        // onPermissionResult is the only path that starts it.
        if (PermissionHelper.requestPermission((SchooxActivity) getActivity(), qrPermissionLauncher, 2)) {
            startQrScanner();
        }
    }


    private void onPermissionResult(Boolean isGranted) {
        // A denial does nothing and shows no message.
        if (isGranted) {
            startQrScanner();
        }
    }


    private void startQrScanner() {
        // Built with the activity, so the scan result goes to the activity's result handling, not
        // to this fragment.
        IntentIntegrator scanner = new IntentIntegrator(getActivity());
        scanner.setDesiredBarcodeFormats("QR_CODE");
        scanner.setOrientationLocked(false);
        scanner.setCaptureActivity(Activity_Scanner.class);
        scanner.setBeepEnabled(false);
        scanner.setCameraId(0);
        scanner.initiateScan();
    }


    /**
     * A null value is treated as a load failure: the error is shown and the progress bar and rows
     * are left as they were.
     */
    private void onCardStateChanged(EventDetails2 details) {
        if (details == null) {
            AppUtils.showLoadError(getActivity());
            return;
        }
        // Both observers write the same progress bar, so whichever stream reports last decides
        // whether it shows.
        progressBar.setVisibility(details.isLoading() ? View.VISIBLE : View.GONE);
        if (!details.isLoading()) {
            updateButtons(details);
        }
    }


    private void onCourseStateChanged(EventDetails state) {
        if (state == null) {
            AppUtils.showLoadError(getActivity());
            return;
        }
        // A loaded course state is only stored; it changes no visible view.
        progressBar.setVisibility(state.isLoading() ? View.VISIBLE : View.GONE);
        if (!state.isLoading()) {
           setCourseState(state);
        }
    }


    public static EventActionsFragment newInstance(long eventId, int eventType) {
        EventActionsFragment fragment = new EventActionsFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("eventId", eventId);
        arguments.putInt("eventType", eventType);
        fragment.setArguments(arguments);
        return fragment;
    }


    private void updateButtons(EventDetails2 details) {
        contentScroll.setVisibility(View.VISIBLE);
        // The only caller passes non-loading details, so here the bar is hidden and all six rows
        // are updated.
        progressBar.setVisibility(details.isLoading() ? View.VISIBLE : View.GONE);
        if (!details.isLoading()) {
            // Each row is shown only when its permission flag is true; GONE also removes it from
            // the layout, so the remaining rows close up.
            registerLayout.setVisibility(details.isCanRegisterUsers() ? View.VISIBLE : View.GONE);
            unregisterLayout.setVisibility(details.isCanUnregisterUsers() ? View.VISIBLE : View.GONE);
            notifyLayout.setVisibility(details.isCanNotifyUsers() ? View.VISIBLE : View.GONE);
            inviteLayout.setVisibility(details.isCanInviteUsers() ? View.VISIBLE : View.GONE);
            waitingListLayout.setVisibility(details.isCanSeeWaitingList() ? View.VISIBLE : View.GONE);
            qrLayout.setVisibility(details.isCanMarkUsersAsAttended() ?  View.VISIBLE : View.GONE);
        }
    }


    private void setCourseState(EventDetails state) {
        courseState = state;
    }

}
