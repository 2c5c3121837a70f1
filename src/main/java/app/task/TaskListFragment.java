/*
 * Shows one member's job-training task list and keeps it in step with SyraLorViewModel.
 * onCreateView reads the arguments set by newInstance, and onViewCreated registers LiveData
 * observers and asks the view model to load. Each loaded UserTask runs storeTaskState, renderTasks
 * and updateCompletionViews in that order. Adapter callbacks send task changes to the view model,
 * whose replies come back through trainerTaskResult or traineeTaskResult, are applied to the
 * matching adapter, and are then cleared. A local "update-ojt" broadcast triggers a reload, and
 * updates are announced with "update-ojt-tasks" and "update-ojt-course-status".
 */
package app.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.image_viewer.Activity_ImageViewer;
import core.schoox.job_training_new.Activity_SyraLorPastCompletions;
import core.schoox.job_training_new.SyraLorViewModel;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.RoundedImageView;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import images.ImageData;

import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.IntroVideoDialog;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class TaskListFragment extends BaseFragment implements TaskTrainerAdapter.OnTaskResultListener, TaskListAdapter.TaskActionListener, IntroVideoDialog.CloseListener {

    private int jtId;
    private long acadId;
    private View rootView;
    String url;
    String filename;
    String memberName;
    private SyraLorViewModel viewModel;
    private RecyclerView recyclerView;
    private TextView taskListHeader;
    private RelativeLayout contentLayout;
    private Button pastCompletionsButton;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView pendingText;
    private TextView completedText;
    int taskId;
    String action;
    int position;
    private int pastCompletionCount;
    private boolean tabletMode;
    private List tasks;
    /**
     * Only storeTaskState fills these, from the loaded UserTask. trainerMode holds
     * getTrainerSignIsRequired, signedOff holds getTrainerOnlySignIsRequired and trainerSigned
     * holds getTrainer. updateCompletionViews reads all four to pick its texts.
     */
    private boolean preview, trainerMode, signedOff, trainerSigned;
    LinearLayoutManager layoutManager;
    /**
     * trainerInitialized guards the configure call on secondaryAdapter, and traineeInitialized
     * guards the one on primaryAdapter. Once a flag is set, further task emissions leave that
     * adapter as configured until onCreateView or onClose clears it. traineeInitialized also
     * decides the title and header text.
     */
    private boolean trainerInitialized;
    private boolean traineeInitialized;
    private TaskTrainerAdapter primaryAdapter;
    private TaskListAdapter secondaryAdapter;
    private String memberPhotoUrl;
    private RoundedImageView memberPhoto;
    private String memberNameValue;
    private String actionBarTitle;
    private ImageView statusIcon;
    private long memberId;
    private int jtType;
    private TextView titleText;
    /**
     * Set to this in onCreateView and passed to the adapters and dialogs as their listener.
     */
    private TaskListFragment fragment;

    /**
     * Launchers are created as field initializers so that registration happens before the fragment
     * is created, as the AndroidX result API requires. The callback reaches the instance through a
     * static bridge that takes the fragment as an argument.
     */
    private ActivityResultLauncher<String> activityLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> onPermissionResult(this, result));

    /**
     * Registered in onCreate and removed in onDestroy, so it stays active across view recreation.
     * On "update-ojt" it copies the two flags from the intent extras, where absent extras give
     * false, and reloads with false as the fourth argument.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            traineeInitialized = intent.getBooleanExtra("adapterTrainerInitialized", false);
            trainerInitialized = intent.getBooleanExtra("adapterTraineeInitialized", false);
            viewModel.loadTasks(acadId, memberId, jtId, false, jtType);
        }

    };

    /**
     * Uses the same registration pattern as activityLauncher; results are routed to
     * handleActivityResult.
     */
    ActivityResultLauncher<Intent> downloadLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onActivityResultReceived(this, result));

    public static void onPermissionResult(TaskListFragment fragment, Boolean isGranted) {
        fragment.handleDownloadPermission(isGranted);
    }

    public static void onActivityResultReceived(TaskListFragment fragment, ActivityResult activityResult) {
        fragment.handleActivityResult(activityResult);
    }

    /**
     * Uses url, filename and memberName as they stand; url and filename may come from the saved
     * state restored in onCreateView. Afterwards a message tells the user to check their
     * downloads.
     */
    private void downloadFile() {
        AppUtils.downloadFile(getActivity(), url, filename, memberName, false);
        String toastMessage = AppUtils.translate("Check your downloads");
        AppUtils.showMessage(getActivity(), toastMessage);
    }

    /**
     * Chooses the adapter by mode. Preview is checked first, and both preview and trainer use
     * primaryAdapter, passing the negation of getTrainerOnlySignIsRequired; the learner case uses
     * secondaryAdapter. Each adapter is configured and attached only while its flag is false.
     * Example: the first trainer load configures primaryAdapter and sets traineeInitialized, and a
     * second emission with that flag still set only updates visibility.
     */
    private void renderTasks(UserTask taskList) {
        if (!taskList.getTasks().isEmpty()) {
            if (taskList.getPreviewMode()) {     // preview mode
                if (!traineeInitialized) {
                    primaryAdapter.configure(getActivity(), taskList.getTasks(), taskList.getPerformances(),
                            taskList.getPreviewMode(), jtId, memberId, actionBarTitle,
                            taskList.getReportingPermissions(), !taskList.getTrainerOnlySignIsRequired(), jtType, fragment);
                    recyclerView.setAdapter(primaryAdapter);
                    traineeInitialized = true;
                }

            } else if (taskList.getTrainer()) {     // trainer mode
                if (!traineeInitialized) {
                    primaryAdapter.configure(getActivity(), taskList.getTasks(), taskList.getPerformances(),
                            taskList.getPreviewMode(), jtId, memberId, actionBarTitle,
                            taskList.getReportingPermissions(), !taskList.getTrainerOnlySignIsRequired(), jtType, fragment);
                    recyclerView.setAdapter(primaryAdapter);
                    traineeInitialized = true;
                }

            } else {    // trainee mode
                if (!trainerInitialized) {
                    secondaryAdapter.configure(getActivity(), taskList.getTasks(),
                            taskList.getTrainerSignIsRequired(), taskList.getTrainerOnlySignIsRequired(),
                            jtId, memberId, actionBarTitle,
                            taskList.getReportingPermissions(), jtType, fragment);
                    recyclerView.setAdapter(secondaryAdapter);
                    trainerInitialized = true;
                }
            }
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // In tablet mode the list's margins are cleared. The cast needs the list's layout params
        // to be MarginLayoutParams, or it throws ClassCastException.
        if (tabletMode) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            recyclerView.setLayoutParams(params);
        }
    }

    /**
     * Must run before renderTasks and updateCompletionViews, which read the stored list and flags.
     * tasks holds the same list reference the UserTask returned.
     */
    private void storeTaskState(UserTask taskList) {
        tasks = taskList.getTasks();
        preview = taskList.getPreviewMode();
        trainerMode = taskList.getTrainerSignIsRequired();
        signedOff = taskList.getTrainerOnlySignIsRequired();
        trainerSigned = taskList.getTrainer();
    }

    /**
     * Downloads only when permission was granted; a refusal does nothing.
     */
    private void handleDownloadPermission(Boolean result) {
        if (!result) return;
        downloadFile();
    }

    /**
     * Only a RESULT_CANCELED result refreshes the list, and every other result code is ignored.
     * Both adapters are created in onCreateView, so the adapter notified is the one currently
     * displayed, with secondaryAdapter reached when it is attached or primaryAdapter is null.
     */
    private void handleActivityResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_CANCELED) return;
        if (primaryAdapter != null && recyclerView.getAdapter() != secondaryAdapter) {
            primaryAdapter.notifyDataSetChanged();
            return;
        }
        if (secondaryAdapter != null) {
            secondaryAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Packs every setting into the arguments Bundle under the keys onCreateView reads back, so
     * they survive system recreation of the fragment. memberName is stored under "memberName" and
     * read back into memberNameValue.
     */
    public static TaskListFragment newInstance(long acadId, long memberId, int jtId, String memberName, String memberPhoto, int pastCompletions, String actionBarTitle, boolean tabletMode, int jtType) {
        TaskListFragment f = new TaskListFragment();
        Bundle args = new Bundle();
        args.putLong("acadId", acadId);
        args.putLong("memberId", memberId);
        args.putString("memberName", memberName);
        args.putString("memberPhoto", memberPhoto);
        args.putInt("pastCompletions", pastCompletions);
        args.putBoolean("tabletMode", tabletMode);
        args.putInt("jtId", jtId);
        args.putString("actionBarTitle", actionBarTitle);
        args.putInt("jtType",jtType);
        f.setArguments(args);
        return f;
    }


    /**
     * These local broadcasts are sent after a task result is applied, and any receiver must
     * register for exactly these action strings.
     */
    private void broadcastTasksUpdate() {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("update-ojt-tasks"));
    }
    private void broadcastCourseStatus () {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("update-ojt-course-status"));
    }


    /**
     * Redraws the title, photo, past-completions button, both status texts, the icon and the
     * header from the stored flags and the two timestamps; a timestamp of 0 counts as pending.
     * Example: with trainerTimestamp 0, preview false, trainerMode true, trainerSigned false and a
     * non-empty list, the pending text shows the waiting-for-trainer message. If signedOff is also
     * false, the second text then shows the learner's own state.
     */
    private void updateCompletionViews(long trainerTimestamp, long selfTimestamp) {
        if (this.traineeInitialized) {
            titleText.setText(memberNameValue);
        } else {
            titleText.setText(AppUtils.translate("My Tasks"));
        }

        if (AppUtils.validString(memberPhotoUrl) != null) {
            Picasso.get().load(memberPhotoUrl).error(DrawableRes.X6)
                    .into(memberPhoto);
        }

        // The click listener is set on every call, replacing the previous one, and it opens past
        // completions for the same jtId, memberId and jtType.
        if (pastCompletionCount > 0) {
            pastCompletionsButton.setVisibility(View.VISIBLE);
            pastCompletionsButton.setText(
                    AppUtils.translate("View past completions")
            );

            pastCompletionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), Activity_SyraLorPastCompletions.class);
                    intent.putExtra("jtId", jtId);
                    intent.putExtra("memberId", memberId);
                    intent.putExtra("jtType", jtType);
                    startActivity(intent);
                }
            });
        } else {
            pastCompletionsButton.setVisibility(View.GONE);
        }

        // --- header text when pending ---
        if (trainerTimestamp == 0L) {
            pendingText.setTextColor(getResources().getColor(ColorRes.s));

            // The pending text hides in preview or when trainerMode is false. For a trainer, it
            // also hides once hasUnsignedTask finds every task marked by the student.
            if (preview || !trainerMode || (trainerSigned && !hasUnsignedTask())) {
                pendingText.setVisibility(View.GONE);
            } else {
                if (tasks.isEmpty()) {
                    pendingText.setVisibility(View.GONE);
                } else {
                    pendingText.setVisibility(View.VISIBLE);
                    pendingText.setText(
                            trainerSigned
                                    ? AppUtils.translate("Sign off learner’s tasks to complete them")
                                    : AppUtils.translate("Tasks will be completed once your trainer has signed them off")
                    );
                }
            }
        } else {
            pendingText.setTextColor(getResources().getColor(ColorRes.W));

            // When a trainer timestamp exists, the text hides only if trainerSigned, preview and
            // trainerMode are all false. Otherwise it shows the date, formatted from milliseconds,
            // with wording for trainer or learner.
            if (!trainerSigned && !preview && !trainerMode) {
                pendingText.setVisibility(View.GONE);
            } else {
                pendingText.setVisibility(View.VISIBLE);
                pendingText.setText(
                        trainerSigned
                                ? String.format(AppUtils.translate("Completed %s"), DateTimeUtils.formatDefaultDateMillis(trainerTimestamp))
                                : String.format(AppUtils.translate("Completed by Trainer %s"), DateTimeUtils.formatDefaultDateMillis(trainerTimestamp))
                );
            }
        }

        // Secondary message
        if (!trainerSigned && !preview && !signedOff) {
            String text;
            // Shown only in the learner view, when trainerSigned, preview and signedOff are all
            // false. A selfTimestamp of 0 gives the pending prompt, and any other value gives the
            // completion date.
            completedText.setVisibility(View.VISIBLE);

            if (selfTimestamp == 0L) {
                completedText.setTextColor(getResources().getColor(ColorRes.s));
                text = AppUtils.translate("You have pending tasks. Sign off to complete them");
            } else {
                completedText.setTextColor(getResources().getColor(ColorRes.W));
                text = String.format(AppUtils.translate("Completed %s"),
                        DateTimeUtils.formatDefaultDateMillis(selfTimestamp));
            }

            completedText.setText(text);
        } else {
            completedText.setVisibility(View.GONE);
        }

        // Icon logic
        if (pendingText.getVisibility() == View.GONE && completedText.getVisibility() == View.GONE) {
            statusIcon.setVisibility(View.GONE);
        } else {
            // Must follow both text blocks because it reads their visibility. D3 is chosen when a
            // visible text belongs to a timestamp of 0, and r5 is chosen otherwise.
            statusIcon.setVisibility(View.VISIBLE);

            if ((trainerTimestamp == 0L && pendingText.getVisibility() == View.VISIBLE) || (selfTimestamp == 0L
                    && completedText.getVisibility() == View.VISIBLE)) {
                statusIcon.setImageResource(DrawableRes.D3);
            } else {
                statusIcon.setImageResource(DrawableRes.r5);
            }
        }

        // Top label
        if (preview) {
            // Preview wins over the trainer check, and traineeInitialized, set by renderTasks for
            // primaryAdapter, selects the trainer label.
            taskListHeader.setText(AppUtils.translate("Task list") + " • " + AppUtils.translate("You are in Preview Mode"));
        } else if (this.traineeInitialized) {
            taskListHeader.setText(AppUtils.translate("Task list") + " • " + AppUtils.translate("You are Trainer"));
        } else {
            taskListHeader.setText(AppUtils.translate("Task list") + " • " + AppUtils.translate("You are Learner"));
        }
    }

    /**
     * Returns true at the first task whose completion is not marked by the student, and false for
     * an empty list. Every element must be a TaskEntry, and storeTaskState must already have set
     * tasks.
     */
    private boolean hasUnsignedTask() {
        for (Object obj : tasks) {
            TaskEntry task = (TaskEntry) obj;
            if (!task.getCompleted().isByStudentValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards the change with the fragment's ids. The outcome returns later through a result
     * LiveData observed in onViewCreated, not from this call.
     */
    @Override
    public void onTaskResultChanged(TaskEntry task, boolean isChecked, int itemType, int taskIndex) {
        viewModel.updateTaskResult(acadId, jtId, memberId,
                task.getId(), isChecked, itemType, taskIndex, jtType);
    }

    /**
     * Opens the signature dialog with this fragment as close listener, so closing it runs onClose
     * and reloads.
     */
    @Override
    public void onSignOffRequested(TaskEntry task) {
         showDialog(IntroVideoDialog.newInstanceWithListener(task.getSignature().getSignatureViewUrl(), AppUtils.translate("Sign"),
                true, fragment));
    }

    /**
     * Maps the adapter's reason to a message, and any reason other than the two named ones gets
     * the trainer-checked-off message. The reason also serves as the dialog's fragment tag.
     */
    @Override
    public void onActionPrevented(String reason) {
        final String message;
        if (reason.equals("preventStudentActionOpenQuestion")) {
            message = AppUtils.translate("Submit an answer to check off this task");
        } else if (reason.equals("preventStudentActionAssignment")) {
            message = AppUtils.translate("Upload a home assignment to check off this task");
        } else {
            message = AppUtils.translate("Changes are not accepted after trainer has checked off the task");
        }
        new AlertDialogFragment.Builder().setMessage(message)
                .setOkText(AppUtils.translate("OK"))
                .build()
                .show(getChildFragmentManager(), reason);
    }

    /**
     * Forwards the same way as onTaskResultChanged, but through toggleTask.
     */
    @Override
    public void onTaskToggled(TaskEntry task, boolean isChecked, int itemType, int taskIndex) {
        viewModel.toggleTask(acadId, jtId, memberId,
                        task.getId(), isChecked, itemType, taskIndex, jtType);
    }


    /**
     * Clears both flags before reloading so the next emission configures and reattaches an adapter
     * with the fresh data. The reload passes true, as the first load does.
     */
    @Override
    public void onClose() {
        this.traineeInitialized = false;
        this.trainerInitialized = false;
        viewModel.loadTasks(acadId, memberId,
                jtId, true, jtType);
    }

    /**
     * Registering here rather than in onCreateView gives one registration for the whole fragment
     * lifetime, paired with onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(updateReceiver,
                        new IntentFilter("update-ojt"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.log("onCreateView");

        fragment=this;
        rootView = inflater.inflate(LayoutIds2.w6, container, false);

        // getArguments() must be non-null, as newInstance ensures, and memberPhoto defaults to an
        // empty string when absent.
        acadId = getArguments().getLong("acadId");
        memberId = getArguments().getLong("memberId");
        jtId = getArguments().getInt("jtId");
        memberNameValue = getArguments().getString("memberName");
        memberPhotoUrl = getArguments().getString("memberPhoto", "");
        pastCompletionCount = getArguments().getInt("pastCompletions");
        actionBarTitle = getArguments().getString("actionBarTitle");
        tabletMode = getArguments().getBoolean("tabletMode");
        jtType = getArguments().getInt("jtType");
        viewModel = new ViewModelProvider(this).get(SyraLorViewModel.class);
        // layouts
        recyclerView = rootView.findViewById(ViewIds.rA);
        titleText = rootView.findViewById(ViewIds.CT);
        statusIcon = rootView.findViewById(ViewIds.jp);
        taskListHeader = rootView.findViewById(ViewIds.TI);
        pastCompletionsButton = rootView.findViewById(ViewIds.Tv);
        progressBar = rootView.findViewById(ViewIds.vs);
        emptyLayout = rootView.findViewById(ViewIds.pi);
        TextView noTasksText = rootView.findViewById(ViewIds.vi);
        noTasksText.setText(AppUtils.translate("No available tasks"));
        memberPhoto = rootView.findViewById(ViewIds.Vm);
        contentLayout = rootView.findViewById(ViewIds.uD);
        pendingText= rootView.findViewById(ViewIds.BT);
        completedText= rootView.findViewById(ViewIds.AT);
        // Restores the state written by onSaveInstanceState; on a first creation these fields keep
        // their defaults.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            filename = savedInstanceState.getString("filename");
            taskId = savedInstanceState.getInt("taskId");
            action = savedInstanceState.getString("action");
            position = savedInstanceState.getInt("position");
        }
        // adapters
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Fresh adapters are made on every view creation, so the binding flags are reset
        // here.
        primaryAdapter = new TaskTrainerAdapter();
        secondaryAdapter = new TaskListAdapter();
        traineeInitialized = false;
        trainerInitialized = false;
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(updateReceiver);
    }

    /**
     * Saves the same five keys that onCreateView restores, so the two key sets must stay in sync.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putString("filename", filename);
        outState.putInt("taskId", taskId);
        outState.putString("action", action);
        outState.putInt("position", position);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order storeTaskState, renderTasks, updateCompletionViews matters, because the last
        // reads the flags stored by the first and the traineeInitialized flag set by the second. A
        // null value is skipped.
        viewModel.tasks.observe(getViewLifecycleOwner(), new Observer<UserTask>() {
            @Override
            public void onChanged(UserTask taskList) {
                if (taskList != null) {
                    storeTaskState(taskList);
                    renderTasks(taskList);
                    updateCompletionViews(taskList.getTrainerTimestamp(), taskList.getStudentTimestamp()
                    );                }
            }

        });


        // errorEvent is reached through the class rather than an instance, so every
        // SyraLorViewModel shares it. Any value it emits shows a generic error here.
        SyraLorViewModel.errorEvent.observe(getViewLifecycleOwner(),
                new Observer() {
                    @Override
                    public void onChanged(Object error) {
                        AppUtils.showError(getActivity());
                    }
                });

        // While loading, the content is hidden behind the progress bar, and it is shown again when
        // loading ends.
        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                contentLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        });

        // LiveData hands its latest value to each new observer. So the value is reset to null
        // after handling and null is ignored, which keeps a result from being applied again when
        // the view is recreated. Code 1 refreshes the task state, and any other code goes to
        // applyTaskUpdate.
        viewModel.trainerTaskResult.observe(
                getViewLifecycleOwner(),
                new Observer<TaskUpdate>() {
                    @Override
                    public void onChanged(TaskUpdate resp) {
                        if (resp == null || primaryAdapter == null) return;
                        try {
                            if (resp.getCode() == 1) {
                                primaryAdapter.refreshTaskState(resp);
                            } else {
                                primaryAdapter.applyTaskUpdate(resp);
                            }
                            updateCompletionViews(resp.getTrainerTimestamp(), resp.getStudentTimestamp());
                            broadcastTasksUpdate();
                        } catch (Exception e) {
                            AppUtils.showError(getActivity());
                        }
                        // The value is cleared even after an exception, so a failing result is not
                        // handled again.
                        viewModel.trainerTaskResult.setValue(null); // consume
                    }
                }
        );

        // For the learner list only code 1 updates the adapter, but every code refreshes the views
        // and broadcasts the task update. The course status broadcast is sent only when signedOff
        // is false.
        viewModel.traineeTaskResult.observe(
                getViewLifecycleOwner(),
                new Observer<TaskUpdate>() {
                    @Override
                    public void onChanged(TaskUpdate resp) {
                        if (resp == null || secondaryAdapter == null) return;

                        try {
                            if (resp.getCode() == 1) {
                                secondaryAdapter.applyProgressUpdate(resp);
                            }
                            updateCompletionViews(resp.getTrainerTimestamp(), resp.getStudentTimestamp());

                            broadcastTasksUpdate();
                            if (!signedOff) {
                                broadcastCourseStatus();
                            }
                        } catch (Exception e) {
                            AppUtils.showError(getActivity());
                        }
                        viewModel.traineeTaskResult.setValue(null); // consume
                    }
                }
        );

        // The initial load is issued once the observers above are in place.
        viewModel.loadTasks(
                acadId,
                memberId,
                jtId,
                true,
                jtType
        );
    }

    /**
     * Opens the image viewer on the signature file when AppUtils.validString returns non-null for
     * it; otherwise it shows a generic error.
     */
    @Override
    public void onViewRequested(TaskEntry task) {
        if (AppUtils.validString(task.getSignature().getFile()) != null) {
            Intent intent = new Intent(fragment.getContext(), Activity_ImageViewer.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("image", new ImageData(task.getSignature().getFile()));
            bundle.putBoolean("show_background", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            AppUtils.showError(fragment.getActivity());
        }
    }
}
