/*
 * Wraps a VignettesFragment for one member, filling the screen's fragment container and setting
 * the "Vignettes" title. The member id and own-dashboard flag are read from the intent on a fresh
 * start or from saved state on recreation, then saved again in onSaveInstanceState so rotation
 * keeps them.
 */
package core.schoox.dashboard.employees.member.vignette;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

import app.goals.progress.VignettesFragment;

/**
 * Dashboard member vignette
 */
public class Activity_MemberDashboardVignettes extends SchooxActivity {

    /**
     * -1 remains when extras are null or lack "memberId"; the fragment gets it unchanged.
     */
    private long memberId = -1;
    private boolean myDashboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.memberDashboardVignettes);
        if(savedInstanceState == null){
            Bundle extras = getIntent().getExtras();
            if(extras != null){
                memberId = extras.getLong("memberId", -1);
                // Absent key gives false.
                myDashboard = extras.getBoolean("isMyDashboard");
            }
        }else{
            memberId = savedInstanceState.getLong("memberId", -1);
            myDashboard = savedInstanceState.getBoolean("isMyDashboard");
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        VignettesFragment vignettesFragment = VignettesFragment.newInstance(memberId, myDashboard);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commitNow makes the "vignettes" fragment live before the title is set and replaces any
        // copy restored after recreation.
        transaction.replace(ViewIds.fragmentContainer, vignettesFragment, "vignettes");
        transaction.commitNow();

        setActivityTitle(AppUtils.translate("Vignettes"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys as read in onCreate, so a restore gets the values back.
        outState.putLong("memberId", memberId);
        outState.putBoolean("isMyDashboard", myDashboard);
    }
}
