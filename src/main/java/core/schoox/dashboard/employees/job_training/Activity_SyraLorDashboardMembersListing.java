/*
 * Shows the members of one training in a full-screen detail fragment; the adapter opens it when a
 * row is clicked outside selection mode. On first creation it reads the training's id, name,
 * photo, task count, course id, type and home-page flag from the intent extras, and afterwards
 * from saved state. It derives the filter from the flag and titles the screen with the training
 * name. It adds the detail fragment under the "listing" tag unless one is already registered.
 */
package core.schoox.dashboard.employees.job_training;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import app.dashboard2.SyraLorDetailFragment;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_SyraLorDashboardMembersListing extends SchooxActivity {
    private boolean loadsFirstTime;
    private String syraLorName;
    private String syraLorPhoto;
    private Application_Schoox application;
    private int syraLorId;
    private int syraLorTasks;
    private long courseId;
    private boolean openFromHomePage;
    private int selectedFilter;
    private int jtType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_job_training_members_listing);

        application = (Application_Schoox) getApplication();

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // With no extras, every field keeps its default: ids 0, strings null, flags false. The
            // screen title is then null.
            if (extras != null) {
                syraLorPhoto = extras.getString("syraLorPhoto");
                syraLorName = extras.getString("syraLorName");
                syraLorId = extras.getInt("syraLorId");
                syraLorTasks = extras.getInt("syraLorTasks");
                courseId = extras.getLong("courseId");
                // The extra is read under "openFromHomePage". The adapter sets it when its
                // listing's filter maps to 4.
                openFromHomePage = extras.getBoolean("openFromHomePage", false);
                jtType = extras.getInt("jtType", 0);
            }
        } else {
            syraLorPhoto = savedInstanceState.getString("syraLorPhoto");
            syraLorName = savedInstanceState.getString("syraLorName");
            syraLorId = savedInstanceState.getInt("syraLorId");
            syraLorTasks = savedInstanceState.getInt("syraLorTasks");
            courseId = savedInstanceState.getLong("courseId");
            loadsFirstTime = savedInstanceState.getBoolean("loadsFirstTime");
            openFromHomePage = savedInstanceState.getBoolean("openFromHomePage", false);
            jtType = savedInstanceState.getInt("jtType", 0);

        }
        // Not saved; it is recomputed on every create, so it always follows openFromHomePage: true
        // gives 4, false gives 0.
        selectedFilter = openFromHomePage ? 4 : 0;

        setScreenTitle(syraLorName);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is built on every create, but it is attached below only when no "listing"
        // fragment exists yet.
        SyraLorDetailFragment fragment = SyraLorDetailFragment.newInstance(
                "members",
                application.getUserData().getAcademyId(),
                syraLorId,
                syraLorTasks,
                syraLorName,
                syraLorPhoto,
                courseId,
                openFromHomePage,
                jtType,
                selectedFilter,
                false
        );
        // After recreation the fragment manager has already restored the tagged fragment, so the
        // freshly built one is left unattached instead of being added as a duplicate.
        if (fm.findFragmentByTag("listing") == null) {
            FragmentTransaction tx = fm.beginTransaction();
            tx.add(ViewIds.list_container, fragment, "listing");
            tx.commitNow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("syraLorId", syraLorId);
        savedInstanceState.putString("syraLorPhoto", syraLorPhoto);
        savedInstanceState.putString("syraLorName", syraLorName);
        savedInstanceState.putInt("syraLorTasks", syraLorTasks);
        savedInstanceState.putLong("courseId", courseId);
        // Always saved as true, so a restored instance reads loadsFirstTime as true.
        savedInstanceState.putBoolean("loadsFirstTime", true);
        savedInstanceState.putBoolean("openFromHomePage", openFromHomePage);
        savedInstanceState.putInt("jtType", jtType);

    }
}
