/*
 * Shows the task list of one job training card, choosing between a trainer-style task adapter and
 * a course-style adapter based on the loaded state. Data comes from a view model shared with the
 * host activity. The fragment observes its trainer list, task check and task score results, and
 * forwards the adapters' user actions back to it as requests. Finished updates are announced with
 * the local broadcast "update-ojt", which this fragment also receives, so every successful save
 * here ends in a trainee reload. The view model is fetched in onAttach, so it exists before
 * onCreate registers the receiver and before onCreateView observes its data.
 */
package core.schoox.job_training_new.job_training_card;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.image_viewer.Activity_ImageViewer;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import app.resources2.IntroVideoDialog;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.task.TaskEntry;
import app.task.TaskUpdate;
import app.task.TaskListAdapter;
import app.task.TaskTrainerAdapter;
import app.task.UserTask;

import images.ImageData;

/**
 * Serves as the listener for both adapters and for the sign-off dialog. Each callback either opens
 * a screen or dialog or hands a request to the view model.
 */
public class SyraLorCardFragment extends BaseFragment implements TaskTrainerAdapter.OnTaskResultListener, TaskListAdapter.TaskActionListener, IntroVideoDialog.CloseListener {

    /**
     * url and filename are read by downloadFile together with mimeType, and both are also written
     * to the saved instance state.
     */
    private String url, filename;
    private TaskTrainerAdapter taskAdapter;
    private TaskListAdapter courseAdapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * Set in updateList from the loaded state's trainer-only sign flag. When false, a successful
     * score update also sends the course-status broadcast.
     */
    private boolean trainerView;
    private String mimeType;

    private SyraLorCardViewModel viewModel;

