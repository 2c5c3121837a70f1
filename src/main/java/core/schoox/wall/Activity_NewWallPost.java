/*
 * Builds the compose screen from the wall target, read from saved state or intent extras. A picked
 * file is copied by FileCopyTask, and the UploadManager callbacks then keep the uploads list and
 * its adapter current. When an upload completes, UploadFilesTask registers the file; only on
 * success does its key join fileKeys. post sends the text and those keys with PostWallTask. The
 * adapter's cancel and delete callbacks remove the row, and delete also drops the key.
 */
package core.schoox.wall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import app.catalog.ResourceDetails;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.wall.PostWallTask;
import app.wall.UploadFilesTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.FileUtils;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxMentionableEditText;
import core.schoox.utils.UploadManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Writes a new wall post: text with mentions and attached files, posted to the personal wall
 * ("isMyWall"), a group's wall ("groupId") or the academy's. Returns RESULT_OK with "new_post" once
 * the post is saved, so the wall reloads.
 */
public class Activity_NewWallPost extends SchooxActivity implements UploadManager.UploadListener, UploadQueueAdapter.UploadListener {

    private SchooxMentionableEditText messageInput;
    private Button postButton;
    private UploadQueueAdapter uploadAdapter;
    /**
     * Rows of the attachment list. showUpload adds an item only if it is not already present, so
     * repeated callbacks update one row.
     */
    private final ArrayList<ResourceDetails> uploads = new ArrayList<>();
    /** Keys of the files the server has registered; they go with the post. */
    private final ArrayList<String> fileKeys = new ArrayList<>();
    /**
     * This and the next two fields come from the extras and are written back in
     * onSaveInstanceState.
     */
    private boolean isMyWall;
    private int groupId;
    private boolean postsNeedApproval;

