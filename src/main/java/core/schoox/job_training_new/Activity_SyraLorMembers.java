/*
 * Hosts the members list of one training item and opens the per-trainee screen when a member is
 * picked. onCreate reads the item id, type, title and evaluation flag from the intent, or from the
 * saved state after recreation. It then adds an OjtTrainingTabsFragment tagged "listing" only when
 * the listing flag is false, because the fragment manager restores that fragment afterwards. The
 * activity is passed to that fragment as its SelectionListener, so picks arrive in
 * onSelectionChanged. A back press first removes a visible fragment tagged "details" and closes
 * the screen only when there is none.
 */
package core.schoox.job_training_new;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.task.ProgramSummary;
import app.task.TaskListFragment;

import core.schoox.job_training_new.job_training_card.Activity_SyraLor;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_SyraLorMembers extends SchooxActivity implements OjtTrainingTabsFragment.SelectionListener {

	private Application_Schoox app;
	private Activity_SyraLorMembers activity;
	private boolean secondFragmentVisible, loadsFirstTime;
	private int syraLorId;
	private boolean canSeeEvaluation;
	private String actionBarTitle;
	private int syraLorType;
	private int pastCompletions = 0;

	/**
	 * Registered in onCreate against this activity's lifecycle and created enabled, so every back
	 * press goes through it instead of the default handling.
	 */
	private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
		@Override public void handleOnBackPressed() {
			Fragment details = (TaskListFragment) getSupportFragmentManager().findFragmentByTag("details");
			if (details != null && details.getUserVisibleHint()) {
				getSupportFragmentManager().beginTransaction().remove(details).commitNow();
			} else {
				finish();
			}
		}
	};

	/**
	 * Builds the extras for Activity_SyraLor. The item id and type are held as ints here but
	 * stored as longs. pastCompletions is sent as it stands, and nothing in this class assigns it
	 * after its initial 0.
	 */
	@Override public void onSelectionChanged(ProgramSummary member) {
		Intent intent = new Intent(this, Activity_SyraLor.class);
		Bundle bundle = new Bundle();
		bundle.putLong("id", syraLorId);
		bundle.putLong("trainee_id", member.getId());
		bundle.putLong("jt_type", syraLorType);
		bundle.putInt("pastCompletions", pastCompletions);
		intent.putExtras(bundle);
		startActivity(intent);
	}


	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activitySyraLorMembers);
		getOnBackPressedDispatcher().addCallback(this, backCallback);

		if (savedInstanceState != null) {
			secondFragmentVisible = savedInstanceState.getBoolean("isSecondFragmentVisible");
			loadsFirstTime = savedInstanceState.getBoolean("loadsFirstTime");
			syraLorId = savedInstanceState.getInt("jtId");
			canSeeEvaluation = savedInstanceState.getBoolean("canSeeEvaluation");
			actionBarTitle = savedInstanceState.getString("actionBarTitle");
			syraLorType = savedInstanceState.getInt("jtType", 0);
		} else {
			syraLorId = getIntent().getExtras().getInt("jtId");
			canSeeEvaluation = getIntent().getExtras().getBoolean("canSeeEvaluation");
			actionBarTitle = getIntent().getExtras().getString("actionBarTitle");
			syraLorType = getIntent().getExtras().getInt("jtType", 0);
		}

        activity = this;
		app = (Application_Schoox) getApplication();

		setActionBarTitle(actionBarTitle);

		// After recreation the listing fragment is restored by the fragment manager
		if (!loadsFirstTime) {
			OjtTrainingTabsFragment fragment = OjtTrainingTabsFragment.newInstance(
					"members",
					app.getSession().getUserId(),
					syraLorId,
					syraLorType,
					activity);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(ViewIds.fragmentContainer, fragment, "listing");
			transaction.commitNow();
		}
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isSecondFragmentVisible", secondFragmentVisible);
		// Always saved as true, so any recreation reads it back as true and skips adding a second
		// listing fragment on top of the restored one.
		outState.putBoolean("loadsFirstTime", true);
		outState.putInt("jtId", syraLorId);
		outState.putBoolean("canSeeEvaluation", canSeeEvaluation);
		outState.putString("actionBarTitle", actionBarTitle);
		outState.putInt("jtType", syraLorType);
	}
}
