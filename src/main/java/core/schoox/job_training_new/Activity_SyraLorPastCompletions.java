/*
 * Loads one member's past completions of a training item, lists them, and lets the user download
 * the files attached to them. onCreate restores the item id, member id and type, shows the
 * progress bar and starts a PastHomeAssignmentsTask. That task's callback hides the bar and fills
 * a PerformanceAdapter with the returned tasks. Download requests from the adapter are stored in
 * fileUrl and fileName first, because the permission result may arrive later and downloadFile
 * reads those fields.
 */
package core.schoox.job_training_new;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.task.TaskList;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

public class Activity_SyraLorPastCompletions extends SchooxActivity implements PerformanceAdapter.DownloadListener {
	private int syraLorId;
	private int syraLorType;
	private ProgressBar progressBar;
	private long memberId;
	private String fileUrl, fileName;

	/**
	 * Registered as a field initializer so it exists before the activity starts, which the
	 * activity result API requires.
	 */
	private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestPermission(), granted -> onPermissionResult(granted)
	);

	private SyraLorTasks.TaskCallback loadCallback = new SyraLorTasks.TaskCallback() {

		// On failure the bar is hidden and a generic error is shown, and no list is set up.
		@Override public void onTaskFailed(AsyncTask task, Object error) {
			progressBar.setVisibility(View.GONE);
			AppUtils.showError(Activity_SyraLorPastCompletions.this);
		}

		@Override public void onTaskCancelled(AsyncTask task) {
		}

		@Override public void onTaskSucceeded(AsyncTask task, Object object) {
			showResult(task, (TaskList) object);
		}

		public void showResult(AsyncTask task, TaskList content) {
			progressBar.setVisibility(View.GONE);
			setupList(content.getTasks());
		}
	};

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activitySyraLorPastCompletions);

		if (savedInstanceState == null) {
			syraLorId = getIntent().getIntExtra("jtId", 0);
			memberId = getIntent().getLongExtra("memberId", 0L);
			syraLorType = getIntent().getIntExtra("jtType", 0);
		} else {
			syraLorId = savedInstanceState.getInt("jtId", 0);
			memberId = savedInstanceState.getLong("memberId", 0);
			syraLorType = savedInstanceState.getInt("jtType", 0);
		}

		setActionBarTitle(AppUtils.localize("Past Completions"));

		progressBar = findViewById(ViewIds.progressBar);

		loadPastCompletions();
	}

	/**
	 * Runs on every onCreate, including after recreation, so a rotation issues a fresh request.
	 */
	private void loadPastCompletions() {
		progressBar.setVisibility(View.VISIBLE);
		new SyraLorTasks.PastHomeAssignmentsTask(loadCallback, Application_Schoox.getInstance().getSession().getUserId(), syraLorId, memberId, syraLorType).execute();
	}

	private void onPermissionResult(boolean granted) {
		if (!granted) {
			return;
		}
		downloadFile();
	}

	private void setupList(ArrayList completions) {
		PerformanceAdapter adapter = new PerformanceAdapter();
		adapter.setPerformances(completions);
		adapter.setDownloadListener(this);
		RecyclerView recyclerView = findViewById(ViewIds.pastCompletionsList);
		recyclerView.setAdapter(adapter);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
	}

	@Override public void onDownloadRequest(String url, String name) {
		this.fileUrl = url;
		this.fileName = name;

		// An offline request stops here with a toast, but the url and name have already been
		// stored.
		if (!AppUtils.isOnline()) {
			AppUtils.showToast(this, "Enable internet connection to download");
			return;
		}
		// A true return starts the download at once. Otherwise the launcher's result reaches
		// onPermissionResult, which downloads only when permission is granted.
		if (PermissionHelper.requestPermission(this, permissionLauncher, 1)) {
			downloadFile();
		}
	}

	public void downloadFile() {
		// Uses the url and name stored by the last onDownloadRequest, then shows the toast once
		// the call returns.
		AppUtils.downloadFile(this, fileUrl, fileName, null, false);
		AppUtils.showToast(this, "Please check your downloads");
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("jtId", syraLorId);
		outState.putLong("memberId", memberId);
		outState.putInt("jtType", syraLorType);
	}
}
