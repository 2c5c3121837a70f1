/*
 * Hosts the career-path chooser screen. It reads the job data from the saved instance state or, on
 * a fresh start, from the launching intent's "allJobs" extra. It then titles the toolbar and
 * places a new EvleDorChooseFragment built from that data in the layout's container. The same data
 * is written back under the same key when state is saved, so a recreated activity rebuilds the
 * fragment from it.
 */
package core.schoox.career_path.choose;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_ChooseEvleDor extends SchooxActivity {
    private EvleDorChooseFragment.EvleDorData allJobs;
    private Application_Schoox app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.m0);

        // A non-null bundle means the activity is being recreated; the intent extras are read only
        // on a fresh start and must then carry "allJobs".
        if (savedInstanceState != null) {
            allJobs = (EvleDorChooseFragment.EvleDorData) savedInstanceState.getSerializable("allJobs");
        } else {
            allJobs = (EvleDorChooseFragment.EvleDorData) getIntent().getExtras().getSerializable("allJobs");
        }
        app = (Application_Schoox) getApplication();
        setToolbarTitle(AppUtils.localize("My Career Path"));
        setupToolbar();

        FragmentManager fm = getSupportFragmentManager();
        EvleDorChooseFragment controlFragment = EvleDorChooseFragment.newInstance(allJobs);
        FragmentTransaction transaction = fm.beginTransaction();
        // replace drops any fragment already in that container, and commitNow runs the transaction
        // synchronously, so the fragment is in place before onCreate returns.
        transaction.replace(ViewIds.lb, controlFragment, "allJob");
        transaction.commitNow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("allJobs", allJobs);
    }
}
