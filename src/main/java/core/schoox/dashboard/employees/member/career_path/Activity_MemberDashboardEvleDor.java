/*
 * Restores the member, job and progress fields from saved state or, on first launch, from the
 * launching intent's extras. It then adds one career-path fragment built from those fields and
 * titles the action bar with the job title. restoreState reads the same eleven keys that
 * onSaveInstanceState writes, so the two methods must change together.
 */
package core.schoox.dashboard.employees.member.career_path;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * Shows one member's career path for a single job, hosting EvleDorFragment in
 * fragment_container and titling the action bar with the job title.
 */
public class Activity_MemberDashboardEvleDor extends SchooxActivity {
    private boolean isPast, fromMember;
    private int jobId, memberType, tpGroupId;
    private long memberId;
    private String memberName, memberSurname, memberPhoto, jobTitle;
    private double jobProgress;

    /**
     * A key missing from the bundle falls back to the Bundle default of false, 0, 0L, 0.0 or null.
     * The isPast flag is stored under the key "past".
     */
    private void restoreState(Bundle state) {
        isPast = state.getBoolean("past");
        jobId = state.getInt("jobId");
        memberType = state.getInt("memberType");
        memberId = state.getLong("memberId");
        memberPhoto = state.getString("memberPhoto");
        memberName = state.getString("memberName");
        memberSurname = state.getString("memberSurname");
        jobTitle = state.getString("jobTitle");
        jobProgress = state.getDouble("jobProgress");
        fromMember = state.getBoolean("fromMember");
        tpGroupId = state.getInt("tpGroupId");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is preferred over the intent so that values survive recreation, and both
        // bundles use the same keys.
        restoreState(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());

        setContentView(LayoutIds2.activity_career_path);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager restores the fragment itself, so checking the tag
        // stops a second copy from being stacked in fragment_container.
        if (fm.findFragmentByTag("reporting-member-career-path") == null) {
            // The current user's id is read fresh when the fragment is built rather than saved,
            // while every other field comes from the restored state.
            EvleDorFragment fragment = EvleDorFragment.newInstance(new EvleDorFragment.EvleDorState(
                    Application_Schoox.getInstance().getCurrentUser().getId(), isPast, jobId, jobProgress,
                    memberType, memberId, memberPhoto, memberName, memberSurname, fromMember, tpGroupId));
            // commitNow adds the fragment synchronously, before onCreate returns.
            fm.beginTransaction().add(ViewIds.fragment_container, fragment, "reporting-member-career-path").commitNow();
        }

        setActionBarTitle(jobTitle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("past", isPast);
        outState.putInt("jobId", jobId);
        outState.putInt("memberType", memberType);
        outState.putLong("memberId", memberId);
        outState.putString("memberPhoto", memberPhoto);
        outState.putString("memberName", memberName);
        outState.putString("memberSurname", memberSurname);
        outState.putString("jobTitle", jobTitle);
        outState.putDouble("jobProgress", jobProgress);
        outState.putBoolean("fromMember", fromMember);
        outState.putInt("tpGroupId", tpGroupId);
        super.onSaveInstanceState(outState);
    }
}
