/*
 * Shows the tasks of one training, for either the signed-in user or a chosen member, and lets
 * tasks be marked done or answered with an uploaded file. onCreate reads the role, training and
 * member from the intent or saved state, then LoadTasksTask fetches list_tasks and fills or
 * refreshes the TrainingTasksAdapter. For a file answer, the picker result is copied by FileUtils
 * and uploaded through UploadManager, with the task registered in pendingUploads.
 * onUploadCompleted posts the file record through UploadTaskFileTask, whose reply feeds
 * CheckTaskTask, which reloads the list. Pressing back removes every pending upload before
 * leaving.
 */
package core.schoox.job_training;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.catalog.ResourceDetails;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.FileUtils;
import core.schoox.utils.HttpClient;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.ScaledImageView;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.ThumbnailLoader;
import core.schoox.utils.UploadManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;


import org.json.JSONObject;

import training.TrainingRecord;
import training.TrainingTask;

public class Activity_Tasks extends SchooxActivity implements AlertDialogFragment.DialogClickListener, TrainingTasksAdapter.ActionListener, UploadManager.UploadListener {

	/**
	 * True when the screen shows the viewer's own tasks; onCreate also forces it on when the
	 * member's id equals the stored user id.
	 */
	private boolean traineeRole;
	private RelativeLayout memberLayout;
	private ExpandableListView taskList;
	private SharedPreferences authPrefs;
	private TrainingTasksAdapter adapter;
	private ProgressBar progressBar;
	private ScaledImageView avatarView;
	private TextView nameView;
	private TextView completedView;
	private TextView completedDateView;
	private ArrayList tasks;
	public ArrayList taskItems;
	public TrainingRecord member;
	private int trainingId;
	private String trainingTitle;
	private String actionBarTitle;
	private long courseId;
	/**
	 * Maps an upload's resource offset to the task it belongs to; SaveFileRunnable adds entries
	 * and the upload callbacks read and remove them.
	 */
	SparseArray pendingUploads;
	private boolean canSeeEvaluation;
	private ThumbnailLoader imageLoader;
	/**
	 * Set before the file picker opens, because the picked file arrives asynchronously and
	 * SaveFileRunnable reads this to know which task to register.
	 */
	TrainingTask selectedTask;
	/**
	 * Holds the task waiting on the permission result so onPermissionResult can open it; openTask
	 * clears it.
	 */
	private TrainingTask pendingTask;
	/**
	 * Launchers are registered as field initializers because registration has to happen before the
	 * activity is started.
	 */
	private final ActivityResultLauncher permissionLauncher = registerForActivityResult(
		new ActivityResultContracts.RequestPermission(),
		isGranted -> onPermissionResult(isGranted)
	);

