/*
 * Shows one goal as a card with a header (title, image, archived label) above a tabbed ViewPager,
 * and lets the user replace the goal image. onCreate takes the ids from the launch extras or the
 * saved state and hands them to GoalCardViewModel. It then subscribes to the view model's LiveData
 * streams, builds the views and calls loadGoalCard. The observer callbacks update the header, set
 * the chatReceived/tasksReceived flags, or send local broadcasts for a goals list; after a delete,
 * status or save result they also finish the activity. An image edit runs permission request, then
 * picker, then file copy, then UploadManager, then uploadGoalImage, and the result comes back
 * through the getGoalImageData observer.
 */
package core.schoox.goalCard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.FileUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.TextFormatter;
import core.schoox.utils.UploadManager;

import java.io.File;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.model2.Goal;
import app.catalog.ResourceDetails;
import goal.tasks.ChatMessagesResponse;
import goal.tasks.GoalCreateResponse;
import goal.tasks.GoalIdResult;
import goal.tasks.GoalImageUpload;
import goal.tasks.GoalProgress;
import goal.tasks.GoalTasksResponse;
import goal.tasks.TaskIdResult;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Acts as its own page-change listener, upload listener and GoalCardListener, so tab changes,
 * upload callbacks and image-edit requests from the fragments all land here.
 */
public class Activity_GoalCard extends SchooxActivity implements ViewPager.OnPageChangeListener, UploadManager.UploadListener, GoalCardFragment.GoalCardListener {
    /**
     * Missing extras or saved values leave this at 0. Every result handler compares the id
     * returned by the server against it.
     */
    private long goalId;
    private long userId;
    private String viewType;
    private String goalTitle;
    private String userName;
    /**
     * True only when the inflated layout contains a sidePanel view. It decides whether tasks load
     * at creation and which page index triggers which lazy request in onPageSelected.
     */
    private boolean hasSidePanel;

    private RelativeLayout headerLayout;
    private RoundedImageView goalImage;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView archivedView;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private GoalCardPagerAdapter pagerAdapter;

    /**
     * Set only by the chat and tasks observers and reset in onCreate, but not written to outState.
     * After recreation the lazy requests can therefore be sent again.
     */
    private boolean chatReceived;
    private boolean tasksReceived;
    private GoalCardViewModel viewModel;

