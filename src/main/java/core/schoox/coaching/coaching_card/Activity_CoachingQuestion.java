/*
 * Shows one question from a coaching card (open-ended, close-ended or statement, chosen by
 * form.getType() values 1, 2 and 3), fills it from the outcome passed in, and lets a permitted
 * coach answer and attach up to 10 files. Setup comes from the launching intent or from saved
 * state. initViews builds the type-specific views and then calls bindForm. Each edit (typed text,
 * option tap, statement tick) queues a FormOutcome action in the offline database. Files go
 * through UploadManager and are then registered with CoachingCardViewModel. On back, the answer is
 * merged into formItemResponse and sent in two local broadcasts before the screen closes.
 */
package core.schoox.coaching.coaching_card;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.ResourceDetails;
import app.data.local.FormOutcome;
import app.data.local.OfflineContentManager;
import app.data.local.OfflineSyncManager;
import app.model.Attachment;
import app.model.AttachmentHolder;
import app.model.FormItem;
import app.model.FormItemOutcome;
import app.model.TextOutcome;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.squareup.picasso.Picasso;

import core.schoox.db.offline.Database_Offline;
import core.schoox.image_viewer.Activity_ImageViewer;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.FileUtils;
import core.schoox.utils.ListItem;
import core.schoox.utils.OptionItem;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.TextFormatter;
import core.schoox.utils.UploadManager;

import images.ImageData;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mime.MimeTypes;

/**
 * Besides being the screen, the activity receives the callbacks of its collaborators: upload
 * progress from UploadManager, download and delete requests from AttachmentAdapter, dialog
 * buttons, action-sheet choices and option taps from SingleChoiceAdapter.
 */
public class Activity_CoachingQuestion extends SchooxActivity implements UploadManager.UploadListener, AttachmentAdapter.AttachmentListener, AlertDialogFragment.DialogClickListener, ActionSheetFragment.ActionCallback, SingleChoiceAdapter.OnItemSelectedListener {

    /**
     * Both keys name intent extras and saved-state entries, so onCreate and onSaveInstanceState
     * must keep using the same strings.
     */
    private static final String KEY_FORM = "form";
    private static final String KEY_ALLOW_COMPLETED_EDIT = "allowCompletedFormEditFromCoach";

