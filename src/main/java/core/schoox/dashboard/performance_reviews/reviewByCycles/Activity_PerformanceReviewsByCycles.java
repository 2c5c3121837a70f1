/*
 * Hosts a ReviewCyclesFragment. onCreate sets the layout and the translated "Review Cycles" title,
 * then showReviewCyclesFragment puts a new fragment into the fragmentContainer view under the tag
 * "reviewsByCycles".
 */
package core.schoox.dashboard.performance_reviews.reviewByCycles;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.reviews.ReviewCyclesFragment;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

public class Activity_PerformanceReviewsByCycles extends SchooxActivity {
    private void showReviewCyclesFragment() {
        ReviewCyclesFragment fragment = new ReviewCyclesFragment();

        FragmentManager supp = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = supp.beginTransaction();
        // replace removes any fragment already in the container, so after recreation the fresh
        // fragment swaps out the one the system restored instead of stacking on it.
        fragmentTransaction.replace(ViewIds.fragmentContainer,fragment,"reviewsByCycles");
        fragmentTransaction.commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityReviewsByCycles);

        setActivityTitle(AppUtils.translate("Review Cycles"));

        showReviewCyclesFragment();

    }
}
