/*
 * Shows the courses dashboard as a list, with a details pane beside it when the layout has a
 * details container. The list fragment from this package gets this activity as its listener, and
 * each onCourseAction fills the details pane with an app.courses2 CourseDashboardFragment for that
 * course. The chosen course's id, name and photo, along with the compliance mode and
 * retired-external flag, are saved and restored. A recreated activity therefore rebuilds the same
 * list and reopens the same details.
 */
package core.schoox.dashboard.employees.course;

import app.courses2.CourseDashboardFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.courses2.CourseSummary;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Analytics;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_CoursesDashboard extends SchooxActivity implements core.schoox.dashboard.employees.course.CourseDashboardFragment.CourseDashboardListener{
    private Application_Schoox app;
    private Activity_CoursesDashboard activity;
    private FrameLayout listContainer, detailsContainer;
    private String coursePhoto, courseName;
    private int courseId, complianceDashboard;
    /**
     * hasDetailsPane is true only when the inflated layout contains a details container;
     * retiredExternal is handed on to the list fragment.
     */
    private boolean hasDetailsPane, retiredExternal;

    /**
     * Uses replace, so after recreation the list fragment the system restored is swapped for a
     * fresh one that has this activity as its listener.
     */
    private void showListing() {
        FragmentManager fm = getSupportFragmentManager();
        core.schoox.dashboard.employees.course.CourseDashboardFragment fragment = core.schoox.dashboard.employees.course.CourseDashboardFragment.newInstance(
                "members",
                app.getUser().getAcademyId(),
                hasDetailsPane,
                complianceDashboard,
                retiredExternal,
                activity);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(ViewIds.list_container, fragment, "listing");
        fragmentTransaction.commitNow();
    }

    private void showDetails(String photo, int id, String name) {
        // Records the chosen course so onSaveInstanceState can keep it.
        courseId = id;
        coursePhoto = photo;
        courseName = name;

        // Both panes share the same layout params instance
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
        CourseDashboardFragment fragment = CourseDashboardFragment.newInstance("members", app.getUser().getAcademyId(), id, name, photo, hasDetailsPane, complianceDashboard);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Zero width with weight 0.5 on both containers lets them share the width equally.
        listContainer.setLayoutParams(params);
        ViewGroup.MarginLayoutParams paramsList = (ViewGroup.MarginLayoutParams) listContainer.getLayoutParams();
        // Each container gets a 10 dp margin on every side, converted to pixels for the screen
        // density.
        paramsList.setMargins(AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10));

        detailsContainer.setLayoutParams(params);
        ViewGroup.MarginLayoutParams paramsContainer = (ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams();
        paramsContainer.setMargins(AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10));

        listContainer.setLayoutParams(paramsList);
        detailsContainer.setLayoutParams(paramsContainer);



        fragmentTransaction.replace(ViewIds.details_container, fragment, "details");
        // The details container is made visible here, the first time a course is shown.
        detailsContainer.setVisibility(View.VISIBLE);
        fragmentTransaction.commitNow();
    }

    @Override
    public void onCourseAction(CourseSummary course) {
        // Opens the reported course in the details pane.
        showDetails(course.getPhoto(), course.getId(), course.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activity_courses_dashboard);

        Bundle bundle = new Bundle();
        bundle.putString("selected_screen", "reporting_courses");
        // Logs the screen event each time onCreate runs, including after a recreation.
        Analytics.logEvent("pathway_screen", bundle);

        // coursePhoto and courseName may come back null. The null checks below then pass empty
        // strings to showDetails.
        if (savedInstanceState != null) {
            courseId = savedInstanceState.getInt("courseId");
            coursePhoto = savedInstanceState.getString("coursePhoto");
            courseName = savedInstanceState.getString("courseName");
            // Both flags default to off when their key is missing.
            complianceDashboard = savedInstanceState.getInt("complianceDashboard", 0);
            retiredExternal = savedInstanceState.getBoolean("retiredExternal", false);
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                complianceDashboard = extras.getInt("complianceDashboard", 0);
                retiredExternal = extras.getBoolean("retiredExternal", false);
            }
        }

        app = (Application_Schoox) getApplication();
        activity = this;

        listContainer = findViewById(ViewIds.list_container);
        // The details container exists only in layouts that provide it, and its presence switches
        // on the two-pane mode.
        if (findViewById(ViewIds.details_container) != null) {
            detailsContainer = findViewById(ViewIds.details_container);
            hasDetailsPane = true;
        }

        if (hasDetailsPane) {
            showListing();
            // courseId 0 means no course was chosen before, so only the list is shown; a restored
            // id reopens that course's details.
            if (courseId != 0) {
                showDetails(coursePhoto == null ? "" : coursePhoto, courseId, courseName == null ? "" : courseName);
            }
        } else {
            showListing();
        }

        // User type 3 gets the shorter title.
        if (AppUtils.getUserType(activity) == 3) {
            setToolbarTitle(AppUtils.translate("Courses"));
        } else  {
            setToolbarTitle(AppUtils.translate("Courses dashboard"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the chosen course and the flags that onCreate reads back after recreation.
        outState.putInt("courseId", courseId);
        outState.putString("coursePhoto", coursePhoto);
        outState.putString("courseName", courseName);
        outState.putInt("complianceDashboard", complianceDashboard);
        outState.putBoolean("retiredExternal", retiredExternal);
    }
}
