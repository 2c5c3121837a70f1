package core.schoox.groups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import app.catalog.ResourceDetails;
import app.groups.GroupPagerAdapter;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.activity.result.contract.ActivityResultContracts;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.FileUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.TextFormatter;
import core.schoox.utils.UploadManager;
import mime.MimeTypes;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Activity rendering detailed information for a group.
 */
public class Activity_GroupCard extends SchooxActivity
        implements GroupActionCallback, GroupListListener, GroupDetailsFragment.GroupHost,
        GroupMembersFragment.MembersHost, GroupOptionsDialog.GroupOptionListener, GroupEditListener,
        AlertDialogFragment.DialogClickListener, PhotoOptionsDialog.PhotoOptionListener, UploadManager.UploadListener {

    /**
     * The group shown by this activity. @see {@link Group}
     */
    private Group group;

    /**
     * The academy id passed to the pager adapter
     */
    private int acadId;

    /**
     * Button allowing a user to join a group
     */
    private Button joinButton;

    /** Flag set through {@link #setAdmin(boolean)}. */
    private boolean isAdmin;

    /** Flag passed to the member requests and to the pager adapter. */
    private boolean isMember;

    /**
     * Displays the group logo
     */
    private ImageView logoImage;

    /**
     * Displays the group title
     */
    private TextView groupName;

    /**
     * Displays the group owner name
     */
    private TextView groupOwner;

    /**
     * Holds the join button
     *
     * @see {@link RelativeLayout}
     */
    private RelativeLayout joinContainer;

    /**
     * Button allowing a user to set options for a group
     */
    private View optionsButton;

    /**
     * Image shown to members and admins of the group. @see {@link ImageView}
     */
    private ImageView coverImage;

    /**
     * A pager adapter managing the group tabs
     */
    private GroupPagerAdapter pagerAdapter;

    /**
     * Shows the progress of a logo upload
     */
    private ProgressBar progressBar;

    /**
     * Pager controlling the group view
     */
    private ViewPager viewPager;

    /**
     * Sends the join, request or cancel request action stored in the button's tag
     */
    private View.OnClickListener joinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button stays disabled until onActionResult re-enables it, so repeated taps
            // cannot send several membership requests at once.
            joinButton.setEnabled(false);
            // The tag set in updateJoinButton picks the request: -1 cancels a pending request, 0
            // requests to join, 1 joins directly.
            new GroupMembershipTask(Activity_GroupCard.this, Activity_GroupCard.this,
                    (Integer) v.getTag(), group.getGroupData().getGroupId()).execute();
        }
    };

    /**
     * Reloads the group, or replaces it with the one sent in the broadcast.
     */
    private BroadcastReceiver groupUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "updateGroupCard" reloads the whole group from the server; the only other action
            // this receiver is registered for, "refreshGroupCard", carries the replacement group
            // in its "newGroup" extra.
            if (intent.getAction().equals("updateGroupCard")) {
                fetchGroup();
            } else {
                // The loaded page items are kept before the swap, because the group sent in the
                // broadcast replaces the whole object and would otherwise drop them.
                final ArrayList items = group.getItems();
                group = (Group) intent.getSerializableExtra("newGroup");
                group.setItems(items);
                // The group is flagged after its items are put back, the same step onGroupsLoaded
                // and onActionResult take after changing the group.
                group.setFlagged(true);
                refreshView();
            }
        }
    };

    /**
     * receiver that will cause activity's member users to be refreshed.
     */
    private BroadcastReceiver memberRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("refresh", false)) {
                fetchMembers();
            }
        }
    };

    /** Uri of the photo taken with the camera. */
    private Uri photoUri;

    /** Launcher for the permission requested before the camera permission. */
    private ActivityResultLauncher<String> joinPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> onJoinPermissionResult(granted));

    /** Launcher for requesting the permission needed to open the camera. */
    private ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> onCameraPermissionResult(granted));

    /** Launcher for requesting gallery permission. */
    private ActivityResultLauncher<String> galleryPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> onGalleryPermissionResult(granted));

    /** Stores the pending logo change action. */
    private String pendingLogoAction;
    /** Register activity result contracts. */
    ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            cropImage(result.getData().getData());
        }
    });
    ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            FileUtils.startCrop(Activity_GroupCard.this, cropLauncher, photoUri, 320, 190);
        }
    });
    ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            FileUtils.startCrop(Activity_GroupCard.this, cropLauncher, result.getData().getData(), 320, 190);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_group_card);
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // listen for changes to the group
        LocalBroadcastManager.getInstance(this).registerReceiver(groupUpdateReceiver, new IntentFilter("updateGroupCard"));
        // One receiver handles both actions and tells them apart by the intent action, so both
        // filters must stay registered to it.
        LocalBroadcastManager.getInstance(this).registerReceiver(groupUpdateReceiver, new IntentFilter("refreshGroupCard"));

        // listen for changes to group members
        LocalBroadcastManager.getInstance(this).registerReceiver(memberRefreshReceiver, new IntentFilter("refreshMemberList"));

        // restore state from the saved bundle or from the launching intent
        group = (Group) (savedInstanceState == null ? getIntent().getExtras().getSerializable("group")
                : savedInstanceState.getSerializable("group"));
        // State comes from the saved bundle after recreation, otherwise from the launching
        // intent's extras, which must then be present.
        acadId = savedInstanceState == null ? getIntent().getExtras().getInt("acadId")
                : savedInstanceState.getInt("acadId");
        Bundle photoBundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        // The camera photo uri is saved and restored, because the activity can be recreated while
        // the camera is open and cameraLauncher needs it for the crop.
        photoUri = photoBundle.getParcelable("photoPath");

        // retrieve views from inflated layout
        joinContainer = findViewById(ViewIds.join_container);
        joinButton = findViewById(ViewIds.join_button);
        joinButton.setTypeface(AppUtils.defaultTypeface);
        logoImage = findViewById(ViewIds.group_logo);
        groupName = findViewById(ViewIds.group_name);
        groupName.setTypeface(AppUtils.defaultTypeface);
        groupOwner = findViewById(ViewIds.group_owner);
        groupOwner.setTypeface(AppUtils.defaultTypeface);
        optionsButton = findViewById(ViewIds.options_button);
        coverImage = findViewById(ViewIds.cover_image);
        progressBar = findViewById(ViewIds.upload_progress);
        viewPager = findViewById(ViewIds.view_pager);
        TabLayout tabs = findViewById(ViewIds.tab_layout);
        // The tabs are bound to the pager once here; updateTabs later only swaps the adapter.
        tabs.setupWithViewPager(viewPager);
        // set listeners on appropriate views
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group != null && group.getPermissions() != null) {
                    GroupOptionsDialog.newInstance(group.getPermissions()).show(
                            getSupportFragmentManager(), "Dialog_GroupOptions");
                }
            }
        });
        setActionBarTitle(AppUtils.translate("Groups"));

        // setup view display
        refreshView();

        // hide the join container until the group is loaded
        joinContainer.setVisibility(View.GONE);

        // load the group from the server
        fetchGroup();
    }

    /** Action performed when the activity is destroyed. */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregister receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(groupUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(memberRefreshReceiver);
    }

    /** Handle group action items. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button goes through the dispatcher, so backPressedCallback still cancels
                // this screen's uploads.
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save any important members
        outState.putSerializable("group", group);
        outState.putInt("acadId", acadId);
        outState.putParcelable("photoPath", photoUri);
    }

    /**
     * Method responsible for refreshing the layout views.
     */
    private void refreshView() {

        // update the join container
        updateJoinButton();
        // The listener reads the tag only when clicked, so the tag must be set before the button
        // is shown.
        joinButton.setOnClickListener(joinClickListener);

        // update the group's logo
        if (!TextUtils.isEmpty(group.getGroupData().getThumb())) {
            Picasso.get()
                    .load(group.getGroupData().getThumb())
                    .placeholder(DrawableRes.group_placeholder).into(logoImage);
        }

        // update the group's title and owner
        groupName.setText(group.getGroupData().getTitle());
        // The owner is assumed to be present; only its name is checked for null.
        if (group.getGroupData().getOwner().getFullname() != null) {
            groupOwner.setText(String.format(AppUtils.translate("Owner: %s"),
                    group.getGroupData().getOwner().getFullname()));
        }

        // update the tabs
        updateTabs(isMember);
    }

    /**
     * The flag passed in is the one set through setOnlyAdmins, stored in isMember and forwarded to
     * the adapter.
     */
    private void updateTabs(boolean onlyAdmins) {
        // update join container visibility
        joinContainer.setVisibility(group.getGroupData().isMember() ? View.GONE : View.VISIBLE);

        // toggle optionsButton visibility
        optionsButton.setVisibility(
                group.getGroupData().isMember() || group.getGroupData().isAdmin() ? View.VISIBLE : View.GONE);

        // toggle coverImage visibility
        coverImage.setVisibility(
                group.getGroupData().isMember() || group.getGroupData().isAdmin() ? View.VISIBLE : View.GONE);

        // create the adapter for the group tabs
        pagerAdapter = new GroupPagerAdapter(this, getSupportFragmentManager(), group, group.getGroupData().isAdmin(),
                group.getPermissions() == null ? false : group.getPermissions().isCanPostWall(),
                group.getPermissions() == null ? false : group.getPermissions().isHasAddMembers(),
                group.getPermissions() == null ? false : group.getPermissions().isHasSendInvitations(),
                group.getGroupData().isAdmin(), onlyAdmins, acadId);

        // add these tabs to the view pager
        int oldTab = viewPager.getCurrentItem();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(oldTab);

        // update the group's owner
        if (group.getGroupData().getOwner().getFullname() != null) {
            groupOwner.setText(String.format(AppUtils.translate("Owner: %s"),
                    group.getGroupData().getOwner().getFullname()));
        }
    }

    /**
     * Updates the join button's text, tag and icon from the group's join state.
     */
    private void updateJoinButton() {

        // did we get the group yet?
        if (group == null) {
            return;
        }

        // if the user has already requested, show a "cancel request" option
        if (group.getGroupData().canRequestJoin() && group.getGroupData().hasRequestedJoin()) {
            joinButton.setText(AppUtils.translate("Cancel request"));
            // Each branch only sets the text and tag; the join icon set in the last branch is
            // never cleared.
            joinButton.setTag(-1);
        }

        // if the group can accept member requests, show the request membership option
        else if (group.getGroupData().canRequestJoin()) {
            joinButton.setText(AppUtils.translate("Request to join"));
            joinButton.setTag(0);
        }

        // otherwise the group can be joined directly
        else {
            joinButton.setText(AppUtils.translate("Join now"));
            joinButton.setTag(1);
            Drawable addIcon = getResources().getDrawable(DrawableRes.ic_join);
            joinButton.setCompoundDrawablesWithIntrinsicBounds(addIcon, null, null, null);
        }
    }

    private void requestCameraPermission(){
        // The camera opens at once only when the permission is already held; otherwise
        // onCameraPermissionResult continues the flow.
        if (PermissionHelper.requestPermission(Activity_GroupCard.this,
                cameraPermissionLauncher, 7)) {
            launchCamera();
        }
    }

    private void launchCamera() {
        photoUri = FileUtils.openCamera(Activity_GroupCard.this, cameraLauncher);
    }

    private void launchGallery() {
        FileUtils.openGallery(galleryLauncher);
    }

    private void showLogoUploadDialog(){
        PhotoOptionsDialog photoOptionsDialog = PhotoOptionsDialog.newInstance(!TextUtils.isEmpty(
                group.getGroupData().getThumb()),
                AppUtils.translate("By uploading, you certify that you have the right to " +
                        "distribute this image and that it does not violate our Terms of Use."),
                AppUtils.translate("Max file size 4MB"));
        showDialogFragment(photoOptionsDialog);
    }

    /** Loads the group from the server. */
    private void fetchGroup() {
        new GroupCardTask(this, this, group.getGroupData().getGroupId())
                .execute();
    }

    /** Loads the first page of group members from the server. */
    private void fetchMembers() {
        // Offset 0 loads the first page; later pages come through requestMoreMembers with their
        // offset.
        new GroupMembersTask(this, this, group.getGroupData().getGroupId(), 0,
                isMember).execute();
    }

    @Override
    public void requestMoreMembers(int offset) {
        new GroupMembersTask(this, this, group.getGroupData().getGroupId(), offset,
                isMember).execute();
    }

    @Override
    public void onMembershipChanged(boolean reload, int groupId) {
        // A true flag means the group no longer exists, so other screens are told to drop it
        // before this one closes.
        if (reload) {

            // notify that the group has been deleted
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("deleteGroup").putExtra("groupId", groupId));

            // close the activity since the group no longer exists
            finish();
        }
    }

    /** Callback method in response to the progress of a file upload. */
    @Override
    public void onUploadProgress(ResourceDetails photo) {

        // make the progress bar visible
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(photo.getLimit());
    }

    /** {@inheritDoc} */
    @Override
    public void onUploadCompleted(ResourceDetails resource) {

        // hide the progress bar
        progressBar.setVisibility(View.GONE);
        // Progress is reset so the next upload does not show the old value before its first
        // report.
        progressBar.setProgress(0);

        // save the uploaded logo for the group
        addTask(new UploadImagesTask(this, group.getGroupData().getGroupId(), resource.getAuthorName())
                .execute());
    }

    @Override
    public void onUploadCanceled(ResourceDetails uploadData) {
        // hide the progress bar
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
    }

    /** {@inheritDoc} */
    @Override
    public void onUploadStateChanged(ResourceDetails uploadData, TransferState state) {

    }

    @Override
    public void onGroupLoaded(Group group) {
        this.group = group;

        // send broadcast to update the parent activity
        if (group.getGroupData().isMember()) {
            // Only members send the update, so the parent screen is not changed for a group the
            // user has not joined.
            LocalBroadcastManager.getInstance(Activity_GroupCard.this).sendBroadcast(new Intent("updateGroup")
                    .putExtra("groupData", group.getGroupData()));
        }
        // refresh the view
        refreshView();

        // every time a group loads, make sure members is updated as well
        fetchMembers();
    }

    @Override
    public void onGroupsLoaded(ArrayList list) {

        // update the base widget with the new number of members
        LocalBroadcastManager.getInstance(Activity_GroupCard.this)
                .sendBroadcast(new Intent("updateMemberNumber")
                        .putExtra("size",
                                group.getGroupData().isMember() ? list.size()
                                        : group.getGroupData().getMembersNum())
                        .putExtra("groupId", group.getGroupData().getGroupId()));

        // set the items loaded for the pager.
        group.setItems(list);
        group.setFlagged(true);
        updateTabs(isMember);
    }

    /** The members request tells whether the server has more members than the page it sent. */
    @Override
    public void onLoadingChanged(boolean hasMore) {
        if (pagerAdapter != null && pagerAdapter.getPage(viewPager, 1) != null) {
            ((GroupMembersFragment) pagerAdapter.getPage(viewPager, 1)).setHasMore(hasMore);
        }
    }

    @Override
    public void refreshCounts() {
        fetchMembers();
    }

    @Override
    public void onGroupsAppended(ArrayList list) {
        // nothing to append
        if (list == null) {
            return;
        }

        // pass the new members to the members page
        if (pagerAdapter.getPage(viewPager, 1) != null) {
            ((GroupMembersFragment) pagerAdapter.getPage(viewPager, 1)).addMembers(list);
        }
    }

    @Override
    public void onActionResult(boolean forUpdate, int action, Category updatedGroup) {

        // re-enable membership button whether or not the request succeeded
        joinButton.setEnabled(true);

        // the request succeeded
        if (forUpdate) {

            // populate view with group data
            if (updatedGroup != null) {
                group.setGroupData(updatedGroup);
                group.setFlagged(true);
                refreshView();
                LocalBroadcastManager.getInstance(Activity_GroupCard.this).sendBroadcast(new Intent("updateGroup")
                        .putExtra("groupData", updatedGroup));
            }

            // Action 1 is a direct join, which makes the user a member, so the join container is
            // hidden instead of relabelled.
            if (action == 1) {
                joinContainer.setVisibility(View.GONE);
            } else {
                updateJoinButton();
            }

            // every time a group changes membership, update the entire group
            fetchGroup();
        }
    }

    /**
     * Shows the newly uploaded logo.
     */
    @Override
    public void onLogoUploaded(String imageLogoUrl) {
        // After the logo upload this shows the new image; other screens are sent the new thumb
        // as well.
        final ImageView img = logoImage;

        group.getGroupData().setThumb(imageLogoUrl);
        // notify other screens of the new logo
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("updateGroup")
                .putExtra("groupData", group.getGroupData()));
        Picasso.get().load(imageLogoUrl).into(img);

    }

    @Override
    public void onLogoRemoved() {
        group.getGroupData().setThumb(null);
        // The removed logo is replaced by the same placeholder Picasso uses while loading.
        logoImage.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.group_placeholder));
    }

    @Override
    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            switch (message) {
                case "min_resolution": {
                    // These bounds follow the 320 x 190 crop size passed to startCrop; any other
                    // or empty message falls back to the general error.
                    AppUtils.showMessage(this, "Image must be at least 320 x 190");
                    break;
                }
                case "max_resolution": {
                    AppUtils.showMessage(this, "Image must not exceed 1920 x 1280");
                    break;
                }
                default:
                    AppUtils.showErrorMessage(this);
            }

        } else {
            AppUtils.showErrorMessage(this);
        }
    }

    /**
     * Sets the flag used for member requests and reloads the members.
     */
    @Override
    public void setOnlyAdmins(boolean onlyAdmins) {
        // The value is stored in isMember and reused for every members request, so the reload must
        // come after it.
        isMember = onlyAdmins;
        fetchMembers();
    }

    @Override
    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    @Override
    public void onGroupUpdated(boolean success, Category groupInfo, boolean stayOnGroup) {
        if (success) {
            // The group stays on screen only for admins or public groups; otherwise it is reported
            // deleted and the screen closes.
            if (stayOnGroup && (groupInfo.isAdmin() || groupInfo.isPublic())) {
                // the group can still be shown, so offer to join it again
                group.setGroupData(groupInfo);
                updateJoinButton();
                joinContainer.setVisibility(View.VISIBLE);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("leftGroup")
                        .putExtra("groupId", groupInfo.getGroupId()));
                fetchGroup();
            } else {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("deleteGroup")
                        .putExtra("groupId", groupInfo.getGroupId()));
                finish();
            }
        }
    }

    private void onJoinPermissionResult(Boolean granted) {
        if (granted) requestCameraPermission();
    }

    private void onCameraPermissionResult(Boolean granted) {
        if (granted) launchCamera();
    }

    private void onGalleryPermissionResult(Boolean granted) {
        if (granted) launchGallery();
    }

    private final OnBackPressedCallback backPressedCallback =
            new OnBackPressedCallback(true) {
                @Override public void handleOnBackPressed() {
                    // Uploads tagged "editGroup" are cancelled first; the callback then disables
                    // itself so the dispatcher performs the default back action instead of calling
                    // it again.
                    UploadManager.getInstance().cancelUploadsBySource("editGroup");
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            };

    @Override
    public void onOptionSelected(int option) {
        switch (option) {
            case 0: {
                // Option 0 asks for a first permission; once granted, the camera permission is
                // requested before the camera opens.
                if (PermissionHelper.requestPermission(Activity_GroupCard.this,
                        joinPermissionLauncher, 8)) {
                    requestCameraPermission();
                }
            }
            break;
            case 1:
                if (PermissionHelper.requestPermission(Activity_GroupCard.this,
                        galleryPermissionLauncher, 7)) {
                    launchGallery();
                }
                break;
            case 2: {
                String message = AppUtils.translate("Remove logo image from group?");
                // The option number is stored as data, but deleteDialog does not read it when
                // confirmed.
                AlertDialogFragment dialog = new AlertDialogFragment.Builder().setTag("deleteDialog")
                        .setMessage(message).setPositiveText(AppUtils.translate("Yes"))
                        .setNegativeText(AppUtils.translate("No"))
                        .setData(option).build();
                dialog.show(getSupportFragmentManager(), "deleteDialog");
            }
            break;
        }

    }

    @Override
    public void onGroupOptionSelected(int action) {
        switch (action) {
            case 0:
                Intent intent = new Intent(this, Activity_EditGroup.class);
                intent.putExtra("isCreate", false);
                intent.putExtra("groupId", group.getGroupData().getGroupId());
                startActivity(intent);
                break;
            case 1:
                // Set before the dialog is shown, so the logo upload started later is tagged with
                // this action.
                pendingLogoAction = "uploadLogo";
                showLogoUploadDialog();
                break;
            case 4:
            case 5:
                // Actions 4 and 5 need confirmation; onDialogClick gets the action back as dialog
                // data.
                showConfirmDialog(action);
                break;
            case 6:
                Intent pendingPostsActivity = new Intent(this, Activity_PendingRequests.class);
                pendingPostsActivity.putExtra("groupId", group.getGroupData().getGroupId());
                startActivity(pendingPostsActivity);
                break;
            default:
                break;
        }
    }

    private void showConfirmDialog(int action) {
        final String title = AppUtils.translate("This action cannot be undone. Continue?");
        AlertDialogFragment confirmDialog = new AlertDialogFragment.Builder()
                .setTag("SchooxAlertDialogFragment")
                .setMessage(title).setPositiveText(AppUtils.translate("OK"))
                .setNegativeText(AppUtils.translate("Cancel"))
                .setData(action).build();
        confirmDialog.show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
    }

    @Override
    public void onDialogClick(String tag, boolean isPositive, Serializable data) {
        if (isPositive) {
            switch (tag) {
                case "SchooxAlertDialogFragment":
                    // The data is the boxed int set by showConfirmDialog; 4 deletes the group and
                    // 5 leaves it.
                    int action = (int) data;
                    switch(action){
                        case 4:
                            // delete the group
                            new DeleteGroupTask(this, this,
                                    group.getGroupData().getGroupId()).execute();
                            break;
                        case 5:
                            // leave the group
                            new LeaveGroupTask(this, group.getGroupData().getGroupId(), this)
                                    .execute();
                            break;
                    }
                    break;
                case "deleteDialog": {
                    addTask(new RemoveLogoTask(this,
                            group.getGroupData().getGroupId()).execute());
                }
                break;
            }
        }
    }

    private void cropImage(final Uri contentUri) {

        // copy the picked image to a file
        new FileUtils.FileCopyTask(this, contentUri, file -> onImageCropped(contentUri, file)).execute();
    }

    private void onImageCropped(Uri contentUri, File copyDesc) {
        // has the copy been performed successfully?
        if (copyDesc != null) {

            // The upload is posted to the main looper, as the copy callback may not run there.
            final Handler onGUI = new Handler(getMainLooper());
            // get the complete file name
            final String fileName = TextFormatter.makeFileName(copyDesc.getName());
            // retrieve the file path
            final String filePath = FileUtils.getFilePath(this, contentUri);
            // compute the file mime type
            final String contentType = MimeTypes.getMimeType(fileName);
            // begin uploading the file
            onGUI.post(() -> uploadLogoFile(filePath, contentType, copyDesc));
        } else {
            AppUtils.showMessage(this,
                    AppUtils.translate("Cropping failed. Please try another app to crop the image"));
        }
    }

    private void uploadLogoFile(String filePath, String contentType, File copyDesc) {
        // Type is checked from the content path and the mime type guessed from the file name;
        // unsupported files never reach the upload manager.
        if (!FileUtils.isSupportedFileType(filePath, contentType)) {
            AppUtils.showMessage(this, AppUtils.translate("File type not supported"));
            return;
        }
        final String fileName = TextFormatter.makeFileName(copyDesc.getName());
        // The "editGroup" source tag is what the back callback uses to cancel this upload.
        UploadManager.getInstance().uploadFileWithData(copyDesc, fileName,
                6, false,  false, this, pendingLogoAction,
                "editGroup");
    }
}
