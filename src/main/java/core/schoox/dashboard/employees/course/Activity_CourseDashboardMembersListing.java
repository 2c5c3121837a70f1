/*
 * Hosts the members listing for a single course. It reads the course's id, name, photo and
 * compliance mode from the launching intent or from saved state, titles the toolbar with the
 * course name, and on first launch adds an app.courses2 CourseDashboardFragment for that course
 * into the list container.
 */
package core.schoox.dashboard.employees.course;

import app.courses2.CourseDashboardFragment;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_CourseDashboardMembersListing extends SchooxActivity {
    private String courseName, coursePhoto;
    private int courseId;
    private int complianceDashboard = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activity_course_dashboard_members_listing);

        Application_Schoox app = (Application_Schoox) getApplication();
        // First launch reads the intent extras, and a recreation reads the keys that
        // onSaveInstanceState wrote. Without extras the fields keep their defaults: null name and
        // photo, id 0 and complianceDashboard 0.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The photo falls back to an empty string when absent; the name has no fallback
                // and may be null.
                coursePhoto = extras.getString("coursePhoto", "");
                courseName = extras.getString("courseName");
                courseId = extras.getInt("courseId");
                complianceDashboard = extras.getInt("complianceDashboard");
            }
        } else {
            coursePhoto = savedInstanceState.getString("coursePhoto", "");
            courseName = savedInstanceState.getString("courseName");
            courseId = savedInstanceState.getInt("courseId");
            complianceDashboard = savedInstanceState.getInt("complianceDashboard");
        }

        // courseName may be null here when no extras were given.
        setToolbarTitle(courseName);

        // This adds the fragment on first launch only; after recreation the fragment manager
        // restores the earlier one.
        if (savedInstanceState == null) {
            CourseDashboardFragment fragment = CourseDashboardFragment.newInstance("members", app.getUser().getAcademyId(), courseId, courseName, coursePhoto, false, complianceDashboard);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(ViewIds.list_container, fragment, "listing");
            // commitNow runs the add at once, so the fragment is attached before onCreate returns.
            fragmentTransaction.commitNow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys that onCreate reads back after recreation.
        outState.putInt("courseId", courseId);
        outState.putString("coursePhoto", coursePhoto);
        outState.putString("courseName", courseName);
        outState.putInt("complianceDashboard", complianceDashboard);
    }
}