    private BroadcastReceiver ojtUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to true. A broadcast without extras, such as the one
            // broadcastAdapterUpdate sends, therefore reloads only the trainees, and trainers are
            // reloaded too only when a sender marks an adapter as not initialized.
            boolean trainerInitialized = intent.getBooleanExtra("adapterTrainerInitialized", true);
            boolean traineeInitialized = intent.getBooleanExtra("adapterTraineeInitialized", true);
            if (!trainerInitialized || !traineeInitialized) {
                viewModel.loadTrainers();
            }
            viewModel.loadTrainees();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and removed in onDestroy, so the receiver survives view
        // recreation and keeps reacting for the whole life of the fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ojtUpdateReceiver, new IntentFilter("update-ojt"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View fragment = inflater.inflate(LayoutIds2.FRAGMENT_TASK_LIST, null);
        // The observers are bound to the view lifecycle, so they detach with the view and are
        // added again for a new one. LiveData delivers only once that owner is started, which is
        // after the adapters below have been created.
        viewModel.trainerData.observe(getViewLifecycleOwner(), value -> handleTrainerListResult((UserTask) value));
        viewModel.taskCheckData.observe(getViewLifecycleOwner(), value -> handleTaskResult((TaskUpdate) value));
        viewModel.taskScoreData.observe(getViewLifecycleOwner(), value -> handleCourseResult((TaskUpdate) value));
        initViews(fragment);
        taskAdapter = new TaskTrainerAdapter();
        courseAdapter = new TaskListAdapter();
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ojtUpdateReceiver);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Scoped to the activity, so every fragment asking from the same activity shares this
        // instance and the job and trainee ids stored in it.
        viewModel = new ViewModelProvider(requireActivity()).get(SyraLorCardViewModel.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putString("filename", filename);
    }

    private void initViews(View fragment) {
        progressBar = fragment.findViewById(ViewIds.PROGRESS_BAR);
        // The bar starts visible and is hidden by the first result that is no longer loading.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = fragment.findViewById(ViewIds.TASKS_RECYCLER);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        emptyLayout = fragment.findViewById(ViewIds.EMPTY_LAYOUT);
        emptyText = fragment.findViewById(ViewIds.EMPTY_TEXT);
        emptyText.setText(AppUtils.translate("No available tasks"));
    }

    /**
     * Registered as a field initializer so that registration happens at construction, before the
     * fragment is started, as the Activity Result API requires.
     */
    private ActivityResultLauncher downloadPermissionLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
            this::onDownloadPermissionResult);

    private void onDownloadPermissionResult(Boolean isGranted) {
        // A denied permission ends the flow with no message. A granted one downloads using the
        // current url, filename and mimeType.
        if (!isGranted) return;
        downloadFile();
    }

    ActivityResultLauncher adapterRefreshLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            this::onAdapterResult);

    // Redraws the visible list when the launched screen returns without a result
    private void onAdapterResult(final ActivityResult result) {
        // The task adapter is refreshed when it is the one shown in the list. Otherwise the
        // course adapter is refreshed.
        if (result.getResultCode() == Activity.RESULT_CANCELED) {
            if (taskAdapter != null && recyclerView != null && recyclerView.getAdapter() == taskAdapter)
                taskAdapter.notifyDataSetChanged();
            else if (courseAdapter != null)
                courseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies a trainer list state. While it is loading, only the progress bar changes.
     */
    private void handleTrainerListResult(UserTask state) {
        // A null state is handled like an error, and the list is replaced by the empty view.
        if (state == null) {
            updateList(null);
            return;
        }

        progressBar.setVisibility(state.isLoading() ? View.VISIBLE : View.GONE);
        if (!state.isLoading()) {
            if (AppUtils.emptyToNull(state.getErrorMessage()) != null) {
                // An error code of -1000 shows the state's own message as a toast, and any other
                // code shows the generic error. In both cases the list falls back to the empty
                // view.
                if (state.getErrorCode() == -1000)
                    AppUtils.showToast(getActivity(), state.getErrorMessage());
                else
                    AppUtils.showGenericError(getActivity());
                updateList(null);
            } else {
                updateList(state);
            }
        }
    }

    /**
     * Handles the trainer check-off response. Code 1 makes the adapter refresh the task's state,
     * and any other code applies the update to it. On success, the update broadcast then reloads
     * trainees through this fragment's own receiver.
     */
    private void handleTaskResult(TaskUpdate result) {
        if (result == null) {
            AppUtils.showGenericError(getActivity());
            return;
        }

        progressBar.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
        if (!result.isLoading()) {
            if (taskAdapter != null) {
                if (AppUtils.emptyToNull(result.getErrorMessage()) != null) {
                    if (result.getErrorCode() == -1000)
                        AppUtils.showToast(getActivity(), result.getErrorMessage());
                    else
                        AppUtils.showGenericError(getActivity());
                } else {
                    if (result.getCode() == 1) {
                        taskAdapter.refreshTaskState(result);
                    } else {
                        taskAdapter.applyTaskUpdate(result);
                    }
                    broadcastAdapterUpdate();
                }
            }
        }
    }

    /**
     * Handles the student score response. Only code 1 changes the course adapter, but every
     * successful response sends the update broadcast. It also sends the course-status broadcast
     * unless the last loaded state required trainer-only sign-off.
     */
    private void handleCourseResult(TaskUpdate result) {
        if (result == null) {
            AppUtils.showGenericError(getActivity());
            return;
        }

        progressBar.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
        if (!result.isLoading()) {
            if (taskAdapter != null) {
                if (AppUtils.emptyToNull(result.getErrorMessage()) != null) {
                    if (result.getErrorCode() == -1000)
                        AppUtils.showToast(getActivity(), result.getErrorMessage());
                    else
                        AppUtils.showGenericError(getActivity());
                } else {
                    if (result.getCode() == 1) {
                        courseAdapter.applyProgressUpdate(result);
                    }
                    broadcastAdapterUpdate();
                    if (!trainerView)
                        broadcastCourseStatusUpdate();
                }
            }
        }
    }

    /**
     * The argument bundle is empty, and job and trainee values are read from the shared view
     * model.
     */
    public static SyraLorCardFragment newInstance() {
        SyraLorCardFragment fragment = new SyraLorCardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void broadcastAdapterUpdate() {
        Intent intent = new Intent("update-ojt");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void broadcastCourseStatusUpdate() {
        Intent intent = new Intent("update-ojt-course-status");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void onViewRequested(TaskEntry task) {
        // Only a signature with a non-empty file opens the viewer. The file is wrapped in
        // ImageData and passed as the serializable "image" extra.
        if (AppUtils.emptyToNull(task.getSignature().getFile()) != null) {
            Intent intent = new Intent(getContext(), Activity_ImageViewer.class);
            Bundle bundle = new Bundle();
            ImageData imageData = new ImageData(task.getSignature().getFile());
            bundle.putSerializable("image", imageData);
            bundle.putBoolean("show_background", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            AppUtils.showGenericError(getActivity());
        }
    }

    private void downloadFile() {
        AppUtils.download(getActivity(), url, filename, mimeType, false);
        AppUtils.showToast(getActivity(), AppUtils.translate("Check your downloads"));
    }

    private void updateList(UserTask state) {
        if (state != null) {
            // Recorded before the empty check, so handleCourseResult sees the flag even when the
            // task list is empty.
            trainerView = state.getTrainerOnlySignIsRequired();
            if (!state.getTasks().isEmpty()) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Trainer mode and manager mode configure the task adapter the same way. The
                // trainer flag passed in differs only through state.getPreviewMode(). The last
                // boolean is the inverse of the trainer view.
                if (state.getPreviewMode()) {
                    taskAdapter.configure(getActivity(), state.getTasks(),
                            state.getPerformances(), state.getPreviewMode(), (int) viewModel.getJobId(), viewModel.getTraineeId(),
                            viewModel.getJobName(), state.getReportingPermissions(), !state.getTrainerOnlySignIsRequired(), (int) viewModel.getJobType(), this);
                    recyclerView.setAdapter(taskAdapter);
                } else if (state.getTrainer()) {
                    taskAdapter.configure(getActivity(), state.getTasks(),
                            state.getPerformances(), state.getPreviewMode(), (int) viewModel.getJobId(), viewModel.getTraineeId(),
                            viewModel.getJobName(), state.getReportingPermissions(), !state.getTrainerOnlySignIsRequired(), (int) viewModel.getJobType(), this);
                    recyclerView.setAdapter(taskAdapter);
                } else {
                    courseAdapter.configure(getActivity(), state.getTasks(), state.getTrainerSignIsRequired(), state.getTrainerOnlySignIsRequired(),
                            (int) viewModel.getJobId(), viewModel.getTraineeId(), viewModel.getJobName(),
                            state.getReportingPermissions(), (int) viewModel.getJobType(), this);
                    recyclerView.setAdapter(courseAdapter);
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskResultChanged(TaskEntry task, boolean result, int tag, int position) {
        // Trainer check-off path. The row position and score tag go to updateTaskCheck, whose
        // result comes back through handleTaskResult.
        viewModel.updateTaskCheck(task.getId(), result, tag, position);
    }

    @Override
    public void onSignOffRequested(TaskEntry task) {
        // The dialog receives this fragment as its close listener, so closing it reloads the
        // trainer list through onClose.
        showDialog(IntroVideoDialog.newInstanceWithListener(task.getSignature().getSignatureViewUrl(), AppUtils.translate("Sign"), true,this));
    }

    @Override
    public void onActionPrevented(String reason) {
        String detail;
        // Reason keys are matched exactly, and any other key gets the trainer-checked-off message.
        // The key is also used as the dialog's fragment tag.
        if (reason.equals("preventStudentActionOpenQuestion")) {
            detail = AppUtils.translate("Submit an answer to check off this task");
        } else if (reason.equals("preventStudentActionAssignment")) {
            detail = AppUtils.translate("Upload a home assignment to check off this task");
        } else {
            detail = AppUtils.translate("Changes are not accepted after trainer has checked off the task");
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder()
                .setMessage(detail)
                .setOkText(AppUtils.translate("OK"));
        builder.build().show(getChildFragmentManager(), reason);
    }

    @Override
    public void onTaskToggled(TaskEntry task, boolean value, int score, int position) {
        // Student path. The result of this request arrives in handleCourseResult.
        viewModel.updateTaskScore(task.getId(), value, score, position);
    }

    @Override
    public void onClose() {
        // Reloading trainers emits a new trainerData value, which rebuilds the list through
        // handleTrainerListResult.
        viewModel.loadTrainers();
    }
}
