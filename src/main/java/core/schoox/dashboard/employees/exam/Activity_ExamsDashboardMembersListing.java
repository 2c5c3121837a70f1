/*
 * Shows the dashboard for one exam on its own screen; it is opened when the exams list is not in
 * selection mode. The exam's id and name arrive as intent extras under examId and examName, set by
 * ExamsAdapter. Both are saved in onSaveInstanceState, so a recreated screen keeps its title and
 * id without rereading the intent.
 */
package core.schoox.dashboard.employees.exam;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.dashboard.exam.ExamsDashboardFragment;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_ExamsDashboardMembersListing extends SchooxActivity {

    private String examName;
    private int examId;
    private Application_Schoox application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityExamsMembersListing);

        application = (Application_Schoox) getApplication();

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // Without extras examName stays null and examId stays 0, and the fragment is still
            // created with that id.
            if (extras != null) {
                examName = extras.getString("examName");
                examId = extras.getInt("examId");
            }
        } else {
            examName = savedInstanceState.getString("examName");
            examId = savedInstanceState.getInt("examId");
        }

        // The exam name doubles as the screen title.
        setScreenTitle(examName);
        if (savedInstanceState == null) {
            ExamsDashboardFragment fragment = ExamsDashboardFragment.newInstance("members", application.getUser().getAcademyId(), examId);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The fragment is added only on a fresh start; after recreation the restored one is kept.
            ft.add(ViewIds.listingContainer, fragment, "listing");
            ft.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys as the intent extras, so both branches of onCreate read them alike.
        outState.putInt("examId", examId);
        outState.putString("examName", examName);
    }

}