    /**
     * Registered during field initialisation, so the launcher exists before the activity reaches
     * STARTED, as registerForActivityResult requires.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            granted -> onPermissionResult(granted)
    );
    ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onImagePicked(result)
    );

    // Refreshes the progress state when a different goal has been reloaded
    private BroadcastReceiver goalReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to 0 when the broadcast carries no goal_id.
            long reloadedGoalId = intent.getExtras().getLong("goal_id", 0);

            // A broadcast for this card's own goal id is ignored. Any other id, including 0 from a
            // missing extra, triggers a full loadGoalCard.
            if (goalId != reloadedGoalId) {
                viewModel.loadGoalCard();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityGoalCard);

        viewModel = new ViewModelProvider(this).get(GoalCardViewModel.class);
        // Registered here and unregistered in onDestroy, so the receiver also fires while the
        // activity is stopped in the back stack.
        LocalBroadcastManager.getInstance(this).registerReceiver(goalReloadReceiver,
                new IntentFilter("reloadGoal"));

        // A null bundle means a fresh launch, so values come from the intent. Otherwise they come
        // from the keys onSaveInstanceState wrote, with 0 and "" as defaults.
        if (savedInstanceState == null) {
            goalId = getIntent().getExtras().getLong("goal_id", 0);
            userId = getIntent().getExtras().getLong("user_id", 0);
            viewType = getIntent().getExtras().getString("view_type", "");
            goalTitle = getIntent().getExtras().getString("goal_title", "");
            userName = getIntent().getExtras().getString("user_name", "");
        } else {
            goalId = savedInstanceState.getLong("goal_id", 0);
            userId = savedInstanceState.getLong("user_id", 0);
            viewType = savedInstanceState.getString("view_type", "");
            goalTitle = savedInstanceState.getString("goal_title", "");
            userName = savedInstanceState.getString("user_name", "");
        }

        // Reset on every creation, including recreation after a configuration change.
        chatReceived = false;
        tasksReceived = false;

        // The ViewModel must be given the ids before the observers and loadGoalCard below
        // run, because those rely on them.
        viewModel.setUserId(userId);
        viewModel.setViewType(viewType);
        viewModel.setGoalId(goalId);

        // Each observer casts the LiveData value to the type its handler expects. Because the
        // owner is this activity, delivery stops once it is destroyed.
        viewModel.getDetailsData().observe(this, result -> onGoalLoaded((Goal) result));
        viewModel.getChatData().observe(this, result -> onChatReceived((ChatMessagesResponse) result));
        viewModel.getTasksData().observe(this, result -> onTasksReceived((GoalTasksResponse) result));
        viewModel.getGoalValueData().observe(this, result -> onProgressLoaded((GoalProgress) result));
        viewModel.getGoalImageData().observe(this, imageUpload -> showGoalPhoto((GoalImageUpload) imageUpload));
        viewModel.getDeletedGoalData().observe(this, deleteResult -> handleDeleteResult((GoalCreateResponse) deleteResult));
        viewModel.status2Result.observe(this, statusResult -> handleStatusResult((GoalIdResult) statusResult));
        viewModel.status1Result.observe(this, saveResult -> handleSaveResult((TaskIdResult) saveResult));

        // The views are looked up before loading, so the header and title fields the result
        // handlers use are already assigned.
        initViews();
        viewModel.loadGoalCard();
    }

    private void onPermissionResult(Boolean granted) {
        // A denied permission does nothing further and shows no message.
        if (granted) {
            openImagePicker();
        }
    }

    private void onImagePicked(ActivityResult result) {
        // A cancelled picker or a result without data is ignored silently.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            uploadPickedImage(result.getData().getData());
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(goalReloadReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys mirror the ones read in onCreate. The two received flags are deliberately
        // left out.
        outState.putLong("goal_id", goalId);
        outState.putLong("user_id", userId);
        outState.putString("view_type", viewType);
        outState.putString("goal_title", goalTitle);
        outState.putString("user_name", userName);

    }

    private void initViews() {
        setToolbarTitle(AppUtils.translate("Goal"));

        // Detects the layout variant by checking whether a sidePanel view exists.
        hasSidePanel = findViewById(ViewIds.sidePanel) != null;

        headerLayout = findViewById(ViewIds.headerLayout);
        goalImage = findViewById(ViewIds.goalImage);
        progressBar = findViewById(ViewIds.goalImageProgress);

        titleView = findViewById(ViewIds.goalTitle);
        titleView.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
        titleView.setText(goalTitle);

        archivedView = findViewById(ViewIds.archivedLabel);

        // onCreate has just reset tasksReceived, so with a side panel this request always runs on
        // creation. Without one, it waits until page 1 is selected.
        if (hasSidePanel && !tasksReceived) {
            viewModel.loadTeamGoalsWithProgress(0, null);
        }

        setupViewPager();
    }

    private void setupViewPager() {
        viewPager = findViewById(ViewIds.goalViewPager);
        // Keeps up to three pages on each side of the current one alive, so the fragments are not
        // rebuilt when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);

        // The adapter is first built with the chat and manage flags false. showGoal later corrects
        // them through setTabFlags once the goal arrives.
        if (pagerAdapter == null) {
            pagerAdapter = new GoalCardPagerAdapter(this, getSupportFragmentManager(),
                    hasSidePanel, false, false, this);
            viewPager.setAdapter(pagerAdapter);
        } else {
            viewPager.setAdapter(pagerAdapter);
        }

        tabLayout = findViewById(ViewIds.goalTabs);
        // Builds the tabs from the adapter's pages, so the tabs follow the adapter whenever it
        // changes.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void onGoalLoaded(Goal goal) {
        // Clears the view model's progress state flag with postValue, which applies asynchronously
        // on the main thread.
        viewModel.getProgressStateData().postValue(false);
        showGoal(goal);
    }

    private void onChatReceived(ChatMessagesResponse result) {
        // Only the flag matters here; the response content itself is not used by this activity.
        chatReceived = true;
    }

    private void onTasksReceived(GoalTasksResponse result) {
        tasksReceived = true;
    }

    private void onProgressLoaded(GoalProgress progress) {
        viewModel.getProgressStateData().postValue(false);
        // A null progress still clears the progress state but sends no broadcast.
        if (progress != null) {
            broadcastProgressUpdated(progress.getProgress());
        }
    }

    @Override
    public void onEditImage() {
        // When requestPermission returns false, openImagePicker runs later from the launcher
        // callback in onPermissionResult, but only if the permission is granted.
        if (PermissionHelper.requestPermission(this, permissionLauncher, 7)) {
            openImagePicker();
        }
    }

    @Override
    public void onUploadCanceled(ResourceDetails resource) {
        // Hides the bar that onUploadProgress made visible.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onUploadCompleted(ResourceDetails resource) {
        // Once the upload finishes, its result is passed to uploadGoalImage for this goal. The
        // response arrives through the getGoalImageData observer, which then shows the photo.
        viewModel.uploadGoalImage(resource.getAuthorName(), goalId);
    }

    @Override
    public void onUploadStateChanged(ResourceDetails resource, TransferState state) {

    }

    @Override
    public void onUploadProgress(ResourceDetails resource) {
        // The bar's value comes from the resource's getLimit on each progress callback.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(resource.getLimit());
    }

    private void uploadFile(File selectedFile) {
        // The name is formatted before the type check. An unsupported file only shows a message
        // and starts no upload.
        String filename = TextFormatter.makeFileName(selectedFile.getName());
        if (!FileUtils.isSupportedFileType(selectedFile)) {
            AppUtils.showMessage(this, AppUtils.translate("File type not supported"));
            return;
        }
        UploadManager.getInstance().uploadFile(selectedFile, filename, 2, false, false, this);
    }

    private void uploadFileOnMainThread(File selectedFile) {
        // Posts to the main looper, so uploadFile and any message it shows run on the UI thread
        // whatever thread the copy task calls back on.
        new Handler(getMainLooper()).post(() -> uploadFile(selectedFile));
    }

    private void openImagePicker() {
        FileUtils.launchImagePicker(pickImageLauncher);
    }

    private void uploadPickedImage(Uri selectedImage) {
        // A null Uri shows the generic error, and no copy is attempted.
        if (selectedImage != null) {
            new FileUtils.FileCopyTask(this, selectedImage,
                    file -> uploadFileOnMainThread(file)).execute();
        } else {
            AppUtils.showGenericError(this);
        }
    }

    private void showGoalPhoto(GoalImageUpload imageUpload) {
        progressBar.setVisibility(View.GONE);

        // A source of "" or "null", in any letter case, leaves the current image unchanged and
        // sends no broadcast. The bar is still hidden.
        if (imageUpload != null && !imageUpload.getSrc().equalsIgnoreCase("") &&
                !imageUpload.getSrc().equalsIgnoreCase("null")) {
            Picasso.get().load(imageUpload.getSrc()).into(goalImage);
            broadcastPhotoUpdated(imageUpload.getSrc());
        }
    }

    private void handleDeleteResult(GoalCreateResponse deleteResult) {
        viewModel.getProgressStateData().postValue(false);

        // Example: a status of 0 and a returned goal id equal to goalId broadcasts and finishes. A
        // null result, a non-zero status or a different id shows the generic error and keeps the
        // card open.
        if (deleteResult == null || deleteResult.getStatus() != 0 ||
                goalId != deleteResult.getGoalId()) {
            AppUtils.showGenericError(this);
            return;
        }

        broadcastGoalDeletedAndFinish();
    }

    private void handleStatusResult(GoalIdResult statusResult) {
        // An error result returns silently, with no message. Only a non-error result with a wrong
        // status or id shows the generic error.
        if (statusResult.isError()) {
            return;
        }

        if (statusResult.getStatus() != 0 || goalId != statusResult.getId()) {
            AppUtils.showGenericError(this);
            return;
        }

        broadcastGoalUpdatedAndFinish();
    }

    private void handleSaveResult(TaskIdResult saveResult) {
        // Follows the same rules as handleStatusResult, but for TaskIdResult.
        if (saveResult.isError()) {
            return;
        }

        if (saveResult.getStatus() != 0 || goalId != saveResult.getId()) {
            AppUtils.showGenericError(this);
            return;
        }

        broadcastGoalUpdatedAndFinish();
    }

    private void broadcastGoalUpdatedAndFinish() {
        // Receivers listen by action name, so these strings must match the receivers' filters. The
        // activity finishes right after sending.
        Intent intent = new Intent("updateGoalsList");
        Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goalId);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    private void broadcastGoalDeletedAndFinish() {
        // Uses a separate action from updates, so receivers can drop the goal rather than refresh
        // it.
        Intent intent = new Intent("updateGoalsListAfterDeleteGoal");
        Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goalId);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    private void broadcastPhotoUpdated(String src) {
        // Unlike updates and deletes, a photo change keeps the card open.
        Intent intent = new Intent("updateGoalsListAfterUpdateImage");
        Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goalId);
        bundle.putString("goalPhoto", src);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastProgressUpdated(long progress) {
        // Sends the loaded progress value with the goal id and leaves the card open.
        Intent intent = new Intent("updateGoalsListAfterUpdateStatus");
        Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goalId);
        bundle.putLong("progress_value", progress);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showGoal(Goal goal) {
        if (goal != null) {
            headerLayout.setVisibility(View.VISIBLE);

            titleView.setText(goal.getTitle());

            int fallbackRes;
            // The type is matched ignoring case, so "organizational" also selects
            // organizationalGoal. Any unmatched type uses defaultGoal.
            if (goal.getType().equalsIgnoreCase("Organizational")) {
                fallbackRes = DrawableRes.organizationalGoal;
            } else if (goal.getType().equalsIgnoreCase("Assigned by Supervisor")) {
                fallbackRes = DrawableRes.supervisorGoal;
            } else {
                fallbackRes = DrawableRes.defaultGoal;
            }

            // An empty image string shows the fallback drawable directly. Otherwise Picasso shows
            // the fallback as a placeholder while the image loads.
            if (!"".equalsIgnoreCase(goal.getImage())) {
                Picasso.get().load(goal.getImage()).placeholder(fallbackRes).into(goalImage);
            } else {
                goalImage.setImageDrawable(ContextCompat.getDrawable(this, fallbackRes));
            }

            if (goal.isArchived()) {
                archivedView.setText(AppUtils.translate("Archived"));
                archivedView.setVisibility(View.VISIBLE);
            } else {
                archivedView.setVisibility(View.GONE);
            }

            // The adapter usually already exists from setupViewPager, so the else branch only
            // updates the chat and manage flags.
            if (pagerAdapter == null) {
                pagerAdapter = new GoalCardPagerAdapter(this, getSupportFragmentManager(),
                        hasSidePanel, goal.isChatEnabled(), goal.isCanManage(), this);
                viewPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.setTabFlags(goal.isChatEnabled(), goal.isCanManage());
            }
        } else {
            // A null goal shows the error and makes the header INVISIBLE, which keeps its layout
            // space.
            AppUtils.showGenericError(this);
            headerLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page indexes differ by layout. With a side panel, page 1 calls updateGoalStatus(0, true)
        // until chat data arrives. Without one, page 1 loads tasks until they arrive, and page 2
        // calls updateGoalStatus until chat arrives. Once a flag is set, revisiting the page sends
        // no request.
        if (hasSidePanel) {
            if (position == 1 && !chatReceived) {
                viewModel.updateGoalStatus(0, true);
            }
        } else {
            if (position == 1 && !tasksReceived) {
                viewModel.loadTeamGoalsWithProgress(0, null);
            } else if (position == 2 && !chatReceived) {
                viewModel.updateGoalStatus(0, true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
