/*
 * Shows one event's card and checks QR codes for it. onCreate reads the event id and type from the
 * intent or saved state and asks the view model for details. The details observer sets the title
 * and image and builds a tab pager from the event's entries, with a side panel when the layout has
 * one. Each tab's first selection starts its own request, and the sessions observer stores the
 * attendance data that a QR scan needs. A scan result is parsed in onActivityResult, checked
 * against this event and submitted, and the reply is shown as a dialog.
 */
package core.schoox.events.eventCard;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.squareup.picasso.Picasso;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;
import app.courses.EventTab;
import app.events.EventRequests;
import events2.EventDetails;
import events2.EventDetails2;
import events2.EventPollsFragment;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.integration.android.IntentIntegrator;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EventCard extends SchooxActivity implements AlertDialogFragment.DialogClickListener {


    private LinearLayout contentLayout;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private RoundedImageView eventImage;
    private TextView eventTitle;
    /**
     * Set only by the sessions observer once loading ends; until then submitScan does nothing, and
     * showQrDialog reads the duration and passing score from it.
     */
    private EventDetails attendance;
    private long eventId;
    /**
     * Starts from the intent or saved state and is replaced by the details' own type in
     * showEventCard, so fragments made later use that value.
     */
    private int eventType;
    private EventCardViewModel viewModel;
    private EventDetails2 eventInfo;
    /**
     * Holds the event's entries after setupViewPager, minus the first when a side panel takes it;
     * pager positions, tab titles and loadTabData all index this same list.
     */
    private ArrayList tabs = new ArrayList();

    private RelativeLayout panelLayout;
    private LinearLayout panelContent;
    private FrameLayout fragmentContainer;
    private boolean hasEventContainer;

    /**
     * These flags are not written to the saved state, so a recreated activity starts with all of
     * them false.
     */
    private boolean detailsLoaded, agendaLoaded, pollsLoaded, supplementalLoaded, equivalenciesLoaded, manageLoaded;

    /**
     * Takes the attendance request's JSON reply. Only an "error" field equal to "Success",
     * ignoring case, counts as success. A failure shows the connection error; cancels show nothing.
     */
    private EventRequests.TaskCallback qrCodeCallback = new EventRequests.TaskCallback() {
        @Override
        public void onSuccess(AsyncTask task, Object result) {
            handleResult(task, (String) result);
        }

        @Override
        public void onFailure(AsyncTask task, Object info) {
            AppUtils.showConnectionError(Activity_EventCard.this);
        }

        @Override
        public void onCancelled(AsyncTask task) {
        }

        // A reply that is not JSON or lacks an "error" field throws JSONException, which is only
        // logged, so no dialog appears.
        public void handleResult(AsyncTask task, String result) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.getString("error").equalsIgnoreCase("Success")) {
                    showQrDialog("qrCodeSuccess");
                } else {
                    showQrDialog("qrCodeError");
                }
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
        }
    };

    /**
     * No dialog here triggers any action on a button press.
     */
    @Override
    public void onDialogClick(String tag, boolean okClicked, Serializable data) {
    }

    private void setAttendance(EventDetails attendance) {
        this.attendance = attendance;
    }

    /**
     * The duration and passing score sent come from the loaded attendance data, not from the
     * scanned code; the reply goes to qrCodeCallback.
     */
    private void submitScan(int eventId, long userId) {
        if (attendance == null) {
            return;
        }
        new EventRequests.AttendanceTask(qrCodeCallback, userId, eventId, attendance.getQrCode().getQrCodeInfo().getDuration(), attendance.getQrCode().getQrCodeInfo().getPassingScore()).execute();
    }


    /**
     * The tag picks the message and button text and is also given to the dialog as its tag. A tag
     * outside the three cases leaves both strings empty.
     */
    private void showQrDialog(String qrResult) {
        String msg = "";
        String okBtn = "";

        switch (qrResult) {
            // For example, a duration of 135 shows as 2 hours and 15 minutes; %% prints a literal
            // percent sign after the score.
            case "qrCodeSuccess":
                // duration is given in minutes and shown as hours and minutes
                msg = String.format(AppUtils.translate("Marked as attended for %d hours and %d minutes and got the passing score: %d%%"), attendance.getQrCode().getQrCodeInfo().getDuration() / 60, attendance.getQrCode().getQrCodeInfo().getDuration() % 60, attendance.getQrCode().getQrCodeInfo().getPassingScore());
                okBtn = AppUtils.translate("Next");
                break;
            case "qrCodeError":
                msg = AppUtils.translate("User hasn't been marked as attended. Maybe team member has already attended?");
                okBtn = AppUtils.translate("OK");

                break;
            case "qrCodeInvalid":
                msg = AppUtils.translate("Invalid QR Code");
                okBtn = AppUtils.translate("Next");
                break;
        }
        new AlertDialogFragment.Builder()
                .setTag(qrResult).setMessage(msg).setButtonText(okBtn)
                .build()
                .show(getSupportFragmentManager(), qrResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for a request code that is not the scanner's, so those
        // results go to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan ended without a code, and nothing is shown.
            if (result.getContents() != null) {
                // A query of eventId=42&userId=7 gives eID 42 and userId 7.
                Uri uri = Uri.parse(result.getContents());
                String qrEventId = uri.getQueryParameter("eventId");
                // A missing or empty parameter leaves the id at 0. A non-numeric value marks the
                // code as invalid.
                int eID = 0;
                long userId = 0;
                try {
                    if (qrEventId != null && !qrEventId.isEmpty())
                        eID = Integer.parseInt(qrEventId);
                    String qrUserId = uri.getQueryParameter("userId");
                    if (qrUserId != null && !qrUserId.isEmpty())
                        userId = Long.parseLong(qrUserId);
                } catch (NumberFormatException e) {
                    showQrDialog("qrCodeInvalid");
                    return;
                }
                // a code for another event is rejected
                if (eID != eventId) {
                    // A code without an eventId leaves eID at 0, so it is rejected unless this
                    // event's id is also 0.
                    showQrDialog("qrCodeInvalid");
                } else {
                    // A missing userId stays 0 and is still submitted.
                    submitScan(eID, userId);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_event_card);

        // The observers use this activity as lifecycle owner, so updates are delivered only while
        // it is started and stop when it is destroyed.
        viewModel = new ViewModelProvider(this).get(EventCardViewModel.class);

        viewModel.details.observe(this, data -> handleEventSummary((EventDetails2) data));
        viewModel.sessions.observe(this, data -> handleAttendance((EventDetails) data));

        // After recreation the saved values win over the intent, and the saved type may be the one
        // taken from the details.
        if (savedInstanceState == null) {
            eventId = getIntent().getLongExtra("eventId", 0);
            eventType = getIntent().getIntExtra("eventType", 0);
        } else {
            eventId = savedInstanceState.getLong("eventId", 0);
            eventType = savedInstanceState.getInt("eventType", 0);
        }
        bindViews();

        // The answer comes back through the details observer into handleEventSummary, which builds
        // the card.
        viewModel.requestDetails(eventId, eventType);
    }

    /**
     * When the layout has no side panel container, the three panel fields stay null; later code
     * checks hasEventContainer before it uses the container.
     */
    private void bindViews() {
        setActionBarTitle(AppUtils.translate("Events"));
        // the side panel only exists in some layouts
        hasEventContainer = findViewById(ViewIds.cts_events_panel_container) != null;

        if (hasEventContainer) {
            panelLayout = findViewById(ViewIds.events_panel_layout);
            panelContent = findViewById(ViewIds.events_panel_content);
            fragmentContainer = findViewById(ViewIds.cts_events_panel_container);
        }

        contentLayout = findViewById(ViewIds.content_layout);
        viewPager = findViewById(ViewIds.view_pager);
        tabLayout = findViewById(ViewIds.tab_layout);
        eventImage = findViewById(ViewIds.event_image);
        eventTitle = findViewById(ViewIds.event_title);
    }

    /**
     * A null value or a status code of -1000 shows a generic error; otherwise the card is built
     * only from a value that has finished loading.
     */
    private void handleEventSummary(EventDetails2 data) {
        eventInfo = data;
        if (eventInfo == null || eventInfo.getStatusCode() == -1000) {
            AppUtils.showGenericError(Activity_EventCard.this);
        } else {
            contentLayout.setVisibility(eventInfo.isLoading() ? View.VISIBLE : View.GONE);
            if (!eventInfo.isLoading()) {
                showEventCard(eventInfo);
            }
        }
    }

    /**
     * Follows the same null and loading checks as handleEventSummary and keeps the finished value
     * for QR submission.
     */
    private void handleAttendance(EventDetails data) {
        if (data == null) {
            AppUtils.showGenericError(Activity_EventCard.this);
        } else {
            contentLayout.setVisibility(data.isLoading() ? View.VISIBLE : View.GONE);
            if (!data.isLoading()) {
                setAttendance(data);
            }
        }
    }

    /**
     * A non-null message from AppUtils.getErrorMessage hides the pager and tabs and shows the raw
     * error; a null details object hides them without a message.
     */
    private void showEventCard(EventDetails2 details) {
        if (details != null) {
            String error = AppUtils.getErrorMessage(details.getErrorMessage());
            if (error != null) {
                AppUtils.showError(Activity_EventCard.this, details.getErrorMessage());
                viewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
            } else {
                eventType = details.getEventType();
                eventTitle.setText(details.getTitle());
                // fit() waits until the image view is measured; the placeholder shows while
                // loading and the error drawable on failure.
                Picasso.get().load(details.getPicture()).fit().placeholder(DrawableRes.event_placeholder).error(DrawableRes.event_image_error).into(eventImage);

                setupViewPager();
            }
        } else {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }
    }

    private void setupViewPager() {
        tabs = eventInfo.getEntries();
        if (tabs.isEmpty()) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            return;
        }
        // with a side panel the first tab is shown there instead of in the pager, unless it is the only one
        if (hasEventContainer && tabs.size() > 1) {
            // For example, with a side panel and entries details, agenda and polls, the pager
            // holds agenda and polls.
            tabs.remove(0);
        }

        tabLayout.setVisibility(View.VISIBLE);
        // The limit equals the tab count, so every page stays alive once created. ViewPager2
        // rejects values below 1, and the empty check above keeps the size at 1 or more.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Each selection goes through loadTabData, whose flags turn repeat visits into
                // no-ops.
                loadTabData(position);
            }
        });
        EventTabsAdapter adapter = new EventTabsAdapter(this, tabs, eventId, eventType);
        viewPager.setAdapter(adapter);
        // Titles come from configureTab with the same positions the adapter uses, so each tab
        // lines up with its page.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> configureTab(tab, position)).attach();

        viewPager.setVisibility(View.VISIBLE);
        if (hasEventContainer) {
            // The first tab left after the removal is shown in the side panel. The removal never
            // empties the list.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            Fragment fragment = createFragment(((EventTab) tabs.get(0)).getId());
            transaction.replace(ViewIds.cts_events_panel_container, fragment);
            transaction.commit();

            // Sessions are requested here without setting detailsLoaded, so a later pass through
            // the details tab asks again.
            viewModel.requestSessions(eventId, eventType);
        }
        // Position 0 is loaded directly; the flags keep it from running twice if the page callback
        // also reports position 0.
        loadTabData(0);
    }

    /**
     * Maps a tab key to its fragment for the side panel; any unknown key falls back to the details
     * card.
     */
    private Fragment createFragment(String key) {
        switch (key) {
            case "details":
                return EventCardFragment.newInstance(eventId, eventType);
            case "equivalencies":
                return EventEquivalenciesFragment.newInstance(eventId);
            case "supplemental":
                return EventSupplementalFragment.newInstance(eventId, eventType);
            case "polls":
                return EventPollsFragment.newInstance(eventId, eventType);
            case "agenda":
                return EventAgendaFragment.newInstance(eventId);
            case "manage":
                return EventActionsFragment.newInstance(eventId, eventType);
        }
        return EventCardFragment.newInstance(eventId, eventType);
    }


    /**
     * The cast assumes every entry is an EventTab, as loadTabData and the panel code also do.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(((EventTab) tabs.get(position)).getTitle());
    }

    /**
     * Sets a flag per tab key so each request runs once per activity instance. The supplemental,
     * polls and manage tabs only set their flag here. Unknown keys do nothing.
     */
    public void loadTabData(int position) {
        // The position must index the current tabs list, so this runs only after setupViewPager
        // has filled it.
        switch (((EventTab) tabs.get(position)).getId()) {
            case "details":
                if (!detailsLoaded) {
                    detailsLoaded = true;
                    // The result arrives through the sessions observer, which stores the
                    // attendance data that QR submission needs.
                    viewModel.requestSessions(eventId, eventType);
                }
                break;
            case "equivalencies":
                if (!equivalenciesLoaded) {
                    equivalenciesLoaded = true;
                    viewModel.requestEvent(eventId, eventType);
                }
                break;
            case "supplemental":
                if (!supplementalLoaded) {
                    // EventSupplementalFragment asks for its filters as its view is made; a second
                    // answer here reset a filter the user had applied meanwhile.
                    supplementalLoaded = true;
                }
                break;
            case "polls":
                if (!pollsLoaded) {
                    pollsLoaded = true;
                }
                break;
            case "agenda":
                if (!agendaLoaded) {
                    agendaLoaded = true;
                    viewModel.requestSummary(eventId, eventType);
                }
                break;
            case "manage":
                if (!manageLoaded) {
                    manageLoaded = true;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the store ends this activity's view models on every destroy, including a
        // configuration change, so a recreated activity builds a new one and asks for the details
        // again.
        if (this.getViewModelStore() != null) {
            this.getViewModelStore().clear();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id and type survive recreation; the tabs and loaded flags are rebuilt from the
        // new details request.
        outState.putLong("eventId", eventId);
        outState.putInt("eventType", eventType);
    }
}
