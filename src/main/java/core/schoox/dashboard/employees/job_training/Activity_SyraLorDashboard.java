/*
 * Hosts the on-the-job training dashboard: a listing of trainings and, on layouts that have a
 * details container, a detail pane beside it. onCreate restores the selection fields from saved
 * state, or else from intent extras. It then shows the listing and, in two-pane mode with a
 * non-zero syraLorId, the detail for that selection. The listing fragment calls back through
 * onTrainingSelected, which goes to showDetails. showDetails records the selection in fields that
 * onSaveInstanceState writes under the same keys onCreate reads, so a recreated activity reopens
 * the same detail.
 */
package core.schoox.dashboard.employees.job_training;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Analytics;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import app.dashboard2.SyraLorDetailFragment;
import app.dashboard2.TrainingCourse;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_SyraLorDashboard extends SchooxActivity implements SyraLorFragment.Callback {
	/**
	 * Holds this activity, which is passed to the listing fragment as its callback and used as the
	 * context for dp conversions.
	 */
	private Activity_SyraLorDashboard activity;
	private Application_Schoox application;

	// UI
	private FrameLayout listContainer;
	/**
	 * Null when the layout has no details container; in that case hasDetails stays false.
	 */
	private FrameLayout detailsContainer;

	/**
	 * Set by each showListing call. showDetails hands this fragment the new detail fragment, so
	 * showListing must run before showDetails or this reference is null.
	 */
	private SyraLorFragment listingFragment;

	// Data/State
	private boolean hasDetails;
	private boolean fromHomePage;
	/**
	 * Filter passed to the listing fragment; the detail fragment receives 0 instead when
	 * fromHomePage is true.
	 */
	private int selectedFilter = 0;

	private int syraLorId;
	private int syraLorTasks;
	private String syraLorName = null;
	private String syraLorPhoto = null;
	private long courseId;
	private int jtType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_job_training_dashboard);

		Bundle b = new Bundle();
		b.putString("selected_screen", "reporting_skill_evaluations");
		Analytics.logEvent("pathway_screen", b);

		// Saved state takes precedence over the intent, so a rotation keeps the last selection
		// made through onTrainingSelected rather than the one the activity was launched with.
		if (savedInstanceState != null) {
			syraLorId = savedInstanceState.getInt("syraLorId");
			syraLorTasks = savedInstanceState.getInt("syraLorTasks");
			syraLorName = savedInstanceState.getString("syraLorName");
			// The photo defaults to an empty string here, but the intent path can leave it null;
			// the null check before showDetails covers both cases.
			syraLorPhoto = savedInstanceState.getString("syraLorPhoto", "");
			courseId = savedInstanceState.getLong("courseId");
			jtType = savedInstanceState.getInt("jtType", 0);
			selectedFilter = savedInstanceState.getInt("selectedFilter", 0);
			fromHomePage = savedInstanceState.getBoolean("fromHomePage", false);
		} else {
			syraLorId = getIntent().getIntExtra("syraLorId", 0);
			syraLorTasks = getIntent().getIntExtra("syraLorTasks", 0);
			syraLorName = getIntent().getStringExtra("syraLorName");
			syraLorPhoto = getIntent().getStringExtra("syraLorPhoto");
			courseId = getIntent().getLongExtra("courseId", 0);
			jtType = getIntent().getIntExtra("jtType", 0);
			selectedFilter = getIntent().getIntExtra("selectedFilter", 0);
			fromHomePage = getIntent().getBooleanExtra("fromHomePage", false);
		}

		application = (Application_Schoox) getApplication();
		activity = this;

		listContainer = findViewById(ViewIds.list_container);
		// Only layouts that define a details container get two-pane mode.
		if (findViewById(ViewIds.details_container) != null) {
			detailsContainer = findViewById(ViewIds.details_container);
			hasDetails = true;
		}

		// Both branches show the listing; only the two-pane branch may also open the detail pane.
		if (hasDetails) {
			showListing();
			// A syraLorId of 0 means nothing was selected, so only the listing is shown.
			if (syraLorId != 0) {
				showDetails(syraLorId, syraLorTasks, syraLorName,
					syraLorPhoto != null ? syraLorPhoto : "", courseId, jtType);
			}
		} else {
			showListing();
		}

		setScreenTitle(AppUtils.translate("On-the-Job Training dashboard"));
	}

	private void showListing() {
		FragmentManager fm = getSupportFragmentManager();
		// Uses replace rather than add, so after recreation the restored listing is swapped out
		// instead of stacked. commitNow attaches it synchronously, before showDetails needs it.
		listingFragment = SyraLorFragment.newInstance("members", application.getUserData().getAcademyId(), hasDetails, selectedFilter, activity);
		FragmentTransaction tx = fm.beginTransaction();
		tx.replace(ViewIds.list_container, listingFragment, "listing");
		tx.commitNow();
	}

	/**
	 * Stores the selection so it survives a configuration change.
	 */
	private void showDetails(int syraLorId, int syraLorTasks, String syraLorName,
							 String syraLorPhoto, long courseId, int jtType) {
		this.syraLorId = syraLorId;
		this.syraLorTasks = syraLorTasks;
		this.syraLorName = syraLorName;
		this.syraLorPhoto = syraLorPhoto;
		this.courseId = courseId;
		this.jtType = jtType;

		// Zero width with weight 0.5 splits the parent's width evenly between the two panes. Both
		// containers are given this one params object, so the margins set below land on the same
		// instance.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);

		SyraLorDetailFragment detailFragment = SyraLorDetailFragment.newInstance("members",
			application.getUserData().getAcademyId(), syraLorId, syraLorTasks, syraLorName,
			syraLorPhoto, courseId, false, jtType, fromHomePage ? 0 : selectedFilter, hasDetails);

		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();

		listContainer.setLayoutParams(params);
		ViewGroup.MarginLayoutParams listMargins = (ViewGroup.MarginLayoutParams) listContainer.getLayoutParams();
		// Sets 10 dp on every side, converted to pixels for the current display density.
		listMargins.setMargins(AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10),
			AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10));

		detailsContainer.setLayoutParams(params);
		ViewGroup.MarginLayoutParams detailsMargins = (ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams();
		detailsMargins.setMargins(AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10),
			AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10));

		listContainer.setLayoutParams(listMargins);
		detailsContainer.setLayoutParams(detailsMargins);

		// The fixed "details" tag means each new selection replaces the previous detail fragment.
		tx.replace(ViewIds.details_container, detailFragment, "details");
		detailsContainer.setVisibility(View.VISIBLE);
		// commitNow attaches the detail fragment before the listing fragment is handed a reference
		// to it on the next line.
		tx.commitNow();

		listingFragment.setDetailFragment(detailFragment);
	}

	@Override
	public void onTrainingSelected(TrainingCourse tc) {
		showDetails(tc.getId(), tc.getTasksCount(), tc.getName(), tc.getThumb(),
			tc.getCourseId(), tc.getJtType());
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Writes the same keys onCreate reads back. syraLorId stays 0 until a selection is made,
		// which keeps the detail pane closed on restore.
		savedInstanceState.putInt("syraLorId", syraLorId);
		savedInstanceState.putInt("syraLorTasks", syraLorTasks);
		savedInstanceState.putString("syraLorName", syraLorName);
		savedInstanceState.putString("syraLorPhoto", syraLorPhoto);
		savedInstanceState.putLong("courseId", courseId);
		savedInstanceState.putInt("jtType", jtType);
		savedInstanceState.putInt("selectedFilter", selectedFilter);
		savedInstanceState.putBoolean("fromHomePage", fromHomePage);
	}
}
