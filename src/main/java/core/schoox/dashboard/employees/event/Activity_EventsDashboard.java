/*
 * Hosts an events dashboard that shows a listing fragment and, when the layout has a details
 * container, a details fragment for the chosen event beside it. The activity passes itself to the
 * listing fragment as its EventSelectListener, and onEventSelected forwards the chosen event's
 * fields to showDetails. showDetails stores those fields, splits the width between the two
 * containers and swaps in the details fragment. The stored fields go into the saved-state bundle
 * and are read back in onCreate, so the chosen event can be reopened after recreation.
 */
package core.schoox.dashboard.employees.event;

import app.team.EventDashboardFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import app.team.Employee;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_EventsDashboard extends SchooxActivity implements core.schoox.dashboard.employees.event.EventDashboardFragment.EventSelectListener {
    private Application_Schoox app;
    private Activity_EventsDashboard activity;
    private FrameLayout listingContainer;
    private FrameLayout detailsContainer;
    /**
     * Set to true in onCreate only when the details container is found in the inflated layout; it
     * is also passed to the listing fragment.
     */
    private boolean hasDetailsPane;

    // Save state
    private long eventId;
    private int eventType;
    private String eventPhoto;
    private String eventName;
    private boolean eventBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activity_events_dashboard);

        // Restores the last chosen event; on a fresh start the fields keep their defaults, so
        // eventId stays 0.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getLong("eventId");
            eventType = savedInstanceState.getInt("eventType");
            eventPhoto = savedInstanceState.getString("eventPhoto");
            eventName = savedInstanceState.getString("eventName");
            eventBundle = savedInstanceState.getBoolean("eventBundle");
        }
        app = (Application_Schoox) this.getApplication();
        activity = this;

        listingContainer = findViewById(ViewIds.fragment_listing);
        // The details pane exists only in the two-pane layout
        if(findViewById(ViewIds.fragment_details) != null) {
            detailsContainer = findViewById(ViewIds.fragment_details);
            hasDetailsPane = true;
        };

        // An eventId of 0 means no event has been chosen, so only a non-zero restored id reopens
        // the details pane; in the single-pane layout the saved event is kept but not shown.
        if(hasDetailsPane){
            showListing();
            if(eventId!=0){
                showDetails(eventId, eventType, eventPhoto, eventName, eventBundle);
            }
        }else {
            showListing();
        }
        setActivityTitle(AppUtils.translate("Events dashboard"));
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putLong("eventId", eventId);
        state.putInt("eventType", eventType);
        state.putString("eventPhoto", eventPhoto);
        state.putString("eventName", eventName);
        state.putBoolean("eventBundle", eventBundle);
    }

    private void showListing(){
        FragmentManager fm = getSupportFragmentManager();
        core.schoox.dashboard.employees.event.EventDashboardFragment listingFragment = core.schoox.dashboard.employees.event.EventDashboardFragment.newInstance("members", app.getUser().getId(), hasDetailsPane, activity);
        FragmentTransaction ft = fm.beginTransaction();
        // replace swaps out any listing fragment the manager restored in this container, and
        // commitNow runs the transaction synchronously so the fragment is attached before onCreate
        // goes on.
        ft.replace(ViewIds.fragment_listing, listingFragment, "listing");
        ft.commitNow();
    }

    private void showDetails(long eventId, int eventType, String eventPhoto, String eventName, boolean eventBundle){
        // Save
        this.eventId = eventId;
        this.eventType = eventType;
        this.eventPhoto = eventPhoto;
        this.eventName = eventName;
        this.eventBundle = eventBundle;

        // Width 0 with weight 0.5 lets the parent LinearLayout share free space between the
        // containers, and equal weights give each half. The same LayoutParams object is set on
        // both containers, so params and params2 refer to one object and its margins apply to
        // both.
        LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        EventDashboardFragment detailsFragment = EventDashboardFragment.newInstance("members", app.getUser().getId(), eventPhoto, eventName, eventId, eventType, eventBundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        listingContainer.setLayoutParams(paramsLeft);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listingContainer.getLayoutParams();
        // Margins of 10dp on every side, passed through AppUtils.dpToPx.
        params.setMargins(AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10));
        detailsContainer.setLayoutParams(paramsLeft);
        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams();
        params2.setMargins(AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10));
        listingContainer.setLayoutParams(params);
        detailsContainer.setLayoutParams(params2);
        ft.replace(ViewIds.fragment_details, detailsFragment, "details");
        // The details container is made visible only here, so it keeps the visibility the layout
        // gave it until an event is first shown.
        detailsContainer.setVisibility(View.VISIBLE);
        ft.commitNow();
    }

    @Override
    public void onEventSelected(Employee calendarEvent) {
        // Reached through the EventSelectListener interface; the Employee getters supply id, type,
        // photo, title and bundle flag in the order showDetails expects.
        showDetails(calendarEvent.getId(), calendarEvent.getType(), calendarEvent.getPhoto(), calendarEvent.getTitle(), calendarEvent.isBundle());
    }
}
