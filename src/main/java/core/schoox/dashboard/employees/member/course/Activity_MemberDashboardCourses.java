/*
 * Hosts a single member listing fragment in a plain container and keeps the member id, dashboard
 * flag and status across re-creation. Subclasses choose the fragment and the title by overriding
 * createFragment and screenTitle.
 */
package core.schoox.dashboard.employees.member.course;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;

import app.course.MemberCoursesFragment;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

/**
 * Dashboard member courses: one member's courses, opened from the member dashboard with the
 * extras memberId, isMyDashboard and acadMembersStatus (4 is the compliance dashboard).
 */
public class Activity_MemberDashboardCourses extends SchooxActivity {

    /**
     * Stays -1 when no member id was passed.
     */
    private long memberId = -1;
    private boolean myDashboard;
    private int acadMembersStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityFragmentContainer);
        // Saved state is read first so the values survive re-creation; the intent extras are used
        // only on first start.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (extras != null) {
            memberId = extras.getLong("memberId", -1);
            myDashboard = extras.getBoolean("isMyDashboard");
            acadMembersStatus = extras.getInt("acadMembersStatus");
        }
        // On re-creation the fragment manager restores the fragment itself, so the fragment is
        // added only on first start. commitNow attaches it before onCreate goes on.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Status 4 makes the listing the compliance view.
            transaction.replace(ViewIds.fragmentContainer, createFragment(memberId, acadMembersStatus == 4, myDashboard), "listing");
            transaction.commitNow();
        }
        // The title is translated from the subclass's text, "Courses" here.
        setActivityTitle(AppUtils.translate(screenTitle()));
    }

    /** The member's list this screen shows. */
    protected Fragment createFragment(long memberId, boolean compliance, boolean myDashboard) {
        return MemberCoursesFragment.newInstance(memberId, compliance, myDashboard);
    }

    protected String screenTitle() {
        return "Courses";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the intent extras, so onCreate can read from either bundle.
        outState.putLong("memberId", memberId);
        outState.putBoolean("isMyDashboard", myDashboard);
        outState.putInt("acadMembersStatus", acadMembersStatus);
    }
}
