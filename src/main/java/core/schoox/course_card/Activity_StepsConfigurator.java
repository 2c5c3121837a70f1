/*
 * Hosts the step configurator fragment for one course. The course id comes from the launching
 * intent or, after recreation, from the saved state, and the fragment is added to the main
 * container only on first creation.
 */
package core.schoox.course_card;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.discussion2.CourseStepsFragment;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_StepsConfigurator extends SchooxActivity {

	private int courseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activityStepsConfigurator);

		// Without extras, or without a courseId key, the id stays 0.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				this.courseId = extras.getInt("courseId");
			}
		} else {
			this.courseId = savedInstanceState.getInt("courseId");
		}

		// Initialize toolbar
		setToolbarTitle(AppUtils.translate("Step Management"));
		setupToolbar();

		// Runs only on first creation; after recreation the fragment manager restores the fragment.
		if (savedInstanceState == null) {
			showStepConfigurator();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Saved so a recreated activity keeps the same id, even though it does not rebuild the
		// fragment.
		savedInstanceState.putInt("courseId", courseId);
	}

	private void showStepConfigurator() {

		FragmentManager fm = getSupportFragmentManager();
		CourseStepsFragment mainFragment = CourseStepsFragment.newInstance(courseId);
		FragmentTransaction transaction = fm.beginTransaction();

		transaction.add(ViewIds.mainContainer, mainFragment, "stepConfigurator");
		// commitNow adds the fragment synchronously, before onCreate returns.
		transaction.commitNow();
	}
}