    private CoachingCardViewModel viewModel;
    private RecyclerView optionsList;
    private SingleChoiceAdapter optionsAdapter;
    private RelativeLayout uploadProgressLayout;
    private TextView uploadProgressText;
    /**
     * Its size is checked against 10 everywhere the upload button is re-enabled. bindForm replaces
     * it with the list held by the bound outcome.
     */
    private ArrayList<Attachment> attachedFiles = new ArrayList<>();
    private AttachmentAdapter filesAdapter;
    private Button uploadButton;
    private EditText answerInput;
    private ImageView optionImage, openEndedImage, statementImage;
    private LinearLayout statementLayout;
    private CheckBox statementCheckBox;
    private RelativeLayout contentLayout;
    /**
     * Used only when formItemResponse has no outcome yet. In that case saveAndBroadcastItem fills
     * these two objects and attaches them to formItemResponse.
     */
    private TextOutcome formItem = new TextOutcome();
    private FormItem formResponse = new FormItem();
    private FormItemOutcome formItemResponse;
    private long sessionId;
    private long formId;
    private TextView answerLabel;
    private boolean canEdit;
    /**
     * Set by computeVisibilityFlags: reloadOptions only when the session is completed,
     * sectionHidden only when it is not. Each keeps its default false otherwise.
     */
    private boolean reloadOptions;
    private boolean sectionHidden;
    private boolean allowCompletedEdit;
    private boolean isCoachee;
    private boolean isCoachOrAdmin;
    private boolean isCanceled;
    private boolean isCompleted;
    private boolean filesLoaded;
    /**
     * Close-ended id read from the bound outcome. It is sent on back when the user made no new
     * choice.
     */
    private int savedOption;
    /**
     * itemId holds the add-attachment URL and is the target of viewModel.uploadFiles. itemLabel
     * holds the update URL and is what computeVisibilityFlags checks with AppUtils.findLocalFile.
     */
    private String itemId;
    private String itemLabel;
    /**
     * -1 marks "nothing chosen on this screen". For selectedSection this is replaced in onCreate
     * by the intent or state value.
     */
    private int selectedSection = - 1;
    private int selectedOption = -1;
    private int questionIndex;
    /**
     * Created with the no-argument constructor in onCreate, so it posts to the looper of the
     * thread running onCreate (the main thread). It runs the delayed text saves.
     */
    private Handler mainHandler;
    private LinearLayout filesSection;
    /**
     * Kept in saved state so that onCameraResult can still find the photo if the activity is
     * recreated while the camera app is open.
     */
    private Uri cameraImageUri;
    /**
     * Stored before the permission request so that onDownloadPermissionResult can resume the same
     * download.
     */
    private String downloadUrl;
    private String downloadFileName;
    private core.schoox.coaching.coaching_card.FormItem form;
    /**
     * Holds the most recently built offline action. Each save method overwrites it before
     * enqueueOfflineSave reads it.
     */
    private FormOutcome pendingSave;
    /**
     * The launchers are registered during field initialisation, because registerForActivityResult
     * must be called before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<String> storagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onStoragePermissionResult);
    private final ActivityResultLauncher<String> downloadPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onDownloadPermissionResult);
    private final ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onCameraPermissionResult);
    ActivityResultLauncher<Intent> filePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPickFileResult);

    ActivityResultLauncher<Intent> cameraLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCameraResult);


    /**
     * Enabled from creation, so every back press saves and broadcasts the answer and then
     * finishes, whatever the user changed.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            saveAndBroadcastItem();
            finish();
        }
    };


    /**
     * Folds the on-screen answer into formItemResponse. If an outcome already exists it is changed
     * in place; otherwise a new FormItem wrapping formItem is built. Then two local broadcasts are
     * sent. For open-ended questions an empty text box leaves the earlier text and state
     * untouched. For statements only the state is set to 1.
     */
    private void saveAndBroadcastItem() {

        if(formItemResponse.getOutcome() != null) {
            switch (form.getType()) {
                case 1: // Open ended
                    if (!answerInput.getText().toString().isEmpty()) {
                        formItemResponse.getOutcome().getOutcome().setOpenEnded(answerInput.getText().toString());
                        formItemResponse.getOutcome().getOutcome().setState(1);

                    }
                    break;
                case 2: // Close ended
                    int option = selectedOption;
                    // A selectedOption of -1 means no choice was made on this screen, so the value
                    // loaded from the server (savedOption) is sent instead of clearing the answer.
                    if (option == -1) option = savedOption;
                    // The same value is written as both the close-ended value and its id, because
                    // positions and ids are treated as one value across this screen.
                    formItemResponse.getOutcome().getOutcome().setCloseEnded(option);
                    formItemResponse.getOutcome().getOutcome().setCloseEndedId(option);
                    formItemResponse.getOutcome().getOutcome().setState(1);
                    break;
                case 3: // Statement
                    formItemResponse.getOutcome().getOutcome().setState(1);
                    break;
            }
        }else {
            switch (form.getType()) {
                case 1: // Open ended
                    if (!answerInput.getText().toString().isEmpty()) {
                        formItem.setOpenEnded(answerInput.getText().toString());
                        formItem.setState(1);

                    }
                    break;
                case 2: // Close ended
                    int option = selectedOption;
                    if (option == -1) option = savedOption;
                    formItem.setCloseEnded(option);
                    formItem.setCloseEndedId(option);
                    formItem.setState(1);
                    break;
                case 3: // Statement
                    formItem.setState(1);
                    break;
            }
            // The URL fields are filled from itemId and itemLabel, the same fields bindForm reads
            // back from getOutcome(). A later bind of this object therefore recovers the same
            // URLs.
            formResponse.setOutcome(formItem);
            formResponse.setAddAttachmentUrl(itemId);
            formResponse.setUpdateUrl(itemLabel);

            formItemResponse.setOutcome(formResponse);
        }
        // Status 1 and the current attachment list are set on both branches, so attachments added
        // or deleted here always travel with the broadcast.
        formItemResponse.setStatus(1);
        formItemResponse.setAttachments(attachedFiles);

        // A LocalBroadcastManager broadcast stays inside this app's process. Receivers must listen
        // for this action string and read the "form" extra.
        Intent intent = new Intent("update-coaching-form-item");
        Bundle bundle = new Bundle();
        bundle.putSerializable("form", formItemResponse);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Sent as a second broadcast so the receiver can restore the section that was open, as
        // passed in at launch.
        Intent selectedSectionIntent = new Intent("update-coaching-form-selected-section");
        selectedSectionIntent.putExtra("selectedSection", selectedSection);

        LocalBroadcastManager.getInstance(this).sendBroadcast(selectedSectionIntent);
    }

    /**
     * Shows the close-ended block and gives the adapter the form's choices. The activity is the
     * adapter's listener, so taps arrive in onItemSelected. optionImage is only looked up here;
     * bindOptionsView fills it.
     */
    private void showOptionsView() {
        LinearLayout optionsLayout = findViewById(ViewIds.close_ended_layout);
        optionsLayout.setVisibility(View.VISIBLE);

        TextView question = findViewById(ViewIds.close_ended_title);
        question.setText(AppUtils.translate("Question"));
        AppUtils.setHtmlText(findViewById(ViewIds.close_ended_text),form.getText(),true);
        optionsList = findViewById(ViewIds.options_list);
        optionsList.setVisibility(View.VISIBLE);

        optionsAdapter = new SingleChoiceAdapter(form.getChoices(), this);
        LinearLayoutManager manager = new LinearLayoutManager(this);

        optionsList.setAdapter(optionsAdapter);
        optionsList.setLayoutManager(manager);

        optionImage = findViewById(ViewIds.close_ended_image);
    }