	ActivityResultLauncher fileLauncher =
		registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> { this.handleFilePicked(result); });

	private void handleFilePicked(ActivityResult result) {
		// A cancelled pick returns no data or no URI and is ignored.
		if (result.getData() != null && result.getData().getData() != null) {
			FileCallback callback = new FileCallback(this, result);
			// The URI's content is copied in the background; FileCallback then receives the
			// resulting File and continues the upload on the main thread.
			new FileUtils.FileCopyTask(this, result.getData().getData(), callback).execute();
		}
	}

	private void startTaskUpload(TrainingTask task) {
		pendingTask = task;
		// Returns true only if the permission is already held; otherwise the answer arrives later
		// in onPermissionResult, which opens pendingTask.
		boolean granted = PermissionHelper.requestPermission(this, permissionLauncher, 1);
		if (granted) {
			openTask(task);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ThumbnailLoader(this, true);
		authPrefs = this.getSharedPreferences("schooxAuth", MODE_PRIVATE);
		// Created fresh on each creation, so upload-to-task mappings do not survive a recreation.
		pendingUploads = new SparseArray();

		if (savedInstanceState != null) {
			traineeRole = savedInstanceState.getBoolean("traineeRole");
			trainingId = savedInstanceState.getInt("trainingId");
			trainingTitle = savedInstanceState.getString("trainingTitle");
			member = (TrainingRecord) savedInstanceState.getSerializable("member");
			// Long.parseLong needs a numeric "userid" in the auth preferences; an empty or missing
			// value throws NumberFormatException.
			if (member != null && member.getId() == Long.parseLong(authPrefs.getString("userid", ""))) {
				traineeRole = true;
			}
			// Only trainees read the evaluation flag; for trainers it keeps its default of false.
			if (traineeRole) {
				canSeeEvaluation = savedInstanceState.getBoolean("canseeevaluation");
			}
			actionBarTitle = savedInstanceState.getString("action_bar_title");
			courseId = savedInstanceState.getLong("courseId");
		} else {
			traineeRole = getIntent().getExtras().getBoolean("traineeRole");
			trainingId = getIntent().getExtras().getInt("trainingId");
			trainingTitle = getIntent().getExtras().getString("trainingTitle");
			// A failed cast leaves member null, which makes the screen load the signed-in user's
			// tasks.
			try {
				member = (TrainingRecord) getIntent().getExtras().getSerializable("member");
			} catch (Exception e) {
				member = null;
			}
			if (member != null && member.getId() == Long.parseLong(authPrefs.getString("userid", ""))) {
				traineeRole = true;
			}
			if (traineeRole) {
				canSeeEvaluation = getIntent().getExtras().getBoolean("canseeevaluation");
			}
			actionBarTitle = getIntent().getExtras().getString("action_bar_title");
			courseId = getIntent().getExtras().getLong("courseId");
		}

		setContentView(LayoutIds2.activity_tasks);

		getOnBackPressedDispatcher().addCallback(this, backCallback);

		setActionBarTitle(actionBarTitle);

		taskList = findViewById(ViewIds.tasks_list);
		taskList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

		taskItems = new ArrayList();
		tasks = new ArrayList();

		memberLayout = findViewById(ViewIds.member_layout);

		if (member != null) {
			memberLayout.setVisibility(View.VISIBLE);

			avatarView = memberLayout.findViewById(ViewIds.member_image);
			nameView = memberLayout.findViewById(ViewIds.member_name);
			completedView = memberLayout.findViewById(ViewIds.completed_label);
			completedDateView = memberLayout.findViewById(ViewIds.completed_date);
			imageLoader.loadThumbnail(member.getCode(), avatarView);
			nameView.setTypeface(AppUtils.typeface);
			nameView.setText(member.getName());

			// A non-zero score is treated as the completion time in seconds, multiplied by 1000 to
			// get milliseconds; for example, 86400 becomes 86,400,000 ms.
			if (member.getScore() != 0) {
				completedView.setVisibility(View.VISIBLE);
				completedView.setText(AppUtils.translate("Completed"));
				completedDateView.setVisibility(View.VISIBLE);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis((long) (member.getScore() * 1000.0));
				String completed = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + cal.get(Calendar.DAY_OF_MONTH);
				completed += " " + cal.get(Calendar.YEAR);
				completedDateView.setText(completed);
			} else {
				completedView.setVisibility(View.GONE);
				completedDateView.setVisibility(View.GONE);
			}
		} else {
			memberLayout.setVisibility(View.GONE);
		}

		progressBar = findViewById(ViewIds.progress_bar);

		// The role, not the member, decides the final visibility; this overrides the member-based
		// choice made above.
		if (traineeRole) {
			memberLayout.setVisibility(View.GONE);
		} else {
			memberLayout.setVisibility(View.VISIBLE);
		}

		// The list stays hidden behind the progress bar until LoadTasksTask succeeds.
		setLoading(true);

		loadTasks(member);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		if (itemId == android.R.id.home) {
			getOnBackPressedDispatcher().onBackPressed();
			return true;

		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putBoolean("traineeRole", traineeRole);
		savedInstanceState.putInt("trainingId", trainingId);
		savedInstanceState.putString("trainingTitle", trainingTitle);
		savedInstanceState.putSerializable("member", member);
		savedInstanceState.putString("action_bar_title", actionBarTitle);
		savedInstanceState.putLong("courseId", courseId);
	}

	private void onLoadFailed() {
		progressBar.setVisibility(View.GONE);
		AppUtils.showErrorMessage(this);
	}

	public void setLoading(boolean loading) {
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		taskList.setVisibility(loading ? View.GONE : View.VISIBLE);
	}

	public void setCompleted(boolean completed) {
		// The completion views are only looked up when a member exists, so without one they are
		// null and must not be touched.
		if (member != null) {
			if (completed) {
				completedView.setVisibility(View.VISIBLE);
				completedView.setText(AppUtils.translate("Completed"));
				completedDateView.setVisibility(View.VISIBLE);
				// Uses the current date, because this runs right after a load in which every task
				// turned out approved.
				Calendar cal = Calendar.getInstance();
				String completedDate = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + cal.get(Calendar.DAY_OF_MONTH);
				completedDate += " " + cal.get(Calendar.YEAR);
				completedDateView.setText(completedDate);
			} else {
				completedView.setVisibility(View.GONE);
				completedDateView.setVisibility(View.GONE);
			}
		}
	}

	public void loadTasks(TrainingRecord member) {
		// Without a member, the tasks of the signed-in user stored in the auth preferences are
		// listed.
		if (member == null) {
			new LoadTasksTask().execute(AppUtils.baseUrl + "course/training/actions.php?action=list_tasks&page=course_card&training_id=" + trainingId + "&user_id=" + authPrefs.getString("userid", ""));
		} else {
			new LoadTasksTask().execute(AppUtils.baseUrl + "course/training/actions.php?action=list_tasks&page=course_card&training_id=" + trainingId + "&user_id=" + member.getId());
		}
	}

	private void submitTaskFile(int task_id, String filename, String filenameS3) {
		// Passing both names makes CheckTaskTask send check=1, recording a file answer instead of
		// a plain completion.
		new CheckTaskTask(Long.parseLong(authPrefs.getString("userid", "")), courseId, task_id, filenameS3, filename).execute();
	}

	private void markTaskDone(int taskId) {
		// Null names make CheckTaskTask send check=0; Java string concatenation writes them into
		// the URL as "null".
		new CheckTaskTask(Long.parseLong(authPrefs.getString("userid", "")), courseId, taskId, null, null).execute();
	}

	private void openTask(TrainingTask task) {
		AppUtils.openFile(
			this,
			task.getDescription(),
			task.getTitle(),
			null,
			true
		);

		pendingTask = null;
	}

	private class LoadTasksTask extends AsyncTask<String, Void, ArrayList<TrainingTask>> {

		/**
		 * Any network or parsing failure is logged and turned into a null result, which
		 * onPostExecute treats as an error.
		 */
		protected ArrayList<TrainingTask> doInBackground(String... urls) {

			ArrayList<TrainingTask> tasks;

			try {
				String response = HttpClient.INSTANCE.doGetRequest(urls[0], true);
				JSONObject jsonResponse = new JSONObject(response);
				tasks = ApiJsonParser.parseTrainingTasks(jsonResponse);
			} catch (Exception e) {
				AppUtils.logException(e);
				tasks = null;
			}

			return tasks;
		}

		protected void onPostExecute(ArrayList<TrainingTask> tasks) {
			try {

				// An empty list counts as a failure too; the progress bar stays visible and no
				// adapter is built.
				if (tasks == null || tasks.isEmpty()) {
					AppUtils.showErrorMessage(Activity_Tasks.this);
					return;
				}

				setLoading(false);

				Activity_Tasks.this.tasks = tasks;

				// The first successful load creates the adapter with the constructor for the
				// current role; later reloads, such as the one after CheckTaskTask, only swap its
				// items.
				if (adapter == null) {
					if (traineeRole) {
						adapter = new TrainingTasksAdapter(Activity_Tasks.this, tasks, member, canSeeEvaluation, taskList, false);
					} else {
						adapter = new TrainingTasksAdapter(Activity_Tasks.this, tasks, member, taskList, true);
					}
					taskList.setAdapter(adapter);
				} else {
					adapter.updateItems(Activity_Tasks.this.tasks);
				}

				// Recomputed on every load, so the completed label follows the latest approvals.
				setCompleted(areAllTasksDone());
			} catch (Exception e) {
				AppUtils.logException(e);
			}
		}
	}

	@Override
	public void onScoreRequested(TrainingTask task) {
		// The dialog carries the task as its data and is told apart in onDialogClick by its
		// request id.
		new AlertDialogFragment.Builder()
			.setData(task)
			.setRequestId("deleteDialogTag")
			.setMessage(AppUtils.translate("This action cannot be undone. Continue?"))
			.setOkText(AppUtils.translate("Yes"))
			.setCancelText(AppUtils.translate("Cancel"))
			.build()
			.show( getSupportFragmentManager(), "deleteDialogTag");
	}

	@Override
	public void onDialogClick(String requestId, boolean isOk, Serializable data) {
		if ("deleteDialogTag".equals(requestId)) {
			markTaskDone(((TrainingTask) data).getId());
		} else {
			// Dialogs this activity did not create are forwarded to the adapter.
			adapter.onDialogClick(requestId, isOk, data);
		}
	}

	@Override
	public void onPerformanceRequested(TrainingTask task) {
		selectedTask = task;
		FileUtils.openFilePicker(fileLauncher);
	}

	@Override
	public void onTrainerCheckRequested(TrainingTask task) {
		startTaskUpload(task);
	}

	private class UploadTaskFileTask extends AsyncTask<String, Void, String> {

		private String uploadUrl;
		private final HashMap formParams;
		private final int sourceId;

		/**
		 * Builds the form that registers an already uploaded S3 object against the task (sourceId)
		 * and training (sourceId2) as a single entry at files index 0.
		 */
		public UploadTaskFileTask(int taskId, int trainingId, String filename, String filenameS3, int size) {
			uploadUrl = AppUtils.baseUrl + "common/upload/savefiles.php";
			sourceId = taskId;
			formParams = new HashMap();
			formParams.put("sourceId", String.valueOf(taskId));
			formParams.put("sourceId2", String.valueOf(trainingId));
			formParams.put("source", "homeassignments");
			formParams.put("files[0][key]", filenameS3);
			formParams.put("files[0][filename]", filename);
			formParams.put("files[0][size]", String.valueOf(size));
		}

		protected String doInBackground(String... paths) {
			return HttpClient.INSTANCE.doPostRequest(uploadUrl, ApiService.TYPE_FORM, formParams,  null, true);
		}

		protected void onPostExecute(String response) {
			try {
				// An empty body, any body containing "error", or the literal "null" counts as
				// failure and goes to the catch block.
				if (TextUtils.isEmpty(response) || response.contains("error") || response.equals("null")) {
					throw new RuntimeException();
				}
				JSONObject jsonResponse = new JSONObject(response);
				// Only the first entry of "src" is used; its filename and original values feed
				// submitTaskFile.
				JSONObject jsonSrc = jsonResponse.getJSONArray("src").getJSONObject(0);
				submitTaskFile(sourceId, jsonSrc.getString("filename"), jsonSrc.getString("original"));
			} catch (Exception e) {
				AppUtils.logException(e);
				onLoadFailed();
			}
		}
	}

	private class CheckTaskTask extends AsyncTask<String, Void, String> {

		private String baseUrl;
		private final String requestUrl;

		public CheckTaskTask(long userId, long courseId, int taskId, String filename, String filenameS3) {
			baseUrl = AppUtils.baseUrl + "/course/training/actions.php";
			// check is 1 only when both file names are non-empty, e.g. "a.pdf" and a key give 1
			// while two nulls give 0.
			requestUrl = baseUrl + "?action=check_task&page=course_card&user_id=" + userId + "&course_id=" + courseId + "&task_id=" + taskId + "&filename=" + filename + "&filenameS3=" + filenameS3 + "&type=1&check=" + ((!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(filenameS3)) ? 1 : 0);
		}

		protected String doInBackground(String... paths) {
			return HttpClient.INSTANCE.doGetRequest(requestUrl, true);
		}

		protected void onPostExecute(String response) {
			try {
				if (TextUtils.isEmpty(response) || response.contains("error") || response.equals("null")) {
					throw new RuntimeException();
				}
				// After a successful check, the list is reloaded with the signed-in user's id
				// taken from preferences.
				new LoadTasksTask().execute(AppUtils.baseUrl + "course/training/actions.php?action=list_tasks&page=course_card&training_id=" + trainingId + "&user_id=" + authPrefs.getString("userid", ""));
			} catch (Exception e) {
				AppUtils.logException(e);
				onLoadFailed();
			}
		}
	}

	@Override
	public void onUploadStateChanged(ResourceDetails resource, TransferState state) {

	}

	@Override
	public void onUploadProgress(ResourceDetails resource) {
		// Assumes the offset was registered by SaveFileRunnable; an unknown offset yields null and
		// the getId call below throws.
		TrainingTask task = (TrainingTask) pendingUploads.get(resource.getOffset());
		// Replaces the registered task with the one carrying the same id in the current list,
		// since reloads replace the task objects.
		for (TrainingTask t : (ArrayList<TrainingTask>) tasks) {
			if (t.getId() == task.getId()) {
				task = t;
				break;
			}
		}
		// The resource's limit value is passed as the progress to show for that task.
		adapter.setTaskProgress(task.getId(), resource.getLimit());
	}

	@Override
	public void onUploadCompleted(ResourceDetails resource) {
		TrainingTask task = (TrainingTask) pendingUploads.get(resource.getOffset());
		// The entry is removed before posting, so a later callback for the same offset no longer
		// finds a task.
		pendingUploads.remove(resource.getOffset());

		// The resource's source path, author name and score are passed as the form's file name, S3
		// key and size.
		UploadTaskFileTask uploadTask = new UploadTaskFileTask(
			task.getId(),
			task.getTrainingId(),
			resource.getSourcePath(),
			resource.getAuthorName(),
			resource.getScore().intValue());

		uploadTask.execute();
	}

	@Override
	public void onUploadCanceled(ResourceDetails resource) {

	}

	// Approved tasks count +1 and the rest -1, so the sum equals the size only when every task is approved.
	private boolean areAllTasksDone() {
		// With three tasks all approved the sum is 3 and equals the size; with two approved and
		// one not it is 1 against 3, so false. An empty list gives 0 == 0, but onPostExecute
		// returns before reaching this in that case.
		return (((ArrayList<TrainingTask>) tasks).stream().mapToInt(x -> x.isApproved() ? 1 : -1).sum() == tasks.size());
	}

	private void onPermissionResult(Boolean granted) {
		// On denial nothing happens, and pendingTask stays set until a later openTask.
		if (!granted) {
			return;
		}

		openTask(pendingTask);
	}

	private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			// Every pending upload is removed from UploadManager by its offset key before the
			// screen closes.
			for (int i = 0; i < pendingUploads.size(); i++) {
				var uploadId = pendingUploads.keyAt(i);
				UploadManager manager = UploadManager.getInstance();
				manager.removeUpload( uploadId);
			}
			// Disabling itself first makes the re-dispatched back press reach the default handling
			// and finish the activity instead of re-entering this callback.
			this.setEnabled(false);
			getOnBackPressedDispatcher().onBackPressed();
		}
	};
}
