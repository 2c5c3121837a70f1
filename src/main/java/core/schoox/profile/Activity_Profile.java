/*
 * Shows a user's profile screen: a header with name, headline, academy title and circular photo,
 * plus tabs whose data is requested from ProfileViewModel only the first time each tab is
 * selected. onCreate resolves the user and academy ids, binds views, wires the view-model
 * observers and then requests the profile. The first successful response builds the tabs and click
 * listeners, and later responses only refresh the header. When a tab fragment reports that editing
 * is allowed, the photo can be replaced. That path runs through an action sheet, permission
 * requests, the camera or gallery, a cropper, a file copy and UploadManager, and completion is
 * handed back to the view model. A layout holding a details frame shows About Me beside the tabs
 * instead of as one of them.
 */
package core.schoox.profile;

import app.catalog.ResourceDetails;
import androidx.activity.result.contract.ActivityResultContracts;
import app.courses.EventTab;
import images.ImageData;
import app.profile.ProfileViewModel;
import model.PhotoInfo;
import app.profile.InitProfileResponse;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import core.schoox.NotificationHelper;
import core.schoox.image_viewer.Activity_ImageViewer;
import core.schoox.inbox.Activity_NewMessage;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.UploadManager;
import core.schoox.utils.FileUtils;
import core.schoox.utils.ListItem;
import core.schoox.utils.OptionItem;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.TextFormatter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Activity_Profile extends SchooxActivity implements UploadManager.UploadListener, ActionSheetFragment.ActionCallback {

    /**
     * Keys for intent extras and saved state; the user id key is also the extra passed to the
     * message screen.
     */
    private static final String ARG_USER_ID = "userId";
    private static final String ARG_ACADEMY_ID = "acadId";
    /**
     * Tab ids matched against EventTab.getId() in onTabSelected, each choosing one view-model
     * request.
     */
    private static final String VAL_ABOUT_ME = "about_me";
    private static final String VAL_CREDITS = "credits";
    private static final String VAL_ACCOMPLISHMENTS = "accomplishments";
    private static final String VAL_CONTACTS = "contacts";
    private static final String VAL_CERTIFICATES = "certificates";
    /**
     * Action values carried by the photo options sheet and routed back through onActionSelected;
     * VAL_INFO matches no case there, so picking it does nothing.
     */
    private static final String VAL_TAKE_PHOTO = "takePhoto";
    private static final String VAL_CHOOSE_PHOTO = "choosePhoto";
    private static final String VAL_DELETE_PHOTO = "deletePhoto";
    private static final String VAL_INFO = "info";

    private ProfileViewModel viewModel;
    private ProfilePagerAdapter tabsAdapter;
    private TabLayoutMediator tabMediator;
    /**
     * Raw list of EventTab items taken from the first successful profile response. In two-pane
     * mode its first entry is removed, so positions here match pager positions, not the response's
     * list.
     */
    private ArrayList tabItems;

    private ProgressBar loadingBar;
    private RelativeLayout contentLayout;
    private FrameLayout emptyFrame;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private RelativeLayout headerLayout;
    private ImageView avatarImage;
    private ImageView photoView;
    private TextView titleText;
    private TextView fullNameText;
    private TextView headlineText;
    private Button messageButton;
    private ImageView editPhotoButton;
    private ProgressBar uploadBar;
    private TextView uploadPercentText;
    private ImageButton infoButton;
    /**
     * Destination of the camera capture, set by launchCamera and read by handleCameraResult to
     * start cropping.
     */
    private Uri cameraImageUri;
    /**
     * Last URL passed to showAvatar; the image viewer opens only when it is non-empty.
     */
    private String photoUrl;
    /**
     * Whether a removable photo exists, as reported by a tab fragment; it decides whether Remove
     * Photo is offered.
     */
    private boolean hasCustomPhoto;
    private long userId;
    private long acadId;

    private boolean isOwnProfile;

    private Application_Schoox app;
    /**
     * True when the inflated layout contains the details frame, as decided in bindViews.
     */
    private boolean hasDetailsPane;
    private boolean canEditPhoto;
    /**
     * Guards bindProfile so tabs and listeners are built only on the first successful response.
     */
    private boolean dataLoaded;
    private FrameLayout detailsFrame;
    private RelativeLayout detailsLeftPane;
    private RelativeLayout detailsRightPane;
    /**
     * Per-tab flags so each tab's data is requested at most once per activity instance, however
     * often the tab is reselected.
     */
    private boolean aboutLoaded = false;
    private boolean accomplishmentsLoaded = false;
    private boolean contactsLoaded = false;
    private boolean creditsLoaded = false;
    private boolean certificatesLoaded = false;

    /**
     * Callbacks handed to the pager fragments and to the details AboutMeFragment. A profile update
     * re-requests the profile, which refreshes the header through onProfileLoaded without
     * rebuilding the tabs, because dataLoaded is already set. Edit-state changes store the flags
     * used by the edit button and the options sheet.
     */
    AboutMeFragment.ProfileCallback tabListener = new AboutMeFragment.ProfileCallback(){
        @Override
        public void onProfileUpdated() {
            viewModel.requestProgress();
        }

        @Override
        public void onEditStateChanged(boolean hasPhoto, boolean canEdit) {
            hasCustomPhoto = hasPhoto;
            canEditPhoto = canEdit;
            updateEditButtonVisibility();
        }

        @Override
        public void onEditCancelled() {
            hideEditButton();
        }
    };

    /**
     * Helper function to hide the edit button
     */
    private void hideEditButton(){
        editPhotoButton.setVisibility(View.GONE);
    }

    /**
     * Attaches click listeners to the message, info, edit photo, and profile image buttons.
     */
    private void bindClickListeners(){

        messageButton.setOnClickListener(this::openNewMessage);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // infoButton carries the back drawable set in bindViews; a tap goes to the home
                // screen through NotificationHelper.
                NotificationHelper.openHome(Activity_Profile.this);
            }
        });
        editPhotoButton.setOnClickListener(this::onEditPhotoClick);
        photoView.setOnClickListener(this::openImageViewer);
    }

    /**
     * Sets up the profile tabs. In two-pane mode, the first (About Me) tab
     * is removed from the swipeable ViewPager and a {@link AboutMeFragment}
     * is loaded into the details frame instead.
     */
    private void setupTabs(){

        // With no tabs, both tab widgets are hidden and the adapter and details fragment are
        // skipped.
        if (tabItems.isEmpty()){
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            return;
        }

        // In two-pane mode the entry at index 0 is dropped because About Me goes into the details
        // frame below; e.g. five tabs from the response become four pages.
        if (hasDetailsPane)
            tabItems.remove(0);

        tabLayout.setVisibility(View.VISIBLE);
        // Keeps all pages attached so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(tabItems.size());

        // Swipes and tab taps both route through onTabSelected, where the loaded flags stop
        // repeated requests.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                onTabSelected(position);
            }
        });

        tabsAdapter = new ProfilePagerAdapter(this, tabItems, acadId, userId, isOwnProfile, tabListener);
        viewPager.setAdapter(tabsAdapter);

        // The mediator keeps TabLayout in step with the pager and titles each tab from its
        // EventTab.
        tabMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            configureTab(tab, position);
        });

        tabMediator.attach();
        viewPager.setVisibility(View.VISIBLE);

        if (hasDetailsPane) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // The details fragment gets the same ids and callback as the pager pages. Its summary
            // is requested here and aboutLoaded is set, so an About Me selection does not request
            // it again.
            AboutMeFragment fragment = AboutMeFragment.newInstance(acadId, userId, isOwnProfile, tabListener);
            transaction.replace(ViewIds.flDetails, fragment);
            transaction.commit();
            aboutLoaded = true;
            viewModel.requestSummary();
        }

        // Selects position 0 by hand so the first visible tab's data is requested. The check
        // matters because the two-pane removal can leave the list empty.
        if (!tabItems.isEmpty())
            onTabSelected(0);
    }

    /**
     * Finds and configures views on this activity.
     */
    private void bindViews(){

        // Reads acadId and isOwnProfile, so onCreate resolves both before calling this.
        infoButton = findViewById(ViewIds.btnInfo);
        TextView toolbarTitle = findViewById(ViewIds.txtToolbarTitle);
        toolbarTitle.setTextColor(AppUtils.getTitleColor());
        toolbarTitle.setText(AppUtils.translate("Profile"));
        // The button is hidden for another user's profile or for an academy id of 0; otherwise it
        // shows the back drawable.
        if (acadId == 0 || !isOwnProfile)
            infoButton.setVisibility(View.GONE);

        else {
            infoButton.setImageDrawable(AppUtils.getBackDrawable());
            infoButton.setVisibility(View.VISIBLE);
        }

        // Clears the base toolbar title; the custom toolbar text view set above carries the title
        // instead.
        setToolbarTitle("");
        viewPager = findViewById(ViewIds.vpTabs);
        tabLayout = findViewById(ViewIds.tabLayout);
        loadingBar = findViewById(ViewIds.loading);
        uploadBar = findViewById(ViewIds.pgbUpload);
        headerLayout = findViewById(ViewIds.topLayout);
        contentLayout = findViewById(ViewIds.content);
        emptyFrame = findViewById(ViewIds.flHolder);
        avatarImage = findViewById(ViewIds.imgProfile);
        photoView = findViewById(ViewIds.image);
        // The photo and the message button start hidden; showAvatar and bindProfile reveal them
        // once data arrives.
        photoView.setVisibility(View.GONE);
        titleText = findViewById(ViewIds.txtTitle);
        fullNameText = findViewById(ViewIds.txtFullName);
        headlineText = findViewById(ViewIds.txtHeadline);
        uploadPercentText = findViewById(ViewIds.txtUpload);
        editPhotoButton = findViewById(ViewIds.imgEditProfile);
        messageButton = findViewById(ViewIds.btnMessage);
        messageButton.setVisibility(View.GONE);

        // Two-pane mode is decided only by whether the inflated layout contains the details frame.
        hasDetailsPane = findViewById(ViewIds.flDetails) != null;

        if (hasDetailsPane) {
            detailsLeftPane = findViewById(ViewIds.leftPane);
            detailsRightPane = findViewById(ViewIds.rightPane);
            detailsFrame = findViewById(ViewIds.flDetails);
        }
    }

    /**
     * Observes data streams from {@link ProfileViewModel} and wires them to
     * the corresponding handler methods.
     */
    private void observeViewModel(){

        // The ids must be set before any request method runs, which is why onCreate calls this
        // before requestProgress.
        viewModel.setUserId(userId);
        viewModel.setAcademyId(acadId);

        // pageResult feeds photo removal, reportResult feeds photo upload and imageResult feeds
        // profile loading; all observers are tied to this activity's lifecycle.
        viewModel.pageResult.observe(this, item->onPhotoRemoved((ListItem) item));

        viewModel.reportResult.observe(this, item->onPhotoUploaded((ListItem) item));

        viewModel.imageResult.observe(this, profile->onProfileLoaded((InitProfileResponse) profile));
    }

    /**
     * Opens a new message to the displayed user.
     */
    private void openNewMessage(View view){

        Intent intent = new Intent(this, Activity_NewMessage.class);
        // The recipient is passed under the same userId key this activity reads.
        intent.putExtra(ARG_USER_ID, userId);
        startActivity(intent);
    }

    /**
     * Called when the edit photo button is clicked. Shows the photo options sheet.
     */
    private void onEditPhotoClick(View view){

        showPhotoOptions();
    }

    /**
     * Called when the profile image is clicked. Opens the full-size image viewer.
     */
    private void openImageViewer(View view){

        // No viewer opens for an empty or missing URL, e.g. after showAvatar(null) cleared it on
        // photo removal.
        if (AppUtils.nullIfEmpty(photoUrl) != null) {

            Intent intent = new Intent(this, Activity_ImageViewer.class);
            Bundle extras = new Bundle();
            extras.putSerializable("image", new ImageData(photoUrl));
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    /**
     * Sets the title of the tab at the given position.
     */
    private void configureTab(TabLayout.Tab tab, int position){

        // Position is a pager position, so in two-pane mode it indexes the list after its first
        // entry was removed.
        EventTab item = (EventTab) tabItems.get(position);
        tab.setText(item.getTitle());
    }

    /**
     * Called when photo removal finishes. Clears the displayed photo
     * and removes the cached URL.
     */
    private void onPhotoRemoved(ListItem item){

        // A result at position 0 counts as success; null or any other position shows an error. On
        // success the avatar is cleared, the cached imageUrl preference is set to null and
        // requestReset2 is called on the view model.
        if (item != null && item.getPosition() == 0) {

            showAvatar(null);
            SharedPreferences preferences = AppUtils.getPrefs(this);
            preferences.edit().putString("imageUrl", null).apply();
            viewModel.requestReset2();
        }
        else
            AppUtils.showError(this);
    }

    /**
     * Called when photo upload finishes. Updates the displayed photo
     * and caches the URL in shared preferences.
     */
    private void onPhotoUploaded(ListItem item){

        // Position 0 with a non-empty label shows and caches the new URL. Position 0 with an empty
        // label does nothing and shows no error. Null or any other position shows an error.
        if (item != null && item.getPosition() == 0) {

            String url = item.getLabel();
            if (AppUtils.nullIfEmpty(url) != null) {

                showAvatar(url);
                SharedPreferences preferences = AppUtils.getPrefs(this);
                preferences.edit().putString("imageUrl", url).apply();
                viewModel.requestReset2();
            }
        }
        else
            AppUtils.showError(this);
    }

    /**
     * Called when the profile data finishes loading. Shows or hides
     * the progress bar, binds the profile, or shows an error.
     */
    private void onProfileLoaded(InitProfileResponse profile){

        // A null response and a non-200 status both hide the content, pager and empty frame and
        // show an error.
        if (profile == null){
            contentLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            emptyFrame.setVisibility(View.GONE);
            AppUtils.showError(this);
        }

        else{

            // A loading response only toggles the progress bar; the final response hides it before
            // being bound or rejected.
            loadingBar.setVisibility(profile.isLoading() ? View.VISIBLE : View.GONE);

            if (profile.isLoading()){
                //nothing
            }
            else if (profile.getStatusCode() == 200)
                bindProfile(profile);

            else {

                contentLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                emptyFrame.setVisibility(View.GONE);
                AppUtils.showError(this);
            }
        }
    }

    /**
     * Called when the camera permission result is returned.
     * If granted, launches the camera capture.
     */
    private void handleCameraPermissionResult(Boolean granted){

        // A denied permission is ignored without a message.
        if (granted) {
            launchCamera();
        }
    }

    /**
     * Called when the gallery permission result is returned.
     * If granted, launches the photo picker.
     */
    private void handleGalleryPermissionResult(Boolean granted){

        if (granted){
            launchGallery();
        }
    }

    /**
     * Called when the image cropper finishes. Passes the cropped
     * image URI to {@link #cropImage(Uri)}.
     */
    private void handleCropResult(ActivityResult result){

        // A non-OK result, such as backing out of the cropper, is ignored; OK without data shows a
        // toast.
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null)
                cropImage(result.getData().getData());
            else
                AppUtils.showToast(this, AppUtils.translate("Cropping failed. Please try another app to crop the image"));
        }
    }

    /**
     * Called when the camera finishes capturing an image.
     * Passes the stored URI to the image cropper.
     */
    private void handleCameraResult(ActivityResult result){

        // Crops the file written to cameraImageUri with a 1:1 aspect ratio; the result arrives in
        // handleCropResult.
        if (result.getResultCode() == Activity.RESULT_OK)
            FileUtils.startCrop(this, cropLauncher, cameraImageUri, 1, 1);
    }

    /**
     * Called when the photo picker returns a selected image.
     * Passes the selected image URI to the image cropper.
     */
    private void handleGalleryResult(ActivityResult result){

        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null)
                FileUtils.startCrop(this, cropLauncher, result.getData().getData(), 1, 1);
            else
                AppUtils.showToast(this, AppUtils.translate("Adding image failed. Please try another app to select a file"));
        }
    }

    /**
     * Called when the first permission requested for taking a photo
     * is returned. If granted, requests the camera capture.
     */
    private void handleStoragePermissionResult(Boolean granted){

        // Storage permission is the first step of Take Photo; once it is granted, the camera
        // permission check follows in requestCameraCapture.
        if (granted)
            requestCameraCapture();
    }

    /**
     * Validates and uploads the cropped photo file using
     * {@link UploadManager}.
     */
    private void uploadPhotoFile(String mimeFromUri, String mimeFromName, File file) {

        // Both the URI-derived and the file-name-derived mime types are checked; an unsupported
        // type stops with a toast before any upload starts.
        if (!FileUtils.isSupportedType(mimeFromUri, mimeFromName)){
            AppUtils.showToast(this, AppUtils.translate("File type not supported"));
            return;
        }
        String fileName = TextFormatter.makeFileName(file.getName());
        // Progress, completion and cancel come back through this activity's UploadListener
        // methods.
        UploadManager.getInstance().uploadFile(file, fileName, 3, false, false, this);
    }

    /**
     * Called after the image is copied to a file. Computes mime types
     * and initiates the upload on the main thread.
     */
    private void prepareUpload(Uri uri, File file){

        if (file != null) {
            // Mime types are computed on the thread that delivers the copied file. The upload is
            // then posted to the main looper so it, and any toast, run on the main thread.
            Handler handler = new Handler(getMainLooper());
            String fileName = TextFormatter.makeFileName(file.getName());
            String uriMime = FileUtils.resolveMimeType(this, uri);
            String nameMime = FileUtils.getMimeType(fileName);
            handler.post(() -> uploadPhotoFile(uriMime, nameMime, file));
        }
        else
            AppUtils.showError(this);
    }

    /**
     * Launches the camera capture intent.
     */
    private void launchCamera(){

        // captureImage returns the URI the camera will write to; it is kept for
        // handleCameraResult.
        cameraImageUri = FileUtils.captureImage(this, cameraLauncher);
    }

    private void launchGallery(){

        FileUtils.pickImage(galleryLauncher);
    }

    private void requestCameraCapture(){

        // When requestPermission returns true the camera opens at once; a granted answer delivered
        // to cameraPermissionLauncher opens it through handleCameraPermissionResult.
        if (PermissionHelper.requestPermission(this, cameraPermissionLauncher, 7)) {
            launchCamera();
        }
    }

    /**
     * Launchers are registered as fields during construction, since registerForActivityResult must
     * be called before the activity starts. Three receive permission answers and three receive
     * camera, gallery and crop results.
     */
    private ActivityResultLauncher storagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            granted -> handleStoragePermissionResult(granted));
    private ActivityResultLauncher cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            granted -> handleCameraPermissionResult(granted));
    private ActivityResultLauncher galleryPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            granted -> handleGalleryPermissionResult(granted));
    ActivityResultLauncher cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> handleCropResult(result));
    ActivityResultLauncher cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> handleCameraResult(result));
    ActivityResultLauncher galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> handleGalleryResult(result));

    /**
     * Populates the UI with the loaded profile data. Configures
     * the message button and name fields on every call, but builds
     * the tab list and click listeners only on the first call.
     */
    private void bindProfile(InitProfileResponse profile){

        // The message button shows only for another user's profile whose response allows
        // messaging.
        if (!isOwnProfile) {
            if (profile.canMessage()) {
                messageButton.setText(AppUtils.translate("Message"));
                messageButton.setVisibility(View.VISIBLE);
            }
            else
                messageButton.setVisibility(View.GONE);
        }
        else
            messageButton.setVisibility(View.GONE);

        // E.g. a first name A and last name B give "A B"; String.format prints a null part as
        // "null".
        fullNameText.setText(String.format("%s %s", profile.getFirstName(), profile.getLastName()));
        headlineText.setText(profile.getHeadline());
        PhotoInfo photoInfo = profile.getPhoto();
        // avatarImage is fed from the response's PhotoInfo and is hidden without a URL, while
        // photoView is fed by showAvatar from getPhotoUrl below.
        if (photoInfo.hasUrl()){

            Picasso.get().load(photoInfo.getUrl())
                    .placeholder(DrawableRes.imgPlaceholder)
                    .error(DrawableRes.imgPlaceholder)
                    .into(avatarImage);
        }
        else
            avatarImage.setVisibility(View.GONE);

        showAvatar(profile.getPhotoUrl());
        String academyName = profile.getDisplayName();
        // An empty display name falls back to the app's academy name, and then to an empty string
        // when there is no academy info or name.
        if (AppUtils.nullIfEmpty(academyName) == null){

            if (app.getAcademyInfo() == null || app.getAcademyInfo().getAcademyName() == null)
                academyName = "";

            else
                academyName = app.getAcademyInfo().getAcademyName();
        }
        titleText.setText(academyName);

        // Later responses, e.g. after tabListener.onProfileUpdated, refresh only the fields above;
        // tabs are built once because setupTabs registers callbacks and creates the adapter and
        // mediator.
        if (!dataLoaded) {

            dataLoaded = true;
            tabItems = profile.getTabs();
            setupTabs();
            bindClickListeners();
        }
    }

    /**
     * Shows or hides the edit button based on edit permissions.
     */
    private void updateEditButtonVisibility(){
        editPhotoButton.setVisibility(canEditPhoto ? View.VISIBLE : View.GONE);
    }

    /**
     * Processes the cropped image from the cropper activity.
     * Copies it to a file and initiates the upload.
     */
    private void cropImage(Uri uri) {

        // A null URI from the cropper shows an error instead of copying.
        if (uri != null) {
            // FileCopyTask copies the cropped content to a file. Its callback hands both the
            // source URI and the copy to prepareUpload, which treats a null file as failure.
            FileUtils.FileCopyTask task = new FileUtils.FileCopyTask(this, uri, resultFile->prepareUpload(uri, resultFile));
            task.execute(new String[0]);
        }
        else
            AppUtils.showError(this);
    }

    /**
     * Loads the given photo URL into the profile image view
     * using Picasso and shows it as a circular drawable.
     */
    private void showAvatar(String photoUrl){

        // Stored before loading starts, so openImageViewer sees the new URL even if loading fails.
        this.photoUrl = photoUrl;
        Picasso.get().load(photoUrl)
                .placeholder(DrawableRes.defaultAvatar)
                .error(DrawableRes.defaultAvatar)
                .into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {

                        // The cast relies on Picasso having set a BitmapDrawable, which is
                        // rewrapped as a circle; for a 200x150 bitmap the corner radius is
                        // max(200,150)/2 = 100.
                        Bitmap image = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), image);
                        drawable.setCircular(true);
                        drawable.setCornerRadius(Math.max(image.getWidth(), image.getHeight()) / 2.0f);
                        photoView.setImageDrawable(drawable);
                        photoView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {

                        // On failure the default avatar is shown; the view becomes visible on
                        // either outcome.
                        photoView.setImageResource(DrawableRes.defaultAvatar);
                        photoView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Shows the photo options as a bottom action sheet dialog.
     */
    private void showPhotoOptions(){

        List<OptionItem> options = new ArrayList<>();
        // The first entry is the size hint, whose VAL_INFO value onActionSelected ignores; Remove
        // Photo is added only when hasCustomPhoto is set.
        options.add(new OptionItem(AppUtils.translate("Suggested size: 175 x 175 px minimum"), VAL_INFO));
        options.add(new OptionItem(DrawableRes.icCamera, AppUtils.translate("Take Photo"), VAL_TAKE_PHOTO));
        options.add(new OptionItem(DrawableRes.icGallery, AppUtils.translate("Choose Photo from Library"), VAL_CHOOSE_PHOTO));
        if (hasCustomPhoto)
            options.add(new OptionItem(DrawableRes.icDelete, AppUtils.translate("Remove Photo"), VAL_DELETE_PHOTO));

        // Copied into a raw ArrayList for ActionSheetFragment.newInstance; the chosen entry comes
        // back through onActionSelected.
        ArrayList items = new ArrayList(options);
        ActionSheetFragment sheet = ActionSheetFragment.newInstance(items);
        showActionSheet(sheet);
    }

    @Override
    public void onUploadCanceled(ResourceDetails uploadInfo) {

        // A cancel restores the edit button and hides the progress views; INVISIBLE keeps their
        // layout space.
        editPhotoButton.setVisibility(View.VISIBLE);
        uploadBar.setVisibility(View.INVISIBLE);
        uploadPercentText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUploadStateChanged(ResourceDetails uploadInfo, TransferState newState) {

    }

    /**
     * Called when a tab is selected, including from {@link #setupTabs()}.
     * Refreshes the adapter and loads the data of the selected tab once.
     */
    public void onTabSelected(int position) {

        // The about fragment is refreshed on every selection, before the one-time data check
        // below.
        if (tabsAdapter != null)
            tabsAdapter.refreshAboutFragment();

        EventTab item = (EventTab) tabItems.get(position);
        String key = item.getId();

        // A key matching no case requests nothing; a null key throws, as a switch on a null String
        // does.
        switch (key) {

            case VAL_ABOUT_ME:
                if (!aboutLoaded) {
                    aboutLoaded = true;
                    viewModel.requestSummary();
                }
                break;

            case VAL_ACCOMPLISHMENTS:
                if (!accomplishmentsLoaded) {
                    accomplishmentsLoaded = true;
                    viewModel.requestReport();
                }
                break;

            case VAL_CONTACTS:
                if (!contactsLoaded) {
                    contactsLoaded = true;
                    viewModel.requestDetail();
                }
                break;

            case VAL_CREDITS:
                if (!creditsLoaded) {
                    creditsLoaded = true;
                    viewModel.requestPage(0, 1);
                }
                break;

            case VAL_CERTIFICATES:
                if (!certificatesLoaded) {
                    certificatesLoaded = true;
                    viewModel.requestStats();
                }
                break;
        }
    }


    @Override
    public void onUploadProgress(ResourceDetails uploadInfo) {

        editPhotoButton.setVisibility(View.GONE);
        uploadBar.setVisibility(View.VISIBLE);
        // getLimit supplies the percentage here: a value of 42 sets the bar's progress to 42 and
        // shows "42%". The edit button stays hidden while uploading.
        uploadBar.setProgress(uploadInfo.getLimit());
        uploadPercentText.setVisibility(View.VISIBLE);
        uploadPercentText.setText(String.format("%d%%", uploadInfo.getLimit()));
    }

    @Override
    public void onActionSelected(String action, String title, Serializable extra) {

        // Choose Photo needs one permission, Take Photo needs storage and then camera, and Remove
        // Photo calls requestList on the view model.
        switch (action){

            case VAL_CHOOSE_PHOTO:
                // A true return opens the picker now; otherwise handleGalleryPermissionResult
                // opens it when the permission is granted.
                if (PermissionHelper.requestPermission(this, galleryPermissionLauncher, 7)) {
                    launchGallery();
                }
                break;

            case VAL_DELETE_PHOTO:
                viewModel.requestList();
                break;

            case VAL_TAKE_PHOTO:
                if (PermissionHelper.requestPermission(this, storagePermissionLauncher, 8))
                    requestCameraCapture();
                break;
        }
    }

    /**
     * Called when the activity is created. Initializes the view model,
     * reads arguments from saved instance state or intent, binds views,
     * observes view model, and kicks off profile loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityProfile);
        viewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);
        app = (Application_Schoox) getApplication();
        // A fresh start reads the intent extras; a recreation reads the ids saved by
        // onSaveInstanceState, which are already resolved.
        if (savedInstanceState == null) {

            Intent starter = getIntent();
            userId = starter.getLongExtra(ARG_USER_ID, -1);
            acadId = starter.getLongExtra(ARG_ACADEMY_ID, -1);
        }
        else {

            userId = savedInstanceState.getLong(ARG_USER_ID, -1);
            acadId = savedInstanceState.getLong(ARG_ACADEMY_ID, -1);
        }

        // A missing user id means the signed-in user, so isOwnProfile below becomes true.
        if (userId == -1)
            userId = Application_Schoox.getInstance().getUserId();

        isOwnProfile = userId == Application_Schoox.getInstance().getUserId();
        // A missing academy id falls back to the app's current academy.
        if (acadId == -1)
            acadId = app.getAcademyInfo().getAcademyId();

        // bindViews needs the resolved ids, and the observers are in place before the first
        // request is made.
        bindViews();
        observeViewModel();
        dataLoaded = false;
        viewModel.requestProgress();
    }

    /**
     * Handles the back button press in the action bar.
     * Navigates back using the on-back-pressed dispatcher.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
        // Saves the resolved ids rather than the raw extras, so the -1 fallbacks are not repeated
        // after recreation.
        outState.putLong(ARG_USER_ID, userId);
        outState.putLong(ARG_ACADEMY_ID, acadId);
    }

    /**
     * Called when the upload completes. Resets the upload views and
     * passes the uploaded file to the view model.
     */
    @Override
    public void onUploadCompleted(ResourceDetails uploadInfo) {

        editPhotoButton.setVisibility(View.VISIBLE);
        uploadBar.setVisibility(View.INVISIBLE);
        uploadPercentText.setVisibility(View.INVISIBLE);
        // Resets the upload views as a cancel does, then passes the upload record's getAuthorName
        // value to requestImage.
        viewModel.requestImage(uploadInfo.getAuthorName());
    }
}
