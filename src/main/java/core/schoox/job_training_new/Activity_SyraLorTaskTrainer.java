/*
 * Shows one job-training task to its trainer and sends each trainer action to the server, keeping
 * a local TaskEntry in step with the answers. onCreate reads the task and settings from the saved
 * state or the launching intent, wires the buttons and calls render, which derives every view's
 * text and visibility from that task. Handlers change the task only after the server answers, then
 * re-render, and most also broadcast the update. Sign-off and pass/fail go through
 * SyraLorViewModel and return via its trainerTaskResult LiveData, while performance levels and
 * supporting documents use SyraLorTasks requests with inline listeners. A supporting document goes
 * from the picker to FileUtils.FileCopyTask, is reported back through the UploadManager listener
 * methods, then passes through registerUploadedFile and CreateSupportDocumentTask, with
 * pendingAction and pendingUploads tying the steps together. The static accessors expose private
 * state to the package's callback classes.
 */
package core.schoox.job_training_new;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.util.ArrayList;
import java.util.List;

import app.catalog.ResourceDetails;
import app.resources2.DrawableRes;
import app.resources2.IntroVideoDialog;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;
import app.task.LabeledValue;
import app.task.TaskCategory;
import app.task.TaskAttachment;
import app.task.TaskEntry;
import app.task.TaskUpdate;
import app.task.UploadedFile;
import app.task.UserTask;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.FileUtils;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.UploadManager;

/**
 * One task of a member's job training, seen by the trainer (opened from the trainer task list):
 * shows the learner's and the trainer's sign-off, lets the trainer sign the task off or undo it,
 * pass or fail a pass/fail task, pick its performance level from the training's levels
 * (allPerformances, the first being the "no level" entry), sign or reset the e-signature and attach
 * supporting documents.
 * Every change is sent to the server and announced with "update-ojt" so the lists reload.
 */
