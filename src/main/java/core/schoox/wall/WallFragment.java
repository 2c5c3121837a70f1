/*
 * Shows a wall of posts and lets the user filter, page through, create, edit, reschedule and
 * delete them. The wall is a group wall when a non-zero groupId argument is given, the personal
 * wall when the academy id is 0, and the academy wall otherwise. onCreateView derives the wall
 * query strings from the arguments, builds the "wall" dropdown filter and starts the first load.
 * FetchStreamTask then fills the shared posts list that the WallAdapter displays, and installs the
 * paging listener that asks for older posts. Filter changes, and OK results from the post, edit
 * and publishing-date screens, all go through showLoading and then loadLatestPosts. A deleted post
 * leaves the list at once but is sent to the server only after a three-second undo window.
 */
package core.schoox.wall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.OptionItem;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.resources2.Academy;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import app.wall.AttachedFile;
import app.wall.WallArticle;
import app.wall.WallPost;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter, action sheet, sort sheet and alert callbacks, so each of those
 * components reports back into this fragment's shared state.
 */
public class WallFragment extends ListFragment implements
        WallAdapter.WallCallbacks,
        ActionSheetFragment.ActionCallback,
        SortFilterDialog.ActionListener,
        AlertDialogFragment.DialogClickListener {

    private Application_Schoox appInstance;
    private Academy permissions;
    /**
     * True when a non-zero groupId argument was given; it picks the URL shape, the filter options
     * offered and which permission canPost checks.
     */
    private boolean isGroupWall;
    /**
     * When false, each successful load shows the header layout, and on non-group walls also sets
     * the filter button's visibility; it is true for the personal wall and for group walls seen
     * with academy id 0.
     */
    private boolean isOwnWall;
    /**
     * Query pieces added to every wall.php URL; each starts with "&" or is empty, e.g.
     * "&wall=group&groupAcadId=7" and "&theId=12" for group 12 seen from academy 7.
     */
    private String wallQuery, theIdParam;
    public LoadMoreListView listView;
    public ProgressBar progressBar;
    private WallAdapter adapter;
    /**
     * posts is the same list object handed to WallAdapter, so every change to it has to be
     * followed by adapter.notifyDataSetChanged; sections holds the selected filter chips.
     */
    private ArrayList posts, sections;
    private WallFragment self;
    private SharedPreferences prefs;
    private FloatingActionButton addPostButton;
    private Button emptyButton;
    private RelativeLayout emptyLayout;
    /**
     * Current dropdown and organizational filter; its "wall" value, 0 to 3, selects which posts
     * are requested.
     */
    private FilterSelection filter;
    private ImageView filterButton,sheetButton;
    /**
     * Filter groups offered in the sort sheet; buildFilterOptions fills it with the single "wall"
     * group.
     */
    private ArrayList<FilterGroup> dropdownOptions=new ArrayList<>();

 /**
  * Value map given to the filter in buildFilterOptions, starting with "wall" set to "0".
  */
 HashMap filterValues=new HashMap<>();
    private RecyclerView recyclerView;
    private SortIconAdapter sectionAdapter;
    /**
     * showingPending and showingScheduled become the approval and scheduledOnly URL flags;
     * onFiltersApplied clears both before setting at most one of them.
     */
    private boolean showingPending, postsNeedApproval, showingScheduled, canCreate;
    /**
     * Both come from the arguments on a group wall; a non-zero count adds a filter option and
     * makes isOwnWall false when the academy id is not 0.
     */
    private int pendingApprovalCount, scheduledCount;
    /**
     * Position and post taken out by the last delete, kept so the Undo action can put the post
     * back where it was.
     */
    int removedIndex;
    /**
     * Group id passed by the adapter to showPostMenu and reused when the chosen action opens the
     * edit or publishing-date screen; 0 marks a post outside groups.
     */
    private int groupId;
    WallPost removedPost;
    /**
     * File waiting for the storage permission; cleared once its download starts.
     */
    private AttachedFile pendingDownload;
    /**
     * Post whose comments were opened; onResume refetches it while the id is above 0.
     */
    private int pendingStreamId;
    /**
     * Largest timeAdded seen in the "first" and "up" loads.
     */
    private long latestTimeAdded = 0;

    /**
     * The launchers are registered as field initializers because AndroidX requires
     * registerForActivityResult to be called before the fragment is created; each one forwards to
     * its own result method.
     */
    private ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), isGranted -> onPermissionResult(isGranted));
    ActivityResultLauncher filterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onFilterResult(result));
    ActivityResultLauncher editDateLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onRefreshResult(result));
    ActivityResultLauncher editPostLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onEditPostResult(result));
    ActivityResultLauncher newPostLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onNewPostResult(result));
    ActivityResultLauncher pollLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onPollResult(result));

    /**
     * Packs the group settings into the arguments; onCreateView treats groupId 0 as the academy or
     * personal wall, and in that case does not read the other four values.
     */
    public static WallFragment newInstance(int groupId, boolean postsNeedApproval,
                                            int pendingApprovalCount, int scheduledCount,
                                            boolean canCreate) {
        WallFragment f = new WallFragment();
        Bundle b = new Bundle();
        b.putInt("groupId", groupId);
        b.putBoolean("groupPostsShouldBeApproved", postsNeedApproval);
        b.putInt("groupPostsPendingApproval", pendingApprovalCount);
        b.putInt("groupScheduledPosts", scheduledCount);
        b.putBoolean("groupCanCreate", canCreate);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragment_wall, container, false);

        // The academy id decides the wall type: 0 means the user's own wall, any other id means an
        // academy wall or a group inside that academy.
        appInstance = Application_Schoox.getInstance();
        permissions = appInstance.getAcademy();
        int myAcademyId = permissions.getId();
        // This local groupId shadows the field of the same name, which only showPostMenu sets.
        int groupId = this.getArguments().getInt("groupId", 0);
        if (groupId != 0) {
            filter = new FilterSelection();
            isGroupWall = true;
            canCreate = this.getArguments().getBoolean("groupCanCreate", false);
            // postsNeedApproval defaults to true when the argument is missing and is passed on to
            // the new-post screen.
            postsNeedApproval = this.getArguments().getBoolean("groupPostsShouldBeApproved", true);
            pendingApprovalCount = this.getArguments().getInt("groupPostsPendingApproval");
            scheduledCount = this.getArguments().getInt("groupScheduledPosts");
            if (myAcademyId == 0) {
                wallQuery = "&wall=group&groupAcadId=0";
                theIdParam = "&theId=" + this.getArguments().getInt("groupId");
                isOwnWall = true;
            } else {
                wallQuery = "&wall=group&groupAcadId=" + myAcademyId;
                theIdParam = "&theId=" + this.getArguments().getInt("groupId");
                // A group with pending or scheduled posts is not treated as the user's own wall,
                // so the header layout is shown after each load.
                isOwnWall = pendingApprovalCount != 0 || scheduledCount != 0 ? false : true;
            }
        } else {
            filter = new FilterSelection();
            isGroupWall = false;
            if (myAcademyId == 0) {
                wallQuery = "&wall=myWall";
                theIdParam = "";
                isOwnWall = true;
            } else {
                wallQuery = "&wall=academy";
                theIdParam = "&theId=" + myAcademyId;
                isOwnWall = false;
            }
            // Only non-group walls get the organizational filter button; on a group wall
            // filterButton stays null, which is why updateSections and onPostExecute skip it
            // there.
            filterButton = v.findViewById(ViewIds.filter_button);
            filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filter_background));
            filterButton.setOnClickListener(this::openFilters);
        }
        // buildFilterOptions reads isGroupWall and the counts, so it has to run after the branch
        // above sets them, and before updateSections, which reads dropdownOptions.
        buildFilterOptions();
        posts = new ArrayList();
        self = this;
        // The userid stored in this preference file identifies the user in each wall.php request;
        // a missing id becomes an empty string.
        prefs = getActivity().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        emptyLayout = v.findViewById(ViewIds.header_layout);
        recyclerView = v.findViewById(ViewIds.sections_list);
        updateSections();
        emptyButton = v.findViewById(ViewIds.empty_button);
        emptyButton.setTypeface(AppUtils.regularFont);
        emptyButton.setText(AppUtils.translate("No feeds to show"));
        progressBar = v.findViewById(ViewIds.progress_bar);
        addPostButton = v.findViewById(ViewIds.add_post_button);
        AppUtils.log(permissions.getHasPostingPermission() + " has posting permission");
        if (canPost()) {
            addPostButton.show();
        } else {
            addPostButton.hide();
        }
        // The spinner stays up and the list hidden until the first FetchStreamTask result chooses
        // between the list and the empty button.
        progressBar.setVisibility(View.VISIBLE);
        listView = v.findViewById(android.R.id.list);
        listView.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        // The status-only flag lives on the application object, so it is reset each time this view
        // is created to start the wall without that filter.
        appInstance.setStatusOnly(false);
        loadLatestPosts();
        addPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewPostScreen();
            }
        });
        sheetButton = v.findViewById(ViewIds.sort_filter_button);
        AppUtils.applySkinTint(sheetButton, permissions.getOtherSkinColor());
        sheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The sheet gets filter.copy() and a new list of the dropdown groups; the
                // fragment's own filter is replaced only when onFiltersApplied is called back. The
                // tag is the current time, so each sheet gets its own tag.
                SortFilterDialog sheet = SortFilterDialog.newInstance(filter.copy(), new ArrayList<>(dropdownOptions),"","","");

                sheet.show(getChildFragmentManager(), String.valueOf(System.currentTimeMillis()));
            }
        });


        return v;
    }

    private void buildFilterOptions(){
       FilterState filterState =new FilterState();
       ArrayList arrayList=new ArrayList();


        FilterGroup wallPostsGroup = new FilterGroup();
        wallPostsGroup.setId("wall");
        wallPostsGroup.setName("option");
        wallPostsGroup.setType("dropdown");
        ArrayList<FilterOption> wallPostOptions = new ArrayList<>();

        FilterOption allWallPosts=new FilterOption();
        allWallPosts.setId(String.valueOf(0));
        if (isGroupWall) {
            allWallPosts.setName(AppUtils.translate("All group posts"));
        } else {
            allWallPosts.setName(AppUtils.translate("All academy posts"));
        }
        wallPostOptions.add(allWallPosts);

        if (!isGroupWall && permissions.getShowAutoWallGeneratedPostsOption()) {
            FilterOption userGenPosts=new FilterOption();
            userGenPosts.setId(String.valueOf(1));
            userGenPosts.setName(AppUtils.translate("User-generated posts"));
            wallPostOptions.add(userGenPosts);
        }
        if ((!isGroupWall && permissions.getHasWallPostApprovalOption()) || pendingApprovalCount != 0) {
            FilterOption postPendingApproval=new FilterOption();
            postPendingApproval.setId(String.valueOf(2));
            postPendingApproval.setName(AppUtils.translate("Posts pending approval"));
            wallPostOptions.add(postPendingApproval);
        }
        if (isGroupWall && scheduledCount != 0) {
            FilterOption scheduleForLaterPosts=new FilterOption();
            scheduleForLaterPosts.setId(String.valueOf(3));
            scheduleForLaterPosts.setName(AppUtils.translate("Scheduled posts"));
            wallPostOptions.add(scheduleForLaterPosts);
        }

        wallPostsGroup.setOptions(wallPostOptions);
        arrayList.add(wallPostsGroup);

        filterState.setItems(arrayList);
        // Whenever the options are rebuilt, the selection starts at option 0, all posts.
        filterValues.put("wall","0");
        filter.setValues(filterValues);
        
        filterState.setValues(filter);

        // From here on the fragment keeps the state's items and values, so dropdownOptions and
        // filter both come from filterState.
        dropdownOptions=filterState.getItems();
        filter=filterState.getValues();

    }

    /**
     * Turns the selected dropdown values into chips in the horizontal sections bar. The
     * RecyclerView's layout manager and adapter are set up once, the first time there is something
     * to show. When sections is null or empty the bar keeps what it showed before.
     */
    private void updateSections() {
        sections = FilterGroup.collectSelected(filter.getValues(), dropdownOptions);
        if (!isGroupWall && filter != null) {
            // Only non-group walls have a filterButton to bind.
            filter.bindFilterView(sections, filterButton);
        }
        if (sections != null && !sections.isEmpty()) {
            if (sectionAdapter == null) {
                sectionAdapter = new SortIconAdapter();
                LinearLayoutManager layoutManager
                        = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(sectionAdapter);
            }
            sectionAdapter.setItems(sections);
        }
    }

    /**
     * Swaps in a listener that only ends the loading state, which stops further page requests
     * until a "first" load installs loadMoreListener again.
     */
    private void resetLoadMoreListener() {
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                listView.onLoadMoreComplete();
            }
        });
    }

    // Loads the posts older than the last one shown.
    private LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The oldest shown post's timeAdded is the paging cursor. This needs the adapter to
            // exist and hold at least one post, which holds because the listener is installed only
            // after a "first" load. The adapter's count indexes posts because both use the same
            // list.
            long lastTime = ((WallPost) posts.get(adapter.getCount() - 1)).getTimeAdded();
            String api;
            // Academy wall requests carry the organizational filter ids as an sDropDowns JSON
            // object; group and personal walls use the shorter URL without it. Both ask for posts
            // older than lastTime with d=down.
            if (!isGroupWall && wallQuery.contains("academy")) {
                api = String.format("%1$s/stream/wall.php?approval=%2$s&d=down&sDropDowns={\"sType\":\"%3$s\",\"sAboveUnit\":\"%4$s\",\"sUnit\":\"%5$s\",\"sJob\":\"%6$s\",\"sJobs\":[]}&scheduledOnly=%7$s&statusOnly=%8$s&%9$s&timeAdded=%10$s&type=getPosts&user=%11$s&%12$s",
                        AppUtils.baseUrl,
                        showingPending ? "1" : "0",
                        filter.getStyleType(), filter.getAboveUnit(), filter.getUnit(), filter.getJob(),
                        showingScheduled ? "1" : '0',
                        appInstance.isStatusOnly() ? "1" : '0',
                        theIdParam, lastTime,
                        prefs.getString("userid", ""), wallQuery);
            } else {
                api = AppUtils.baseUrl
                        + "stream/wall.php?type=getPosts&user=" + prefs.getString("userid", "")
                        + wallQuery + theIdParam
                        + "&approval=" + (showingPending ? "1" : '0')
                        + "&scheduledOnly=" + (showingScheduled ? "1" : '0')
                        + "&statusOnly=" + (appInstance.isStatusOnly() ? "1" : '0')
                        + "&d=down&timeAdded=" + lastTime;
            }
            // Mode "down" makes onPostExecute append the results, or stop paging when none come
            // back.
            new FetchStreamTask().execute(api, "down");
        }
    };

    /**
     * Sends the delete for one post with the current wall query and scheduled flag, and
     * DeletePostTask reports the outcome. onPositionSelected calls it only after its undo window
     * ends.
     */
    private void deleteStream(int postId) {
        String api = AppUtils.baseUrl + "stream/wall.php?postId=" + postId + wallQuery + theIdParam + "&scheduledOnly=" + (showingScheduled ? "1" : '0') + "&type=deleteStream&user=" + AppUtils.getAuthPreferences(getActivity()).getString("userid", "");
        new DeletePostTask().execute(api, Integer.toString(postId));
    }

    /**
     * Starts the download and tells the user where to find the file; onDialogClick ignores every
     * callback, so closing the alert needs no follow-up.
     */
    private void downloadFile(AttachedFile file) {
        AppUtils.downloadFile(getActivity(), file.getUrl(), file.getName(), null, true);
        String message = AppUtils.translate("Your file is being downloaded. Please check your downloads folder");
        new AlertDialogFragment.Builder()
                .setRequestId("SchooxAlertDialogFragment")
                .setMessage(message)
                .setOkText(AppUtils.translate("OK"))
                .build()
                .show(getParentFragmentManager(), "SchooxAlertDialogFragment");
    }

    /**
     * isMyWall is true for the personal wall and groupId is 0 outside groups; onNewPostResult
     * reloads only when the screen returns the "new_post" extra.
     */
    private void openNewPostScreen() {
        Intent intent = new Intent(getActivity(), Activity_NewWallPost.class);
        intent.putExtra("isMyWall", permissions.getId() == 0);
        intent.putExtra("groupId", isGroupWall ? this.getArguments().getInt("groupId") : 0);
        intent.putExtra("groupPostsShouldBeApproved", postsNeedApproval);
        newPostLauncher.launch(intent);
    }

    /**
     * Finishes a download that onImageSelected put off while asking for permission; on denial
     * pendingDownload is kept until the next selection replaces it.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (!isGranted) {
            return;
        }
        if (pendingDownload != null) {
            downloadFile(pendingDownload);
            pendingDownload = null;
        }
    }

    /**
     * Copies the four ids and labels picked on the organizational filter screen; a missing extra
     * becomes an empty string.
     */
    private void onFilterResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
            Bundle b = result.getData().getExtras();
            filter.setStyleType(b.getString("org_filter_type_id", ""));
            filter.setAboveUnit(b.getString("org_filter_above_unit_id", ""));
            filter.setUnit(b.getString("org_filter_unit_id", ""));
            filter.setJob(b.getString("org_filter_job_id", ""));
            filter.setTypeLabel(b.getString("org_filter_type_title", ""));
            filter.setAboveUnitLabel(b.getString("org_filter_above_unit_title", ""));
            filter.setUnitLabel(b.getString("org_filter_unit_title", ""));
            filter.setJobLabel(b.getString("org_filter_job_title", ""));
            // If all four ids are "0" there is no organizational filter, so the button is drawn
            // unselected with the neutral tint. Any other id, including an empty one, marks it
            // selected with the academy skin tint. For example, unit "5" with the other ids at "0"
            // gives the selected look.
            if (filter.getStyleType().equalsIgnoreCase("0") && filter.getUnit().equalsIgnoreCase("0")
                    && filter.getAboveUnit().equalsIgnoreCase("0") && filter.getJob().equalsIgnoreCase("0")) {
                filterButton.setSelected(false);
                filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.filter_unselected)));
            } else {
                filterButton.setSelected(true);
                AppUtils.applySkinTint(filterButton, permissions.getOtherSkinColor());
            }
            // Any accepted filter change reloads the wall from its first page.
            showLoading();
            loadLatestPosts();
        }
    }

    /**
     * Result of the publishing-date screen; OK reloads the wall from the start.
     */
    private void onRefreshResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            showLoading();
            loadLatestPosts();
        }
    }

    /**
     * Same reload after the edit screen returns OK.
     */
    private void onEditPostResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            showLoading();
            loadLatestPosts();
        }
    }

    /**
     * A new post triggers a reload only when the screen also returns the "new_post" extra, so an
     * OK without it leaves the list as it is.
     */
    private void onNewPostResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getExtras() != null && result.getData().hasExtra("new_post")) {
            showLoading();
            loadLatestPosts();
        }
    }

    /**
     * Maps the poll screen's extras to a message. They are checked in order, so no_stats wins when
     * several are present, and an OK with none of them shows nothing.
     */
    private void onPollResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
            if (result.getData().hasExtra("no_stats")) {
                AppUtils.showMessage(getActivity(), AppUtils.translate("You have already completed this poll"));
            } else if (result.getData().hasExtra("error")) {
                AppUtils.showMessage(getActivity(), AppUtils.translate("This item has been deleted"));
            } else if (result.getData().hasExtra("data_null")) {
                AppUtils.showGeneralError(getActivity());
            }
        }
    }

    /**
     * Opens the organizational filter screen preset with the current ids; onFilterResult takes the
     * answer.
     */
    private void openFilters(View v) {
        Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);
        Bundle b = new Bundle();
        b.putString("page_type", "wall");
        b.putString("org_filter_type_id", filter.getStyleType());
        b.putString("org_filter_above_unit_id", filter.getAboveUnit());
        b.putString("org_filter_unit_id", filter.getUnit());
        b.putString("org_filter_job_id", filter.getJob());
        intent.putExtras(b);
        filterLauncher.launch(intent);
    }

    /**
     * Offers only the actions the post allows: edit, publishing date for posts that have one, and
     * delete. The groupId is stored for onActionSelected, and each OptionItem carries the post so
     * it comes back as the data argument.
     */
    @Override
    public void showPostMenu(WallPost post, int groupId) {
        this.groupId = groupId;
        ArrayList<OptionItem> options = new ArrayList<>();
        if (post.canEdit()) {
            options.add(new OptionItem(DrawableRes.ic_edit, AppUtils.translate("Edit"), "editPost", post));
        }
        if (post.getPublishingDate() != null) {
            options.add(new OptionItem(DrawableRes.ic_edit_date, AppUtils.translate("Edit Publishing Date"), "editPublishingDate", post));
        }
        if (post.canDelete()) {
            options.add(new OptionItem(DrawableRes.ic_delete, AppUtils.translate("Delete"), "deletePost", post));
        }
        ActionSheetFragment.newInstance(options, String.valueOf(post.getId()))
                .show(getChildFragmentManager(), "bottomSheet");
    }

    /**
     * Hides the list behind the spinner and refreshes the filter chips; it is called before each
     * reload so the chips match the request.
     */
    public void showLoading() {
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        updateSections();
    }

    /**
     * Opens the publishing-date editor for one post; onRefreshResult reloads on OK.
     */
    @Override
    public void openStreamDetail(int postId, int groupId, String publishingDate) {
        Intent intent = new Intent(getActivity(), Activity_EditPublishingDate.class);
        Bundle b = new Bundle();
        b.putInt("postId", postId);
        b.putInt("groupId", groupId);
        b.putString("publishingDate", publishingDate);
        intent.putExtras(b);
        editDateLauncher.launch(intent);
    }

    /**
     * Remembers the post whose comments are being opened so onResume can refresh its counts when
     * the user returns.
     */
    @Override
    public void onCommentOpened(int streamId) {
        pendingStreamId = streamId;
    }

    /**
     * This flag is reset to false once the delayed request it suppressed has been skipped, so
     * later deletes in this fragment still reach the server.
     */
    boolean undoPressed = false;

    /**
     * Applies the sort sheet's choice, where the "wall" value picks which posts to ask for. Both
     * flags are cleared first, so at most one of pending or scheduled ends up set. For example,
     * "2" sets showingPending, changes the empty text and hides the add button.
     */
    @Override
    public void onFiltersApplied(FilterSelection newFilter, ArrayList secs) {
        filter = newFilter;
        showingPending = false;
        showingScheduled = false;
        // parseInt throws NumberFormatException if the value is not a number; a number outside 0
        // to 3 matches no case and reloads with both flags cleared.
        int selected = Integer.parseInt(newFilter.getValues().get("wall"));
        switch (selected) {
            case 1: {
                // Option 1 asks for user-generated posts through the application-wide status-only
                // flag. Options 2 and 3 leave that flag as it was, and option 0 clears it only on
                // non-group walls.
                appInstance.setStatusOnly(true);
                emptyButton.setText(AppUtils.translate("No feeds to show"));
                if (canPost()) addPostButton.show();
                break;
            }
            case 2: {
                showingPending = true;
                emptyButton.setText(AppUtils.translate("No pending posts"));
                addPostButton.hide();
                break;
            }
            case 3: {
                showingScheduled = true;
                emptyButton.setText(AppUtils.translate("No scheduled posts"));
                if (canPost()) addPostButton.show();
                break;
            }
            case 0: {
                if (!isGroupWall) {
                    appInstance.setStatusOnly(false);
                }
                emptyButton.setText(AppUtils.translate("No feeds to show"));
                if (canPost()) addPostButton.show();
                break;
            }
        }
        showLoading();
        loadLatestPosts();
    }

    // Academy posting permission on the academy wall, the group's canCreate flag on a group wall.
    private boolean canPost() {
        return (!isGroupWall && permissions.getHasPostingPermission()) || (isGroupWall && canCreate);
    }

    @Override public void onDialogClick(String requestId, boolean positive, Serializable data) {}

    @Override
    public void onPositionSelected(int postId) {
        removedIndex = 0;
        AppUtils.trackEvent(appInstance, "social", "wall", "delete");
        for (int i = 0; i < posts.size(); i++) {
            if (((WallPost) posts.get(i)).getId() == postId) {
                removedIndex = i;
            }
        }
        removedPost = (WallPost) posts.get(removedIndex);
        posts.remove(removedIndex);
        adapter.notifyDataSetChanged();
        // Removing the last post switches the view to the empty button.
        if (posts.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
        }
        Snackbar.make(getActivity().findViewById(ViewIds.root_layout),
                AppUtils.translate("Post deleted"), Snackbar.LENGTH_SHORT)
                .setAction(AppUtils.translate("Undo"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        undoPressed = true;
                        // Undo puts the post back at its old index and reverses the empty state
                        // set above.
                        posts.add(removedIndex, removedPost);
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                        emptyButton.setVisibility(View.GONE);
                    }
                }).show();
        // The delete request is sent only if the user did not undo in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is read only when the delay runs out, so an Undo tap within the first
                // 3000 ms keeps the request from being sent.
                if (!undoPressed) {
                    deleteStream(postId);
                }
                undoPressed = false;
            }
        }, 3000);
    }

    @Override
    public void onActionSelected(String tag, String tag1, Serializable data) {
        WallPost post = (WallPost) data;
        switch (tag) {
            case "editPost": {
                Intent intent = new Intent(getActivity(), Activity_EditPost.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("postId", post.getId());
                // The "message" extra is the first article's text as shown, so an editable post
                // must have at least one article.
                intent.putExtra("message", Html.fromHtml(((WallArticle) post.getArticles().get(0)).getType()).toString());
                // A non-zero stored groupId marks a group post.
                if (groupId != 0) {
                    intent.putExtra("wall_type", "group");
                } else {
                    intent.putExtra("wall_type", "academy");
                }
                editPostLauncher.launch(intent);
                break;
            }
            case "editPublishingDate": {
                openStreamDetail(post.getId(), groupId, post.getPublishingDate());
                break;
            }
            case "deletePost": {
                // This delete goes through the same undo flow as every other delete.
                onPositionSelected(post.getId());
                break;
            }
        }
    }

    /**
     * Requests the newest page. On the academy wall the URL carries the organizational filter and
     * timeAdded=-1 with d=up; group and personal walls send only the wall, approval, status-only
     * and scheduled values. For the personal wall of user 42 with no flags set, the URL ends in
     * "stream/wall.php?type=getPosts&user=42&wall=myWall&approval=0&statusOnly=0&scheduledOnly=0".
     */
    public void loadLatestPosts() {
        String api;
        if (!isGroupWall && wallQuery.contains("academy")) {
            api = String.format("%1$s/stream/wall.php?approval=%2$s&d=up&sDropDowns={\"sType\":\"%3$s\",\"sAboveUnit\":\"%4$s\",\"sUnit\":\"%5$s\",\"sJob\":\"%6$s\",\"sJobs\":[]}&scheduledOnly=%7$s&statusOnly=%8$s&%9$s&timeAdded=-1&type=getPosts&user=%10$s&%11$s",
                    AppUtils.baseUrl,
                    showingPending ? "1" : "0",
                    filter.getStyleType(), filter.getAboveUnit(), filter.getUnit(), filter.getJob(),
                    showingScheduled ? "1" : '0',
                    appInstance.isStatusOnly() ? "1" : '0',
                    this.theIdParam, this.prefs.getString("userid", ""), this.wallQuery);
        } else {
            api = AppUtils.baseUrl
                    + "stream/wall.php?type=getPosts&user=" + this.prefs.getString("userid", "")
                    + this.wallQuery + this.theIdParam
                    + "&approval=" + (showingPending ? "1" : '0')
                    + "&statusOnly=" + (appInstance.isStatusOnly() ? "1" : '0')
                    + "&scheduledOnly=" + (showingScheduled ? "1" : '0');
        }
        // Mode "first" makes onPostExecute replace the whole list and reinstall paging.
        new FetchStreamTask().execute(api, "first");
    }

    /**
     * Refreshes the post whose comments were opened with type=getPost; FetchPostTask copies only
     * its like and comment data into the post already shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingStreamId > 0) {
            new FetchPostTask().execute(AppUtils.baseUrl
                    + "stream/wall.php?streamId=" + pendingStreamId
                    + this.wallQuery + this.theIdParam
                    + "&type=getPost"
                    + "&user=" + prefs.getString("userid", ""));
        }
    }

    /**
     * When requestPermission returns true the download starts at once; otherwise the file stays in
     * pendingDownload until the launcher's result reaches onPermissionResult.
     */
    @Override
    public void onImageSelected(AttachedFile file) {
        pendingDownload = file;
        if (PermissionHelper.requestPermission((SchooxActivity) getActivity(), permissionLauncher, 1)) {
            if (pendingDownload != null) {
                downloadFile(pendingDownload);
                pendingDownload = null;
            }
        }
    }

    /**
     * Fetches and parses one page of posts off the main thread. Its params are the URL and the
     * mode "first", "down" or "up", which onPostExecute uses to replace, append to or prepend to
     * posts.
     */
    private class FetchStreamTask extends AsyncTask<String, String, ArrayList> {
        private String mode;

        @Override
        protected ArrayList doInBackground(String... params) {
            mode = params[1];
            try {
                // A null return covers cancellation, a null parse result and any exception;
                // onPostExecute handles null according to the mode.
                if (!isCancelled()) {
                    String jsonString = HttpClient.INSTANCE.doGetRequest(params[0], true).trim();
                    AppUtils.log(jsonString);
                    if (jsonString != null) {
                        ArrayList stream = ApiJsonParser.parsePostList(jsonString);
                        if (stream != null) {
                            return stream;
                        } else {
                            return null;
                        }
                    }
                }
                return null;
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            // Only an empty wall gets the spinner, so loading another page keeps the posts already
            // shown visible.
            if (adapter == null || adapter.getCount() <= 0) {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                emptyButton.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onCancelled() {
            // If the list was hidden for loading, this shows it again, or shows the empty button
            // when nothing is loaded; errors here are swallowed.
            super.onCancelled();
            try {
                if (listView.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (adapter == null || adapter.getCount() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyButton.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {}
        }

        @Override
        protected void onPostExecute(ArrayList postList) {
            try {
                // Same group id rule as in onCreateView, 0 outside groups; the adapter receives it
                // when it is first created.
                int groupId;
                if (isGroupWall) {
                    groupId = getArguments().getInt("groupId");
                } else {
                    groupId = 0;
                }
                // Ending the load-more state comes first, so it is ended even when a later step
                // throws.
                listView.onLoadMoreComplete();
                if (postList != null) {
                    // On walls that are not the user's own, each successful load reveals the
                    // header layout, and on non-group walls the filter button follows the
                    // organizational-wall permission.
                    if (!isOwnWall) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        if (!isGroupWall) {
                            filterButton.setVisibility(permissions.getHasWallOrganizational() ? View.VISIBLE : View.GONE);
                        }
                    }
                    if (mode.equalsIgnoreCase("first")) {
                        posts.clear();
                        posts.addAll(postList);
                        // An empty first page still creates or refreshes the adapter, so posts
                        // from before the reload disappear and the empty button shows.
                        if (postList.size() == 0) {
                            listView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            emptyButton.setVisibility(View.VISIBLE);
                            if (adapter == null) {
                                adapter = new WallAdapter(getActivity(), posts, WallFragment.this, self, groupId);
                                setListAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // latestTimeAdded keeps the newest timeAdded across loads.
                            for (WallPost p : (ArrayList<WallPost>) postList) {
                                if (p.getTimeAdded() > latestTimeAdded) {
                                    latestTimeAdded = p.getTimeAdded();
                                }
                            }
                            if (adapter == null) {
                                adapter = new WallAdapter(getActivity(), posts, WallFragment.this, self, groupId);
                                setListAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            listView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            emptyButton.setVisibility(View.GONE);
                        }
                        // Each first load installs the real paging listener, replacing any
                        // listener set by resetLoadMoreListener.
                        listView.setOnLoadMoreListener(loadMoreListener);
                    } else if (mode.equals("up")) {
                        // The list's adapter may be a HeaderViewListAdapter wrapping the
                        // WallAdapter when the list has headers or footers, so it is unwrapped
                        // before use.
                        if (getListAdapter() instanceof WallAdapter) {
                            adapter = (WallAdapter) getListAdapter();
                        } else {
                            adapter = (WallAdapter) ((HeaderViewListAdapter) getListAdapter()).getWrappedAdapter();
                        }
                        for (WallPost p : (ArrayList<WallPost>) postList) {
                            // Each post is inserted at index 0, so a batch [A, B] ends up shown as
                            // B, A, followed by the older posts.
                            posts.add(0, p);
                            if (p.getTimeAdded() > latestTimeAdded) {
                                latestTimeAdded = p.getTimeAdded();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        emptyButton.setVisibility(View.GONE);
                    } else if (mode.equals("down")) {
                        // An empty older page means the end was reached; the append that follows
                        // then adds nothing.
                        if (postList.size() == 0) {
                            resetLoadMoreListener();
                        }
                        posts.addAll(postList);
                        adapter.notifyDataSetChanged();
                        listView.onLoadMoreComplete();
                        listView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        emptyButton.setVisibility(View.GONE);
                    }
                } else {
                    // A null page is only logged for "up" and stops paging for "down". For "first"
                    // it is thrown into the catch below, so the empty state and a general error
                    // are shown.
                    if (mode.equals("up")) {
                        AppUtils.log("stream is null");
                    } else if (mode.equals("down")) {
                        resetLoadMoreListener();
                    } else {
                        throw new Exception();
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                // Any failure leaves the empty button showing along with a general error.
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                emptyButton.setVisibility(View.VISIBLE);
                AppUtils.showGeneralError(getActivity());
            }
        }
    }

    /**
     * Fetches a single post by streamId for onResume and copies its like and comment data into the
     * matching post in the list.
     */
    private class FetchPostTask extends AsyncTask<String, String, ArrayList> {
        @Override
        protected ArrayList doInBackground(String... params) {
            try {
                if (!isCancelled()) {
                    String jsonString = HttpClient.INSTANCE.doGetRequest(params[0], true);
                    if (jsonString != null) {
                        return ApiJsonParser.parsePostList(jsonString);
                    }
                }
                return null;
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            super.onPostExecute(result);
            try {
                // Anything other than exactly one non-null post, or a missing adapter, is treated
                // as an error; a post that is no longer in the list is skipped without a message.
                if (result != null && result.size() == 1 && result.get(0) != null && adapter != null) {
                    for (int i = 0; i < posts.size(); i++) {
                        WallPost p = (WallPost) posts.get(i);
                        // Only the like and comment fields are copied, so the rest of the shown
                        // post stays as it was loaded; the loop stops at the first id match.
                        if (p.getId() == ((WallPost) result.get(0)).getId()) {
                            ((WallPost) posts.get(i)).setLikesCount(((WallPost) result.get(0)).getLikesCount());
                            ((WallPost) posts.get(i)).setCommentsCount(((WallPost) result.get(0)).getCommentsCount());
                            ((WallPost) posts.get(i)).setLikers(((WallPost) result.get(0)).getLikers());
                            ((WallPost) posts.get(i)).setLiked(((WallPost) result.get(0)).getLiked());
                            ((WallPost) posts.get(i)).setLastComments(((WallPost) result.get(0)).getLastComments());
                            ((WallPost) posts.get(i)).setCommenters(((WallPost) result.get(0)).getCommenters());
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                } else {
                    AppUtils.showGeneralError(getActivity());
                }
            } catch (Exception e) {
                AppUtils.showGeneralError(getActivity());
            }
        }
    }

    /**
     * Sends the delete request; its params are the URL and the post id as a string.
     */
    private class DeletePostTask extends AsyncTask<String, String, String> {
        int postId;

        @Override
        protected String doInBackground(String... params) {
            postId = Integer.parseInt(params[1]);
            return HttpClient.INSTANCE.doGetRequest(params[0], true);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            if (jsonString != null) {
                String resp = jsonString.trim();
                try {
                    JSONObject o = new JSONObject(resp);
                    // The updateGroupCard broadcast goes out for any JSON reply, before the status
                    // is checked, so receivers refresh even when the server refused.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateGroupCard"));
                    // A status other than 1, a missing status or a reply that is not JSON all show
                    // the same message. The post stays out of the list, since it was removed
                    // before the request was sent.
                    if (o.getInt("status") != 1) {
                        AppUtils.showMessage(getActivity(), AppUtils.translate("Cannot delete this post"));
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(getActivity(), AppUtils.translate("Cannot delete this post"));
                }
            } else {
                // A null reply shows a general error instead.
                AppUtils.showGeneralError(getActivity());
            }
        }
    }
}
