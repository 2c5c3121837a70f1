/*
 * Hosts the members listing for one event, opened from the dashboard adapter with the event's id,
 * name, type, photo and bundle flag as intent extras. onCreate reads these fields from the extras
 * on first creation or from the saved state after recreation. It then titles the screen with the
 * event name and hands the fields to the members fragment. onSaveInstanceState writes the same
 * keys back, so the next onCreate can read them.
 */
package core.schoox.dashboard.employees.event;

import app.team.EventDashboardFragment;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;


import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_EventsDashboardMembersListing extends SchooxActivity {
    private Application_Schoox app;
    private int eventId;
    private String eventName;
    private int eventType;
    private String eventPhoto;
    private boolean eventBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activity_events_dashboard_members);
        app = (Application_Schoox) this.getApplication();

        if(savedInstanceState == null){
            Bundle extras = getIntent().getExtras();
            if(extras != null){
                eventName = extras.getString("eventName");
                // Read with getInt, so the caller must store eventId as an int; the adapter uses
                // putInt.
                eventId = extras.getInt("eventId");
                eventType = extras.getInt("eventType");
                eventPhoto = extras.getString("eventPhoto");
                // A missing flag defaults to false. With no extras at all, every field keeps its
                // default: null name and photo, zero id and type.
                eventBundle = extras.getBoolean("eventBundle", false);
            }
        }else{
            eventName = savedInstanceState.getString("eventName");
            eventId =  savedInstanceState.getInt("eventId");
            eventType =  savedInstanceState.getInt("eventType");
            eventPhoto =  savedInstanceState.getString("eventPhoto");
            eventBundle = savedInstanceState.getBoolean("eventBundle", false);
        }

        setActivityTitle(eventName);
        EventDashboardFragment listingFragment = EventDashboardFragment.newInstance("members", app.getUser().getId(), eventPhoto, eventName, eventId, eventType, eventBundle);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager has already restored the fragment tagged "listing",
        // so a new one is added only when none exists; otherwise the instance built above is never
        // attached.
        if (fm.findFragmentByTag("listing") == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(ViewIds.fragment_listing, listingFragment, "listing");
            ft.commitNow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putInt("eventId", eventId);
        state.putString("eventName", eventName);
        state.putInt("eventType", eventType);
        state.putString("eventPhoto", eventPhoto);
        state.putBoolean("eventBundle", eventBundle);
    }
}
