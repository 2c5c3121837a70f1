/*
 * Shows the employees dashboard screen. On create it sets the layout and logs a pathway_screen
 * analytics event for reporting_home. On a fresh start it then adds an EmployeesDashboardFragment
 * for the current user's academy to the list container, and it sets the translated title.
 */
package core.schoox.dashboard.employees.general;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Analytics;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import app.dashboard.EmployeesDashboardFragment;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_GeneralDashboard extends SchooxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activity_general_dashboard);

        Bundle b = new Bundle();
        b.putString("selected_screen", "reporting_home");
        Analytics.logEvent("pathway_screen", b);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the tagged fragment itself, and adding it again would stack a second
        // copy.
        if (savedInstanceState == null) {
            EmployeesDashboardFragment fragment = EmployeesDashboardFragment.newInstance(Application_Schoox.getInstance().getUserData().getAcademyId());
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(ViewIds.list_container, fragment, "academy-reporting");
            transaction.commitNow();
        }

        setScreenTitle(AppUtils.translate("Employees Dashboard"));
    }
}
