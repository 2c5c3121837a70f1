/*
 * Hosts the exams list and, on layouts that include a details container, a side-by-side exam
 * dashboard pane. onCreate detects the two-pane layout and installs ExamsListFragment with this
 * activity as its selection listener. In two-pane mode a tap in the list reaches onExamSelected,
 * which swaps in an ExamsDashboardFragment for the chosen exam. The selected examId is saved in
 * onSaveInstanceState and read back in onCreate, so a recreated two-pane screen reopens the same
 * details pane; 0 means nothing was selected.
 */
package core.schoox.dashboard.employees.exam;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dashboard.exam.ExamSummary;
import app.dashboard.exam.ExamsDashboardFragment;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Analytics;

public class Activity_ExamsDashboard extends SchooxActivity implements ExamsListFragment.OnExamSelectedListener {

    private Application_Schoox application;
    private Activity_ExamsDashboard activity;
    /**
     * True only when the inflated layout contains the details container. It is passed to the list
     * fragment as fullWidth, which puts the list's adapter into selection mode.
     */
    private boolean hasTwoPanes;
    private int examId;
    private FrameLayout listingContainer;
    private FrameLayout detailsContainer;

    /**
     * Uses replace on the listing container, so calling it again on recreation puts a fresh list
     * fragment in place of the old one.
     */
    private void showListingFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ExamsListFragment fragment = ExamsListFragment.newInstance("members", application.getUser().getAcademyId(), hasTwoPanes, activity);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(ViewIds.listingContainer, fragment, "listing");
        ft.commit();
    }

    private void showDetailsFragment(int examId) {
        // Stored first so onSaveInstanceState can persist the current selection.
        this.examId = examId;
        // Zero width with weight 0.5 lets the parent LinearLayout split the row equally between
        // list and details.
        LinearLayout.LayoutParams halfWidthParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
        ExamsDashboardFragment fragment = ExamsDashboardFragment.newInstance("members", application.getUser().getAcademyId(), examId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        listingContainer.setLayoutParams(halfWidthParams);
        // The cast holds because LinearLayout.LayoutParams extends ViewGroup.MarginLayoutParams;
        // each side gets a 10dp margin converted to pixels.
        ViewGroup.MarginLayoutParams listParams = (ViewGroup.MarginLayoutParams) listingContainer.getLayoutParams();
        listParams.setMargins(AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10));
        detailsContainer.setLayoutParams(halfWidthParams);
        ViewGroup.MarginLayoutParams detailsParams = (ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams();
        detailsParams.setMargins(AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10));
        listingContainer.setLayoutParams(listParams);
        detailsContainer.setLayoutParams(detailsParams);
        ft.replace(ViewIds.detailsContainer, fragment, "details");
        // Made visible alongside the commit, whatever visibility the layout gave it.
        detailsContainer.setVisibility(android.view.View.VISIBLE);
        ft.commit();
    }

    @Override
    public void onExamSelected(ExamSummary exam) {
        showDetailsFragment(exam.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityExamsDashboard);

        Bundle mBundle = new Bundle();
        mBundle.putString("selected_screen", "reporting_tests");

        Analytics.logEvent("pathway_screen", mBundle);

        // Read before the layout checks so the details pane can be reopened further down; without
        // saved state examId stays 0.
        if (savedInstanceState != null)
            examId = savedInstanceState.getInt("examId");

        application = (Application_Schoox) getApplication();
        activity = this;
        listingContainer = findViewById(ViewIds.listingContainer);
        // Whether the chosen layout contains the details container is the only two-pane test.
        if (findViewById(ViewIds.detailsContainer) != null) {
            detailsContainer = findViewById(ViewIds.detailsContainer);
            hasTwoPanes = true;
        }

        if (hasTwoPanes) {
            showListingFragment();
            // 0 means no exam was selected before recreation, so only the list is shown.
            if (examId != 0) showDetailsFragment(examId);
        } else {
            showListingFragment();
        }

        setScreenTitle(AppUtils.translate("Exams Dashboard"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the details pane.
        outState.putInt("examId", examId);
    }

}