    /**
     * Shows the open-ended block. answerLabel and answerInput are assigned here, and
     * bindOpenEndedView depends on that, so this must run before bindForm.
     */
    private void showOpenEndedView() {
        LinearLayout openLayout = findViewById(ViewIds.open_ended_layout);
        openLayout.setVisibility(View.VISIBLE);

        TextView question = findViewById(ViewIds.open_ended_title);
        question.setText(AppUtils.translate("Open-ended question"));

        AppUtils.setHtmlText((TextView) findViewById(ViewIds.open_ended_text),form.getText(),true);

        answerLabel = findViewById(ViewIds.answer_label);
        answerLabel.setText(AppUtils.translate("Your Answer"));

        answerInput = findViewById(ViewIds.answer_input);
        answerInput.setHint(AppUtils.translate("This will be included in the report. Reports aren't available to the learners"));

        // Lets the multi-line input scroll its own text inside the scrolling screen; see
        // onAnswerTouched.
        answerInput.setOnTouchListener(this::onAnswerTouched);

        openEndedImage = findViewById(ViewIds.open_ended_image);
    }

    /**
     * Shows the statement block and keeps the layout and checkbox that bindStatementView later
     * shows, hides or wires.
     */
    private void showStatementView() {
        LinearLayout statementSection = findViewById(ViewIds.statement_section);
        statementSection.setVisibility(View.VISIBLE);

        TextView question = findViewById(ViewIds.statement_title);
        question.setText(AppUtils.translate("Statement"));

        AppUtils.setHtmlText(findViewById(ViewIds.statement_text),form.getText(),true);

        TextView iReadStatement = findViewById(ViewIds.statement_read_label);
        iReadStatement.setText(AppUtils.translate("I have read the statement"));

        statementLayout = findViewById(ViewIds.statement_layout);
        statementCheckBox = findViewById(ViewIds.statement_checkbox);

        statementImage = findViewById(ViewIds.statement_image);
    }

    /**
     * Order matters here. The type-specific views are created first because bindForm and its
     * helpers use their fields. The view model observers and loadFormItem are set up only after
     * the first bind from intent data.
     */
    private void initViews() {
        // The translated pattern is expected to contain %d. With the default questionIndex of 1 it
        // reads like "Question 1".
        setActivityTitle(String.format(AppUtils.translate("Question %d"), questionIndex));
        contentLayout = findViewById(ViewIds.content_layout);

        switch (form.getType()) {
            case 1: // Open ended
                showOpenEndedView();
                break;
            case 2: // Close ended
                showOptionsView();
                break;
            case 3: // Statement
                showStatementView();
                break;
        }

        filesSection = findViewById(ViewIds.files_section);

        TextView filesLabels = findViewById(ViewIds.files_label);
        filesLabels.setText(AppUtils.translate("Files"));

        TextView upTo = findViewById(ViewIds.files_limit_label);
        // Matches the limit of 10 checked against attachedFiles.size() throughout this class.
        upTo.setText(AppUtils.translate("up to 10"));

        TextView coachAddImages = findViewById(ViewIds.files_hint_label);
        coachAddImages.setText(AppUtils.translate("Coach can add images"));

        RecyclerView filesList = findViewById(ViewIds.files_list);
        filesAdapter = new AttachmentAdapter();
        filesAdapter.setListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);

        filesList.setAdapter(filesAdapter);
        filesList.setLayoutManager(manager);


        uploadButton = findViewById(ViewIds.upload_button);
        uploadButton.setText(AppUtils.translate("Upload"));
        uploadButton.setOnClickListener(this::onUploadClicked);

        uploadProgressLayout = findViewById(ViewIds.upload_progress_layout);
        uploadProgressText = findViewById(ViewIds.upload_progress_text);
        TextView cancelUpload = findViewById(ViewIds.cancel_upload);
        cancelUpload.setText(AppUtils.translate("Cancel"));
        // A static method reference works here because cancelling touches only the UploadManager
        // singleton.
        cancelUpload.setOnClickListener(Activity_CoachingQuestion::onCancelClicked);

        // formItemResponse must be non-null at this point, because bindForm calls getCode() on it
        // straight away.
        bindForm(formItemResponse);

        viewModel.uploadData.observe(this, this::onFileUploadResult);
        viewModel.serviceUrlData.observe(this, this::onUploadStateChanged);

