/*
 * Shows a single SyraLorDashboardFragment for one member under the "On-the-Job Training" title.
 * The member id and own-dashboard flag come from intent extras on first launch and from the saved
 * bundle after recreation, and onSaveInstanceState writes them back under the same keys.
 */
package core.schoox.dashboard.employees.member.job_training;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

import dorroren.SyraLorDashboardFragment;

/**
 * Dashboard member job training
 */
public class Activity_MemberDashboardSyraLor extends SchooxActivity {

    /**
     * Defaults to -1 when no id is supplied; the fragment receives that value as is.
     */
    private long memberId = -1;
    private boolean myDashboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.memberDashboardSyraLor);
        // A null bundle means a fresh launch, so the values come from the intent; otherwise they
        // come from the state saved below.
        if(savedInstanceState == null){
            Bundle extras = getIntent().getExtras();
            if(extras != null){
                memberId = extras.getLong("memberId", -1);
                // Missing key yields false.
                myDashboard = extras.getBoolean("isMyDashboard");
            }
        }else{
            memberId = savedInstanceState.getLong("memberId", -1);
            myDashboard = savedInstanceState.getBoolean("isMyDashboard");
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        SyraLorDashboardFragment syraLorDashboardFragment = SyraLorDashboardFragment.newInstance(memberId, myDashboard);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The synchronous commit attaches the fragment, tagged "job_training", immediately and
        // replaces any restored instance in the container.
        transaction.replace(ViewIds.fragmentContainer, syraLorDashboardFragment, "job_training");
        transaction.commitNow();

        setActivityTitle(AppUtils.translate("On-the-Job Training"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("memberId", memberId);
        outState.putBoolean("isMyDashboard", myDashboard);
    }
}
