/*
 * Shows one training task to the learner and lets them check it off, upload, replace or delete a
 * home assignment file, save a typed answer, sign, and download attached files. The screen works
 * from a single TaskEntry taken from the launching intent or from saved state. Render methods read
 * that object, and each server reply observed from SyraLorViewModel first writes its fields into
 * it and then redraws only the sections it affects. An upload runs through a chain: permission,
 * picker, file copy, UploadManager, registration in the view model, then saving the assignment,
 * with pendingAction carried along. Downloads keep their URL and name in fields so a permission
 * callback can finish them later. After each change an in-app broadcast tells other screens to
 * refresh.
 */
package core.schoox.job_training_new;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import core.schoox.image_viewer.Activity_ImageViewer;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.FileUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.TextFormatter;
import core.schoox.utils.UploadManager;

import java.io.File;
import java.io.Serializable;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.IntroVideoDialog;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import mime.MimeTypes;

import images.ImageData;

import app.task.StatusResponse;
import app.task.StringHolder;
import app.task.TaskEntry;
import app.task.TaskUpdate;
import app.task.UploadedFile;
import app.task.UserTask;

import app.catalog.ResourceDetails;

/**
 * The activity is its own listener for three sources. The delete confirmation reports to
 * onDialogClick, UploadManager reports to the onUpload methods, and closing the signing dialog
 * calls onClose.
 */