    /**
     * Registering as a field initializer happens during construction, before the activity starts,
     * which registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> filePickLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onFilePicked);

    private String wallType() {
        // Example: groupId 12 gives "group" whatever isMyWall holds. groupId 0 with isMyWall gives
        // "myWall". Otherwise the result is "academy".
        return groupId > 0 ? "group" : isMyWall ? "myWall" : "academy";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_edit_post);
        // Saved state wins, so a recreated screen keeps its target. Missing keys read as false and
        // 0, which selects the academy wall.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (extras != null) {
            isMyWall = extras.getBoolean("isMyWall");
            groupId = extras.getInt("groupId");
            postsNeedApproval = extras.getBoolean("groupPostsShouldBeApproved");
        }
        setActivityTitle(AppUtils.translate("New Post"));
        showBackButton();

        ((TextView) findViewById(ViewIds.message_label)).setText(AppUtils.translate("Message"));
        messageInput = findViewById(ViewIds.message_input);
        messageInput.setHint(AppUtils.translate("Write your message here"));
        // The target id is the group's id for a group wall and the current academy's id otherwise,
        // the same value post sends as theId.
        messageInput.initialize(this, wallType(), groupId > 0 ? groupId : Application_Schoox.getInstance().getCurrentAcademy().getId(), messageInput, false);

        RecyclerView attachments = findViewById(ViewIds.attachments_list);
        attachments.setLayoutManager(new LinearLayoutManager(this));
        uploadAdapter = new UploadQueueAdapter(this);
        attachments.setAdapter(uploadAdapter);
        attachments.setVisibility(View.VISIBLE);

        Button attachButton = findViewById(ViewIds.attachButton);
        attachButton.setText(AppUtils.translate("Attach file"));
        attachButton.setVisibility(View.VISIBLE);
        attachButton.setOnClickListener(v -> FileUtils.launchPicker(filePickLauncher));

        postButton = findViewById(ViewIds.save_button);
        postButton.setText(AppUtils.translate("Post"));
        postButton.setOnClickListener(v -> post());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isMyWall", isMyWall);
        outState.putInt("groupId", groupId);
        outState.putBoolean("groupPostsShouldBeApproved", postsNeedApproval);
    }

    private void onFilePicked(ActivityResult result) {
        // A cancelled pick, or a result without a URI, is ignored.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null)
            new FileUtils.FileCopyTask(this, result.getData().getData(), new FilePickedCallback(this, result)).execute();
    }

    private void post() {
        String text = AppUtils.getMentionableText(messageInput);
        // A post needs text or at least one registered file.
        if (text.trim().isEmpty() && fileKeys.isEmpty()) {
            AppUtils.showMessage(this, AppUtils.translate("Please write a message"));
            return;
        }
        // The academy id is always sent as AcadId; theId carries the group id instead when posting
        // to a group.
        long academyId = Application_Schoox.getInstance().getCurrentAcademy().getId();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "insertPost");
        params.put("status", text);
        params.put("wall", wallType());
        params.put("theId", String.valueOf(groupId > 0 ? groupId : academyId));
        params.put("AcadId", String.valueOf(academyId));
        params.put("user", String.valueOf(Application_Schoox.getInstance().getUserId()));
        // Keys are sent as files[0], files[1] and so on, in the order their registrations
        // succeeded.
        for (int i = 0; i < fileKeys.size(); i++)
            params.put("files[" + i + "]", fileKeys.get(i));
        new PostWallTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                // The button stays disabled from onStart to onFinish, so a second tap cannot send
                // the post again.
                postButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                postButton.setEnabled(true);
            }

            @Override
            public void onSuccess(JSONObject object) {
                // The server can report a failure inside a successful response. The screen then
                // stays open with its text and files so the user can retry.
                if (object.has("error")) {
                    AppUtils.showMessage(Activity_NewWallPost.this, object.optString("error"));
                    return;
                }
                // In a group whose posts need approval the post shows only once a moderator approves it.
                if (groupId > 0 && postsNeedApproval)
                    AppUtils.showToast(Activity_NewWallPost.this, AppUtils.translate("Your post will be visible after it is approved"));
                Intent data = new Intent();
                // optInt yields 0 if the response has no id.
                data.putExtra("new_post", object.optInt("id"));
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(String err) {
                // The screen stays open, with nothing lost, after a failed request.
                AppUtils.showGenericError(Activity_NewWallPost.this);
            }
        }).execute();
    }

    private void showUpload(ResourceDetails details) {
        if (!uploads.contains(details))
            uploads.add(details);
        // The adapter is handed the whole list on every change.
        uploadAdapter.setItems(uploads);
    }

    @Override
    public void onUploadProgress(ResourceDetails resourceDetails) {
        showUpload(resourceDetails);
    }

    /** A stored file is registered with the server; its key then goes with the post. */
    @Override
    public void onUploadCompleted(ResourceDetails resourceDetails) {
        String mime = resourceDetails.getMimeType();
        // A null MIME type counts as not an image.
        boolean isImage = mime != null && mime.startsWith("image/");
        new UploadFilesTask(isImage, groupId, resourceDetails.getSourcePath(), resourceDetails.getAuthorName(),
                resourceDetails.getScore().longValue(), mime, Application_Schoox.getInstance().getUserId(), new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject object) {
                // The getAuthorName value added here is the same one that onCancel passes to
                // cancelUploadByKey and that onDelete removes.
                fileKeys.add(resourceDetails.getAuthorName());
                resourceDetails.setVersion(8);
                showUpload(resourceDetails);
            }

            @Override
            public void onError(String err) {
                // This is the same setVersion(3) that a FAILED transfer state gets in
                // onUploadStateChanged, followed by a row refresh.
                resourceDetails.setVersion(3);
                showUpload(resourceDetails);
            }
        }).execute();
    }

    @Override
    public void onUploadCanceled(ResourceDetails resourceDetails) {
        // fileKeys is not touched here, so onDelete removes the key itself before calling this.
        uploads.remove(resourceDetails);
        uploadAdapter.setItems(uploads);
    }

    @Override
    public void onUploadStateChanged(ResourceDetails resourceDetails, TransferState state) {
        // Only FAILED is acted on here; progress arrives through onUploadProgress.
        if (state == TransferState.FAILED) {
            resourceDetails.setVersion(3);
            showUpload(resourceDetails);
        }
    }

    @Override
    public void onCancel(ResourceDetails resourceDetails) {
        // The transfer is stopped by its key first; then the row goes the same way as a cancelled
        // upload.
        UploadManager.getInstance().cancelUploadByKey(resourceDetails.getAuthorName());
        onUploadCanceled(resourceDetails);
    }

    @Override
    public void onDelete(ResourceDetails resourceDetails) {
        // Removing the key keeps a deleted file out of the post even if its registration had
        // already succeeded.
        fileKeys.remove(resourceDetails.getAuthorName());
        onUploadCanceled(resourceDetails);
    }
}
