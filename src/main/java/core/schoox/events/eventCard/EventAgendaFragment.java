/*
 * Shows an event's agenda in one tab of the event card, with buttons to add the event to the
 * device calendar and to download its iCal file, plus a switch between the viewer's local time and
 * the event's GMT offset. The schedule comes from the activity-scoped EventCardViewModel:
 * onViewCreated observes its summary, onEventLoaded toggles the progress bar, and showEvent builds
 * a fresh SectionAdapter over the event's days. onCreateView runs bindViews, then bindTexts, then
 * setupListeners, and the time-zone switch feeds setLocalTime, which works on the adapter that
 * showEvent creates.
 */
package core.schoox.events.eventCard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.AlertDialogFragment;

import events2.EventDay;
import events2.EventSchedule;
import events2.EventSegment;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class EventAgendaFragment extends BaseFragment implements SectionAdapter.SectionListener {

    private long eventId;
    private Button addToCalendarButton;
    private TextView viewAgendaText;
    private CardView agendaCard;
    private RecyclerView agendaList;
    private SectionAdapter agendaAdapter;
    private RelativeLayout contentLayout;
    private LinearLayout mainContainer;
    private ProgressBar progressBar;
    private Button downloadIcalButton;
    private TextView icalDescription;
    private TextView icalNote;
    /**
     * Set to true on every view creation, passed into each new SectionAdapter, and changed
     * afterwards only through setLocalTime.
     */
    private boolean useLocalTime;
    private Switch timeZoneSwitch;
    private TextView timeZoneText;
    private RelativeLayout timeZoneRow;
    private String gmtNote;
    private String localTimeNote;
    private String timeZoneName;
    /**
     * Copied onto every EventDay in showEvent; this class never sets it to true.
     */
    private boolean showHiddenSessions;
    private EventCardViewModel viewModel;
    /**
     * Set by showEvent; the calendar and iCal actions read it, so they depend on the schedule
     * having loaded.
     */
    private EventSchedule event;
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started; the answer arrives in onPermissionResult.
     */
    private androidx.activity.result.ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
            granted -> onPermissionResult(granted));

    private void downloadIcalFile() {
        // Downloads the event's iCal URL under the event name with the ics extension; progress
        // appears in notifications, which the toast points the user to.
        AppUtils.downloadFile(getActivity(), event.getICalUrl(), event.getName(), "ics", true);
        AppUtils.showToast(getActivity(), AppUtils.translate("Check notifications for the download progress"));
    }

    private void setupListeners() {
        addToCalendarButton.setOnClickListener(v -> addToCalendar(v));
        downloadIcalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps only get a dialog, and no permission request is made.
                if (!(AppUtils.isOnline())) {
                    new AlertDialogFragment.Builder()
                            .setRequestId("noNetDialog")
                            .setMessage(AppUtils.translate("Go online to download this file"))
                            .setOkText(AppUtils.translate("OK"))
                            .setData(null)
                            .build()
                            .show(getActivity().getSupportFragmentManager(), "noNetDialog");
                } else {
                    // A true return starts the download at once; otherwise the download waits for
                    // the launcher's answer in onPermissionResult.
                    if (PermissionHelper.requestPermission((SchooxActivity) getActivity(), permissionLauncher, 1)) {
                        downloadIcalFile();
                    }
                }
            }
        });
        timeZoneRow.setOnClickListener(v -> onTimeZoneRowClick(v));
        // Registered after bindViews has set the switch's first state, so that setChecked call
        // does not reach setLocalTime before any adapter exists.
        timeZoneSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> onTimeZoneToggled(switchButton, isChecked));
    }

    private void bindTexts() {
        viewAgendaText.setText(AppUtils.translate("View agenda in your time zone"));
        icalDescription.setText(AppUtils.translate("Download and share ical file"));
        icalNote.setText(AppUtils.translate("The file will help you to store and exchange calendaring and scheduling information for the event."));
        downloadIcalButton.setText(AppUtils.translate("Download iCal"));
        addToCalendarButton.setText(AppUtils.translate("Add to Calendar"));
        // Both notes are kept for setLocalTime; the local-time note is shown first because
        // useLocalTime starts as true.
        gmtNote = AppUtils.translate("The agenda is in GMT");
        localTimeNote = AppUtils.translate("Agenda is in your time zone");
        timeZoneText.setText(localTimeNote);
    }

    private void bindViews(View v) {
        contentLayout = v.findViewById(ViewIds.contentLayout);
        contentLayout.setVisibility(View.GONE);
        mainContainer = v.findViewById(ViewIds.mainContainer);
        progressBar = v.findViewById(ViewIds.progressBar);
        agendaList = v.findViewById(ViewIds.recyclerView);
        addToCalendarButton = v.findViewById(ViewIds.addToCalendarButton);
        downloadIcalButton = v.findViewById(ViewIds.downloadIcalButton);
        agendaCard = v.findViewById(ViewIds.agendaCard);
        icalDescription = v.findViewById(ViewIds.icalDescription);
        icalNote = v.findViewById(ViewIds.icalNote);
        timeZoneRow = v.findViewById(ViewIds.timeZoneRow);
        viewAgendaText = v.findViewById(ViewIds.timeZoneLabel);
        timeZoneText = v.findViewById(ViewIds.timeZoneText);
        timeZoneSwitch = v.findViewById(ViewIds.timeZoneSwitch);
        timeZoneSwitch.setChecked(useLocalTime);
    }

    private void addToCalendar(View v) {
        // The calendar begin and end extras are in milliseconds, so the event's values are treated
        // as seconds and multiplied by 1000; for example 3600 becomes 3,600,000.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.getName())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation())
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getCalendarStart() * 1000L)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getCalendarEnd() * 1000L)
                .putExtra(CalendarContract.Events.DESCRIPTION, event.getCalendarDescription());
        // Without an app that handles the insert, startActivity would throw
        // ActivityNotFoundException, so in that case the tap does nothing.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void onTimeZoneRowClick(View v) {
        // Changing the switch fires its change listener, which calls setLocalTime, so row taps and
        // switch taps follow one path.
        timeZoneSwitch.setChecked(!useLocalTime);
    }

    private void onTimeZoneToggled(CompoundButton switchButton, boolean isChecked) {
        setLocalTime(isChecked);
    }

    private void onPermissionResult(Boolean granted) {
        if (granted) {
            downloadIcalFile();
        }
    }

    private void onEventLoaded(EventSchedule schedule) {
        // A null value means the load failed; a loading value only shows the progress bar and
        // leaves the content hidden.
        if (schedule == null) {
            AppUtils.showLoadError(getActivity());
        } else {
            progressBar.setVisibility(schedule.isLoading() ? View.VISIBLE : View.GONE);
            if (!schedule.isLoading()) {
                showEvent(schedule);
            }
        }
    }

    public EventAgendaFragment() {
        //required empty constructor
    }

    public static EventAgendaFragment newInstance(long id) {
        EventAgendaFragment fragment = new EventAgendaFragment();
        Bundle args = new Bundle();
        args.putLong("eventId", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoped to the activity, so the tab fragments of the same activity share one view model
        // instance.
        viewModel = new ViewModelProvider(requireActivity()).get(EventCardViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.eventAgendaFragment, null);
        // A saved id takes precedence over the one passed to newInstance.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getLong("eventId");
        } else if (getArguments() != null) {
            eventId = getArguments().getLong("eventId");
        }
        useLocalTime = true;
        showHiddenSessions = false;
        bindViews(view);
        bindTexts();
        setupListeners();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("eventId", eventId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Using the view lifecycle owner stops updates when the view is destroyed and attaches a
        // new observer when it is recreated.
        viewModel.summary.observe(getViewLifecycleOwner(), schedule -> onEventLoaded((EventSchedule) schedule));
    }

    private void showEvent(EventSchedule event) {
        contentLayout.setVisibility(View.VISIBLE);
        this.event = event;
        // Each day's visibility is reset to showHiddenSessions before the adapter is built.
        for (int i = 0; i < event.getDays().size(); i++) {
            ((EventDay) event.getDays().get(i)).setVisible(showHiddenSessions);
        }
        agendaList.setLayoutManager(new LinearLayoutManager(getActivity()));
        timeZoneName = event.getTimeOffset();
        // A new adapter is built for every load, so a later emission from the view model replaces
        // the whole list and takes the current time mode with it.
        agendaAdapter = new SectionAdapter(event.getDays(), this, useLocalTime);
        agendaList.setAdapter(agendaAdapter);
        addToCalendarButton.setVisibility(!(this.event.isShowAddToCalendar()) ? View.GONE : View.VISIBLE);
    }

    void setLocalTime(boolean localTime) {
        useLocalTime = localTime;
        agendaAdapter.setUseEpochDates(useLocalTime);
        // The GMT note and the event's offset string are joined with no separator between them.
        timeZoneText.setText(localTime ? localTimeNote : gmtNote + timeZoneName);
    }

    @Override
    public void onSegmentSelected(EventSegment segment) {
        //do nothing
    }

    @Override
    public void onSectionExpanded(int position) {
        //do nothing
    }
}
