package core.schoox.dashboard.compliance;

import android.os.Bundle;

import compliance2.ComplianceDashboardFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * Compliance dashboard screen, opened from the admin menu: hosts the compliance dashboard
 * fragment, which loads and filters the report itself.
 */
public class Activity_ComplianceDashboard extends SchooxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_container);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(ViewIds.fragment_container, new ComplianceDashboardFragment(), "compliance-dashboard")
                    .commitNow();
        }
        setActivityTitle(AppUtils.translate("Compliance Dashboard"));
    }
}