public class Activity_SyraLorTaskTrainee extends SchooxActivity 
        implements AlertDialogFragment.DialogClickListener, UploadManager.UploadListener,
        IntroVideoDialog.CloseListener {

    /**
     * Created in setupViewModel. Every server call goes through it, and every reply comes back
     * through one of the LiveData fields observed there.
     */
    private SyraLorViewModel viewModel;

    /**
     * fileUrl and fileName hold the target of the current download. startDownload writes them and
     * downloadFile reads them, possibly later from the permission callback. pendingAction is set
     * to "uploadHomeAssignment" when an upload starts and is passed to registerUploadedFile when
     * the transfer completes.
     */
    private String fileName, pendingAction, fileUrl;

    /**
     * Only onClose sets this flag. onTasksLoaded clears it and sends one update broadcast, so a
     * reload after the signing dialog is announced once and other reloads are not announced.
     */
    private boolean refreshPending;

    // Storage permission before picking a file to upload
    private ActivityResultLauncher<String> storagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onStoragePermissionResult);

    // Storage permission before downloading a file
    private ActivityResultLauncher<String> downloadPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onDownloadPermissionResult);

    // Returns the file picked for upload
    ActivityResultLauncher<Intent> filePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilePicked);

    /**
     * Read from the "jtType" extra, defaulting to 0, and passed unchanged to every view model call
     * that takes a type.
     */
    private int syraLorType;

    private LinearLayout descriptionLayout;
    private TextView titleText, statusText, resultText, trainerText, learnerText, descriptionText, descriptionLabel, homeAssignmentLabel,
            estimatedTimeText, uploadedAtText, fileNameText, revisedFileText, revisedUploadedText, revisedLayoutLabel, scoreText,
            scoreLayoutLabel, performanceDetailText, performanceDetailLayoutLabel, performanceLayoutLabel, timeLayoutLabel, timeEstimateText,
            instructionsLayoutLabel, instructionsText, answerLayoutLabel, evaluationFileText, evaluationLayoutLabel,
            evaluationUploadedText, commentLayoutLabel, commentText;
    private ImageView uploadIcon, statusIcon, passIcon;
    private FrameLayout actionFrame;

    private LinearLayout roleLayout, timeActualSpentLayout, answerLayout, performanceLayout, scoreLayout, performanceDetailMainLayout, commentLayout,
            changeDeleteLayout, timeLayout;

    private RelativeLayout homeAssignmentLayout, revisedLayout, instructionsLayout, evaluationLayout;

    private EditText answerEdit;

    private Button downloadButton, changeButton, deleteButton, uploadButton, signedDownloadButton, revisedDownloadButton, instructionsButton,
            answerButton, evaluationDownloadButton, signButton;

    private ProgressBar uploadProgress;

    /**
     * The one mutable copy of the task on this screen. Result handlers change its fields in place,
     * render methods read it, and onSaveInstanceState writes it out, so local edits survive
     * recreation. It must be set before refreshAll runs.
     */
    private TaskEntry task;

    private String syraLorTitle;

    /**
     * userId is read from the signed-in user on every create and is never saved. memberId comes
     * from the intent or saved state and defaults to 0.
     */
    private long userId, memberId;

    private int syraLorId;
    /**
     * When true, the "hasn't signed off yet" result line and its icon stay visible before the
     * trainer has acted; when false they are hidden until then.
     */
    private boolean signOffRequired;
    /**
     * Defaults to true when the extra is missing. Once the trainer has completed the task, this
     * flag locks the upload, change, delete and answer controls. When it is false, onResultLoaded
     * also sends the course status broadcast.
     */
    private boolean signOffTrainerOnly;

    private boolean hasReportingPermissions;


    /**
     * The observers are bound to this activity's lifecycle, so LiveData calls them only while the
     * screen is started. That happens after findViews and refreshAll have run in onCreate.
     */
    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(SyraLorViewModel.class);

        viewModel.tasks.observe(this, this::onTasksLoaded);
        viewModel.traineeTaskResult.observe(this, this::onResultLoaded);
        viewModel.uploadedFile.observe(this, this::onUploadEvent);
        viewModel.savedHomeAssignment.observe(this, this::onHomeAssignmentUploaded);
        viewModel.deletedHomeAssignment.observe(this, this::onHomeAssignmentDeleted);
        viewModel.savedAnswer.observe(this, this::onAnswerEvent);
    }

    /**
     * Looks up every view once. It must run before any render method, because they all write to
     * these fields without null checks.
     */
    private void findViews() {
        titleText = findViewById(ViewIds.titleText);
        statusText = findViewById(ViewIds.statusText);
        actionFrame = findViewById(ViewIds.actionFrame);
        statusIcon = findViewById(ViewIds.statusIcon);
        passIcon = findViewById(ViewIds.passIcon);
        resultText = findViewById(ViewIds.resultText);
        uploadIcon = findViewById(ViewIds.uploadIcon);
        signButton = findViewById(ViewIds.signButton);

        roleLayout = findViewById(ViewIds.roleLayout);
        trainerText = findViewById(ViewIds.trainerText);
        learnerText = findViewById(ViewIds.learnerText);

        descriptionLayout = findViewById(ViewIds.descriptionLayout);
        descriptionLabel = findViewById(ViewIds.descriptionLabel);
        descriptionText = findViewById(ViewIds.descriptionText);

        timeLayout = findViewById(ViewIds.timeLayout);
        timeLayoutLabel = findViewById(ViewIds.timeLayoutLabel);
        estimatedTimeText = findViewById(ViewIds.estimatedTimeText);
        timeActualSpentLayout = findViewById(ViewIds.timeActualSpentLayout);
        // This field is bound to ViewIds.actualTimeText, and renderTrainingTime writes the actual
        // time spent into it.
        timeEstimateText = findViewById(ViewIds.actualTimeText);

        homeAssignmentLayout = findViewById(ViewIds.homeAssignmentLayout);
        uploadProgress = findViewById(ViewIds.uploadProgress);
        homeAssignmentLabel = findViewById(ViewIds.homeAssignmentLabel);
        fileNameText = findViewById(ViewIds.fileNameText);
        uploadedAtText = findViewById(ViewIds.uploadedAtText);
        uploadButton = findViewById(ViewIds.uploadButton);
        changeDeleteLayout = findViewById(ViewIds.changeDeleteLayout);
        downloadButton = findViewById(ViewIds.downloadButton);
        changeButton = findViewById(ViewIds.changeButton);
        deleteButton = findViewById(ViewIds.deleteButton);
        signedDownloadButton = findViewById(ViewIds.signedDownloadButton);

        revisedLayout = findViewById(ViewIds.revisedLayout);
        revisedLayoutLabel = findViewById(ViewIds.revisedLayoutLabel);
        revisedFileText = findViewById(ViewIds.revisedFileText);
        revisedUploadedText = findViewById(ViewIds.revisedUploadedText);
        revisedDownloadButton = findViewById(ViewIds.revisedDownloadButton);

        answerLayout = findViewById(ViewIds.answerLayout);
        answerLayoutLabel = findViewById(ViewIds.answerLayoutLabel);
        answerEdit = findViewById(ViewIds.answerEdit);
        answerButton = findViewById(ViewIds.answerButton);

        instructionsLayout = findViewById(ViewIds.instructionsLayout);
        instructionsLayoutLabel = findViewById(ViewIds.instructionsLayoutLabel);
        instructionsText = findViewById(ViewIds.instructionsText);
        instructionsButton = findViewById(ViewIds.instructionsButton);

        performanceLayout = findViewById(ViewIds.performanceLayout);
        performanceLayoutLabel = findViewById(ViewIds.performanceLayoutLabel);

        scoreLayout = findViewById(ViewIds.scoreLayout);
        scoreLayoutLabel = findViewById(ViewIds.scoreLayoutLabel);
        scoreText = findViewById(ViewIds.scoreText);
        performanceDetailMainLayout = findViewById(ViewIds.performanceDetailMainLayout);

        performanceDetailLayoutLabel = findViewById(ViewIds.performanceDetailLayoutLabel);
        performanceDetailText = findViewById(ViewIds.performanceDetailText);

        evaluationLayout = findViewById(ViewIds.evaluationLayout);
        evaluationLayoutLabel = findViewById(ViewIds.evaluationLayoutLabel);
        evaluationFileText = findViewById(ViewIds.evaluationFileText);
        evaluationUploadedText = findViewById(ViewIds.evaluationUploadedText);
        evaluationDownloadButton = findViewById(ViewIds.evaluationDownloadButton);

        commentLayout = findViewById(ViewIds.commentLayout);
        commentLayoutLabel = findViewById(ViewIds.commentLayoutLabel);
        commentText = findViewById(ViewIds.commentText);
    }

    /**
     * Handles a reloaded task list. It finds the entry with this task's id, replaces the local
     * task with it and redraws only the status row; other sections keep what they already show.
     */
    private void onTasksLoaded(UserTask userTask) {
        if (userTask != null) {
            for (TaskEntry t : userTask.getTasks()) {
                if (t.getId() == task.getId()) {
                    task = t;
                    renderStatus();
                }
            }
            // Only a reload started by onClose has refreshPending set, so only that reload is
            // announced. A null list skips this step and leaves the flag set for the next load.
            if (refreshPending) {
                refreshPending = false;
                broadcastOjtUpdate();
            }
        }
    }

    /**
     * Applies the reply to a check-off toggle. Only a reply whose code equals 1 is applied; any
     * other reply leaves the screen unchanged. An exception while applying or drawing shows the
     * generic error message instead.
     */
    private void onResultLoaded(TaskUpdate result) {
        try {
            if (result != null && result.getCode() == 1) {
                // applyResult must run before renderStatus, because the status row reads the
                // completion flags and timestamps it sets.
                applyResult(result);
                renderStatus();
                broadcastOjtUpdate();
                if (!signOffTrainerOnly) {
                    broadcastCourseStatus();
                }
            }
        } catch (Exception e) {
            AppUtils.showErrorMessage(this);
        }
    }

    /**
     * Passes a registered upload on to saveHomeAssignment only when its label is
     * "uploadHomeAssignment", the value pendingAction holds during an upload. Results with any
     * other label are ignored.
     */
    private void onUploadEvent(UploadedFile result) {
        if (result != null && result.getLabel().equals("uploadHomeAssignment")) {
            viewModel.saveHomeAssignment(result, syraLorType);
        }
    }

    /**
     * Runs after the assignment is saved. It writes the file into the task, marks it checked by
     * the learner and redraws the assignment, revised and status rows. renderHomeAssignment also
     * hides the upload spinner.
     */
    private void onHomeAssignmentUploaded(UploadedFile result) {
        if (result != null) {
            AppUtils.log(result.toString());
            applyUpload(result);
            renderHomeAssignment();
            renderRevised();
            renderStatus();
            broadcastOjtUpdate();
        }
    }

    /**
     * Handles the result of deleting the home assignment. It clears the
     * file from the task and redraws the affected sections.
     */
    private void onHomeAssignmentDeleted(StatusResponse result) {
        if (result != null) {
            try {
                // resetHomeAssignment leaves url and filename as empty strings, which the render
                // methods test with equalsIgnoreCase. It also clears the learner's check, so the
                // status row falls back to "Pending Upload".
                resetHomeAssignment();
                renderHomeAssignment();
                renderRevised();
                renderStatus();
                broadcastOjtUpdate();
            } catch (Exception e) {
                AppUtils.showErrorMessage(this);
            }
        }
    }

    /**
     * Runs after an answer is saved. clearAnswerSignOff unchecks the learner only when the saved
     * text is empty. For example, emptying the field and saving turns a checked task back to
     * unchecked, while a non-empty answer keeps the current state. A null value is ignored.
     */
    private void onAnswerEvent(StringHolder result) {
        if (result != null && result.getValue() != null) {
            try {
                clearAnswerSignOff();
                renderStatus();
                broadcastOjtUpdate();
            } catch (Exception e) {
                AppUtils.showErrorMessage(this);
            }
        }
    }

    /**
     * Continues an upload once storage permission is answered. A denial hides the spinner that the
     * click showed; a grant opens the picker.
     */
    private void onStoragePermissionResult(boolean granted) {
        if (!granted) {
            hideUploadProgress();
            return;
        }
        launchFilePicker();
    }

    /**
     * A denied download permission ends the download without a message. fileUrl and fileName keep
     * their values until the next startDownload.
     */
    private void onDownloadPermissionResult(boolean granted) {
        if (!granted) return;
        downloadFile();
    }

    /**
     * Rejects an unsupported type before anything is sent. The check goes by the file name's
     * extension, via MimeTypes, while the mime type is only logged.
     */
    private void uploadFile(Uri uri, File file) {
        // When the copy produced no file, the upload ends here.
        if (file == null) return;
        // The cleaned name from makeFileName is used both for the type check and as the uploaded
        // name, so the two always agree.
        String fileName = TextFormatter.makeFileName(file.getName());
        AppUtils.log("mime:" + FileUtils.getMimeType(this, uri));
        if (!FileUtils.isSupportedFileType(MimeTypes.getMimeType(fileName))) {
            AppUtils.showToast(this, AppUtils.translate("File type not supported"));
            hideUploadProgress();
            return;
        }
        // The activity is passed as the listener, so progress, completion, cancel and state
        // callbacks arrive in the onUpload methods below.
        UploadManager.getInstance().uploadFileWithData(file, fileName,
                0, false, false, this, null, "");
    }

    /**
     * Copies the picked file and uploads it; hides the progress when nothing was picked.
     */
    private void onFilePicked(ActivityResult result) {
        Uri uri;
        // Both the result intent and its data URI are checked, since either can be null, as when
        // the picker is dismissed without a choice.
        if (result.getData() != null && result.getData().getData() != null) {
            uri = result.getData().getData();
        } else {
            uri = null;
        }
        if (uri == null) {
            hideUploadProgress();
            return;
        }
        // The copy runs as a task and then calls uploadFile with the copied File. The original URI
        // is passed along only so its mime type can be logged.
        new FileUtils.FileCopyTask(this, uri, file -> uploadFile(uri, file)).execute();
    }

    /**
     * Opens the picker through FileUtils.openFilePicker with filePickerLauncher, so the chosen
     * file arrives in onFilePicked. It is called directly when permission is already granted, and
     * from onStoragePermissionResult after a grant.
     */
    public void launchFilePicker() {
        FileUtils.openFilePicker(filePickerLauncher);
    }

    /**
     * Uses whatever fileUrl and fileName startDownload left. The toast is shown right after the
     * download call returns.
     */
    private void downloadFile() {
        AppUtils.downloadFile(this, fileUrl, fileName, null, false);
        AppUtils.showToast(this, AppUtils.translate("Check your downloads"));
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app registered for
     * "update-ojt-course-status" get it.
     */
    private void broadcastCourseStatus() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update-ojt-course-status"));
    }

    /**
     * Changes to the task are announced with this broadcast. Here the adapterTraineeInitialized
     * extra is always false.
     */
    private void broadcastOjtUpdate() {
        Intent intent = new Intent("update-ojt");
        intent.putExtra("adapterTraineeInitialized", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The progress, cancel and state callbacks only log. They do not touch the spinner or the
     * task.
     */
    @Override
    public void onUploadProgress(ResourceDetails resourceDetails) {
        AppUtils.log(resourceDetails.toString());
    }

    /**
     * Once the transfer is done, the view model registers the file for this user, member, task and
     * syraLorId. The ResourceDetails fields go in as they stand, with getScore unboxed to an int,
     * followed by a fixed tag and pendingAction. The reply returns through uploadedFile to
     * onUploadEvent.
     */
    @Override
    public void onUploadCompleted(ResourceDetails resourceDetails) {
        AppUtils.log(resourceDetails.toString());
        viewModel.registerUploadedFile(userId, syraLorId, memberId, task.getId(), resourceDetails.getAuthorName(),
                resourceDetails.getLabel(), resourceDetails.getScore().intValue(), resourceDetails.getMimeType(),
                "onTheSyraLorHomeAssignment", pendingAction);
    }

    @Override
    public void onUploadCanceled(ResourceDetails resourceDetails) {
        AppUtils.log(resourceDetails.toString());
    }

    @Override
    public void onUploadStateChanged(ResourceDetails resourceDetails, TransferState transferState) {
        AppUtils.log(transferState.name());
    }

    public void hideUploadProgress() {
        uploadProgress.setVisibility(View.GONE);
    }

    /**
     * Draws every section from the task in a fixed order. Sections that depend on several flags
     * are hidden first and then drawn again, so no section keeps a state from an earlier call.
     */
    private void refreshAll() {
        renderStatus();
        renderRoles();
        renderDescription();
        renderTrainingTime();
        // The assignment block is hidden first and redrawn only when assignments are enabled. Here
        // the revised block is drawn only together with it.
        hideHomeAssignment();
        if (task.getAssignment().isEnabled()) {
            renderHomeAssignment();
            renderRevised();
        }
        renderAnswer();
        renderInstructions();
        // All performance views are hidden first because both performance renderers decide whether
        // to hide the whole block by reading the visibility of its parts. When score and
        // performance are both enabled, the score view takes priority.
        hidePerformanceSections();
        if (task.isScoreEnabled()) {
            renderPerformanceScore();
        } else if (task.isPerformanceEnabled()) {
            renderPerformance();
        }
        if (!task.isShowEvaluation()) {
            evaluationLayout.setVisibility(View.GONE);
        } else {
            renderEvaluation();
        }
        renderComment();
    }

    /**
     * The role block shows a trainer line and a learner line, each only when its show flag is set.
     * With neither flag set, the whole block is hidden.
     */
    private void renderRoles() {
        if (task.getCompleted().isByTrainerShow() || task.getCompleted().isByStudentShow()) {
            roleLayout.setVisibility(View.VISIBLE);
            if (task.getCompleted().isByTrainerShow()) {
                trainerText.setVisibility(View.VISIBLE);
                trainerText.setText(String.format(AppUtils.translate("Trainer: %s"), task.getCompleted().getByTrainerInfo()));
            } else {
                trainerText.setVisibility(View.GONE);
            }
            if (task.getCompleted().isByStudentShow()) {
                learnerText.setVisibility(View.VISIBLE);
                learnerText.setText(String.format(AppUtils.translate("Learner: %s"), task.getCompleted().getByStudentInfo()));
            } else {
                learnerText.setVisibility(View.GONE);
            }
        } else {
            roleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty description hides the block; otherwise the text is rendered as HTML.
     */
    private void renderDescription() {
        if (task.getDescription() != null && !task.getDescription().equals("")) {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionLabel.setText(AppUtils.translate("Description"));
            AppUtils.setHtml(descriptionText, task.getDescription(), true);
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An estimate of "00:00", in any letter case, counts as no estimate. For example, training
     * hours "00:00" hide the estimate line, while "01:30" shows "Estimated Time Required: 01:30
     * Hours:Minutes". With tracking enabled but no tracked hours, the actual line reads "Actual
     * Time Spent: -".
     */
    private void renderTrainingTime() {
        timeLayoutLabel.setText(AppUtils.translate("Training Time"));
        if (task.getTrainingHours() != null && !task.getTrainingHours().equalsIgnoreCase("00:00")) {
            String estimatedTime = String.format(AppUtils.translate("Estimated Time Required: %s Hours:Minutes"),
                    task.getTrainingHours());
            estimatedTimeText.setVisibility(View.VISIBLE);
            estimatedTimeText.setText(estimatedTime);
        } else {
            estimatedTimeText.setVisibility(View.GONE);
        }
        if (task.getActualTime().getEnabled()) {
            String actualTime = task.getActualTime().getTrackingTrainingHours() != null
                    ? String.format(AppUtils.translate("Actual Time Spent: %s Hours:Minutes"), task.getActualTime().getTrackingTrainingHours())
                    : AppUtils.translate("Actual Time Spent: -");
            timeEstimateText.setText(actualTime);
        } else {
            timeActualSpentLayout.setVisibility(View.GONE);
        }
        // The whole time block is hidden only when both lines are gone. The check comes after both
        // branches so it reads their final visibility.
        if (timeActualSpentLayout.getVisibility() == View.GONE
                && estimatedTimeText.getVisibility() == View.GONE) {
            timeLayout.setVisibility(View.GONE);
        }
    }

    private void hideHomeAssignment() {
        homeAssignmentLayout.setVisibility(View.GONE);
    }

    /**
     * Draws the home assignment block. A file counts as present unless both url and filename are
     * empty strings; both are compared with equalsIgnoreCase, so neither may be null. Click
     * listeners are set again on every call and replace the earlier ones.
     */
    private void renderHomeAssignment() {
        homeAssignmentLayout.setVisibility(View.VISIBLE);
        uploadProgress.setVisibility(View.GONE);
        homeAssignmentLabel.setText(AppUtils.translate("Home Assignment"));

        if (task.getAssignment().getUrl().equalsIgnoreCase("")
                && task.getAssignment().getFilename().equalsIgnoreCase("")) {
            fileNameText.setText(AppUtils.translate("No file uploaded yet"));
            uploadedAtText.setVisibility(View.GONE);
            changeDeleteLayout.setVisibility(View.GONE);
            signedDownloadButton.setVisibility(View.GONE);

            // After the trainer has completed the task under trainer-only sign-off, no upload is
            // offered. A greyed note is shown in place of the upload button.
            if (task.getCompleted().isByTrainerValue() && signOffTrainerOnly) {
                uploadButton.setVisibility(View.GONE);
                fileNameText.setText(AppUtils.translate("No file upload needed. Trainer has signed off"));
                fileNameText.setTextColor(ContextCompat.getColor(this, ColorRes.textDisabled));
            } else {
                uploadButton.setVisibility(View.VISIBLE);
                uploadButton.setText(AppUtils.translate("Upload"));
                // The spinner is shown after the permission check in either case. If the request
                // is still pending, onStoragePermissionResult hides it again on denial.
                uploadButton.setOnClickListener(v -> {
                    pendingAction = "uploadHomeAssignment";
                    if (PermissionHelper.requestPermission(this, storagePermissionLauncher, 4))
                        launchFilePicker();
                    uploadProgress.setVisibility(View.VISIBLE);
                });
            }
        } else {
            uploadButton.setVisibility(View.GONE);
            fileNameText.setText(task.getAssignment().getFilename());
            uploadedAtText.setVisibility(View.VISIBLE);
            String uploadedAt = String.format(AppUtils.translate("Uploaded at %s"),
                    DateTimeUtils.formatDefaultDateMillis(task.getAssignment().getTimestamp()));
            uploadedAtText.setText(uploadedAt);

            // Under the same trainer lock, the file can only be downloaded. Otherwise the learner
            // gets change, delete and download buttons.
            if (task.getCompleted().isByTrainerValue() && signOffTrainerOnly) {
                changeDeleteLayout.setVisibility(View.GONE);
                signedDownloadButton.setVisibility(View.VISIBLE);
                signedDownloadButton.setText(AppUtils.translate("Download"));
                signedDownloadButton.setOnClickListener(this::onClickDownloadAssignment);
            } else {
                signedDownloadButton.setVisibility(View.GONE);
                changeDeleteLayout.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setText(AppUtils.translate("Delete"));
                deleteButton.setOnClickListener(this::onClickDelete);

                changeButton.setVisibility(View.VISIBLE);
                changeButton.setText(AppUtils.translate("Change"));
                changeButton.setOnClickListener(this::onClickChange);

                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(AppUtils.translate("Download"));
                downloadButton.setOnClickListener(this::onClickDownload);
            }
        }
    }

    /**
     * Downloads the current assignment file through the same permission path as the other
     * downloads.
     */
    private void onClickDownloadAssignment(View v) {
        startDownload(task.getAssignment().getUrl(), task.getAssignment().getFilename());
    }

    /**
     * Asks for confirmation before deleting. The dialog carries the current task as its data and
     * reports under "deleteHomeAssignment" to onDialogClick, which deletes only on OK.
     */
    private void onClickDelete(View v) {
        new AlertDialogFragment.Builder()
                .setRequestId("deleteHomeAssignment")
                .setMessage(AppUtils.translate("This cannot be undone. Continue?"))
                .setOkText(AppUtils.translate("OK"))
                .setCancelText(AppUtils.translate("Cancel"))
                .setData(task)
                .build()
                .show(getSupportFragmentManager(), "deleteHomeAssignment");
    }

    /**
     * Replacing a file takes the same path as a first upload. Once the new file is saved,
     * onHomeAssignmentUploaded overwrites the old url, name and timestamp in the task.
     */
    private void onClickChange(View v) {
        pendingAction = "uploadHomeAssignment";
        if (PermissionHelper.requestPermission(this, storagePermissionLauncher, 4))
            launchFilePicker();
        uploadProgress.setVisibility(View.VISIBLE);
    }

    private void onClickDownload(View v) {
        startDownload(task.getAssignment().getUrl(), task.getAssignment().getFilename());
    }

    /**
     * The evaluation is shown whenever its url is non-null, so an empty string still counts as
     * present here. A timestamp of 0 hides only the "Uploaded at" line; the name and download
     * button stay.
     */
    private void renderEvaluation() {
        evaluationLayout.setVisibility(View.VISIBLE);
        evaluationLayoutLabel.setText(AppUtils.translate("Evaluation Document"));

        if (task.getEvaluation().getUrl() != null) {
            evaluationFileText.setText(task.getEvaluation().getFilename());
            evaluationUploadedText.setVisibility(task.getEvaluation().getTimestamp() != 0L
                    ? View.VISIBLE : View.GONE);
            String uploadedAt = String.format(AppUtils.translate("Uploaded at %s"),
                    DateTimeUtils.formatDefaultDateMillis(task.getEvaluation().getTimestamp()));
            evaluationUploadedText.setText(uploadedAt);
            evaluationDownloadButton.setVisibility(View.VISIBLE);
            evaluationDownloadButton.setText(AppUtils.translate("Download"));
            evaluationDownloadButton.setOnClickListener(this::onClickEvaluationDownload);
        } else {
            evaluationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The comment block needs the feature enabled and non-empty text. An enabled comment with no
     * text is hidden the same way as a disabled one.
     */
    private void renderComment() {
        if (task.getComment().isEnabled()) {
            commentLayout.setVisibility(View.VISIBLE);
            commentLayoutLabel.setText(AppUtils.translate("Comment"));

            if (task.getComment().getData() != null && !task.getComment().getData().equals("")) {
                commentText.setText(task.getComment().getData());
            } else {
                commentLayout.setVisibility(View.GONE);
            }
        } else {
            commentLayout.setVisibility(View.GONE);
        }
    }

    private void onClickEvaluationDownload(View v) {
        startDownload(task.getEvaluation().getUrl(), task.getEvaluation().getFilename());
    }

    /**
     * Toggles the learner's check when the row is tapped, unless a rule blocks it. The rules are
     * tried in order: both learner and trainer have checked the task; the learner is checking it
     * while an open question has no saved answer; assignments are enabled and there is no file
     * url. Only when none applies does toggleTask send the opposite of the current learner value;
     * the reply arrives in onResultLoaded.
     */
    private void onClickSubmit(View v) {
        if (task.getCompleted().isByTrainerValue() && task.getCompleted().isByStudentValue()) {
            showPreventDialog("preventStudentAction");
        } else if (!task.getCompleted().isByStudentValue() && task.getOpenQuestion().isEnabled()
                && (task.getOpenQuestion().getText() == null || task.getOpenQuestion().getText().equals(""))) {
            showPreventDialog("preventStudentActionOpenQuestion");
        } else if (task.getAssignment().isEnabled()
                && (task.getAssignment().getUrl() == null || task.getAssignment().getUrl().equals(""))) {
            showPreventDialog("preventStudentActionAssignment");
        } else {
            viewModel.toggleTask(userId, syraLorId, memberId, task.getId(),
                    !task.getCompleted().isByStudentValue(), -1, 0, syraLorType);
        }
    }

    /**
     * Opens the signing page in IntroVideoDialog with this activity as the close listener. Closing
     * it calls onClose, which reloads the task list so the new signature is picked up.
     */
    private void onClickSign(View v) {
        showDialogFragment(IntroVideoDialog.newInstanceWithListener(
                task.getSignature().getSignatureViewUrl(), AppUtils.translate("Sign"), true, this));
    }

    /**
     * Opens the saved signature image full screen when its file parses as a URL. Anything else
     * shows the generic error message.
     */
    private void onClickViewSign(View v) {
        if (AppUtils.parseUrl(task.getSignature().getFile()) != null) {
            Intent intent = new Intent(this, Activity_ImageViewer.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("image", new ImageData(task.getSignature().getFile()));
            bundle.putBoolean("show_background", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            AppUtils.showErrorMessage(this);
        }
    }

    /**
     * Shows a dialog with only an OK button, and the request id picks the message. Any id other
     * than the two named ones gets the trainer-checked-off text. The id also serves as the
     * fragment tag; onDialogClick takes no action for these ids.
     */
    public void showPreventDialog(String requestId) {
        String message;
        if (requestId.equals("preventStudentActionOpenQuestion")) {
            message = AppUtils.translate("Submit an answer to check off this task");
        } else if (requestId.equals("preventStudentActionAssignment")) {
            message = AppUtils.translate("Upload a home assignment to check off this task");
        } else {
            message = AppUtils.translate("Changes are not accepted after trainer has checked off the task");
        }
        new AlertDialogFragment.Builder()
                .setMessage(message)
                .setOkText(AppUtils.translate("OK"))
                .build().show(getSupportFragmentManager(), requestId);
    }

    /**
     * Draws the header row: the title, the trainer result via renderPassFail, the learner status
     * text and icons, and either the sign button or the checkbox frame. Learner status is decided
     * in order: the show flag, then the learner's check, then unchecked. Within the last two cases
     * the first enabled kind of work wins: assignment, then open question, then simple task.
     */
    private void renderStatus() {
        titleText.setText(task.getName());
        renderPassFail();

        // The show flag is tested before the value, so it wins when both are set. applyResult
        // clears it, so after a toggle the row switches to the value-based text.
        if (task.getCompleted().isByStudentShow()) {
            StringBuilder text = new StringBuilder(String.format(AppUtils.translate("Learner signed off %s"),
                    DateTimeUtils.formatDefaultDateMillis(task.getCompleted().getByStudentTimestamp())))
                    .append(" \u2022 ").append(AppUtils.translate("by Admin"));
            statusText.setText(text.toString());
            statusIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.checkboxChecked));
        } else if (task.getCompleted().isByStudentValue()) {
            if (task.getAssignment().isEnabled()) {
                String text = String.format(AppUtils.translate("Uploaded at %s"),
                        DateTimeUtils.formatDefaultDateMillis(task.getAssignment().getTimestamp()));
                statusText.setText(text);
                statusText.setTextColor(getResources().getColor(ColorRes.textSubmitted));
                uploadIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.iconSubmitted));

                // A timestamp of 0 hides both the text and the upload icon, so no "Uploaded at"
                // line appears with a zero date.
                if (task.getAssignment().getTimestamp() == 0) {
                    statusText.setVisibility(View.GONE);
                    uploadIcon.setVisibility(View.GONE);
                } else {
                    statusText.setVisibility(View.VISIBLE);
                    uploadIcon.setVisibility(View.VISIBLE);
                }
            } else if (task.getOpenQuestion().isEnabled()) {
                statusText.setText(AppUtils.translate("Submitted answer"));
                statusText.setTextColor(getResources().getColor(ColorRes.textSubmitted));
                uploadIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.iconSubmitted));
            } else if (task.isSimpleTask()) {
                String text = String.format(AppUtils.translate("Signed off %s"),
                        DateTimeUtils.formatDefaultDateMillis(task.getCompleted().getByStudentTimestamp()));
                statusText.setText(text);
                uploadIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.iconSubmitted));
            }
            statusIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.checkboxChecked));
        } else {
            if (task.getAssignment().isEnabled()) {
                if (task.getAssignment().getUrl().equalsIgnoreCase("")
                        && task.getAssignment().getFilename().equalsIgnoreCase("")) {
                    statusText.setText(AppUtils.translate("Pending Upload"));
                    statusText.setTextColor(getResources().getColor(ColorRes.textPending));
                    uploadIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.iconPending));
                } else {
                    String text = String.format(AppUtils.translate("Uploaded at %s"),
                            DateTimeUtils.formatDefaultDateMillis(task.getAssignment().getTimestamp()));
                    statusText.setText(text);
                    statusText.setTextColor(getResources().getColor(ColorRes.textSubmitted));
                    uploadIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.iconSubmitted));

                    if (task.getAssignment().getTimestamp() == 0) {
                        statusText.setVisibility(View.GONE);
                        uploadIcon.setVisibility(View.GONE);
                    } else {
                        statusText.setVisibility(View.VISIBLE);
                        uploadIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else if (task.getOpenQuestion().isEnabled()) {
                // Only an open question whose answer is an empty string counts as pending here.
                if (task.getOpenQuestion().getText() != null && task.getOpenQuestion().getText().equals("")) {
                    statusText.setText(AppUtils.translate("Pending Answer"));
                    statusText.setTextColor(getResources().getColor(ColorRes.textPending));
                    uploadIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.iconPending));
                } else {
                    statusText.setText(AppUtils.translate("Submitted answer"));
                    statusText.setTextColor(getResources().getColor(ColorRes.textSubmitted));
                    uploadIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.iconSubmitted));
                }
            } else if (task.isSimpleTask()) {
                statusText.setText(AppUtils.translate("Check this to sign off"));
                uploadIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.iconSignOff));
            }
            statusIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.checkboxUnchecked));
        }

        // With signatures enabled, the sign button takes the place of the checkbox frame. It
        // offers "Sign" while the signature file is empty and "View" once there is one.
        if (task.getSignature() != null && task.getSignature().getEnabled()) {
            signButton.setVisibility(View.VISIBLE);
            actionFrame.setVisibility(View.GONE);
            if (task.getSignature().getFile().isEmpty()) {
                signButton.setText(AppUtils.translate("Sign"));
                signButton.setOnClickListener(this::onClickSign);
            } else {
                signButton.setText(AppUtils.translate("View"));
                signButton.setOnClickListener(this::onClickViewSign);
            }
        } else {
            signButton.setVisibility(View.GONE);
            actionFrame.setVisibility(View.VISIBLE);
        }

        // The frame's click listener is set on every call, even when the frame is hidden.
        actionFrame.setOnClickListener(this::onClickSubmit);
    }

    /**
     * Draws the trainer result line and icon. For pass/fail tasks, the admin show flag gives
     * "Passed … by Admin", a trainer check with score 0 gives "Failed", and a trainer check with
     * score 100 gives "Passed". Every other case gets the awaiting text; for example, a
     * trainer-checked pass/fail task with score 50 shows "hasn't signed off yet". Other tasks
     * follow the same pattern with "Completed" wording.
     */
    private void renderPassFail() {
        if (task.isPassFail()) {
            passIcon.setVisibility(View.VISIBLE);
            if (task.getCompleted().isByTrainerShow()) {
                StringBuilder text = new StringBuilder(String.format(AppUtils.translate("Passed %s"),
                        DateTimeUtils.formatDefaultDateMillis(task.getCompleted().getByTrainerTimestamp())))
                        .append(" \u2022 ").append(AppUtils.translate("by Admin"));
                resultText.setText(text.toString());
                resultText.setTextColor(getResources().getColor(ColorRes.textPassed));
                passIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.iconPassed));
            } else if (task.getCompleted().isByTrainerValue() && task.getScoreValue() == 0) {
                StringBuilder text = new StringBuilder("");
                // A named trainer gets "Failed by name" with the date on a second line; without a
                // name the text is "Failed date". A trainer timestamp of 0 hides both the text and
                // the icon.
                if (task.getCompleted().getByTrainerName() == null || task.getCompleted().getByTrainerName().trim().isEmpty()) {
                    text.append(String.format(AppUtils.translate("Failed %s"),
                            DateTimeUtils.formatDefaultDateMillis(task.getCompleted().getByTrainerTimestamp())));
                } else {
                    text.append(String.format(AppUtils.translate("Failed by %s"), task.getCompleted().getByTrainerName()));
                    text.append("\n" + DateTimeUtils.formatDefaultDateMillis(task.getCompleted().getByTrainerTimestamp()));
                }
                resultText.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.GONE : View.VISIBLE);
                resultText.setText(text.toString());
                resultText.setTextColor(getResources().getColor(ColorRes.textPending));
                passIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.iconFailed));
                passIcon.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.GONE : View.VISIBLE);
            } else if (task.getCompleted().isByTrainerValue() && task.getScoreValue() == 100) {
                StringBuilder text = new StringBuilder("");
                if (task.getCompleted().getByTrainerName() == null || task.getCompleted().getByTrainerName().trim().isEmpty()) {
                    text.append(String.format(AppUtils.translate("Passed %s"),
                            DateTimeUtils.formatDefaultDateMillis(task.getCompleted().getByTrainerTimestamp())));
                } else {
                    text.append(String.format(AppUtils.translate("Passed by %s"), task.getCompleted().getByTrainerName()));
                    text.append("\n" + DateTimeUtils.formatDefaultDateMillis(task.getCompleted().getByTrainerTimestamp()));
                }
                resultText.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.GONE : View.VISIBLE);
                resultText.setText(text.toString());
                resultText.setTextColor(getResources().getColor(ColorRes.textPassed));
                passIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.iconPassed));
                passIcon.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.GONE : View.VISIBLE);
            } else {
                String text;
                // The awaiting text names the trainer when a non-blank name is known. Below, its
                // visibility depends only on signOffRequired.
                if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                    text = String.format(AppUtils.translate("%s hasn't signed off yet"), task.getCompleted().getByTrainerName());
                } else {
                    text = AppUtils.translate("Trainer hasn't signed off yet");
                }
                resultText.setText(text);
                resultText.setTextColor(getResources().getColor(ColorRes.textAwaiting));
                passIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.iconAwaitingSignOff));
                passIcon.setVisibility(View.GONE);
                if (signOffRequired) {
                    resultText.setVisibility(View.VISIBLE);
                    passIcon.setVisibility(View.VISIBLE);
                } else {
                    resultText.setVisibility(View.GONE);
                    passIcon.setVisibility(View.GONE);
                }
            }
        } else {
            passIcon.setVisibility(View.GONE);
            // Tasks without pass/fail use "Completed" wording. In the trainer-checked case with a
            // name, the date follows a comma and a line break.
            if (task.getCompleted().isByTrainerShow()) {
                StringBuilder text = new StringBuilder(String.format(AppUtils.translate("Trainer signed off %s"),
                        DateTimeUtils.formatDefaultDateMillis(task.getCompleted().getByTrainerTimestamp())))
                        .append(" \u2022 ").append(AppUtils.translate("by Admin"));
                resultText.setText(text.toString());
                resultText.setTextColor(getResources().getColor(ColorRes.textPassed));
                passIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.iconCompleted));
            } else if (task.getCompleted().isByTrainerValue()) {
                StringBuilder text = new StringBuilder("");
                if (task.getCompleted().getByTrainerName() == null || task.getCompleted().getByTrainerName().trim().isEmpty()) {
                    text.append(String.format(AppUtils.translate("Completed %s"),
                            DateTimeUtils.formatDefaultDateMillis(task.getCompleted().getByTrainerTimestamp())));
                } else {
                    text.append(String.format(AppUtils.translate("Completed by %s"), task.getCompleted().getByTrainerName()));
                    text.append(",\n" + DateTimeUtils.formatDefaultDateMillis(task.getCompleted().getByTrainerTimestamp()));
                }
                resultText.setText(text.toString());
                resultText.setTextColor(getResources().getColor(ColorRes.textPassed));
                passIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.iconCompleted));
                if (task.getCompleted().getByTrainerTimestamp() == 0) {
                    resultText.setVisibility(View.GONE);
                    passIcon.setVisibility(View.GONE);
                } else {
                    resultText.setVisibility(View.VISIBLE);
                    passIcon.setVisibility(View.VISIBLE);
                }
            } else {
                String text;
                if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                    text = String.format(AppUtils.translate("%s hasn't signed off yet"), task.getCompleted().getByTrainerName());
                } else {
                    text = AppUtils.translate("Trainer hasn't signed off yet");
                }
                resultText.setText(text);
                resultText.setTextColor(getResources().getColor(ColorRes.textAwaiting));
                passIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.iconAwaitingSignOff));
                // As in the pass/fail branch, the awaiting line and icon appear only when sign-off
                // is required.
                if (signOffRequired) {
                    resultText.setVisibility(View.VISIBLE);
                    passIcon.setVisibility(View.VISIBLE);
                } else {
                    resultText.setVisibility(View.GONE);
                    passIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * When guidelines are enabled, the block shows the guideline file's name, and its button
     * downloads that file.
     */
    private void renderInstructions() {
        if (task.getGuidelines().isEnabled()) {
            instructionsLayout.setVisibility(View.VISIBLE);
            instructionsLayoutLabel.setText(AppUtils.translate("Instructions"));
            instructionsText.setText(task.getGuidelines().getFilename());
            instructionsButton.setOnClickListener(this::onClickInstructionsDownload);
        } else {
            instructionsLayout.setVisibility(View.GONE);
        }
    }

    private void onClickInstructionsDownload(View v) {
        startDownload(task.getGuidelines().getUrl(), task.getGuidelines().getFilename());
    }

    /**
     * Fills the answer field from the stored answer and wires the save button. In the
     * trainer-locked case the field is disabled, restyled, set to full width with no padding, and
     * shows a placeholder when there is no answer; the save button is hidden.
     */
    private void renderAnswer() {
        if (task.getOpenQuestion().isEnabled()) {
            answerLayout.setVisibility(View.VISIBLE);
            answerLayoutLabel.setText(AppUtils.translate("Your Answer"));
            answerEdit.setHint(AppUtils.translate("Type your answer here"));
            answerEdit.setOnTouchListener(this::onAnswerTouch);
            answerEdit.setText(task.getOpenQuestion().getText());
            answerButton.setText(AppUtils.translate("Save"));
            answerButton.setOnClickListener(this::onClickSaveAnswer);

            if (task.getCompleted().isByTrainerValue() && signOffTrainerOnly) {
                answerEdit.setEnabled(false);
                answerEdit.setBackground(ContextCompat.getDrawable(this, DrawableRes.answerDisabledBackground));
                answerEdit.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                answerEdit.setPadding(0, 0, 0, 0);

                answerEdit.setText(task.getOpenQuestion().getText().isEmpty()
                        ? AppUtils.translate("No answer needed. Trainer has signed off")
                        : task.getOpenQuestion().getText());

                answerEdit.setTextColor(ContextCompat.getColor(this, ColorRes.textDisabled));
                answerButton.setVisibility(View.GONE);
            }
        } else {
            answerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the performance level, and only when evaluations are shown. A non-zero performanceId
     * shows its name. Otherwise a score other than -1 hands over to renderPerformanceScore, and
     * with neither the text is "--". For example, performanceId 0 with score 80 hands over, which
     * shows "80%" and retitles the block as a score.
     */
    private void renderPerformance() {
        performanceLayout.setVisibility(View.VISIBLE);
        performanceLayoutLabel.setText(AppUtils.translate("Your performance"));

        if (!task.isShowEvaluation()) {
            performanceDetailMainLayout.setVisibility(View.GONE);
        } else {
            String performanceText = AppUtils.translate("Performance:");
            performanceDetailLayoutLabel.setText(performanceText);

            if (task.getPerformanceId() != 0) {
                performanceDetailMainLayout.setVisibility(View.VISIBLE);
                performanceDetailText.setText(task.getPerformanceName());
            } else if (task.getScoreValue() != -1) {
                renderPerformanceScore();
            } else {
                performanceDetailMainLayout.setVisibility(View.VISIBLE);
                performanceDetailText.setText("--");
            }
        }

        // The block is hidden when neither the score nor the detail part ended up visible.
        if (scoreLayout.getVisibility() == View.GONE
                && performanceDetailMainLayout.getVisibility() == View.GONE) {
            performanceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the score, but only for tasks that are not pass/fail and that show evaluations. A
     * score of -1 means no score: with a performanceId the work goes to renderPerformance,
     * otherwise the text is "--". For example, score 75 shows "75%".
     */
    private void renderPerformanceScore() {
        performanceLayout.setVisibility(View.VISIBLE);
        performanceLayoutLabel.setText(AppUtils.translate("Your performance score"));

        if (!task.isPassFail() && task.isShowEvaluation()) {
            String performanceScoreText = AppUtils.translate("Performance Score:");
            scoreLayoutLabel.setText(performanceScoreText);

            if (task.getScoreValue() != -1) {
                scoreLayout.setVisibility(View.VISIBLE);
                String percentage = task.getScoreValue() + "%";
                scoreText.setText(percentage);
            } else if (task.getPerformanceId() != 0) {
                renderPerformance();
            } else {
                scoreLayout.setVisibility(View.VISIBLE);
                scoreText.setText("--");
            }
        } else {
            scoreLayout.setVisibility(View.GONE);
        }

        if (scoreLayout.getVisibility() == View.GONE
                && performanceDetailMainLayout.getVisibility() == View.GONE) {
            performanceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the three performance views so that the visibility checks in both renderers start
     * from hidden.
     */
    private void hidePerformanceSections() {
        performanceLayout.setVisibility(View.GONE);
        scoreLayout.setVisibility(View.GONE);
        performanceDetailMainLayout.setVisibility(View.GONE);
    }

    // Lets the answer field scroll inside the scrolling parent while touched
    private boolean onAnswerTouch(View v, MotionEvent event) {
        answerEdit.getParent().requestDisallowInterceptTouchEvent(true);
        // The action is masked so pointer bits do not hide ACTION_UP. Returning false lets the
        // EditText still handle the touch itself.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                answerEdit.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return false;
    }

    /**
     * Writes the typed text into the task before sending it. When the reply reaches onAnswerEvent,
     * clearAnswerSignOff and the status row read the new answer.
     */
    private void onClickSaveAnswer(View v) {
        task.getOpenQuestion().setText(answerEdit.getText().toString());
        viewModel.saveAnswer(userId, memberId, syraLorId, task.getId(),
                task.getOpenQuestion().getText(), syraLorType);
    }

    /**
     * The revised block shows a revised file when it has a non-empty url. Otherwise, if the
     * original assignment has both url and filename, it shows "No file uploaded yet". With
     * neither, the block is hidden.
     */
    private void renderRevised() {
        revisedLayout.setVisibility(View.VISIBLE);
        revisedLayoutLabel.setText(AppUtils.translate("Revised Assignment"));

        if (task.getRevised().getUrl() != null && !task.getRevised().getUrl().equals("")) {
            revisedFileText.setText(task.getRevised().getFilename());
            revisedUploadedText.setVisibility(task.getRevised().getTimestamp() != 0L
                    ? View.VISIBLE : View.GONE);
            String uploadedAt = String.format(AppUtils.translate("Uploaded at %s"),
                    DateTimeUtils.formatDefaultDateMillis(task.getRevised().getTimestamp()));
            revisedUploadedText.setText(uploadedAt);
            revisedDownloadButton.setVisibility(View.VISIBLE);
            revisedDownloadButton.setText(AppUtils.translate("Download"));
            revisedDownloadButton.setOnClickListener(this::onClickRevisedDownload);
        } else if (!task.getAssignment().getUrl().equalsIgnoreCase("")
                && !task.getAssignment().getFilename().equalsIgnoreCase("")) {
            revisedFileText.setText(AppUtils.translate("No file uploaded yet"));
            revisedUploadedText.setVisibility(View.GONE);
            revisedDownloadButton.setVisibility(View.GONE);
        } else {
            revisedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads the revised file through the shared permission path.
     */
    private void onClickRevisedDownload(View v) {
        startDownload(task.getRevised().getUrl(), task.getRevised().getFilename());
    }

    /**
     * Stores the target first because, when permission must be requested, downloadFile runs later
     * from onDownloadPermissionResult and reads these fields.
     */
    private void startDownload(String url, String name) {
        this.fileUrl = url;
        this.fileName = name;
        if (PermissionHelper.requestPermission(this, downloadPermissionLauncher, 1))
            downloadFile();
    }

    /**
     * Copies the learner and trainer flags and timestamps from a toggle reply into the task. It
     * clears the learner show flag so renderStatus uses the value-based text.
     */
    public void applyResult(TaskUpdate result) {
        task.getCompleted().setByStudentValue(result.isCompletedByStudent());
        task.getCompleted().setByStudentTimestamp(result.getByStudentTimestamp());
        task.getCompleted().setByTrainerValue(result.isCompletedByTrainer());
        task.getCompleted().setByTrainerTimestamp(result.getByTrainerTimestamp());
        task.getCompleted().setByStudentShow(false);
    }

    /**
     * Called when the signing dialog closes. It marks the next reload for announcement and asks
     * for the task list again; onTasksLoaded then picks out this task.
     */
    @Override
    public void onClose() {
        refreshPending = true;
        viewModel.loadTasks(userId, memberId, syraLorId, true, syraLorType);
    }

    /**
     * Only the delete request is handled, and only on OK. The task id and pending count come from
     * the task stored in the dialog when it was opened. The cast runs before the id check, so any
     * dialog reporting here must carry a TaskEntry or no data.
     */
    @Override
    public void onDialogClick(String requestId, boolean ok, Serializable data) {
        TaskEntry t = (TaskEntry) data;
        if (requestId.equals("deleteHomeAssignment")) {
            if (ok) {
                viewModel.deleteHomeAssignment(userId, memberId, syraLorId, t.getId(),
                        t.getPendingCount(), syraLorType);
            }
        }
    }

    /**
     * Rebuilds the screen's state from the launching intent on a fresh start, or from saved state
     * on recreation, and then draws everything.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds2.activitySyraLorTaskTrainee);
        userId = Application_Schoox.getInstance().getCurrentUser().getId();

        // A null bundle means a fresh start. The "jtId" and "jtType" extras supply syraLorId and
        // syraLorType.
        if (bundle == null) {
            syraLorTitle = getIntent().getStringExtra("syraLorTitle");
            task = (TaskEntry) getIntent().getSerializableExtra("task");
            syraLorId = getIntent().getIntExtra("jtId", 0);
            memberId = getIntent().getLongExtra("memberId", 0);
            signOffRequired = getIntent().getBooleanExtra("signOffRequired", false);
            signOffTrainerOnly = getIntent().getBooleanExtra("signOffTrainerOnlyRequired", true);
            hasReportingPermissions = getIntent().getBooleanExtra("hasReportingPermissions", false);
            syraLorType = getIntent().getIntExtra("jtType", 0);

        } else {
            syraLorTitle = bundle.getString("syraLorTitle");
            task = (TaskEntry) bundle.getSerializable("task");
            syraLorId = bundle.getInt("jtId");
            memberId = bundle.getLong("memberId");
            signOffRequired = bundle.getBoolean("signOffRequired");
            // The same true default applies on restore when the key is missing. onSaveInstanceState
            // writes this key and "jtType", so after recreation both keep the values from the
            // intent.
            signOffTrainerOnly = bundle.getBoolean("signOffTrainerOnlyRequired", true);
            hasReportingPermissions = bundle.getBoolean("hasReportingPermissions");
            syraLorType = bundle.getInt("jtType",0);
        }

        // findViews must come before refreshAll, since every render method writes to the view
        // fields. The observers can be registered first because LiveData does not call them until
        // the activity is started.
        setToolbarTitle(syraLorTitle);
        setupViewModel();
        findViews();
        refreshAll();
    }

    /**
     * Saves every key that onCreate reads back on restore, including the task with its local
     * edits. userId is not saved because it is read from the current user each time.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("syraLorTitle", syraLorTitle);
        outState.putSerializable("task", task);
        outState.putInt("jtId", syraLorId);
        outState.putLong("memberId", memberId);
        outState.putBoolean("signOffRequired", signOffRequired);
        outState.putBoolean("hasReportingPermissions", hasReportingPermissions);
        outState.putBoolean("signOffTrainerOnlyRequired", signOffTrainerOnly);
        outState.putInt("jtType", syraLorType);
    }

    /**
     * Uses empty strings rather than null because the render code calls equalsIgnoreCase on url
     * and filename. The timestamp is left as it was.
     */
    public void resetHomeAssignment() {
        task.getAssignment().setEnabled(true);
        task.getAssignment().setUrl("");
        task.getAssignment().setFilename("");
        task.getCompleted().setByStudentValue(false);
    }

    /**
     * Fills the assignment from a saved upload. updatedAt serves both as the file's timestamp and
     * as the learner's check time, so the status row then shows "Uploaded at" with that date and a
     * checked box.
     */
    public void applyUpload(UploadedFile result) {
        task.getAssignment().setEnabled(true);
        task.getAssignment().setUrl(result.getFilePath());
        // The file name is taken from getFileName of the upload result.
        task.getAssignment().setFilename(result.getFileName());
        task.getAssignment().setTimestamp(result.getUpdatedAt());
        task.getCompleted().setByStudentValue(true);
        task.getCompleted().setByStudentTimestamp(result.getUpdatedAt());
    }

    /**
     * Unchecks the learner only when the answer is null or empty. A non-empty answer leaves the
     * check as it is.
     */
    public void clearAnswerSignOff() {
        if (task.getOpenQuestion().getText() == null || task.getOpenQuestion().getText().equals("")) {
            task.getCompleted().setByStudentValue(false);
        }
    }
}
