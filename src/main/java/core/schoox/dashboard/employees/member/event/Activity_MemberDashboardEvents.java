/*
 * Hosts one member's events fragment in a plain container and keeps the member id and dashboard
 * flag across re-creation. Both values are read from the saved state before the intent.
 */
package core.schoox.dashboard.employees.member.event;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;

import app.dashboard4.MemberEventsFragment;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

/**
 * Dashboard member events: one member's events, opened from the member dashboard with the extras
 * memberId and isMyDashboard.
 */
public class Activity_MemberDashboardEvents extends SchooxActivity {

    /**
     * Stays -1 when no member id was passed.
     */
    private long memberId = -1;
    private boolean myDashboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityFragmentContainer);
        // Saved state comes first so the values survive re-creation; the intent extras are used
        // only on first start.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (extras != null) {
            memberId = extras.getLong("memberId", -1);
            myDashboard = extras.getBoolean("isMyDashboard");
        }
        // The fragment manager restores the fragment on re-creation, so it is added only on first
        // start; commitNow attaches it at once.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(ViewIds.fragmentContainer, MemberEventsFragment.newInstance(memberId, myDashboard), "events");
            transaction.commitNow();
        }
        setActivityTitle(AppUtils.translate("Events"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the intent extras, so onCreate reads either bundle the same way.
        outState.putLong("memberId", memberId);
        outState.putBoolean("isMyDashboard", myDashboard);
    }
}