        // Requests the item again using the form, session and form-item ids.
        viewModel.loadFormItem(formId, sessionId, form.getFormItemId());
    }

    /**
     * Called by the copy task with the local copy of a picked URI. A null file is dropped. The
     * name is normalised by TextFormatter.makeFileName, and support is judged from the MIME type
     * of that file name, not of the URI. The URI-based type is only logged. An unsupported type
     * re-enables the upload button if fewer than 10 files are attached.
     */
    private void uploadSelectedFile(Uri uri, File file) {
        if (file == null) { return; }
        String filename = TextFormatter.makeFileName(file.getName());
        AppUtils.logDebug("mime:" + FileUtils.getMimeType(this, uri));
        if (FileUtils.isSupportedMimeType(MimeTypes.getMimeType(filename))) {
            UploadManager.getInstance().uploadFileWithData(file, filename, 0, false, false, this, null, "");
        } else {
            AppUtils.showToast(this, AppUtils.translate("File type not supported"));
            if (this.attachedFiles.size() < 10) {
                this.uploadButton.setEnabled(true);
            }
        }
    }

    /**
     * Stops the scrolling parent from taking the gesture while the finger is on the input, and
     * releases it on ACTION_UP. Masking with ACTION_MASK removes the pointer-index bits before
     * comparing. Returning false lets the EditText still handle the touch.
     */
    private boolean onAnswerTouched(View v, MotionEvent event) {
        answerInput.getParent().requestDisallowInterceptTouchEvent(true);
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            answerInput.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    /**
     * The network is checked before permissions. When PermissionHelper.requestPermission returns
     * true, the picker opens at once. Otherwise the flow continues in onStoragePermissionResult.
     */
    private void onUploadClicked(View v) {
        if (AppUtils.isNetworkAvailable()) {
            if (PermissionHelper.requestPermission(this, storagePermissionLauncher, 4)) {
                showAttachmentPicker();
            }
        } else {
            showNoInternetDialog();
        }
    }

    private static void onCancelClicked(View view) {
        UploadManager.getInstance().cancelAllUploads();

    }

    /**
     * Receives viewModel.uploadData after a file is registered. Null or code -1000 is treated as
     * failure. Results still in progress are ignored. On completion only the first attachment of
     * the result is added. Example: 9 files plus one gives 10, and the button is disabled.
     */
    private void onFileUploadResult(AttachmentHolder result) {

            if (result != null && result.getCode() != -1000) {

                if (! result.isInProgress()) {
                    uploadProgressLayout.setVisibility(View.GONE);
                    attachedFiles.add(result.getAttachments().get(0));
                    filesAdapter.setAttachments(attachedFiles);
                    uploadButton.setEnabled(attachedFiles.size() < 10);
                }
            }else {
                AppUtils.showGenericError(this);
            }


    }

    /**
     * Receives viewModel.serviceUrlData, which is fed by loadServiceUrl when a file is deleted.
     * Null or position -1000 shows an error. An unselected result re-enables uploads while under
     * the limit.
     */
    private void onUploadStateChanged(ListItem result) {
        if (result == null || result.getPosition() == -1000) {
            uploadButton.setEnabled(attachedFiles.size() < 10);
            AppUtils.showGenericError(this);
            return;
        }

        if (! result.isSelected()) {
            uploadButton.setEnabled(attachedFiles.size() < 10);
        }
    }

    /**
     * On grant the button is disabled while the source picker is open. On refusal it is re-enabled
     * only below 10 files.
     */
    private void onStoragePermissionResult(boolean granted) {
        if (granted) {
            uploadButton.setEnabled(false);
            showAttachmentPicker();
        } else {
            if (attachedFiles.size() < 10) {
                uploadButton.setEnabled(true);
            }
        }
    }

    /**
     * Uses the URL and name saved by startDownload, since the permission callback receives only
     * the grant flag.
     */
    private void onDownloadPermissionResult(boolean isGranted) {
        if (isGranted) {
            downloadFile(downloadUrl, downloadFileName);
        }
    }

    /**
     * Shows the progress bar and builds its text from "Uploading", one character made from its
     * code point, and getLimit() as a percentage. For example, a limit of 40 ends in "40%".
     */
    @Override
    public void onUploadProgress(ResourceDetails resource) {
        uploadProgressLayout.setVisibility(View.VISIBLE);
        String sign = String.valueOf((char) 0x2026);
        String value = sign + resource.getLimit() + "%";
        uploadProgressText.setText("Uploading" + value);
    }

    /**
     * Maps the finished upload into an Attachment: source path becomes the original name, label
     * becomes the MIME type, author name becomes the file name, and score becomes the size as an
     * int. The file is put into newFiles and removed right after the call, so the list holds only
     * this file when uploadFiles is called.
     */
    @Override
    public void onUploadCompleted(ResourceDetails resource) {
        Attachment attachment = new Attachment();
        attachment.setOriginalFilename(resource.getSourcePath());
        attachment.setMimeType(resource.getLabel());
        attachment.setFilename(resource.getAuthorName());
        attachment.setSize(resource.getScore().intValue());
        newFiles.add(attachment);
        viewModel.uploadFiles(itemId, newFiles);
        newFiles.remove(attachment);
    }

    /**
     * Hides progress and gives the button back if fewer than 10 files are attached.
     */
    @Override
    public void onUploadCanceled(ResourceDetails resource) {
        uploadProgressLayout.setVisibility(View.GONE);
        if (attachedFiles.size() < 10) {
            uploadButton.setEnabled(true);
        }
    }

    /**
     * Transfer state changes are only logged.
     */
    @Override
    public void onUploadStateChanged(ResourceDetails resource, TransferState state) {
        AppUtils.logDebug(state.name());
    }

    /**
     * Any non-cancel result that carries a URI is copied and uploaded. A cancel, or a result with
     * no URI, re-enables the button below the limit.
     */
    private void onPickFileResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_CANCELED) {
            if (result.getData() != null && result.getData().getData() != null) {
                processPickedUri(result.getData().getData());
            } else if (attachedFiles.size() < 10) {
                uploadButton.setEnabled(true);
            }
        } else {
            if (attachedFiles.size() < 10) {
                uploadButton.setEnabled(true);
            }
        }
    }

    /**
     * The captured image is read from cameraImageUri, set by launchCamera or restored from saved
     * state, because the result intent is not consulted here.
     */
    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_CANCELED) {
            if (!TextUtils.isEmpty(cameraImageUri.toString())) {
                processPickedUri(cameraImageUri);
            } else if (attachedFiles.size() < 10) {
                uploadButton.setEnabled(true);
            }
        } else if (attachedFiles.size() < 10) {
            uploadButton.setEnabled(true);
        }
    }

    /**
     * Same handling as storage permission, except that a grant opens the camera directly.
     */
    private void onCameraPermissionResult(boolean isGranted) {
        if (isGranted) {
            uploadButton.setEnabled(false);
            launchCamera();
        } else {
            if (attachedFiles.size() < 10) {
                uploadButton.setEnabled(true);
            }
        }
    }


    /**
     * Each of the three image click handlers opens the first form attachment full screen. They are
     * only wired when that list is non-empty.
     */
    private void onOptionImageClicked(View view) {
        openImageViewer(form.getAttachments().get(0).getOriginalUrl());
    }

    private void onOpenEndedImageClicked(View view) {
        openImageViewer(form.getAttachments().get(0).getOriginalUrl());
    }

    private void onStatementImageClicked(View view) {
        openImageViewer(form.getAttachments().get(0).getOriginalUrl());
    }

    /**
     * Both ticking and unticking queue a statement save, and saveStatement always records state 1.
     */
    private void onStatementChecked(CompoundButton buttonView, boolean isChecked) {
            saveStatement();
    }

    /**
     * Inserts or updates pendingSave through the offline DAO and adds one to OfflineSyncManager's
     * pending count for each call.
     */
    private void enqueueOfflineSave() {
        OfflineContentManager manager = new OfflineContentManager(Database_Offline.getInstance(Application_Schoox.getInstance()).getOfflineDao());
        manager.insertOrUpdateAction(pendingSave);
        OfflineSyncManager.getInstance().setPendingCount(OfflineSyncManager.getInstance().getPendingCount() + 1);
    }

    /**
     * Queues the tapped position as the close-ended value, with state 1 and 0 points.
     */
    private void saveOptionSelection() {
        pendingSave = new FormOutcome();
        // The action is kept under the signed-in user (the formId field is the user column), so a
        // later change of the same item replaces it.
        pendingSave.setFormId(AppUtils.generateLocalId());
        pendingSave.setSessionId(sessionId);
        pendingSave.setAcademyId(Application_Schoox.getInstance().getUser().getId());
        pendingSave.setItemId(form.getFormItemId());
        pendingSave.setCloseEndedValue(selectedOption);
        pendingSave.setState(1);
        pendingSave.setPoints(0);

        enqueueOfflineSave();
    }

    /**
     * Reads the input at the moment the delayed save runs, so a save queued earlier sends the
     * latest text.
     */
    private void saveAnswerText() {
        pendingSave = new FormOutcome();
        pendingSave.setFormId(AppUtils.generateLocalId());
        pendingSave.setSessionId(sessionId);
        pendingSave.setAcademyId(Application_Schoox.getInstance().getUser().getId());
        pendingSave.setItemId(form.getFormItemId());
        pendingSave.setOpenEndedText(answerInput.getText().toString());
        pendingSave.setState(1);
        pendingSave.setPoints(0);

        enqueueOfflineSave();
    }

    /**
     * A statement action carries no answer field, only state 1 with 0 points.
     */
    private void saveStatement() {
        pendingSave = new FormOutcome();
        pendingSave.setFormId(AppUtils.generateLocalId());
        pendingSave.setSessionId(sessionId);
        pendingSave.setAcademyId(Application_Schoox.getInstance().getUser().getId());
        pendingSave.setItemId(form.getFormItemId());
        pendingSave.setState(1);
        pendingSave.setPoints(0);

        enqueueOfflineSave();
    }

    /**
     * When the section is hidden the list is gone. Otherwise a valid result (code other than -1)
     * sets savedOption from the stored close-ended id and uses it directly as the adapter
     * position. Choices are reloaded first only when reloadOptions is set. Taps are allowed only
     * if canEdit.
     */
    private void bindOptionsView(FormItemOutcome result) {
        if (sectionHidden) {
            optionsList.setVisibility(View.GONE);
        } else if (optionsAdapter != null) {

            if (result != null && result.getCode() != -1) {
                savedOption = result.getOutcome().getOutcome().getCloseEndedId();
                if (reloadOptions) {
                    optionsAdapter.setItems(form.getChoices());
                }
                optionsAdapter.setSelectedPosition(savedOption);
            }
            optionsAdapter.setSelectionEnabled(canEdit);
            optionsAdapter.notifyDataSetChanged();
        }

        if (form.getAttachments() != null && !form.getAttachments().isEmpty()) {
            optionImage.setVisibility(View.VISIBLE);
            Picasso.get().load(form.getAttachments().get(0).getThumbnailUrl())
                    .placeholder(DrawableRes.image_placeholder)
                    .error(DrawableRes.image_placeholder)
                    .into(optionImage);
            optionImage.setOnClickListener(this::onOptionImageClicked);
        } else {
            optionImage.setVisibility(View.GONE);
        }
    }

    /**
     * The image viewer receives the URL wrapped in ImageData and is told to show a background.
     */
    private void openImageViewer(String imageUrl) {
        Intent intent = new Intent(this, Activity_ImageViewer.class);
        Bundle args = new Bundle();

        args.putSerializable("image", new ImageData(imageUrl));
        args.putBoolean("show_background", true);

        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Keeps the URI returned for the camera launch so onCameraResult can process the captured
     * photo.
     */
    private void launchCamera() {
        cameraImageUri = FileUtils.createCameraUri(this, cameraLauncher);
    }

    /**
     * Called by AttachmentAdapter. Without a network the dialog is shown and nothing is stored.
     */
    @Override
    public void onDownloadRequested(String downloadUrl, String downloadFileName) {
        if (AppUtils.isNetworkAvailable()) {
            startDownload(downloadUrl, downloadFileName);
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * The URL and name are stored first because a permission prompt finishes in
     * onDownloadPermissionResult. Request code 1 is passed to the helper.
     */
    private void startDownload(String downloadUrl, String downloadFileName) {
        this.downloadUrl = downloadUrl;
        this.downloadFileName = downloadFileName;
        if (PermissionHelper.requestPermission(this, downloadPermissionLauncher, 1)) {
            downloadFile(downloadUrl, downloadFileName);
        }
    }

    private void downloadFile(String downloadUrl, String downloadFileName) {
        AppUtils.downloadFromUrl(this, downloadUrl, downloadFileName, null, false);
        AppUtils.showToast(this, AppUtils.translate("Check your downloads"));
    }

    /**
     * Copies the picked content to a File in a background task, then hands it to
     * uploadSelectedFile together with the original URI.
     */
    private void processPickedUri(Uri uri) {
        new FileUtils.FileCopyTask(this, uri, file -> uploadSelectedFile(uri, file)).execute();
    }
    /**
     * Text is set before any watcher is added, so filling in the stored answer does not queue a
     * save. Hidden sections hide both label and input. Read-only users get an input that cannot
     * take focus from touch.
     */
    private void bindOpenEndedView(FormItemOutcome result) {
        if (result != null && result.getCode() != -1) {
            answerInput.setText(result.getOutcome().getOutcome().getOpenEnded());
        }
        if (sectionHidden) {
            answerLabel.setVisibility(View.GONE);
            answerInput.setVisibility(View.GONE);
        } else {
            answerLabel.setVisibility(View.VISIBLE);
            answerInput.setVisibility(View.VISIBLE);

            if (canEdit) {
                answerInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    private void delayedSave() {
                        saveAnswerText();
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Stores the answer offline three seconds after an edit
                        if (! answerInput.getText().toString().isEmpty()) {
                            // Each non-empty edit posts its own save, and earlier posts are not
                            // removed. Typing five characters queues five saves three seconds
                            // later, and each saves the text present when it runs.
                            mainHandler.postDelayed(this::delayedSave, 3000L);
                        }
                    }
                });
            } else {
                answerInput.setFocusableInTouchMode(false);
                answerInput.clearFocus();
            }
        }

        if (form.getAttachments() != null && !form.getAttachments().isEmpty()) {
            openEndedImage.setVisibility(View.VISIBLE);
            Picasso.get().load(form.getAttachments().get(0).getThumbnailUrl())
                    .placeholder(DrawableRes.image_placeholder)
                    .error(DrawableRes.image_placeholder)
                    .into(openEndedImage);
            openEndedImage.setOnClickListener(this::onOpenEndedImageClicked);
        } else {
            openEndedImage.setVisibility(View.GONE);
        }
    }

    /**
     * The checkbox reflects state 1 before its listener is attached, so the initial check does not
     * queue a save. Without edit rights it is disabled.
     */
    private void bindStatementView(FormItemOutcome result) {
        if (result != null && result.getCode() != -1) {
            statementCheckBox.setChecked(result.getOutcome().getOutcome().getState() == 1);
        }
        if (sectionHidden) {
            statementLayout.setVisibility(View.GONE);
        } else {
            statementLayout.setVisibility(View.VISIBLE);
            if (canEdit) {
                statementCheckBox.setOnCheckedChangeListener(this::onStatementChecked);
            } else {
                statementCheckBox.setEnabled(false);
            }
        }

        if (form.getAttachments() != null && !form.getAttachments().isEmpty()) {
            statementImage.setVisibility(View.VISIBLE);
            Picasso.get().load(form.getAttachments().get(0).getThumbnailUrl())
                    .placeholder(DrawableRes.image_placeholder)
                    .error(DrawableRes.image_placeholder)
                    .into(statementImage);
            statementImage.setOnClickListener(this::onStatementImageClicked);
        } else {
            statementImage.setVisibility(View.GONE);
        }
    }

    /**
     * A result with code -1 carries the URLs at the top level, under add-attachment and
     * put-outcome. Any other code carries them in the nested outcome. computeVisibilityFlags must
     * run after itemLabel is set, because it checks that value.
     */
    private void bindForm(FormItemOutcome result) {

        if (result.getCode() != - 1) {
            itemId = result.getOutcome().getAddAttachmentUrl();
            itemLabel = result.getOutcome().getUpdateUrl();
        }else  {
            itemId = result.getAddAttachmentUrl();
            itemLabel = result.getPutOutcomeUrl();
        }
        computeVisibilityFlags();

        switch (form.getType()) {
            case 1: // Open ended
                bindOpenEndedView(result);
                break;
            case 2: // Close ended
                bindOptionsView(result);
                break;
            case 3: // Statement
                bindStatementView(result);
                break;
        }
        // The attachment list is taken over every time, but the adapter is filled only on the
        // first bind. Later binds therefore do not replace what the adapter shows.
        attachedFiles = result.getAttachments();
        filesSection.setVisibility(View.VISIBLE);
        if (result.isCanAddAttachment()) {
            uploadButton.setVisibility(View.VISIBLE);
        }else {
            uploadButton.setVisibility(View.GONE);
        }
        if (! filesLoaded) {
            filesLoaded = true;
            filesAdapter.setAttachments(result.getAttachments());
        }

        // Example: 3 attached files leave the button enabled; 10 disable it.
        uploadButton.setEnabled(attachedFiles.size() < 10);
    }

    /**
     * Its request id is not handled in onDialogClick, so OK simply closes it.
     */
    private void showNoInternetDialog() {
        new AlertDialogFragment.Builder()
                .setRequestId("noNetDialog")
                .setMessage(AppUtils.translate("An internet connection is required"))
                .setOkText(AppUtils.translate("OK"))
                .setData(null)
                .build()
                .show(getSupportFragmentManager(), "noNetDialog");
    }



    public void launchFilePicker() {
        FileUtils.openFilePicker(filePickerLauncher);
    }

    /**
     * The option ids "takePicture" and "uploadFile" must match the cases in onActionSelected.
     */
    private void showAttachmentPicker() {
        List<OptionItem> items = Arrays.asList(
                new OptionItem(AppUtils.translate("Take Picture"), "takePicture"),
                new OptionItem(AppUtils.translate("Choose Image"), "uploadFile")
        );

        showActionSheet(ActionSheetFragment.newInstance(new ArrayList<>(items)));
    }

    /**
     * Editing needs all of these: not a coachee, coach or admin, not canceled, not completed
     * unless allowCompletedEdit, and a local file found for itemLabel. Example: a coach on a
     * completed session with allowCompletedEdit false gets canEdit false. On an open session, a
     * coachee gets sectionHidden true.
     */
    private void computeVisibilityFlags() {
        this.canEdit = !isCoachee && isCoachOrAdmin && !isCanceled && (!isCompleted || allowCompletedEdit ) && (AppUtils.findLocalFile(itemLabel)) != null ;

        if (isCompleted) {
            this.reloadOptions = isCoachee || (AppUtils.findLocalFile(itemLabel) == null);
        } else {
            this.sectionHidden = isCoachee || (AppUtils.findLocalFile(itemLabel) == null);
        }
    }

    /**
     * Records the tapped position and queues it offline at once. The same value is used on back
     * unless another option is tapped.
     */
    @Override
    public void onItemSelected(int position) {

        optionsAdapter.notifyDataSetChanged();
        this.selectedOption = position;

        saveOptionSelection();
    }

    /**
     * Handles only confirmed deletes. The delete URL is sent through the view model, whose answer
     * arrives in onUploadStateChanged(ListItem), while the file is removed from the list and
     * adapter immediately.
     */
    @Override
    public void onDialogClick(String requestId, boolean isPositive, Serializable data) {
        if (requestId.equals("deleteCoachingFile") && isPositive) {
            Attachment attachment = (Attachment) data;
            viewModel.loadServiceUrl(attachment.getDeleteUrl());
            attachedFiles.remove(attachment);
            filesAdapter.setAttachments(attachedFiles);
            if (attachedFiles.size() < 10) {
                uploadButton.setEnabled(true);
            }
        }
    }

    /**
     * The attachment travels as dialog data, so onDialogClick gets the exact object to remove.
     */
    @Override
    public void onDeleteRequested(Attachment attachment) {
        if (AppUtils.isNetworkAvailable()) {
            new AlertDialogFragment.Builder()
                    .setRequestId("deleteCoachingFile")
                    .setMessage(AppUtils.translate("This cannot be undone. Continue?"))
                    .setOkText(AppUtils.translate("OK"))
                    .setCancelText(AppUtils.translate("Cancel"))
                    .setData(attachment)
                    .build()
                    .show(getSupportFragmentManager(), "deleteCoachingFile");
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * The button is disabled before the camera or picker opens. The result and permission
     * callbacks re-enable it. Request codes 8 and 4 go to the permission helper.
     */
    @Override
    public void onActionSelected(String actionId, String text, Serializable data) {
        switch (actionId) {
            case "takePicture":
                if (PermissionHelper.requestPermission(this, cameraPermissionLauncher, 8)) {
                    uploadButton.setEnabled(false);
                    launchCamera();
                }
                break;
            case "uploadFile":
                if (PermissionHelper.requestPermission(this, storagePermissionLauncher, 4)) {
                    uploadButton.setEnabled(false);

                    launchFilePicker();
                }
                break;
        }
    }

    /**
     * The back callback, the handler and the view model are set up before initViews, which needs
     * them. A fresh start reads intent extras with defaults. A restart reads saved state, and only
     * that path restores cameraImageUri.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        setContentView(LayoutIds2.activity_coaching_question);

        mainHandler = new Handler();

        viewModel = new ViewModelProvider(this).get(CoachingCardViewModel.class);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            sessionId = intent.getLongExtra("sessionId",0);
            formId = intent.getLongExtra("formId",0);
            form = (core.schoox.coaching.coaching_card.FormItem) intent.getSerializableExtra(KEY_FORM);
            questionIndex = intent.getIntExtra("questionIndex", 1);
            isCoachee = intent.getBooleanExtra("isCoachee", false);
            isCoachOrAdmin = intent.getBooleanExtra("isCoachOrAdmin", false);
            isCanceled = intent.getBooleanExtra("isCanceled", false);
            isCompleted = intent.getBooleanExtra("isCompleted", false);
            selectedSection = intent.getIntExtra("selectedSection",1);
            allowCompletedEdit = intent.getBooleanExtra(KEY_ALLOW_COMPLETED_EDIT, false);
            formItemResponse = (FormItemOutcome)intent.getSerializableExtra("formItemResponse");
        } else {
            sessionId = savedInstanceState.getLong("sessionId");
            formId = savedInstanceState.getLong("formId");
            form = (core.schoox.coaching.coaching_card.FormItem) savedInstanceState.getSerializable(KEY_FORM);
            questionIndex = savedInstanceState.getInt("questionIndex");
            isCoachee = savedInstanceState.getBoolean("isCoachee");
            isCoachOrAdmin = savedInstanceState.getBoolean("isCoachOrAdmin");
            isCanceled = savedInstanceState.getBoolean("isCanceled");
            isCompleted = savedInstanceState.getBoolean("isCompleted");
            selectedSection = savedInstanceState.getInt("selectedSection");
            allowCompletedEdit = savedInstanceState.getBoolean(KEY_ALLOW_COMPLETED_EDIT);
            formItemResponse = (FormItemOutcome) savedInstanceState.getSerializable("formItemResponse");
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }

        initViews();
    }

    /**
     * Clearing the ViewModelStore clears its ViewModels, so a recreated activity receives a new
     * CoachingCardViewModel.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getViewModelStore() != null) {
            getViewModelStore().clear();
        }
    }

    /**
     * Writes every value that onCreate's restore branch reads, under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("sessionId",sessionId);
        outState.putLong("formId",formId);
        outState.putSerializable(KEY_FORM, form);
        outState.putBoolean(KEY_ALLOW_COMPLETED_EDIT, allowCompletedEdit);
        outState.putInt("questionIndex", questionIndex);
        outState.putBoolean("isCoachee", isCoachee);
        outState.putBoolean("isCoachOrAdmin", isCoachOrAdmin);
        outState.putBoolean("isCanceled", isCanceled);
        outState.putBoolean("isCompleted", isCompleted);
        outState.putInt("selectedSection", selectedSection);
        outState.putSerializable("formItemResponse", formItemResponse);
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }
    /**
     * Scratch list used only by onUploadCompleted, which empties it after each call.
     */
    private final ArrayList<Attachment> newFiles = new ArrayList<>();
}
