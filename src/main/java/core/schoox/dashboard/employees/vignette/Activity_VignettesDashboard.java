/*
 * Shows a vignette listing and, when the layout has a details container, a side-by-side details
 * pane for the chosen vignette. onCreate detects the two-pane layout by looking up that container,
 * always shows the listing, and reopens the details for a vignette id restored from saved state.
 * In two-pane mode the listing rows select in place and report back through onVignetteSelected,
 * which swaps the dashboard fragment for that id into the details container. The current id is
 * written to saved state under "vignetteId" so a recreated activity shows the same selection.
 */
package core.schoox.dashboard.employees.vignette;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import academy.vignette.AcademyDashboardFragment;
import academy.vignette.CourseItem;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_VignettesDashboard extends SchooxActivity implements VignettesFragment.OnVignetteSelectedListener {

    /**
     * Holds this instance, used as the Context for dp conversion and as the selection listener
     * given to the listing fragment.
     */
    private Activity_VignettesDashboard activity;
    private Application_Schoox schooxApp;

    private FrameLayout listingContainer;
    private FrameLayout detailsContainer;
    /**
     * True only when the inflated layout contains details_container; it becomes the listing's
     * selectable flag.
     */
    private boolean twoPane;
    /**
     * Zero means no vignette has been selected, which is also what getInt returns when the key is
     * absent.
     */
    private int vignetteId;

    private void showListing() {
        FragmentManager fm = getSupportFragmentManager();

        // twoPane is passed as the selectable flag, so rows select in place only when a details
        // pane exists.
        VignettesFragment fragment = VignettesFragment.newInstance("members", schooxApp.getUser().getAcademyId(), twoPane, activity);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.list_container, fragment, "listing");
        // commitNow runs synchronously, so the listing is in place before onCreate may add the
        // details fragment.
        transaction.commitNow();

    }

    private void showDetails(int vignetteId) {
        this.vignetteId = vignetteId;

        // A width of 0 with weight 0.5 gives each pane half of the parent LinearLayout's width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
        AcademyDashboardFragment fragment = AcademyDashboardFragment.newInstance("members", schooxApp.getUser().getAcademyId(), vignetteId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        listingContainer.setLayoutParams(layoutParams);
        ViewGroup.MarginLayoutParams listingMargins = (ViewGroup.MarginLayoutParams) listingContainer.getLayoutParams();
        // 10 dp is converted to pixels for the screen density before being used as a margin.
        listingMargins.setMargins(AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10));

        detailsContainer.setLayoutParams(layoutParams);
        ViewGroup.MarginLayoutParams detailsMargins = (ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams();
        detailsMargins.setMargins(AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10));

        listingContainer.setLayoutParams(listingMargins);
        detailsContainer.setLayoutParams(detailsMargins);

        transaction.replace(ViewIds.details_container, fragment, "details");
        detailsContainer.setVisibility(View.VISIBLE);
        transaction.commitNow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activity_vignettes_dashboard);
        if (savedInstanceState != null)
            vignetteId = savedInstanceState.getInt("vignetteId");

        schooxApp = (Application_Schoox) getApplication();
        activity = this;

        listingContainer = findViewById(ViewIds.list_container);
        // The details container exists only in the two-pane layout variant, so finding it decides
        // the mode.
        if (findViewById(ViewIds.details_container) != null) {
            detailsContainer = findViewById(ViewIds.details_container);
            twoPane = true;
        }

        if (twoPane) {
            showListing();
            // Reopens the details only when a vignette was selected before recreation.
            if (vignetteId != 0)
                showDetails(vignetteId);
        } else {
            showListing();
        }
        setToolbarTitle(AppUtils.translate("Vignettes dashboard"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("vignetteId", vignetteId);
    }


    /**
     * The adapter calls this only in selection mode, which exists only in two-pane mode.
     */
    @Override
    public void onVignetteSelected(CourseItem vignette) {
        showDetails(vignette.getId());
    }
}
