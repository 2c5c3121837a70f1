/*
 * On first creation puts the curricula list fragment into the container, passing itself as the
 * selection listener. A chosen curriculum's members fragment then takes that same container. The
 * swap is recorded on the back stack, so popping it restores the list.
 */
package core.schoox.dashboard.employees.curricula;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.curriculum.CurriculumItem;
import app.curriculum.CurriculumMembersFragment;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/**
 * The curricula dashboard: the academy's curricula (extra complianceDashboard, 1 for compliance
 * rates); choosing one shows its members in place, and Back returns to the list.
 */
public class Activity_CurriculumsDashboard extends SchooxActivity implements CurriculaListFragment.CurriculumSelectionListener {

    private int academyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityFragmentContainer);
        academyId = Application_Schoox.getInstance().getUser().getAcademyId();
        // Read on every creation but only passed on when the list fragment is first created.
        int complianceDashboard = getIntent().getIntExtra("complianceDashboard", 0);
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(ViewIds.fragmentContainer, CurriculaListFragment.newInstance("members", academyId, false, complianceDashboard, this), "listing");
            ft.commit();
        }
        setScreenTitle(AppUtils.translate("Curricula Dashboard"));
    }

    @Override
    public void onCurriculumSelected(CurriculumItem item) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(ViewIds.fragmentContainer, CurriculumMembersFragment.newInstance("members", academyId, item.getId(), item.getName(), item.getPhoto(), false), "details");
        // Without this entry the members fragment would replace the list for good, and Back would
        // leave the activity instead.
        ft.addToBackStack(null);
        ft.commit();
    }
}