public class Activity_SyraLorTaskTrainer extends SchooxActivity
        implements UploadManager.UploadListener, IntroVideoDialog.CloseListener {

    /**
     * Outlives configuration changes, so its LiveData can replay the last value to the observers
     * that onCreate registers again.
     */
    private SyraLorViewModel viewModel;

    /**
     * render reads this copy; onTasksLoaded replaces it whole, and the result handlers patch
     * single fields.
     */
    private TaskEntry task;
    /**
     * Raw list of TaskCategory levels, cast per entry in showPerformanceDialog; null or empty
     * hides the performance section.
     */
    private ArrayList allPerformances;
    private boolean previewMode, hasReportingPermissions, requiredTraineeSignOff;
    /**
     * While either is true, markTask sends nothing. requiredShown is cleared once a supporting
     * document is attached, and both flags also drive the hints shown before sign-off.
     */
    private boolean requiredShown, taskTimeRequiredShown;
    private int syraLorId, syraLorType;
    private long memberId, userId;
    private String syraLorTitle;

    /** What the file being picked is for; uploads are queued under it. */
    private String pendingAction = "";
    /**
     * Each entry pairs a ResourceDetails (its source) with a label that is sent on registration
     * and must be "saveSupportingDocument" for onFileRegistered to attach the file. An entry is
     * taken out when its upload completes or is cancelled.
     */
    private final List<LabeledValue> pendingUploads = new ArrayList<>();

    private TextView titleText, descriptionText, learnerText, trainerText, passButton, failButton,
            uploadHint, timeHint, fileNameText;
    private TextView performanceLayoutLabel, performanceDetailLayoutLabel, performanceDetailText;
    private ImageView signOffIcon, performanceInfo;
    private View signOffContainer, performanceLayout, performanceDetailMainLayout;
    private Button signButton, resetSignatureButton, uploadButton, supportingCancelButton;
    private ProgressBar uploadProgress;

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity is started; results go to onFilePicked.
     */
    private final ActivityResultLauncher<Intent> filePicker =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilePicked);

    // Accessors for the callbacks of this screen (TaskTrainerCallback, FileUploadCallback).
    static Button getResetSignatureButton(Activity_SyraLorTaskTrainer a) { return a.resetSignatureButton; }
    static Button getSupportingCancelButton(Activity_SyraLorTaskTrainer a) { return a.supportingCancelButton; }
    static SyraLorViewModel getViewModel(Activity_SyraLorTaskTrainer a) { return a.viewModel; }
    static long getCurrentUserId(Activity_SyraLorTaskTrainer a) { return a.userId; }
    static long getMemberId(Activity_SyraLorTaskTrainer a) { return a.memberId; }
    static int getSyraLorId(Activity_SyraLorTaskTrainer a) { return a.syraLorId; }
    static int getSyraLorType(Activity_SyraLorTaskTrainer a) { return a.syraLorType; }
    static String getPendingAction(Activity_SyraLorTaskTrainer a) { return a.pendingAction; }
    static List<LabeledValue> getPendingUploads(Activity_SyraLorTaskTrainer a) { return a.pendingUploads; }

    /** Tells the task lists and the job training card to reload. */
    static void notifySyraLorUpdated(Activity_SyraLorTaskTrainer a) {
        Intent intent = new Intent("update-ojt");
        intent.putExtra("adapterTrainerInitialized", false);
        LocalBroadcastManager.getInstance(a).sendBroadcast(intent);
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("update-ojt-tasks"));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(app.R.layout.activity_syra_lor_task_trainer);
        userId = Application_Schoox.getInstance().getCurrentUser().getId();
        // A saved bundle wins over the intent extras. onSaveInstanceState writes the same keys, so
        // a task changed here survives recreation instead of reverting to the launch copy.
        Bundle extras = bundle != null ? bundle : getIntent().getExtras();
        task = (TaskEntry) extras.getSerializable("task");
        allPerformances = (ArrayList) extras.getSerializable("allPerformances");
        previewMode = extras.getBoolean("previewMode");
        syraLorId = extras.getInt("jtId");
        memberId = extras.getLong("memberId");
        syraLorTitle = extras.getString("syraLorTitle");
        hasReportingPermissions = extras.getBoolean("hasReportingPermissions");
        requiredTraineeSignOff = extras.getBoolean("requiredTraineeSignOff");
        syraLorType = extras.getInt("jtType");
        requiredShown = extras.getBoolean("requiredShown");
        taskTimeRequiredShown = extras.getBoolean("taskTimeRequiredShown");

        setToolbarTitle(syraLorTitle);
        viewModel = new ViewModelProvider(this).get(SyraLorViewModel.class);
        // trainerTaskResult and uploadedFile are set back to null by their handlers, so a replay
        // does nothing. tasks is not cleared, and a replay replaces task with the last loaded
        // copy.
        viewModel.trainerTaskResult.observe(this, this::onSignOffResult);
        viewModel.tasks.observe(this, this::onTasksLoaded);
        viewModel.uploadedFile.observe(this, this::onFileRegistered);

        titleText = findViewById(ViewIds.titleText);
        descriptionText = findViewById(ViewIds.descriptionText);
        learnerText = findViewById(ViewIds.learnerText);
        trainerText = findViewById(ViewIds.trainerText);
        signOffContainer = findViewById(ViewIds.checkbox_container);
        signOffIcon = findViewById(ViewIds.sign_off_checkbox_icon);
        passButton = findViewById(ViewIds.pass_button);
        failButton = findViewById(ViewIds.fail_button);
        uploadHint = findViewById(ViewIds.upload_hint);
        timeHint = findViewById(ViewIds.time_hint);
        signButton = findViewById(ViewIds.signButton);
        resetSignatureButton = findViewById(ViewIds.coachResetButton);
        uploadButton = findViewById(ViewIds.uploadButton);
        supportingCancelButton = findViewById(ViewIds.cancelButton);
        uploadProgress = findViewById(ViewIds.uploadProgress);
        fileNameText = findViewById(ViewIds.fileNameText);
        performanceLayout = findViewById(ViewIds.performanceLayout);
        performanceLayoutLabel = findViewById(ViewIds.performanceLayoutLabel);
        performanceDetailMainLayout = findViewById(ViewIds.performanceDetailMainLayout);
        performanceDetailLayoutLabel = findViewById(ViewIds.performanceDetailLayoutLabel);
        performanceDetailText = findViewById(ViewIds.performanceDetailText);
        performanceInfo = findViewById(ViewIds.infoIcon);

        // Flips the current trainer sign-off; score -1 tells the server this is not a pass/fail
        // mark.
        signOffContainer.setOnClickListener(v -> markTask(!task.getCompleted().isByTrainerValue(), -1));
        // Pass and fail both count as signed off (value true) and differ only by score: 100 for
        // pass, 0 for fail.
        passButton.setOnClickListener(v -> markTask(true, 100));
        failButton.setOnClickListener(v -> markTask(true, 0));
        signButton.setOnClickListener(v -> showDialogFragment(IntroVideoDialog.newInstanceWithListener(
                task.getSignature().getSignatureViewUrl(), AppUtils.translate("Sign"), true, this)));
        // An empty signature string resets the stored signature; the answer goes to
        // TaskTrainerCallback.
        resetSignatureButton.setOnClickListener(v -> new SyraLorTasks.SaveSignatureTask(userId, syraLorId, task.getId(),
                memberId, syraLorType, "", new TaskTrainerCallback(this)).execute());
        uploadButton.setOnClickListener(v -> pickSupportingDocument());
        supportingCancelButton.setOnClickListener(v -> cancelSupportingUpload());
        performanceDetailMainLayout.setOnClickListener(v -> showPerformanceDialog());
        performanceInfo.setOnClickListener(v -> {
            Intent intent = new Intent(this, Activity_PerformanceLevelsDescriptions.class);
            // The descriptions screen drops the list's first entry: it gets a copy.
            intent.putExtra("performances", new ArrayList(allPerformances));
            startActivity(intent);
        });
        render();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("task", task);
        outState.putSerializable("allPerformances", allPerformances);
        outState.putBoolean("previewMode", previewMode);
        outState.putInt("jtId", syraLorId);
        outState.putLong("memberId", memberId);
        outState.putString("syraLorTitle", syraLorTitle);
        outState.putBoolean("hasReportingPermissions", hasReportingPermissions);
        outState.putBoolean("requiredTraineeSignOff", requiredTraineeSignOff);
        outState.putInt("jtType", syraLorType);
        outState.putBoolean("requiredShown", requiredShown);
        outState.putBoolean("taskTimeRequiredShown", taskTimeRequiredShown);
    }

    /** Draws every section from the task; actions are hidden in preview mode. */
    private void render() {
        titleText.setText(task.getName());
        if (AppUtils.nullIfEmpty(task.getDescription()) == null) {
            descriptionText.setVisibility(View.GONE);
        } else {
            descriptionText.setVisibility(View.VISIBLE);
            AppUtils.setHtmlText(descriptionText, task.getDescription());
        }

        // The learner line shows the sign-off date if the learner signed, a waiting note only when
        // trainee sign-off is required, and is hidden otherwise.
        if (task.getCompleted().isByStudentValue()) {
            learnerText.setText(String.format(AppUtils.translate("Learner signed off %s"),
                    DateTimeUtils.formatDate(task.getCompleted().getByStudentTimestamp())));
            learnerText.setVisibility(View.VISIBLE);
        } else if (requiredTraineeSignOff) {
            learnerText.setText(AppUtils.translate("Learner hasn't signed off yet"));
            learnerText.setVisibility(View.VISIBLE);
        } else {
            learnerText.setVisibility(View.GONE);
        }

        boolean signedOff = task.getCompleted().isByTrainerValue();
        if (signedOff) {
            String name = task.getCompleted().getByTrainerName();
            String date = DateTimeUtils.formatDate(task.getCompleted().getByTrainerTimestamp());
            // A blank or whitespace-only trainer name drops the name: "Signed by X, <date>" versus
            // "Signed <date>".
            trainerText.setText(name != null && !name.trim().isEmpty()
                    ? String.format(AppUtils.translate("Signed by %s"), name) + ", " + date
                    : String.format(AppUtils.translate("Signed %s"), date));
        } else {
            trainerText.setText(AppUtils.translate("Check this to sign off"));
        }
        signOffIcon.setImageDrawable(ContextCompat.getDrawable(this,
                signedOff ? DrawableRes.checkbox_checked : DrawableRes.checkbox_unchecked));

        // Nothing can be changed in preview mode or when another trainer signed the task off;
        // whether the task is pass/fail then picks between the checkbox and the two buttons.
        boolean editable = !previewMode && !task.getCompleted().isByTrainerByOther();
        signOffContainer.setVisibility(editable && !task.isPassFail() ? View.VISIBLE : View.GONE);
        passButton.setVisibility(editable && task.isPassFail() ? View.VISIBLE : View.GONE);
        failButton.setVisibility(editable && task.isPassFail() ? View.VISIBLE : View.GONE);
        passButton.setText(AppUtils.translate("Pass"));
        failButton.setText(AppUtils.translate("Fail"));
        // Score 100 selects Pass, 0 selects Fail, and -1 selects neither.
        passButton.setSelected(task.getScoreValue() == 100);
        failButton.setSelected(task.getScoreValue() == 0);

        boolean signature = task.getSignature() != null && task.getSignature().getEnabled();
        signButton.setVisibility(editable && signature ? View.VISIBLE : View.GONE);
        signButton.setText(AppUtils.translate("Sign"));
        // Reset appears only once a signature file is stored, and only where Sign itself is shown.
        resetSignatureButton.setVisibility(editable && signature
                && AppUtils.nullIfEmpty(task.getSignature().getFile()) != null ? View.VISIBLE : View.GONE);
        resetSignatureButton.setText(AppUtils.translate("Reset"));

        // The performance level, as the learner sees it: its name, or "--" before one is picked.
        boolean performance = task.isPerformanceEnabled() && allPerformances != null && !allPerformances.isEmpty();
        performanceLayout.setVisibility(performance ? View.VISIBLE : View.GONE);
        performanceLayoutLabel.setText(AppUtils.translate("Performance"));
        performanceDetailLayoutLabel.setText(AppUtils.translate("Performance:"));
        performanceDetailText.setText(task.getPerformanceId() != 0 ? task.getPerformanceName() : "--");
        // Disabled when not editable, so taps on the row do not open the level dialog.
        performanceDetailMainLayout.setEnabled(editable);

        uploadButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        uploadButton.setText(AppUtils.translate("Upload"));
        supportingCancelButton.setText(AppUtils.translate("Cancel"));
        // A null document list counts as 0.
        int documents = task.getSupportingDocuments() == null ? 0 : task.getSupportingDocuments().size();
        fileNameText.setText(String.format(AppUtils.translate("Supporting documents: %d"), documents));

        uploadHint.setText(AppUtils.translate("You need to upload an evaluation document first before you can sign-off this task"));
        timeHint.setText(AppUtils.translate("Please provide the actual time the employee needed to complete the task"));
        // Both hints disappear once the trainer has signed off, whatever the flags say.
        uploadHint.setVisibility(requiredShown && !signedOff ? View.VISIBLE : View.GONE);
        timeHint.setVisibility(taskTimeRequiredShown && !signedOff ? View.VISIBLE : View.GONE);
    }

    /** score -1 toggles the sign-off; 100 or 0 passes or fails a pass/fail task. */
    private void markTask(boolean value, int score) {
        // A pending requirement blocks the request; render runs again so the unmet hint stays on
        // screen.
        if (requiredShown || taskTimeRequiredShown) {
            render();
            return;
        }
        // Task index 0 is passed since this screen holds a single task; the answer arrives in
        // onSignOffResult through trainerTaskResult.
        viewModel.updateTaskResult(userId, syraLorId, memberId, task.getId(), value, score, 0, syraLorType);
    }

    /** The training's levels to pick from; the task's current one is checked. */
    private void showPerformanceDialog() {
        String[] names = new String[allPerformances.size()];
        // checked stays -1 when no level id matches, so the dialog opens with nothing selected.
        // For example, levels with ids 0, 5 and 7 and a task at 7 give checked 2.
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            TaskCategory level = (TaskCategory) allPerformances.get(i);
            names[i] = level.getName();
            if (level.getId() == task.getPerformanceId()) checked = i;
        }
        new AlertDialog.Builder(this, StyleIds2.alertDialogTheme)
                .setTitle(AppUtils.translate("Performance"))
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    // Choosing an item dismisses the dialog and saves at once with no confirm
                    // step; picking the current level sends it again.
                    dialog.dismiss();
                    savePerformance((TaskCategory) allPerformances.get(which));
                })
                .setNegativeButton(AppUtils.translate("Cancel"), null)
                .show();
    }

    /** Sends the picked level (id 0: none); status 1 answers a stored one. */
    private void savePerformance(TaskCategory level) {
        // The local task is updated only after the server answers.
        new SyraLorTasks.SetPerformanceTask(userId, syraLorId, memberId, task.getId(), level.getId(), syraLorType,
                new SyraLorTasks.TaskListener() {
                    @Override
                    public void onTaskSucceeded(AsyncTask t, Object result) {
                        // Only the string "1" counts as stored. Any other answer, null included,
                        // shows an error and leaves the task unchanged.
                        if (!"1".equals(result)) {
                            AppUtils.showError(Activity_SyraLorTaskTrainer.this);
                            return;
                        }
                        task.setPerformanceId(level.getId());
                        task.setPerformanceName(level.getName());
                        render();
                        notifySyraLorUpdated(Activity_SyraLorTaskTrainer.this);
                    }

                    @Override
                    public void onTaskFailed(AsyncTask t, Object result) {
                        AppUtils.showError(Activity_SyraLorTaskTrainer.this);
                    }

                    @Override
                    public void onTaskCancelled(AsyncTask t) {
                    }
                }).execute();
    }

    private void onSignOffResult(TaskUpdate update) {
        // Null is the value this handler sets below, so a replay after that does nothing.
        if (update == null) return;
        task.getCompleted().setByTrainerValue(update.isCompletedByTrainer());
        task.getCompleted().setByTrainerTimestamp(update.getByTrainerTimestamp());
        task.getCompleted().setByTrainerName(update.getCompletedByTrainerName());
        task.getCompleted().setByTrainerShow(false);
        // Code 2 answers a pass/fail mark; the score sent travels in the user id slot.
        if (update.getCode() == 2) {
            // For example, a fail sends score 0 and gets 0 back, selecting Fail. A result that is
            // not completed sets -1 and clears both buttons.
            task.setScoreValue(update.isCompletedByTrainer() ? update.getUserId() : -1);
        }
        // Cleared after use so the LiveData does not replay this update onto a recreated screen.
        viewModel.trainerTaskResult.setValue(null);
        render();
        notifySyraLorUpdated(this);
    }

    private void onTasksLoaded(UserTask userTask) {
        if (userTask == null) return;
        // The list holds the training's tasks; only the entry with this task's id replaces the
        // local copy, and with no match the old copy stays.
        for (TaskEntry t : userTask.getTasks()) {
            if (t != null && t.getId() == task.getId()) {
                task = t;
                render();
            }
        }
    }

    /** The signature dialog closed: the task is reloaded to show the new signature. */
    @Override
    public void onClose() {
        // No loading flag is raised, and the fresh task arrives later through onTasksLoaded; the
        // broadcast goes out at once without waiting for it.
        viewModel.loadTasks(userId, memberId, syraLorId, false, syraLorType);
        notifySyraLorUpdated(this);
    }

    private void pickSupportingDocument() {
        // Set before the picker opens; showUploadError resets it to empty.
        pendingAction = "saveSupportingDocument";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream, which
        // copying it needs.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        filePicker.launch(intent);
    }

    private void onFilePicked(ActivityResult result) {
        // A cancelled picker returns no data and leaves the controls unchanged.
        if (result.getData() == null || result.getData().getData() == null) return;
        Uri uri = result.getData().getData();
        uploadProgress.setVisibility(View.VISIBLE);
        supportingCancelButton.setVisibility(View.VISIBLE);
        // Upload stays disabled until showUploadError runs, so this button cannot start a second
        // document meanwhile.
        uploadButton.setEnabled(false);
        // The content is handed to FileUtils.FileCopyTask, and FileUploadCallback gets the result
        // together with the picked uri.
        new FileUtils.FileCopyTask(this, uri, new FileUploadCallback(this, uri)).execute();
    }

    /** Called when the picked file cannot be sent. */
    void showUploadError() {
        // Also used as the reset after a successful attach or a cancel, not only after errors: it
        // returns the upload controls to idle.
        uploadProgress.setVisibility(View.GONE);
        supportingCancelButton.setVisibility(View.GONE);
        uploadButton.setEnabled(true);
        pendingAction = "";
    }

    private void cancelSupportingUpload() {
        // The tag holds the ResourceDetails of the running upload when one was set; its offset
        // identifies the upload to UploadManager.
        Object tag = supportingCancelButton.getTag();
        if (tag instanceof ResourceDetails) {
            UploadManager.getInstance().removeUpload(((ResourceDetails) tag).getOffset());
            takePending((ResourceDetails) tag);
            supportingCancelButton.setTag(null);
        }
        // The controls are reset even without a tag, for example when cancel is pressed before an
        // upload has been tagged.
        showUploadError();
    }

    private LabeledValue takePending(ResourceDetails details) {
        for (LabeledValue value : pendingUploads) {
            // Matches by identity, not equals, so the same ResourceDetails instance must come back
            // from UploadManager.
            if (value.getSource() == details) {
                // Removing inside the for-each is fine only because the method returns right
                // after, before the iterator advances.
                pendingUploads.remove(value);
                return value;
            }
        }
        return null;
    }

    @Override
    public void onUploadCompleted(ResourceDetails details) {
        LabeledValue pending = takePending(details);
        // An upload with no pending entry here, such as one cancelled earlier, is ignored.
        if (pending == null) return;
        // The size is read from getScore(); null is sent as 0, and a value like 2048.7 is
        // truncated to 2048.
        Double size = details.getScore();
        // The pending entry's label travels with the request and returns on UploadedFile, where
        // onFileRegistered checks it.
        viewModel.registerUploadedFile(userId, syraLorId, memberId, task.getId(), details.getAuthorName(),
                details.getLabel(), size == null ? 0 : size.intValue(), details.getMimeType(),
                "onTheSyraLorSupportingDocument", pending.getLabel());
    }

    /** A registered supporting document is attached to the task on the server. */
    private void onFileRegistered(UploadedFile file) {
        // Files registered with any other label are left alone, and so is the null this method
        // sets.
        if (file == null || !"saveSupportingDocument".equals(file.getLabel())) return;
        // Cleared before the request so a replay cannot attach the same file twice.
        viewModel.uploadedFile.setValue(null);
        new SyraLorTasks.CreateSupportDocumentTask(file, syraLorType, new SyraLorTasks.TaskListener() {
            @Override
            public void onTaskSucceeded(AsyncTask t, Object result) {
                // The task may have no document list yet; it is created on the first attach.
                if (task.getSupportingDocuments() == null) task.setSupportingDocuments(new ArrayList());
                task.getSupportingDocuments().add((TaskAttachment) result);
                // An attached document meets the upload requirement, so markTask no longer blocks
                // and the upload hint hides.
                requiredShown = false;
                showUploadError();
                render();
                notifySyraLorUpdated(Activity_SyraLorTaskTrainer.this);
            }

            @Override
            public void onTaskFailed(AsyncTask t, Object result) {
                showUploadError();
                AppUtils.showError(Activity_SyraLorTaskTrainer.this);
            }

            @Override
            public void onTaskCancelled(AsyncTask t) {
                showUploadError();
            }
        }).execute();
    }

    @Override
    public void onUploadProgress(ResourceDetails details) {
    }

    @Override
    public void onUploadCanceled(ResourceDetails details) {
        // The pending entry is dropped so a later completion for the same details is ignored.
        takePending(details);
        showUploadError();
    }

    @Override
    public void onUploadStateChanged(ResourceDetails details, TransferState state) {
    }
}
