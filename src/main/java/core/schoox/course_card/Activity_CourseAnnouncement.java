/*
 * Lets a user write an announcement, choose recipients on three tabs (team members, units, jobs),
 * attach files and send it. onCreate reads the announcement type and ids from the intent or from
 * saved state, and only then calls bindViews and setupListeners, which need that state.
 * RecipientsLoadTask posts a member search whose parameters depend on announcementType; its reply
 * fills the members list and the unit and job lists shown by the picker fragments. An attachment
 * goes from the action sheet through a permission request and a camera or picker result, is copied
 * to a local file, uploaded through UploadManager and saved with AttachmentSaveTask; onMessage
 * adds a successful attachment reply to uploadedFiles. The send button starts
 * AssignAnnouncementTask, and onSendResponse closes the screen on success; selectedEmployees,
 * selectedCount and searchString are shared by the tabs and tasks.
 */
package core.schoox.course_card;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.android.material.tabs.TabLayout;

import core.schoox.content_library.ContentLibraryPickerFragment;
import core.schoox.content_library.TeamMembersFragment;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.FileUtils;
import core.schoox.utils.OptionItem;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.TextFormatter;
import core.schoox.utils.UploadManager;

import app.catalog.ResourceDetails;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.discussion2.ReviewCallback;
import discussion.UploadedFile;
import training.NamedOption;
import training.TrainingRecord;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the callback target for the picker and members fragments, the action sheet, upload
 * progress and the attachment list, so all of those report back to this one screen.
 */
