/*
 * Shows the members dashboard for one vignette on its own screen, which the listing opens when
 * rows do not select in place. On first creation the id and name come from the intent extras;
 * after recreation they come from the saved bundle, under the same keys. The name becomes the
 * toolbar title and the id is passed to the dashboard fragment, which is added only once.
 */
package core.schoox.dashboard.employees.vignette;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import academy.vignette.AcademyDashboardFragment;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_VignettesDashboardMembersListing extends SchooxActivity {
    private Application_Schoox schooxApp;
    /**
     * Stays 0 when the intent carries no extras, and that 0 is then passed to the dashboard
     * fragment.
     */
    private int vignetteId;
    private String vignetteName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activity_vignettes_members_listing);

        schooxApp = (Application_Schoox) getApplication();

        // A null saved state means first creation, so the launching intent is read instead.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                vignetteName = bundle.getString("vignetteName");
                vignetteId = bundle.getInt("vignetteId");
            }
        } else {
            vignetteName = savedInstanceState.getString("vignetteName");
            vignetteId = savedInstanceState.getInt("vignetteId");
        }

        // The title is null when no extras were supplied.
        setToolbarTitle(vignetteName);

        // A fragment is added with the tag "listing" in the list container unless one is already
        // there, as after recreation.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("listing") == null) {
            AcademyDashboardFragment fragment = AcademyDashboardFragment.newInstance("members", schooxApp.getUser().getAcademyId(), vignetteId);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(ViewIds.list_container, fragment, "listing");
            transaction.commitNow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreate.
        outState.putInt("vignetteId", vignetteId);
        outState.putString("vignetteName", vignetteName);
    }
}
