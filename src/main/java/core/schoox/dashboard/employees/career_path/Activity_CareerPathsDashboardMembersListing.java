/*
 * Reads the career's id and name from saved state or the launching intent, titles the screen with
 * the name and, on first creation only, puts a GarraNiaFragment for that career into the
 * container. onSaveInstanceState writes both values back under the same keys, so a recreated
 * screen reads them from its own state.
 */
package core.schoox.dashboard.employees.career_path;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.garrania.GarraNiaFragment;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

/**
 * The members of one career path, opened with the extras careerId and careerName. The listing
 * fragment is tagged "listing", where the sort dialog finds it again after a recreation.
 */
public class Activity_CareerPathsDashboardMembersListing extends SchooxActivity {

    private int careerId;
    private String careerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityFragmentContainer);
        // Saved state wins over the intent; with neither, careerId stays 0 and careerName null.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (extras != null) {
            careerId = extras.getInt("careerId");
            careerName = extras.getString("careerName");
        }
        setScreenTitle(careerName);
        // After a recreation the manager restores the tagged fragment with its state, so a new one
        // is created only on first start.
        if (savedInstanceState == null) {
            GarraNiaFragment fragment = GarraNiaFragment.newInstance("members", Application_Schoox.getInstance().getUser().getAcademyId(), careerId, careerName);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(ViewIds.fragmentContainer, fragment, "listing");
            ft.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("careerId", careerId);
        outState.putString("careerName", careerName);
    }
}