public class Activity_CourseAnnouncement extends SchooxActivity implements ContentLibraryPickerFragment.SelectionListener, TeamMembersFragment.TeamMembersListener,
        ActionSheetFragment.ActionCallback, UploadManager.UploadListener, CourseCategoryAdapter.ItemActionListener, ReviewCallback {

    /**
     * Count reported by onCountChanged. It alone decides whether the selected bar shows and
     * whether send is enabled, and it is saved as "selectedSize".
     */
    private int selectedCount;
    private int academyId;
    private int courseId;
    private int curriculumId;
    /**
     * The code acts only on "courseAnnouncement", "tpAnnouncement" and "announcement". Any other
     * value makes send do nothing and loads recipients with an empty parameter map.
     */
    private String announcementType;
    /**
     * Search text for the unfiltered team list and for filtering the unit and job lists. It is
     * updated only after a typing pause or a clear, and it survives recreation.
     */
    private String searchString;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RelativeLayout selectedContainer;

    private TextView attachButton;
    private EditText messageEdit;
    private TextView selectedCountView;
    private ProgressBar progressBar;
    private FrameLayout uploadLayout;
    private CourseCategoryAdapter attachmentAdapter;

    private TextView announceToLabel;
    private ImageView clearSearchIcon;
    private ImageButton sendButton;
    private TextView employeesLabel;
    private EditText searchEdit;

    private RelativeLayout priorityLayout;
    private SwitchCompat highPrioritySwitch;
    private EditText priorityDaysEdit;

    /**
     * Self reference set in onCreate and passed to the tasks as their callback and context.
     */
    private Activity_CourseAnnouncement activity;
    /**
     * Members parsed from the most recent page reply. Each page replaces it rather than adding to
     * it.
     */
    private ArrayList APIItems = new ArrayList<>();
    /**
     * Job list parsed from a first-page reply and handed to the jobs picker. It is empty until the
     * first such reply arrives.
     */
    private ArrayList JobItems = new ArrayList<>();
    /**
     * Unit list, filled the same way as JobItems and given to the units picker.
     */
    private ArrayList UnitItems = new ArrayList<>();
    /**
     * One list object, created or restored in onCreate, that is handed to the team fragment, both
     * pickers and the send task.
     */
    private ArrayList selectedEmployees;
    /**
     * Attachments that have been uploaded and saved. onMessage adds to it, onItemAction removes
     * from it, and it is sent with the announcement and saved as "fileToUploadIds".
     */
    private ArrayList uploadedFiles;
    /**
     * Target of the picture capture. It is saved as "photoPath" so that onPictureResult can still
     * read it if the activity is recreated while the camera is open.
     */
    private Uri photoUri;
    /**
     * Whether the last loaded page looked full. It is passed to the fragment so it can ask for
     * another page.
     */
    private boolean HasMorePages;

    /**
     * Picker fragments, assigned in getItem and again in onFragmentReady. onAddPressed and the
     * load task need them non-null to hide details or show units.
     */
    private ContentLibraryPickerFragment unitsFragment, jobsFragment;
    /**
     * Members fragments for the unit and job tabs are set by onUnitSelected; teamFragment is set
     * by getItem and instantiateItem.
     */
    private TeamMembersFragment unitMembersFragment, jobMembersFragment, teamFragment;

    /**
     * Registered at construction, as registerForActivityResult must be called before the activity
     * starts. Each permission result goes to the method that starts the matching action.
     */
    private final androidx.activity.result.ActivityResultLauncher<String> storagePermissionLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), this::onStoragePermission);
    private final androidx.activity.result.ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), this::onCameraPermission);
    private final androidx.activity.result.ActivityResultLauncher<String> picturePermissionLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), this::onPicturePermission);
    /**
     * Time of the latest search keystroke in milliseconds, read by the delayed check that
     * debounces searching.
     */
    public double lastKeystrokeTime;
    /**
     * Given to FileUtils.createPhotoUri in takePicture; its result is handled by onPictureResult.
     */
    androidx.activity.result.ActivityResultLauncher pictureLauncher = registerForActivityResult(new
            androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), this::onPictureResult);

    /**
     * Its result carries the recorded video's uri in the returned intent's data.
     */
    androidx.activity.result.ActivityResultLauncher videoLauncher = registerForActivityResult(new
            androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), this::onVideoResult);
    androidx.activity.result.ActivityResultLauncher fileLauncher = registerForActivityResult(new
            androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), this::onFileResult);

    private void closeScreen() {
        finish();
    }

    /**
     * A null uri, such as a result with no data, is ignored. Otherwise the content is copied to a
     * local File in the background, and the upload is then posted to the main thread.
     */
    private void processPickedUri(Uri uri) {
        if (uri == null) return;
        new FileUtils.FileCopyTask(this, uri, f -> uploadOnMainThread(Activity_CourseAnnouncement.this, uri, f)).execute();
    }

    private void setupListeners() {
        // Tab 0 is the team tab, 1 the units tab and 2 the jobs tab, matching the pager adapter.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                AppUtils.log("onpage selected " + position);
                // Redraws the members list of the tab just selected from its adapter, so
                // selections made on another tab appear. Any position other than 1 or 2 refreshes
                // the team tab.
                if (position == 1) {
                    if (unitMembersFragment != null) {
                        unitMembersFragment.refreshAdapter();
                    }
                } else if (position == 2) {
                    if (jobMembersFragment != null) {
                        jobMembersFragment.refreshAdapter();
                    }
                } else if (teamFragment != null) {
                    teamFragment.refreshAdapter();
                }
            }
        });

        clearSearchIcon.setOnClickListener(this::clearSearch);

        attachButton.setOnClickListener(this::showAttachmentChooser);

        // Tapping the search field closes any open unit or job member detail, returning those tabs
        // to their lists.
        searchEdit.setOnClickListener(this::resetFragments);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                lastKeystrokeTime = System.currentTimeMillis();

                // Search only once typing has paused for two seconds.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Example: keys pressed at t=0 and t=1500 ms. The check posted at 0 runs
                        // at 2000, sees 1500 > 0 and returns; the one posted at 1500 runs at 3500,
                        // sees that 1500 is not greater than 1500, and searches with its own text,
                        // which is the latest.
                        if (lastKeystrokeTime > (System.currentTimeMillis() - 2000))
                            return;
                        searchString = text.toString();
                        // Reloads the first page of the team tab with the new text. Because
                        // updateLists is true, the unit and job lists are also filtered again when
                        // the reply arrives.
                        onSetupWithoutHeader(teamFragment);
                    }
                }, 2000);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        sendButton.setOnClickListener(this::sendAnnouncement);

        messageEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Send enablement depends only on selectedCount, not on whether the message has
                // text; this just reapplies that state on each edit.
                updateSelectedView();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void bindViews() {
        clearSearchIcon = findViewById(ViewIds.clearSearch);
        searchEdit = findViewById(ViewIds.searchEdit);
        searchEdit.setHint(AppUtils.translate("Search"));
        searchEdit.clearFocus();

        viewPager = findViewById(ViewIds.viewPager);
        // The adapter is set before setupWithViewPager so that the tabs can take their titles from
        // getPageTitle.
        viewPager.setAdapter(new PeoplePagerAdapter(getSupportFragmentManager()));
        tabLayout = findViewById(ViewIds.tabLayout);
        // With three pages, a limit of 3 keeps every tab's fragment alive, so the fragment fields
        // stay attached while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        attachButton = findViewById(ViewIds.attachButton);

        selectedContainer = findViewById(ViewIds.selectedContainer);
        messageEdit = findViewById(ViewIds.messageEdit);
        messageEdit.setHint(AppUtils.translate("Write a message…"));

        announceToLabel = findViewById(ViewIds.announceToLabel);
        announceToLabel.setText(AppUtils.translate("Announce it to"));
        announceToLabel.setTypeface(AppUtils.typeface);

        employeesLabel = findViewById(ViewIds.employeesLabel);
        employeesLabel.setText(AppUtils.translate("Employees"));
        employeesLabel.setTypeface(AppUtils.typeface);

        selectedCountView = findViewById(ViewIds.selectedCount);
        selectedCountView.setTypeface(AppUtils.typeface);
        // Shows the restored count after recreation, or 0 on a fresh start.
        selectedCountView.setText(Integer.toString(selectedCount));

        sendButton = findViewById(ViewIds.sendButton);
        sendButton.requestFocus();

        uploadLayout = findViewById(ViewIds.uploadLayout);
        uploadLayout.setVisibility(View.GONE);

        progressBar = findViewById(ViewIds.uploadProgress);
        TextView uploadName = findViewById(ViewIds.uploadingText);
        uploadName.setText(AppUtils.translate("Uploading…"));

        RecyclerView filesList = findViewById(ViewIds.attachmentsList);
        // The adapter reports item actions back to this activity, which removes the file in
        // onItemAction.
        CourseCategoryAdapter attachmentsAdapter = new CourseCategoryAdapter(this);
        filesList.setAdapter(attachmentsAdapter);
        attachmentAdapter = attachmentsAdapter;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        filesList.setLayoutManager(layoutManager);
        androidx.recyclerview.widget.DividerItemDecoration dividerItemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(this, layoutManager.getOrientation());
        android.graphics.drawable.Drawable divider =
                androidx.core.content.ContextCompat.getDrawable(this, DrawableRes.divider);
        androidx.core.graphics.drawable.DrawableCompat.setTint(divider, androidx.core.content.ContextCompat.getColor(this, ColorRes.dividerColor));
        dividerItemDecoration.setDrawable(divider);
        filesList.addItemDecoration(dividerItemDecoration);

        priorityLayout = findViewById(ViewIds.priorityLayout);
        highPrioritySwitch = findViewById(ViewIds.highPrioritySwitch);
        highPrioritySwitch.setText(AppUtils.translate("High Priority"));
        highPrioritySwitch.setChecked(false);
        highPrioritySwitch.setVisibility(View.VISIBLE);
        highPrioritySwitch.setOnCheckedChangeListener(this::onHighPriorityToggled);

        TextView leftText = findViewById(ViewIds.priorityDescription);
        leftText.setText(AppUtils.translate("The announcement will stay in high priority for"));
        TextView rightText = findViewById(ViewIds.daysLabel);
        rightText.setText(AppUtils.translate("days"));

        priorityDaysEdit = findViewById(ViewIds.daysEdit);
        priorityDaysEdit.setHint("e.g. 1");
        // Days default to 1, the lowest value normalizeDays allows.
        priorityDaysEdit.setText("1");

        Button increaseButton = findViewById(ViewIds.increaseButton);
        increaseButton.setText("▲");

        Button decreaseButton = findViewById(ViewIds.decreaseButton);
        decreaseButton.setText("▼");

        increaseButton.setOnClickListener(this::increaseDays);
        decreaseButton.setOnClickListener(this::decreaseDays);
        priorityDaysEdit.setOnFocusChangeListener(this::onDaysFocusChanged);
        // The priority switch is offered only for a general announcement. In both branches the
        // days row stays hidden until onHighPriorityToggled shows it.
        if (announcementType.equals("announcement")) {
            priorityLayout.setVisibility(View.GONE);
            highPrioritySwitch.setVisibility(View.VISIBLE);
        } else {
            priorityLayout.setVisibility(View.GONE);
            highPrioritySwitch.setVisibility(View.GONE);
        }
    }

    /**
     * The supported-type check uses the MIME type of the normalized filename, not the uri's type,
     * which is only logged. An unsupported type shows a toast and uploads nothing. Progress and
     * the result arrive through onUploadProgress, onUploadCompleted and onUploadCanceled.
     */
    private static void uploadFile(File file, Activity_CourseAnnouncement activity, Uri uri) {
        String originalName = file.getName();
        String filename = TextFormatter.makeFileName(originalName);
        AppUtils.log("mime:" + FileUtils.getMimeType(activity, uri));

        if (!FileUtils.isSupportedType(FileUtils.getMimeType(filename))) {
            AppUtils.showToast(activity, AppUtils.translate("File type not supported"));
            return;
        }

        UploadManager.getInstance().uploadFileWithData(file, filename, 0, false, false, activity, null, null);
    }

    private void uploadOnMainThread(Activity_CourseAnnouncement activity, Uri uri, File file) {
        // Posting to the main looper means the toast and the start of the upload run on the UI
        // thread, whatever thread the copy callback uses.
        new Handler(this.getMainLooper()).post(() -> uploadFile(file, activity, uri));
    }

    private void sendAnnouncement(View v) {
        // An empty message stops the send with an alert, before any task is started.
        if (TextUtils.isEmpty(messageEdit.getText())) {
            showAlertDialog(new AlertDialogFragment.Builder()
                    .setOkText("OK")
                    .setMessage(AppUtils.translate("Add a message to continue"))
                    .build());
            return;
        }
        // Reapplies the enabled state from the selected count before sending.
        sendButton.setEnabled(selectedCount > 0);
        // The id passed to the task depends on the type: courseId for a course, and curriculumId
        // for the other two types.
        if (announcementType.equals("courseAnnouncement")) {
            executeTask(new AssignAnnouncementTask(academyId, courseId, messageEdit.getText().toString(), selectedEmployees, uploadedFiles, announcementType, -1, false, activity).execute());
        } else if (announcementType.equals("tpAnnouncement")) {
            executeTask(new AssignAnnouncementTask(academyId, curriculumId, messageEdit.getText().toString(), selectedEmployees, uploadedFiles, announcementType, -1, false, activity).execute());
        } else if (announcementType.equals("announcement")) {
            // Without high priority the task gets -1 days and false. Example with the switch on
            // and "2000" typed: normalizeDays writes "1000", the parse gives 1000, and 1000 is
            // sent with true.
            int priorityDaysValue = -1;
            boolean isHighPriority = false;
            if (highPrioritySwitch.isChecked()) {
                // normalizeDays resets an empty or non-numeric field to "1" before it is parsed.
                normalizeDays();
                int value = Integer.parseInt(priorityDaysEdit.getText().toString());
                if (value > 0 && value < 1001) {
                    priorityDaysValue = value;
                }
                isHighPriority = true;
            }
            executeTask(new AssignAnnouncementTask(academyId, curriculumId, messageEdit.getText().toString(), selectedEmployees, uploadedFiles, announcementType, priorityDaysValue, isHighPriority, activity).execute());
        }
    }

    /**
     * With the text empty, the reload fetches the full team list, and the reply shows all units
     * and jobs unfiltered.
     */
    private void clearSearch(View v) {
        searchEdit.setText("");
        searchString="";
        onSetupWithoutHeader(teamFragment);
    }

    /**
     * The tags given here are the ones onActionSelected switches on.
     */
    private void showAttachmentChooser(View v) {
        List<OptionItem> items = Arrays.asList(
                new OptionItem(AppUtils.translate("Take Video"), "takeVideoTag"),
                new OptionItem(AppUtils.translate("Take Picture"), "takePictureTag"),
                new OptionItem(AppUtils.translate("Choose File"), "uploadFileTag")
        );

        showAlertDialog(ActionSheetFragment.newInstance(new ArrayList<>(items)));
    }

    /**
     * Reuses onAddPressed to close each members fragment that exists. Type 2 is the jobs tab and
     * type 1 the units tab.
     */
    private void resetFragments(View v) {
        if (jobMembersFragment != null) {
            onAddPressed(jobMembersFragment, 2);
        }
        if (unitMembersFragment != null) {
            onAddPressed(unitMembersFragment, 1);
        }
    }

    private void onHighPriorityToggled(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            priorityLayout.setVisibility(View.VISIBLE);
        } else {
            priorityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Normalizing first guarantees the field parses. Example: "999" becomes "1000", while "1000"
     * stays as it is because 1000 is the upper limit.
     */
    private void increaseDays(View v) {
        normalizeDays();
        int value = Integer.parseInt(priorityDaysEdit.getText().toString());
        if (value == 1000) return;
        priorityDaysEdit.setText(String.valueOf(value + 1));
        normalizeDays();
    }

    /**
     * Mirrors increaseDays at the lower end: "2" becomes "1", and "1" stays as it is.
     */
    private void decreaseDays(View v) {
        normalizeDays();
        int value = Integer.parseInt(priorityDaysEdit.getText().toString());
        if (value == 1) return;
        priorityDaysEdit.setText(String.valueOf(value - 1));
        normalizeDays();
    }

    /**
     * Runs when the field gains focus and when it loses focus, so typed text is clamped once the
     * user leaves it.
     */
    private void onDaysFocusChanged(View v, boolean hasFocus) {
        normalizeDays();
    }

    /**
     * A denied permission does nothing and shows no message.
     */
    private void onStoragePermission(Boolean granted) {
        if (granted) {
            launchFilePicker();
        }
    }

    private void onCameraPermission(Boolean granted) {
        if (granted) {
            captureVideo();
        }
    }

    private void onPictureResult(androidx.activity.result.ActivityResult result) {
        // Any result code other than RESULT_CANCELED continues. This also reads photoUri, so it
        // needs takePicture to have set it, or it must have been restored from saved state.
        if (result.getResultCode() != RESULT_CANCELED && !TextUtils.isEmpty(photoUri.toString())) {
            processPickedUri(photoUri);
        }
    }

    /**
     * The video's uri comes from the returned intent. A missing uri is dropped by
     * processPickedUri.
     */
    private void onVideoResult(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() != RESULT_CANCELED && result.getData() != null) {
            Uri videoUri = result.getData().getData();
            processPickedUri(videoUri);
        }
    }

    private void onFileResult(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() != RESULT_CANCELED && result.getData() != null) {
            Uri pickedUri = result.getData().getData();
            processPickedUri(pickedUri);
        }
    }

    private void onPicturePermission(Boolean granted) {
        if (granted) {
            takePicture();
        }
    }

    /**
     * Starts a layout transition on the root before the change, so the new row animates in. The
     * adapter is then given the whole list and fully redrawn.
     */
    private void addFileToList(String original, String name, String path, String mimeType, String size) {
        androidx.transition.TransitionManager.beginDelayedTransition((android.view.ViewGroup) findViewById(ViewIds.rootLayout));
        uploadedFiles.add(new UploadedFile(original, name, path, mimeType, size));
        attachmentAdapter.setItems(uploadedFiles);
        attachmentAdapter.notifyDataSetChanged();
    }

    private void launchFilePicker() {
        FileUtils.openFilePicker(fileLauncher);
    }

    /**
     * Hides the progress row and resets the bar, so the next upload starts from zero.
     */
    @Override
    public void onUploadCanceled(ResourceDetails details) {
        uploadLayout.setVisibility(View.GONE);
        progressBar.setProgress(0);
    }

    @Override
    public void onAddPressed(TeamMembersFragment teamMembersFragment, int type) {

        if (type == 2) {
            // Only logs whether the child fragment manager holds back stack entries; the branch
            // does not change what follows.
            FragmentManager fm = teamMembersFragment.getChildFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                AppUtils.log("has");
            } else {
                AppUtils.log("has not");
            }

            teamMembersFragment.close();
            // Needs jobsFragment to have been created by the pager.
            jobsFragment.hideDetail();
        } else {
            FragmentManager fm = teamMembersFragment.getChildFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                AppUtils.log("has");
            } else {
                AppUtils.log("has not");
            }
            teamMembersFragment.close();
            unitsFragment.hideDetail();
        }
    }

    /**
     * Type 2 filters by job and type 1 by unit. Any other type loads unfiltered. The current
     * search text is kept for the next page of the unfiltered list; a unit's or job's pages load
     * without it, as its first page does.
     */
    @Override
    public void onLoadMore(TeamMembersFragment teamMembersFragment, NamedOption item, int type, int nextPage) {

        if (teamMembersFragment == null) {
            AppUtils.log("fragment is null");
        }
        int unitId = 0;
        int jobId = 0;
        if (type == 2) {
            jobId = item.getId();
        } else if (type == 1) {
            unitId = item.getId();
        }

        // updateLists is true, but with nextPage above 0 onPreExecute shows no loading, and
        // handleRecipients only appends, so the dropdown lists are left as they are.
        RecipientsLoadTask task = new RecipientsLoadTask(teamMembersFragment, academyId, unitId, jobId, nextPage, (type == 1 || type == 2) ? "" : searchString, true);
        task.execute();
    }

    @Override
    public void onMessage(String message) {
        try {
            if (!TextUtils.isEmpty(message) && !message.contains("error") && !message.equals("null")) {
                // Only the first entry of the "src" array is used.
                JSONObject attachment = new JSONObject(message).getJSONArray("src").getJSONObject(0);
                String originalName = attachment.getString("original");
                // The extension is taken as the part after the last dot. A name without a dot
                // throws and is reported as an upload error. Example: "a.b.pdf" looks up "pdf".
                String[] nameParts = originalName.split("\\.");
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(nameParts[Math.max(1, nameParts.length - 1)]);
                String filename = attachment.getString("filename");
                String filepath = attachment.getString("filepath");
                String size = attachment.getString("size");
                addFileToList(originalName, filename, filepath, mimeType, size);
            } else {
                throw new RuntimeException();
            }
        } catch (Exception e) {
            AppUtils.logError(e);
            showUploadError();
        }
    }

    @Override
    public void onUploadStateChanged(ResourceDetails details, TransferState state) {
    }

    @Override
    public void onSetupHeader(TeamMembersFragment teamMembersFragment, NamedOption item, int type) {
        if (teamMembersFragment == null) return;

        int unitId = 0;
        int jobId = 0;
        if (type == 2) {
            jobId = item.getId();
        } else if (type == 1) {
            unitId = item.getId();
        }

        RecipientsLoadTask task = new RecipientsLoadTask(teamMembersFragment, academyId, unitId, jobId, 0, "", true);
        task.execute();
    }

    @Override
    public void onSetupWithoutHeader(TeamMembersFragment teamMembersFragment) {
        if (teamMembersFragment == null) return;
        RecipientsLoadTask task = new RecipientsLoadTask(teamMembersFragment, academyId, 0, 0, 0, searchString, true);
        task.execute();
    }

    @Override
    public void onUploadProgress(ResourceDetails details) {
        uploadLayout.setVisibility(View.VISIBLE);
        // The bar's value is taken from details.getLimit().
        progressBar.setProgress(details.getLimit());
    }

    @Override
    public void onMemberSelected(TrainingRecord record) {
    }

    @Override
    public void onSendResponse(String response) {

        try {
            if (!TextUtils.isEmpty(response) && !response.contains("error") && !response.equals("null")) {
                closeScreen();
            } else {
                throw new RuntimeException();
            }
        } catch (Exception e) {
            AppUtils.logError(e);
            // On failure the progress is hidden and the send button state is reapplied, so the
            // user can try again.
            showUploadError();
            updateSelectedView();
        }
    }

    /**
     * Serves both upload and send failures. It hides the progress bar and any progress dialog, and
     * shows no message.
     */
    private void showUploadError() {
        progressBar.setVisibility(View.GONE);
        AppUtils.hideProgressDialog(this);
    }

    @Override
    public void onFragmentReady(ContentLibraryPickerFragment fragment, int type) {
        if (type == 2) {
            jobsFragment = fragment;
            jobsFragment.showUnits(JobItems, selectedEmployees, false);

        } else {
            unitsFragment = fragment;
            unitsFragment.showUnits(UnitItems, selectedEmployees, false);

        }
    }

    private void takePicture() {
        // Keeps the uri returned by FileUtils so onPictureResult can process the captured photo.
        photoUri = FileUtils.createPhotoUri(this, pictureLauncher);
    }

    private void captureVideo() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // If no installed activity handles video capture, nothing is launched and the user gets no
        // feedback.
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            videoLauncher.launch(takeVideoIntent);
        }
    }

    @Override
    public void onCountChanged(final int count) {
        selectedCount = count;
        selectedCountView.setText(String.valueOf(count));
        updateSelectedView();
    }

    private void updateSelectedView() {
        // The transition is started before the visibility change so that showing or hiding the bar
        // animates.
        androidx.transition.TransitionManager.beginDelayedTransition((android.view.ViewGroup) findViewById(ViewIds.rootLayout));
        selectedContainer.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
        sendButton.setEnabled(selectedCount > 0);
    }

    private void normalizeDays() {
        // Clamps the days field to 1–1000. Examples: "0" and "-5" become "1", "1500" becomes
        // "1000", and "12" is left as it is.
        try {
            int value = Integer.parseInt(priorityDaysEdit.getText().toString());
            if (value > 1000) {
                priorityDaysEdit.setText("1000");
            }
            if (value < 1) {
                priorityDaysEdit.setText("1");
            }
        } catch (Exception ignored) {
            priorityDaysEdit.setText("1");
        }
    }

    @Override
    public void onItemAction(UploadedFile uploadedFile) {
        androidx.transition.TransitionManager.beginDelayedTransition((android.view.ViewGroup) findViewById(ViewIds.rootLayout));
        // Removes the first element equal to the tapped file and redraws the list.
        uploadedFiles.remove(uploadedFile);
        attachmentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActionSelected(String tag, String originalName, Serializable originalObject) {
        switch (tag) {
            case "takeVideoTag":
                if (PermissionHelper.requestPermission(this, cameraPermissionLauncher, 5)) {
                    captureVideo();
                }
                break;
            case "takePictureTag":
                if (PermissionHelper.requestPermission(this, picturePermissionLauncher, 8)) {
                    takePicture();
                }
                break;
            case "uploadFileTag":
            default:
                if (PermissionHelper.requestPermission(this, storagePermissionLauncher, 4)) {
                    launchFilePicker();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityCourseAnnouncement);
        setToolbarTitle("Send Announcements");
        activity = this;
        String message = "";
        searchString = "";
        // A fresh start reads the academy from the session and the rest from the intent extras,
        // and creates empty attachment and recipient lists. courseId and curriculumId are read
        // only for their own types and stay 0 otherwise.
        if (savedInstanceState == null) {
            academyId = ((Application_Schoox) getApplication()).getSession().getAcademyId();
            announcementType = getIntent().getExtras().getString("announcementType", "");
            if (announcementType.equals("courseAnnouncement")) {
                courseId = getIntent().getExtras().getInt("courseId", 0);
            } else if (announcementType.equals("tpAnnouncement")) {
                curriculumId = getIntent().getExtras().getInt("curriculumId", 0);
            }
            uploadedFiles = new ArrayList<>();
            selectedEmployees = new ArrayList<>();
        } else {
            // The keys read here match the ones written in onSaveInstanceState.
            selectedCount = savedInstanceState.getInt("selectedSize");
            searchString = savedInstanceState.getString("searchString", "");
            academyId = savedInstanceState.getInt("acadId");
            announcementType = savedInstanceState.getString("announcementType");
            if (announcementType.equals("courseAnnouncement")) {
                courseId = savedInstanceState.getInt("courseId");
            } else if (announcementType.equals("tpAnnouncement")) {
                curriculumId = savedInstanceState.getInt("curriculumId");
            }
            message = savedInstanceState.getString("message", "");
            photoUri = savedInstanceState.getParcelable("photoPath");
            uploadedFiles = (ArrayList) savedInstanceState.getSerializable("fileToUploadIds");
            selectedEmployees = (ArrayList) savedInstanceState.getSerializable("selectedEmployees");
        }
        // Order matters: bindViews reads announcementType and selectedCount, and setupListeners
        // uses the bound views. The message is set after the listeners, so its watcher refreshes
        // the selected bar.
        bindViews();
        setupListeners();
        messageEdit.setText(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the selected bar and send button state each time the screen returns to the
        // foreground.
        updateSelectedView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedEmployees", selectedEmployees);
        outState.putInt("acadId", academyId);
        if (announcementType.equals("courseAnnouncement")) {
            outState.putInt("courseId", courseId);
        } else if (announcementType.equals("tpAnnouncement")) {
            outState.putInt("curriculumId", curriculumId);
        }
        outState.putString("announcementType", announcementType);
        outState.putString("searchString", searchString);
        outState.putInt("selectedSize", selectedCount);
        outState.putString("message", messageEdit.getText().toString());
        // Keeps a pending photo target across recreation while the camera app is open.
        outState.putParcelable("photoPath", photoUri);
        outState.putSerializable("fileToUploadIds", uploadedFiles);
    }

    @Override
    public void onUploadCompleted(ResourceDetails details) {

        uploadLayout.setVisibility(View.GONE);
        progressBar.setProgress(0);
        if (announcementType.equals("courseAnnouncement")) {
            AttachmentSaveTask attachTask = new AttachmentSaveTask(courseId, details.getSourcePath(), details.getAuthorName(), details.getScore().intValue(), details.getLabel(), announcementType, activity);
            executeTask(attachTask.execute());

        } else if (announcementType.equals("tpAnnouncement")) {
            AttachmentSaveTask attachTask = new AttachmentSaveTask(curriculumId, details.getSourcePath(), details.getAuthorName(), details.getScore().intValue(), details.getLabel(), announcementType, activity);
            executeTask(attachTask.execute());
        } else if (announcementType.equals("announcement")) {
            AttachmentSaveTask attachTask = new AttachmentSaveTask(academyId, details.getSourcePath(), details.getAuthorName(), details.getScore().intValue(), details.getLabel(), announcementType, activity);
            executeTask(attachTask.execute());
        }
    }

    @Override
    public void onUnitSelected(NamedOption item, int type, TeamMembersFragment teamMembersFragment) {
        if (type == 2) {
            jobMembersFragment = teamMembersFragment;
        } else {
            unitMembersFragment = teamMembersFragment;
        }
    }

    /**
     * Three fixed tabs: team members, units and jobs, in that order.
     */
    private class PeoplePagerAdapter extends FragmentStatePagerAdapter {

        public PeoplePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                teamFragment = (TeamMembersFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return AppUtils.translate("Team Members");
                case 1:
                    return AppUtils.translate("Units");
                case 2:
                    return AppUtils.translate("Jobs");
            }
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    teamFragment = TeamMembersFragment.newInstance(1, false, null, -1, selectedEmployees, false);
                    return teamFragment;

                case 1:
                    unitsFragment = ContentLibraryPickerFragment.newInstance(1, 1, false);
                    return unitsFragment;

                case 2:
                    jobsFragment = ContentLibraryPickerFragment.newInstance(1, 2, false);
                    return jobsFragment;

            }
            return null;
        }

    }

    /**
     * Fetches one page of recipients. Page 0 replaces the target fragment's members and can
     * rebuild the unit and job lists; later pages append to it.
     */
    private class RecipientsLoadTask extends AsyncTask {

        private final int academyId;
        private final int unitId;
        private final int jobId;
        private final int page;
        private final boolean updateLists;
        final TeamMembersFragment fragment;
        private final String searchText;

        RecipientsLoadTask(TeamMembersFragment fragment, int academyId, int unitId, int jobId, int page, String searchText, boolean updateLists) {
            this.fragment = fragment;
            this.academyId = academyId;
            this.unitId = unitId;
            this.jobId = jobId;
            this.page = page;
            this.updateLists = updateLists;
            this.searchText = searchText;
        }

        private HashMap buildAnnouncementParams() {
            // This normalizes the high-priority days field as a side effect before the request is
            // built. That work touches a view, so it is posted to the UI thread, as this method is
            // reached from doInBackground.
            runOnUiThread(Activity_CourseAnnouncement.this::normalizeDays);
            HashMap params = new HashMap<String, String>();
            params.put("academyId", String.valueOf(academyId));
            params.put("sorting_type", String.valueOf(1));
            params.put("sorting", "name");
            params.put("onlyReg", "0");
            params.put("returnDropDowns", "true");
            params.put("type", "announcement");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", String.valueOf(unitId));
            params.put("sDropDowns[sJob]", String.valueOf(jobId));
            params.put("search", searchText);
            // The page number is sent in the "all" parameter.
            params.put("all", String.valueOf(page));
            params.put("hasCompleted", "0");
            return params;
        }

        /**
         * Same request as the announcement set, plus the curriculum id as "id" and type
         * "tpAnnouncement".
         */
        private HashMap buildTpParams() {
            HashMap params = new HashMap<String, String>();
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(curriculumId));
            params.put("sorting_type", String.valueOf(1));
            params.put("sorting", "name");
            params.put("onlyReg", "0");
            params.put("returnDropDowns", "true");
            params.put("type", "tpAnnouncement");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", String.valueOf(unitId));
            params.put("sDropDowns[sJob]", String.valueOf(jobId));
            params.put("search", searchText);
            params.put("all", String.valueOf(page));
            params.put("hasCompleted", "0");
            return params;
        }

        /**
         * Same as the training-plan set, but with courseId as "id" and type "courseAnnouncement".
         */
        private HashMap buildCourseParams() {
            HashMap params = new HashMap<String, String>();
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(courseId));
            params.put("sorting_type", String.valueOf(1));
            params.put("sorting", "name");
            params.put("onlyReg", "0");
            params.put("returnDropDowns", "true");
            params.put("type", "courseAnnouncement");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", String.valueOf(unitId));
            params.put("sDropDowns[sJob]", String.valueOf(jobId));
            params.put("search", searchText);
            params.put("all", String.valueOf(page));
            params.put("hasCompleted", "0");
            return params;
        }

        protected String requestRecipients(String... utyp) {
            // Any arguments passed in are ignored; everything comes from the task's fields and
            // announcementType.
            String URL = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getMain&only_assigned=0&page=individual";
            HashMap params = new HashMap<String, String>();
            if (announcementType.equals("courseAnnouncement")) {
                params = buildCourseParams();
            } else if (announcementType.equals("tpAnnouncement")) {
                params = buildTpParams();
            } else if (announcementType.equals("announcement")) {
                params = buildAnnouncementParams();
            }
            // A blocking network call. It runs on the AsyncTask's background thread through
            // doInBackground.
            String response = ApiService.INSTANCE.doPostRequest(URL, ApiService.TYPE_FORM, params, null, true);
            AppUtils.log(response);
            return response;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The task is executed without arguments, so this converts an empty array.
            return requestRecipients(java.util.Arrays.copyOf(objects, objects.length, String[].class));
        }

        protected void handleRecipients(String response) {
            // A null response only hides the progress dialog, and a parse exception is logged and
            // does the same.
            super.onPostExecute(response);
            try {
                if (response != null) {
                    APIItems = ApiJsonParser.parseMemberSearch(response);
                    boolean showMessage = false;
                    try {
                        // A missing or non-boolean "showMessage" leaves the flag false.
                        showMessage = new JSONObject(response).getBoolean("showMessage");
                    } catch (Exception ignored) {}
                    // A full page is taken to mean more pages exist. Example: 10 items gives true,
                    // and 7 gives false. An empty result gives false.
                    HasMorePages = APIItems.size() > 0 && APIItems.size() % 10 == 0;
                    boolean showFlag = showMessage;
                    if (page == 0) {
                        fragment.setMembers(APIItems, HasMorePages, showFlag);
                        if (updateLists) {
                            JobItems = ApiJsonParser.parseJobDropdownList(response);
                            UnitItems = ApiJsonParser.parseUnitDropdown(response);
                            // The filter uses the activity's current searchString at the time the
                            // reply arrives, not this task's searchText.
                            if (searchString.length() > 0) {
                                if (unitsFragment != null) {
                                    unitsFragment.filterUnits(UnitItems, selectedEmployees, searchString, showFlag);
                                }
                                if (jobsFragment != null) {
                                    jobsFragment.filterUnits(JobItems, selectedEmployees, searchString, showFlag);
                                }
                            } else {
                                if (unitsFragment != null) {
                                    unitsFragment.showUnits(UnitItems, selectedEmployees, showFlag);
                                }
                                if (jobsFragment != null) {
                                    jobsFragment.showUnits(JobItems, selectedEmployees, showFlag);
                                }
                            }
                        }
                    } else {
                        // Parses the reply again; the result equals the list parsed above and is
                        // appended to the fragment.
                        APIItems = ApiJsonParser.parseMemberSearch(response);
                        fragment.appendMembers(APIItems, HasMorePages);
                    }
                } else {
                    AppUtils.hideProgressDialog(activity);
                }
            } catch (Exception e) {
                AppUtils.logError(e);
                AppUtils.hideProgressDialog(activity);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            handleRecipients((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Later pages show no loading state, since they only append.
            if (page > 0) {
                return;
            }

            // The pickers show loading only when their lists will be rebuilt.
            if (jobsFragment != null && updateLists) {
                jobsFragment.showLoading();
            }
            if (unitsFragment != null && updateLists) {
                unitsFragment.showLoading();
            }
            if (fragment != null) {
                fragment.showLoading();
            }
        }
    }
}
