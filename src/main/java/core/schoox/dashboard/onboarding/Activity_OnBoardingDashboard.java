/*
 * Hosts the onboarding dashboard screen. It inflates a plain fragment container, adds the
 * dashboard fragment only on a fresh start, and sets the screen title from the dashboard mode in
 * the app settings. On recreation the fragment manager restores the earlier fragment itself, so
 * the null check keeps a second copy from being added on top of it.
 */
package core.schoox.dashboard.onboarding;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_OnBoardingDashboard extends SchooxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_container);
        FragmentManager fm = getSupportFragmentManager();
        // The reporting id is read from the current session when the fragment is first added.
        if (savedInstanceState == null) {
            OnBoardingDashboardFragment fragment = OnBoardingDashboardFragment.newInstance(
                    new OnBoardingDashboardFragment.ReportingState(Application_Schoox.getInstance().getSession().getReportingId())
            );
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(ViewIds.fragment_container, fragment, "onboarding-reporting");
            // commitNow adds the fragment synchronously, so it is attached before onCreate returns
            // rather than on a later frame.
            ft.commitNow();
        }

        // Mode 5 shows the transitions variant of the dashboard
        if (AppUtils.getDashboardMode(Application_Schoox.getInstance()) == 5) {
            setActivityTitle(AppUtils.translate("Transitions Dashboard"));
        } else {
            setActivityTitle(AppUtils.translate("Onboarding Dashboard"));
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
