/*
 * Shows one exam's details. It puts up a ProgressFragment, and on every onStart runs ExamInfoTask
 * for the exam id. onInfoLoaded parses the response with ExamParser. A null result shows an alert
 * whose OK goes back. Otherwise it swaps in ExamDetailFragment and sets up an outline download
 * button for finished exams. The resumed flag, kept by onPause and onResume, stops the alert from
 * being shown while the screen is paused.
 */
package core.schoox.exams;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.course.progress2.CourseState;
import app.course.progress2.ExamDetailFragment;
import app.data.local.OfflineSyncManager;
import cleanup.ScreenResources;
import app.resources2.Course;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.utils.Analytics;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.ProgressFragment;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class Activity_ExamInfoView2 extends SchooxActivity implements AlertDialogFragment.DialogClickListener, ExamInfoListener {

	private String academy;
	private int examId;

	private CourseState exam;
	private Course course;

	private Activity_ExamInfoView2 self;
	private boolean resumed;

	private ArrayList sections;
	private boolean isVideoExam;

	private LinearLayout contentLayout;

	/**
	 * The launcher is registered as a field initializer so that it exists before the activity
	 * starts. Its result goes to onPermissionResult.
	 */
	private final ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> notifyPermissionResult(this, result));

	public static void notifyPermissionResult(Activity_ExamInfoView2 owner, Boolean result) {
		owner.onPermissionResult(result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_exam_info_view2);

		contentLayout = findViewById(ViewIds.content_layout);

		self = this;
		resumed = true;

		// The academy title and video flag come from extras on first launch, and from saved state
		// after recreation.
		if (savedInstanceState == null) {
			academy = getIntent().getExtras().getString("academy");
			isVideoExam = getIntent().getExtras().getBoolean("is_video_exam", false);
		} else {
			academy = savedInstanceState.getString("academy");
			isVideoExam = savedInstanceState.getBoolean("is_video_exam");
		}
		setScreenTitle(academy);
		OfflineSyncManager.getInstance().startSync(true, false, false);

		// course and examId are always read from the intent. course is then replaced by the saved
		// copy when one exists, while examId is not among the saved keys.
		course = (Course) getIntent().getExtras().getSerializable("course");
		examId = getIntent().getExtras().getInt("examid");
		if (savedInstanceState != null) {
			exam = (CourseState) savedInstanceState.getSerializable("exam");
			course = (Course) savedInstanceState.getSerializable("course");
		}

		// The loading indicator occupies the container until onInfoLoaded replaces it.
		ProgressFragment fragment = new ProgressFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(ViewIds.fragment_container, fragment);
		ft.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ScreenResources.release();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start, including a return from another screen, shows the loader again and
		// refetches the exam.
		ProgressFragment fragment = new ProgressFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(ViewIds.fragment_container, fragment);
		ft.commit();

		ExamInfoTask eft = new ExamInfoTask(examId, this);
		eft.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public void onDialogClick(String tag, boolean positive, Serializable data) {
		// Only the "exam not available" alert uses this tag. Its OK leaves the screen.
		if ("SchooxAlertDialogFragment".equals(tag)) {
			if (positive) {
				this.getOnBackPressedDispatcher().onBackPressed();
			}
		}
	}

	@Override
	public void onInfoLoaded(String resp) {
		CourseState exam = ExamParser.parseExam(resp);
		if (exam == null) {
			// While paused the alert is skipped, because showing a DialogFragment commits a
			// transaction that throws once state is saved.
			if (resumed) {
				AlertDialogFragment dialog = new AlertDialogFragment.Builder().setRequestId("SchooxAlertDialogFragment").setMessage(AppUtils.translate("The exam is not available. Try again later")).setOkText(AppUtils.translate("OK")).build();
				dialog.show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
			}
		} else {
			this.exam = exam;
			sections = exam.getAttachments();
			Bundle params = new Bundle();
			// Logs an exam_viewed event with the exam's getCode and getProgressPercent values.
			params.putString("asset_name", exam.getCode());
			params.putLong("asset_id", exam.getProgressPercent());
			Analytics.logEvent("exam_viewed", params);

			ImageButton downloadButton = findViewById(ViewIds.download_button);
			downloadButton.setImageDrawable(AppUtils.getTintedDrawable(Application_Schoox.getInstance(), DrawableRes.ic_download, AppUtils.getThemeColor()));
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When requestPermission returns true the download starts at once. Otherwise a
					// later grant reaches downloadOutline through the launcher and
					// onPermissionResult.
					if (PermissionHelper.requestPermission(self, permissionLauncher, 1)) {
						downloadOutline();
					}
				}
			});
			if (exam.isFinished()) {
				downloadButton.setVisibility(View.VISIBLE);
			} else {
				downloadButton.setVisibility(View.GONE);
			}

			Fragment fragment = new ExamDetailFragment();
			Bundle args = new Bundle();
			args.putSerializable("exam", exam);
			args.putSerializable("sections", sections);
			args.putBoolean("is_video_exam", isVideoExam);
			fragment.setArguments(args);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(ViewIds.fragment_container, fragment);
			// The response can arrive after state is saved, so this commit tolerates state loss.
			ft.commitAllowingStateLoss();
		}
	}

	private void downloadOutline() {
		Snackbar.make(contentLayout, AppUtils.translate("Download started\u2026"), Snackbar.LENGTH_LONG).show();
		// Downloads the file at exam.getHint() as a PDF. For a getProgressPercent of 42 it is
		// named exam_42_outline.
		AppUtils.downloadFile(Application_Schoox.getInstance(), exam.getHint(), "exam_" + exam.getProgressPercent() + "_outline", "pdf", true);
	}

	private void onPermissionResult(Boolean granted) {
		// A denial does nothing.
		if (granted) {
			downloadOutline();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("exam", exam);
		outState.putSerializable("course", course);
		outState.putString("academy", academy);
		outState.putBoolean("is_video_exam", isVideoExam);
	}

}
