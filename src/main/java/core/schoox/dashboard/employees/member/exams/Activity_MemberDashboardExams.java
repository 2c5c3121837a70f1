/*
 * Hosts one exam dashboard fragment for a member, taking the member id and the own-dashboard flag
 * from the launching intent on first creation and from saved state after recreation.
 * onSaveInstanceState writes the same two keys that onCreate reads back, so both values survive a
 * configuration change.
 */
package core.schoox.dashboard.employees.member.exams;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

import dashboard.exams.ExamDashboardFragment;

/**
 * Dashboard member exams
 */
public class Activity_MemberDashboardExams extends SchooxActivity {

    /**
     * Stays -1 when the intent has no extras or no "memberId" key, and that -1 is passed unchanged
     * to the fragment.
     */
    private long memberId = -1;
    private boolean myDashboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.memberDashboardExams);
        if(savedInstanceState == null){
            Bundle extras = getIntent().getExtras();
            if(extras != null){
                memberId = extras.getLong("memberId", -1);
                // Reads false when the key is absent, because getBoolean has no default given.
                myDashboard = extras.getBoolean("isMyDashboard");
            }
        }else{
            memberId = savedInstanceState.getLong("memberId", -1);
            myDashboard = savedInstanceState.getBoolean("isMyDashboard");
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        ExamDashboardFragment examDashboardFragment = ExamDashboardFragment.newInstance(memberId, myDashboard);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commitNow runs the replace synchronously, so the fragment is attached before onCreate
        // returns; on recreation it swaps out whatever fragment the framework restored into the
        // container.
        transaction.replace(ViewIds.fragmentContainer, examDashboardFragment, "exam");
        transaction.commitNow();

        setActivityTitle(AppUtils.translate("Exams"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Key names must match the ones read in onCreate's saved-state branch.
        outState.putLong("memberId", memberId);
        outState.putBoolean("isMyDashboard", myDashboard);
    }
}
