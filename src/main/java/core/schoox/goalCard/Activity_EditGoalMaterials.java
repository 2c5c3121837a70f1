/*
 * Shows and edits one kind of goal attachment (files, links or associated courses), chosen by the
 * edit_type extra, and keeps the three lists in this activity as the shown state. User actions go
 * out through GoalCardViewModel (submit link, upload attachment, remove attachment) and through
 * UploadManager, whose progress callbacks insert placeholder file rows. The view model's LiveData
 * results come back to three observers that patch the lists, refresh the adapter and empty state,
 * and send a local "reloadGoal" broadcast. The lists, type, edit flag, goal id and pending delete
 * id come from the intent on first creation and from saved state after a recreation, and initViews
 * runs only after they are set because it reads them.
 */
package core.schoox.goalCard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.FileUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.TextFormatter;
import core.schoox.utils.UploadManager;

import app.model2.AttachedFile;
import app.model2.CourseAttachment;
import app.model2.LinkAttachment;
import app.catalog.ResourceDetails;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import goal.tasks.GoalLinkResponse;
import mime.MimeTypes;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_EditGoalMaterials extends SchooxActivity implements EditResourcesAdapter.ResourceActionListener, LinkFetchDialog.LinkFetchListener, AlertDialogFragment.DialogClickListener, UploadManager.UploadListener {
    private FloatingActionButton addButton;
    private LinearLayout emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private EditResourcesAdapter adapter;
    private LinkFetchDialog linkDialog;
    private GoalCardViewModel viewModel;
    /**
     * File the user asked to open, kept here so the permission callback can open it after the
     * grant arrives.
     */
    private AttachedFile pendingFile;
    /**
     * File rows; entries with isSelected true are in-progress upload placeholders built in
     * onUploadProgress, later swapped for the server's entry by the upload observer.
     */
    private ArrayList<AttachedFile> files;
    private ArrayList<LinkAttachment> links;
    private ArrayList<CourseAttachment> courses;
    /**
     * One of "edit_files", "edit_links" or "edit_courses"; it picks the title, the empty-state
     * texts, the add-button action and which list a removal touches. Any other value, including
     * the "" default, makes updateEmptyState and the add button do nothing.
     */
    private String editType;
    private boolean canEdit;
    private long goalId;
    /**
     * Attachment id whose removal is awaited; the remove observer matches it case-insensitively
     * against the list, and an empty value makes that observer skip the removal.
     */
    private String pendingDeleteId = "";
    private ActivityResultLauncher<String> uploadPermissionLauncher;
    private ActivityResultLauncher<String> permissionLauncher;
    ActivityResultLauncher filePickerLauncher;
    /**
     * Enabled from the start so back presses in this screen always pass through it first.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Leaving the files screen cancels every upload still running, so no progress
            // callbacks reach an activity that is going away.
            if (editType.equalsIgnoreCase("edit_files"))
                UploadManager.getInstance().cancelAllUploads();
            // Disabling this callback before re-dispatching lets the default back handling run
            // instead of calling this method again.
            setEnabled(false);
            getOnBackPressedDispatcher().onBackPressed();
        }
    };

    /**
     * Activity result launchers are registered in the constructor because
     * registerForActivityResult must be called before the activity reaches STARTED.
     */
    public Activity_EditGoalMaterials() {
        this.uploadPermissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> onUploadPermissionResult(result));
        this.permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> onOpenPermissionResult(result));
        this.filePickerLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onFilePicked(result));
    }

    /**
     * A refused permission ends the upload flow silently; a grant goes straight to the picker, the
     * same step the add button takes when the permission is already held.
     */
    private void onUploadPermissionResult(Boolean granted) {
        if (!granted) {
            return;
        }
        openFilePicker();
    }

    /**
     * Callback for the file-open permission; on a grant it opens the file saved in pendingFile by
     * requestFileOpen.
     */
    private void onOpenPermissionResult(Boolean granted) {
        if (!granted) {
            return;
        }
        openPendingFile();
    }

    private void onFilePicked(ActivityResult result) {
        // A cancelled picker, or one that returns no data, does nothing.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            // FileCopyTask copies the picked content Uri into a File and hands it to the callback,
            // which posts the upload step to the main thread.
            new FileUtils.FileCopyTask(this, result.getData().getData(), file -> postSelectedFile(result, file)).execute(new String[0]);
        }
    }

    private void postSelectedFile(ActivityResult result, File file) {
        // Posting to the main looper makes uploadSelectedFile, with its toast and upload start,
        // run on the UI thread whatever thread the copy callback arrives on.
        new Handler(getMainLooper()).post(() -> uploadSelectedFile(file, result));
    }

    private void uploadSelectedFile(File file, ActivityResult result) {
        // The upload uses a cleaned-up file name, and the MIME type is guessed from that name
        // while the support check also gets the real path of the picked Uri.
        String goodName = TextFormatter.makeFileName(file.getName());
        String filePath = FileUtils.getFilePathFromUri(Application_Schoox.getInstance().getApplicationContext(), result.getData().getData());
        AppUtils.logDebug("mime:" + filePath);
        if (!FileUtils.isMimeTypeSupported(filePath, MimeTypes.getMimeType(goodName))) {
            AppUtils.showToast(this, AppUtils.translate("File type not supported"));
            return;
        }
        // Passing this activity as listener routes progress and completion to onUploadProgress and
        // onUploadCompleted below.
        UploadManager.getInstance().uploadFileWithData(file, goodName, 0, false, false, this, null, "");
    }

    private void openFilePicker() {
        // Without a network the picker is not opened; a plain OK dialog with request id
        // "noNetDialog" and no data is shown, so onDialogClick ignores its button.
        if (!AppUtils.isNetworkAvailable()) {
            AlertDialogFragment dialog = new AlertDialogFragment.Builder().setRequestId("noNetDialog").setMessage(AppUtils.translate("An internet connection is required")).setOkText(AppUtils.translate("OK")).setData(null).build();
            dialog.show(getSupportFragmentManager(), "noNetDialog");
            return;
        }

        FileUtils.launchFilePicker(filePickerLauncher);
    }

    /**
     * Tells other screens, through a local broadcast with action "reloadGoal", that the goal's
     * materials changed; every successful add, upload or removal calls it.
     */
    private void sendReloadBroadcast() {
        Intent reloadIntent = new Intent("reloadGoal");
        Bundle reloadExtras = new Bundle();
        reloadExtras.putLong("goal_id", 0L);
        reloadIntent.putExtras(reloadExtras);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reloadIntent);
    }

    private void requestFileOpen(AttachedFile file_data) {
        pendingFile = file_data;
        // When the helper returns true the file opens at once; otherwise the permission launcher's
        // result callback, onOpenPermissionResult, takes over.
        if (PermissionHelper.requestPermission(this, this.permissionLauncher, 1))
            openPendingFile();
    }

    private void updateEmptyState() {
        // Sets the title from canEdit and shows either the empty layout or the list for the
        // current type; a null or empty list counts as empty, so both visibilities flip together.
        switch (this.editType) {
            case "edit_files":
                if (canEdit)
                    setTitle(AppUtils.translate("Edit files"));
                else
                    setTitle(AppUtils.translate("Files"));
                this.emptyLayout.setVisibility((this.files == null || this.files.isEmpty()) ? View.VISIBLE : View.GONE);
                this.recyclerView.setVisibility((this.files == null || this.files.isEmpty()) ? View.GONE : View.VISIBLE);
                this.emptyIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.emptyFilesIcon));
                this.emptyText.setText(AppUtils.translate("No files available"));

                break;
            case "edit_links":
                if (canEdit)
                    setTitle(AppUtils.translate("Edit links"));
                else
                    setTitle(AppUtils.translate("Links"));
                this.emptyLayout.setVisibility((this.links == null || this.links.isEmpty()) ? View.VISIBLE : View.GONE);
                this.recyclerView.setVisibility((this.links == null || this.links.isEmpty()) ? View.GONE : View.VISIBLE);
                this.emptyIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.emptyLinksIcon));
                this.emptyText.setText(AppUtils.translate("No links available"));
                break;
            case "edit_courses":
                if (canEdit)
                    setTitle(AppUtils.translate("Edit associated courses"));
                else
                    setTitle(AppUtils.translate("Associated Courses"));
                this.emptyLayout.setVisibility((this.courses == null || this.courses.isEmpty()) ? View.VISIBLE : View.GONE);
                this.recyclerView.setVisibility((this.courses == null || this.courses.isEmpty()) ? View.GONE : View.VISIBLE);
                this.emptyIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.emptyCoursesIcon));
                this.emptyText.setText(AppUtils.translate("No courses available"));
                break;
        }
    }

    private void openPendingFile() {
        // Opens the file saved by requestFileOpen from its stored path and original name.
        AppUtils.openFile(this, this.pendingFile.getFilePath(), this.pendingFile.getOriginalName(), (Bundle)null, true);
    }

    private void initViews() {
        this.addButton = findViewById(ViewIds.addButton);
        this.emptyLayout = findViewById(ViewIds.emptyLayout);
        this.emptyIcon = findViewById(ViewIds.emptyIcon);
        this.emptyText = findViewById(ViewIds.emptyText);
        this.progressBar = findViewById(ViewIds.progressBar);
        this.recyclerView = findViewById(ViewIds.recyclerView);
        // Adding is offered only when editing is allowed and the type is not courses, since course
        // rows can only be opened from here.
        this.addButton.setVisibility(canEdit && !editType.equalsIgnoreCase("edit_courses") ? View.VISIBLE : View.GONE);
        // Runs after the findViewById calls above, because it sets the visibility and content of
        // those views.
        updateEmptyState();
        this.adapter = new EditResourcesAdapter(this.editType, this);
        this.recyclerView.setAdapter(this.adapter);
        // A one-span GridLayoutManager lays rows out as a vertical list; holding it as a
        // LinearLayoutManager gives the orientation the divider needs.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
        this.recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(this, layoutManager.getOrientation());
        divider.setDrawable(ContextCompat.getDrawable(this, DrawableRes.listDivider));
        this.recyclerView.addItemDecoration(divider);
        this.adapter.setItems(this.files, this.links, this.courses);
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (editType) {
                    case "edit_files":
                        AppUtils.logDebug("upload file called");
                        // If the permission is already held the picker opens at once; otherwise
                        // onUploadPermissionResult opens it after a grant.
                        if (PermissionHelper.requestPermission(Activity_EditGoalMaterials.this, uploadPermissionLauncher, 4))
                            openFilePicker();
                        break;
                    case "edit_links":
                        // Links are added through a non-cancelable LinkFetchDialog whose submitted
                        // URL returns in onLinkSubmitted; the instance is kept so the link
                        // observer can dismiss it or re-enable fetching.
                        linkDialog = LinkFetchDialog.newInstance();
                        linkDialog.show(getSupportFragmentManager(), LinkFetchDialog.TAG);
                        linkDialog.setCancelable(false);
                        break;
                }
            }
        });
    }

    private boolean isLinkAttached(String submittedLink) {
        for (LinkAttachment l_attachment : links) {
            if (submittedLink.equalsIgnoreCase(l_attachment.getLink())) return true;
        }
        return false;
    }

    @Override
    public void onLinkClick(LinkAttachment l_attachment) {
        // Null, empty or malformed links are rejected with a toast before any intent is built.
        if (l_attachment == null || "".equalsIgnoreCase(l_attachment.getLink()) || !URLUtil.isValidUrl(l_attachment.getLink())) {
            AppUtils.showToast(this, AppUtils.translate("Invalid URL"));
            return;
        }
        try {
            // Hands the URL to whatever app handles ACTION_VIEW; a failure to start it, such as no
            // handler, is caught and shown as an invalid URL.
            startActivity((new Intent("android.intent.action.VIEW", Uri.parse(l_attachment.getLink()))));
        } catch (Exception e) {
            AppUtils.showToast(this, AppUtils.translate("Invalid URL"));
            AppUtils.logException(e);
        }
    }

    @Override
    public void onLinkDelete(LinkAttachment l_attachment) {
        // Deletion waits for the user's answer; the link travels as the dialog's data and comes
        // back to onDialogClick under request id "deleteLink".
        AlertDialogFragment dialog = new AlertDialogFragment.Builder().setRequestId("deleteLink").setMessage(AppUtils.translate("The link will be deleted. Continue?")).setOkText(AppUtils.translate("OK")).setCancelText(AppUtils.translate("Cancel")).setData(l_attachment).build();

        dialog.show(getSupportFragmentManager(), "deleteLink");
    }

    @Override
    public void onLinkSubmitted(String url) {
        // A duplicate closes the dialog without a request; otherwise the view model submits the
        // link and the result arrives in the link observer.
        if (isLinkAttached(url)) {
            linkDialog.dismiss();
            AppUtils.showToast(this, AppUtils.translate("Link already exists"));
            return;
        }
        this.viewModel.submitGoalLink(url, this.goalId);
    }

    @Override
    public void onFileClick(AttachedFile file_data) {
        // A tap on a file row asks for deletion; the file comes back to onDialogClick under
        // request id "deleteFile".
        AlertDialogFragment dialog = new AlertDialogFragment.Builder().setRequestId("deleteFile").setMessage(AppUtils.translate("The file will be deleted. Continue?")).setOkText(AppUtils.translate("OK")).setCancelText(AppUtils.translate("Cancel")).setData(file_data).build();

        dialog.show(getSupportFragmentManager(), "deleteFile");
    }

    @Override
    public void onFileOpen(AttachedFile file_data) {
        // Rows with no stored path, such as placeholders still uploading, cannot be opened and are
        // ignored.
        if (file_data == null || "".equalsIgnoreCase(file_data.getFilePath()))
            return;
        this.pendingFile = file_data;
        requestFileOpen(file_data);
    }

    @Override
    public void onCourseRemove(CourseAttachment course_attachment) {
        // Opens the course card for the tapped course, passing its id, title and image URL; the id
        // string must parse as an int or parseInt throws.
        if (course_attachment == null) return;
        Intent courseCardIntent = new Intent(this, Activity_CourseCard.class);
        Bundle courseExtras = new Bundle();
        courseExtras.putInt("courseId", Integer.parseInt(course_attachment.getCourseId()));
        courseExtras.putString("courseTitle", course_attachment.getCourseTitle());
        courseExtras.putString("imageUrl", course_attachment.getUrl());
        courseCardIntent.putExtras(courseExtras);
        startActivity(courseCardIntent);
    }

    @Override
    public void onDialogClick(String requestId, boolean positive, Serializable data) {
        // Cancel, and dialogs built with null data such as "noNetDialog", stop here. For the two
        // delete requests the chosen id is stored before the request so the remove observer can
        // find the row when the result arrives.
        if (!positive || data == null) return;
        switch (requestId) {
            case "deleteFile":
                pendingDeleteId = ((AttachedFile)data).getAttachedId();
                break;
            case "deleteLink":
                pendingDeleteId = ((LinkAttachment)data).getAttachedId();
                break;
        }
        // The view model reports the outcome through getRemovedAttachmentData, handled by the
        // remove observer in onCreate.
        viewModel.removeAttachment(editType, goalId, pendingDeleteId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.editGoalMaterials);
        this.viewModel = new ViewModelProvider(this).get(GoalCardViewModel.class);
        this.getOnBackPressedDispatcher().addCallback(this, this.onBackPressedCallback);
        this.files = new ArrayList<>();
        this.links = new ArrayList<>();
        this.courses = new ArrayList<>();
        // First creation reads the lists and settings from the intent; a recreation reads them
        // from the bundle written in onSaveInstanceState. The lists can end up null if an extra is
        // absent.
        if (savedInstanceState == null) {
            this.files = (ArrayList<AttachedFile>)this.getIntent().getSerializableExtra("edit_files");
            this.links = (ArrayList<LinkAttachment>)this.getIntent().getSerializableExtra("edit_links");
            this.courses = (ArrayList<CourseAttachment>)this.getIntent().getSerializableExtra("edit_courses");
            this.editType = this.getIntent().getExtras().getString("edit_type", "");
            this.canEdit = this.getIntent().getExtras().getBoolean("can_edit", false);
            this.goalId = this.getIntent().getExtras().getLong("goal_id", 0L);
        }
        else {
            this.files = (ArrayList<AttachedFile>)savedInstanceState.getSerializable("edit_files");
            this.links = (ArrayList<LinkAttachment>)savedInstanceState.getSerializable("edit_links");
            this.courses = (ArrayList<CourseAttachment>)savedInstanceState.getSerializable("edit_courses");
            this.editType = savedInstanceState.getString("edit_type", "");
            this.canEdit = savedInstanceState.getBoolean("can_edit", false);
            this.goalId = savedInstanceState.getLong("goal_id", 0L);
            // Restoring the pending id lets a removal result that arrives after recreation still
            // match its row.
            this.pendingDeleteId = savedInstanceState.getString("deleteAttachedId", "");
        }

        final Observer<GoalLinkResponse> linkObserver = new Observer<GoalLinkResponse>() {
            @Override
            public void onChanged(GoalLinkResponse data) {
                // Status 0 means the link was stored: it is appended, the view refreshes, other
                // screens are told to reload and the dialog closes. Any other status, or no data,
                // leaves the dialog open with fetching re-enabled.
                if (data != null && data.getStatus() == 0) {
                    links.add(data.getLink());
                    updateEmptyState();
                    adapter.setItems(files, links, courses);
                    sendReloadBroadcast();
                    linkDialog.dismiss();
                }
                else {
                    linkDialog.setFetchEnabled(true);
                    AppUtils.hideLoading(Activity_EditGoalMaterials.this);
                }
            }
        };
        // LiveData delivers only while this activity is at least started, which is after initViews
        // has created the adapter these observers use.
        viewModel.getGoalLinkData().observe(this, linkObserver);

        final Observer<String> uploadObserver = new Observer<String>() {
            @Override
            public void onChanged(String response) {
                if (response != null && !"".equalsIgnoreCase(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // The response's "src" array lists the files the server stored; each is
                        // matched by original name to a placeholder still marked selected, and
                        // replaces it at the same index. For example, a selected placeholder named
                        // "report.pdf" at index 2 is replaced by the server's "report.pdf" entry
                        // at index 2, and only the first matching placeholder is replaced.
                        JSONArray uploadedFiles = responseJson.getJSONArray("src");
                        if (uploadedFiles != null) {
                            for (int i = 0; i < uploadedFiles.length(); i++) {
                                AttachedFile file_data = AttachedFile.fromJson(uploadedFiles.getJSONObject(i));
                                if (file_data == null) continue;
                                for (int j = 0; j < files.size(); j++) {
                                    if (!files.get(j).isSelected()) continue;
                                    if (files.get(j).getOriginalName().equalsIgnoreCase(file_data.getOriginalName())) {
                                        files.remove(j);
                                        files.add(j, file_data);
                                        updateEmptyState();
                                        adapter.setItems(files, links, courses);
                                        sendReloadBroadcast();
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A malformed response, such as one with no "src" array, is logged and the
                        // loading indicator hidden; placeholders already swapped stay swapped.
                        AppUtils.logException(e);
                        AppUtils.hideLoading(Activity_EditGoalMaterials.this);
                    }
                } else {
                    AppUtils.hideLoading(Activity_EditGoalMaterials.this);
                }
            }
        };
        viewModel.getAttachmentData().observe(this, uploadObserver);

        final Observer<String> removeObserver = new Observer<String>() {
            @Override
            public void onChanged(String response) {
                if (response != null && !"".equalsIgnoreCase(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // A missing status defaults to 1, so only an explicit 0 with a pending id
                        // removes a row.
                        int status = responseJson.optInt("status", 1);
                        String message = responseJson.optString("message", "");
                        if (status == 0 && !"".equalsIgnoreCase(pendingDeleteId)) {
                            // Only the first row whose attached id equals pendingDeleteId is
                            // removed, and only for files or links; for courses, or when no row
                            // matches, the list is unchanged but the view still refreshes and the
                            // reload broadcast is still sent.
                            switch (editType) {
                                case "edit_files":
                                    for (int i = 0; i < files.size(); i++) {
                                        AttachedFile file = files.get(i);
                                        if (pendingDeleteId.equalsIgnoreCase(file.getAttachedId())) {
                                            files.remove(i);
                                            break;
                                        }
                                    }
                                    break;
                                case "edit_links":
                                    for (int i = 0; i < links.size(); i++) {
                                        LinkAttachment link = links.get(i);
                                        if (pendingDeleteId.equalsIgnoreCase(link.getAttachedId())) {
                                            links.remove(i);
                                            break;
                                        }
                                    }
                                    break;
                            }
                            updateEmptyState();
                            adapter.setItems(files, links, courses);
                            sendReloadBroadcast();
                        } else {
                            // On failure the server message goes only to the debug log and the
                            // list is left as it was.
                            AppUtils.logDebug(message);
                            AppUtils.hideLoading(Activity_EditGoalMaterials.this);
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        AppUtils.hideLoading(Activity_EditGoalMaterials.this);
                    }
                } else {
                    AppUtils.hideLoading(Activity_EditGoalMaterials.this);
                }
            }
        };
        viewModel.getRemovedAttachmentData().observe(this, removeObserver);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Everything onCreate restores on recreation is written here under the same keys, with the
        // pending delete id under "deleteAttachedId".
        outState.putSerializable("edit_files", this.files);
        outState.putSerializable("edit_links", this.links);
        outState.putSerializable("edit_courses", this.courses);
        outState.putString("edit_type", this.editType);
        outState.putBoolean("can_edit", this.canEdit);
        outState.putLong("goal_id", this.goalId);
        outState.putString("deleteAttachedId", this.pendingDeleteId);
    }

    // UploadManager.UploadListener implementation

    @Override
    public void onUploadProgress(ResourceDetails resource) {
        // Each progress report builds a placeholder row marked selected, using the resource's
        // offset as its attached id, so repeated reports for one upload update the same row.
        AttachedFile file = new AttachedFile();
        file.setSelected(true);
        file.setOriginalName(resource.getSourcePath());
        file.setAttachedId(String.valueOf(resource.getOffset()));
        file.setIndex(resource.getLimit());
        // Replaces the row with the same id at its position, or appends the placeholder when none
        // matches. For example, with ids ["7","9"] and a report for "5", i=1 appends it, the loop
        // then reaches the new row at i=2, finds the id and replaces it with itself, and stops.
        if (!files.isEmpty()) {
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).getAttachedId().equalsIgnoreCase(file.getAttachedId())) {
                    files.remove(i);
                    files.add(i, file);
                    break;
                } else {
                    if (i == (files.size() - 1))
                        files.add(file);
                }
            }
        } else {
            files.add(file);
        }
        updateEmptyState();
        adapter.setItems(files, links, courses);
    }

    @Override
    public void onUploadCompleted(ResourceDetails resource) {
        // A finished upload is registered with the goal through the view model, and the server's
        // reply reaches the upload observer in onCreate, which replaces the placeholder.
        viewModel.uploadAttachment(goalId, resource.getSourcePath(), resource.getLabel(), resource.getSourcePath(), String.valueOf(resource.getScore()), resource.getPreviewPath(), resource.getAuthorName());
    }

    @Override
    public void onUploadCanceled(ResourceDetails resource) {
    }

    @Override
    public void onUploadStateChanged(ResourceDetails resource, TransferState state) {
    }
}
