package core.schoox.dashboard.employees.curricula;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.curriculum.CurriculumMembersFragment;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

/**
 * Full-screen members view of one curriculum, opened from the curriculum card's actions and from
 * e-mail links. Its id and name come from the intent extras "curriculumId" and "curriculumName",
 * or from saved state.
 */
public class Activity_CurriculumDashboardMembersListing extends SchooxActivity {

    private String curriculumName;
    private int curriculumId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_curriculum_dashboard_members_listing);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                curriculumName = extras.getString("curriculumName");
                curriculumId = extras.getInt("curriculumId");
            }
        } else {
            curriculumName = savedInstanceState.getString("curriculumName");
            curriculumId = savedInstanceState.getInt("curriculumId");
        }

        setScreenTitle(curriculumName);
        // A recreated screen keeps the fragment the manager restored.
        if (getSupportFragmentManager().findFragmentByTag("listing") == null) {
            CurriculumMembersFragment fragment = CurriculumMembersFragment.newInstance("members",
                    Application_Schoox.getInstance().getUser().getAcademyId(), curriculumId, curriculumName, "", false);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(ViewIds.listingContainer, fragment, "listing");
            ft.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curriculumId", curriculumId);
        outState.putString("curriculumName", curriculumName);
    }
}
