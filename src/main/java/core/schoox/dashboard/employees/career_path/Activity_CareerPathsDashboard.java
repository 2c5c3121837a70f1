package core.schoox.dashboard.employees.career_path;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * The career paths dashboard: the academy's careers; a tap opens the members of that career
 * (the fragment is not embedded, so it opens the listing itself).
 */
public class Activity_CareerPathsDashboard extends SchooxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityFragmentContainer);
        if (savedInstanceState == null) {
            EvleDorDashboardFragment fragment = EvleDorDashboardFragment.newInstance("members", Application_Schoox.getInstance().getUser().getAcademyId(), false, null);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(ViewIds.fragmentContainer, fragment, "listing");
            ft.commit();
        }
        setScreenTitle(AppUtils.translate("Career Paths Dashboard"));
    }
}
