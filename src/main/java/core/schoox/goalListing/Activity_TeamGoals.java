/*
 * Shows one team member's goals as a paged, searchable and filterable list. onCreate takes the
 * member from the launch intent or saved state, builds the views (and, when categories are
 * enabled, a category drawer), then sends an init request whose reply reaches onMessage; that
 * reply sets orgFilters, the organize icon and the filter chips, and starts the first goals
 * request. Goal replies reach onMessageCode with their start record: record 0 replaces the list
 * and later records append to it. Search, the sort/filter dialog, the organize screen and category
 * picks all change the shared orgFilters and reload from record 0. Local broadcasts patch single
 * goals in place or trigger a reload, and the adapter's loading footer marks a next-page request
 * in flight.
 */
package core.schoox.goalListing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import core.schoox.NotificationHelper;
import core.schoox.goalCard.Activity_GoalCard;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;
import java.util.List;

import app.filter.FilterGroup;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.model2.GoalList;
import app.model2.GoalListItem;
import app.model2.Member;
import app.model2.MessageListener;

import app.catalog.Category;
import app.catalog.CategoryFragment;
import app.catalog.LibraryFile;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import app.decoration.SpacingItemDecoration;

/**
 * Task replies arrive through MessageListener: onMessage carries the init reply and onMessageCode
 * carries goal pages. The other three interfaces deliver dialog, list-click and category-drawer
 * events.
 */
public class Activity_TeamGoals extends SchooxActivity implements MessageListener, SortFilterDialog.ActionListener,
        GoalListAdapter.OnGoalClickListener, CategoryFragment.CategorySelectionListener {

    private ProgressBar               progressBar;
    private LinearLayout              emptyView;
    private TextView                  emptyText;
    private LinearLayout              filtersLayout;
    private EditText                  searchBox;
    private RecyclerView              goalsList;

    /**
     * Raw list of GoalListItem. A first page replaces it and later pages append to it, and its
     * size is the start record that a next-page reply must match.
     */
    private ArrayList                 goals     = new ArrayList();
    private GoalListAdapter           goalsAdapter;
    /**
     * True when the inflated layout contains the activityPane view, which gives the goals grid two
     * columns instead of one.
     */
    private boolean                   twoColumns;
    private NavigationView            navigationView;
    private DrawerLayout              drawerLayout;
    private RecyclerView              filtersList;
    /**
     * Chips rebuilt by showFilters from the current values and the filter groups.
     */
    private ArrayList                 selectedFilters;
    private SortIconAdapter           filterAdapter;
    private ImageView                 filterIcon;
    private RelativeLayout            header;
    private RoundedImageView          profilePhoto;
    private TextView                  profileName;
    private Member                    oneMember;
    /**
     * Time in milliseconds before which a pending search runnable must not run; each qualifying
     * keystroke moves it one second ahead.
     */
    private long                      searchDeadline;
    /**
     * Created in onCreate on the main thread and used to post the delayed search runnables.
     */
    private Handler                   handler;
    private ImageButton               filterButton;
    private CategoryFragment          filterFragment;
    private ImageView                 organizeIcon;
    /**
     * Current query state: organization ids and labels, category, search key and sort/filter
     * values. It stays null on a fresh launch until the init reply sets it, and the dialog result
     * or category selection can replace it.
     */
    private FilterSelection           orgFilters;
    /**
     * Filter groups from the init reply. They are kept across recreation and fed to the dialog and
     * to showFilters.
     */
    private ArrayList                 filterItems = new ArrayList<>();
    private static String             closedTag  = "closed";
    /**
     * Taken from the last page reply's isMore, and forced false on an error or an empty page;
     * loadGoalsPage will not request more while it is false.
     */
    private boolean                   hasMorePages;

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires; results go to onOrganizeResult.
     */
    ActivityResultLauncher<Intent>    organizeLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                                      this::onOrganizeResult);

    /**
     * Hides the list with INVISIBLE while the progress bar shows, and reverses this when loading
     * ends.
     */
    private void showLoading(boolean loading) {
        // A first-page load supersedes any next-page request still running.
        if (loading) goalsAdapter.setLoadingFooterShown(false);
        progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        goalsList.setVisibility(!loading ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_teams_goals);
        setupToolbar();

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(statusReceiver, new IntentFilter("updateGoalsListAfterUpdateStatus"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(photoReceiver, new IntentFilter("updateGoalsListAfterUpdateImage"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(deleteReceiver, new IntentFilter("updateGoalsListAfterDeleteGoal"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(refreshReceiver, new IntentFilter("updateGoalsList"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(tasksReceiver, new IntentFilter("updateNumberOfTasks"));

        // A no-argument Handler binds to the looper of the calling thread, which here is the main
        // thread, so the search runnables run on the UI thread.
        handler    = new Handler();
        oneMember  = new Member();

        // On a fresh launch only the member comes from the intent, so filterItems stays an empty
        // list and orgFilters stays null until onMessage runs.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            oneMember = (Member) extras.getSerializable("users_team_goals");
        } else {
            // On recreation the three values come back under the keys written in
            // onSaveInstanceState.
            oneMember = (Member) savedInstanceState.getSerializable("users_team_goals");
            filterItems = (ArrayList) savedInstanceState.getSerializable("filteringSortingList");
            orgFilters = (FilterSelection) savedInstanceState.getSerializable("preSetValuesGoals");
        }

        // setupViews must run first because showLoading below uses goalsAdapter. setupDrawer must
        // precede setupFilterFragment, which uses the drawerLayout and navigationView it creates.
        setupViews();
        // With categories disabled, filterButton, drawerLayout and filterFragment stay null.
        if (Application_Schoox.getInstance().getSettings().isCategoriesEnabled()) {
            setupDrawer();
            setupFilterFragment();
        }

        showLoading(true);
        // The init request runs even after recreation, so onMessage overwrites the restored
        // orgFilters and filterItems once its reply arrives.
        new InitViewTask("teams-goals-member", this, String.valueOf(oneMember.getId())).execute("");
    }

    @Override
    protected void onDestroy() {
        // Each receiver registered in onCreate is unregistered here, so none outlives the
        // activity.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(statusReceiver);
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(photoReceiver);
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(deleteReceiver);
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(tasksReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the reads in onCreate.
        outState.putSerializable("users_team_goals", oneMember);
        outState.putSerializable("filteringSortingList", filterItems);
        outState.putSerializable("preSetValuesGoals", orgFilters);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMessage(String results) {
        // A null result means the reply could not be parsed and leads to the error branch below.
        FilterState state = FilterState.parse(results);
        if (state != null) {
            // A state without values still yields an empty, non-null selection.
            orgFilters = state.getValues() != null ? state.getValues() : new FilterSelection();

            // The organize icon appears selected unless all four organization ids are "0". For
            // example, style "0", above unit "0", unit "12" and job "0" gives a selected icon
            // tinted with the theme color.
            if (state.isOrganizational()) {
                orgFilters.fillDefaults();
                if (orgFilters.getStyleType().equalsIgnoreCase("0") && orgFilters.getAboveUnit()
                        .equalsIgnoreCase("0") && orgFilters.getUnit()
                        .equalsIgnoreCase("0") && orgFilters.getJob().equalsIgnoreCase("0")) {
                    organizeIcon.setSelected(false);
                    organizeIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat
                            .getColor(this, ColorRes.darkerGray)));
                } else {
                    organizeIcon.setSelected(true);
                    AppUtils.applyTint(organizeIcon, Application_Schoox.getInstance().getSettings()
                            .getThemeColor());
                }
            }

            // Visibility is set before showFilters runs, because showFilters binds chips to the
            // organize icon only when it is visible.
            organizeIcon.setVisibility(state.isOrganizational() ? View.VISIBLE : View.GONE);

            // If the reply has no filter groups, filterItems keeps its previous value and only the
            // chip row is hidden.
            if (state.getItems() != null) {
                filterItems = state.getItems();
                filtersLayout.setVisibility(View.VISIBLE);
                showFilters(orgFilters, state.getItems());
            } else {
                filtersLayout.setVisibility(View.GONE);
            }

            // Requests the first page from record 0, and the spinner shown in onCreate stays up
            // until onMessageCode answers.
            new GoalItemsTask("teams-goals-member", 0, orgFilters, this, oneMember.getId()).execute("");
        } else {
            // orgFilters is still set to an empty selection, so later search, dialog and organize
            // actions find a non-null object.
            showLoading(false);
            AppUtils.showError(this);
            orgFilters = new FilterSelection();
            organizeIcon.setVisibility(View.GONE);
            filtersLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            goalsList.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMessageCode(String results, int startRecord) {
        // A next-page reply that no longer matches the current list is ignored.
        if (startRecord > 0 && (!goalsAdapter.isLoadingFooterShown() || startRecord != goals.size())) return;
        GoalList goalList = GoalList.fromJson(results);
        // showLoading(false) does not touch the footer, so the branches below decide whether it
        // stays.
        showLoading(false);
        if (goalList == null) {
            AppUtils.showError(this);
            hasMorePages = false;
            // A failed first page shows the empty view, while a failed later page only removes the
            // footer and keeps the goals already loaded.
            if (startRecord == 0) {
                emptyView.setVisibility(View.VISIBLE);
                goalsList.setVisibility(View.INVISIBLE);
            } else {
                goalsAdapter.setLoadingFooterShown(false);
                goalsAdapter.notifyDataSetChanged();
            }
        } else {
            // isMore from the reply decides whether scrolling may request another page.
            hasMorePages = goalList.isMore();
            if (goalList.getItems() != null && !goalList.getItems().isEmpty()) {
                emptyView.setVisibility(View.INVISIBLE);
                goalsList.setVisibility(View.VISIBLE);
                goalsAdapter.setLoadingFooterShown(false);
                // The first page swaps in the reply's list, and later pages append to that same
                // list before it is handed to the adapter.
                if (startRecord == 0) {
                    goals = goalList.getItems();
                } else {
                    goals.addAll(goalList.getItems());
                }
                goalsAdapter.setItems(goals);
            } else {
                // An empty page ends paging even if the reply claims more.
                hasMorePages = false;
                if (startRecord == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    goalsList.setVisibility(View.INVISIBLE);
                } else {
                    goalsAdapter.setLoadingFooterShown(false);
                    goalsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCategoriesUpdated(List list) {
    }

    @Override
    public void onCategorySelected(LibraryFile catalog, Category selected, int position) {
        filterButton.setImageResource(selected.getId() == -2 ? DrawableRes.ic_filter_content_selected : DrawableRes.ic_filter_content);
        filterButton.setImageDrawable(selected
                .getId() == -2 ? AppUtils
                .getFilterDrawable() : AppUtils.getFilterActiveDrawable());
        orgFilters.setCategory(selected.getWebId());
        setFiltersAndReload(orgFilters);
    }

    @Override
    public void onGoalClick(GoalListItem g) {
        Intent intent = new Intent(this, Activity_GoalCard.class);
        Bundle bundle = new Bundle();
        bundle.putLong("goal_id", g.getId());
        bundle.putString("view_type", "teams-goals-member");
        bundle.putString("goal_title", g.getTitle());
        bundle.putString("user_name", g.getUser().getName());
        bundle.putLong("user_id", g.getUser().getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onFiltersApplied(FilterSelection values, ArrayList preSetValues) {
        orgFilters = values;
        filterIcon.setSelected(true);
        showLoading(true);
        showFilters(orgFilters, filterItems);
        new GoalItemsTask("teams-goals-member", 0, orgFilters, this, oneMember.getId()).execute("");
    }

    /**
     * Back opens home through NotificationHelper instead of finishing, and is hidden when settings
     * say so.
     */
    public void setupToolbar() {
        ImageButton back = findViewById(ViewIds.btnBack);
        back.setImageDrawable(AppUtils.getBackDrawable());
        TextView title = findViewById(ViewIds.header_title);
        title.setTextColor(AppUtils.getHeaderTextColor());
        title.setText(AppUtils.translate("Teams Goals"));
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        title.setTypeface(AppUtils.defaultTypeface);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationHelper.openHome(Activity_TeamGoals.this);
            }
        });
        back.setVisibility(Application_Schoox.getInstance().getSettings().isBackHidden() ? View.GONE : View.VISIBLE);
        setupActionBar("");
    }

    /**
     * The navigation view is only inflated here; setupFilterFragment attaches it to the drawer.
     * The filter button hides the keyboard and toggles the end-side drawer, logging any exception
     * instead of throwing.
     */
    private void setupDrawer() {
        drawerLayout  = findViewById(ViewIds.drawerLayout);
        navigationView = (NavigationView) getLayoutInflater().inflate(LayoutIds2.catalog_fragment, null);

        filterButton = findViewById(ViewIds.filterButton);
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setImageDrawable(AppUtils.getFilterDrawable());
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                try {
                    if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                        drawerLayout.closeDrawer(GravityCompat.END);
                    } else {
                        drawerLayout.openDrawer(GravityCompat.END);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        });
    }

    private void setupFilterFragment() {
        // The fragment loads the "teams-goals" category page and reports selections to this
        // activity; its secondary listener ignores both events.
        filterFragment = CategoryFragment.newInstance();
        filterFragment.loadCategoryPage("teams-goals", false, this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.ll_optionsFragmentContainer, filterFragment, CategoryFragment.TAG);
        transaction.commit();
        // The panel is 280dp wide and full height on the END side. It is added at index 1, after
        // the main content child, because DrawerLayout expects drawer views to follow the content
        // view.
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(AppUtils.dpToPx(this, 280), ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = GravityCompat.END;
        drawerLayout.addView(navigationView, 1, params);
        drawerLayout.setFitsSystemWindows(true);
        filterFragment.setDrawerLayout(drawerLayout);
        filterFragment.setSecondaryListener(new CategoryFragment.CategorySelectionListener() {
            @Override
            public void onCategorySelected(LibraryFile course, Category category, int pos) {
            }

            @Override
            public void onCategoriesUpdated(List categories) {
            }
        });
    }

    private void setupViews() {
        // The member header gets the name and photo, with Picasso showing the default placeholder
        // if the image fails to load.
        profilePhoto = findViewById(ViewIds.memberimage);
        profileName  = findViewById(ViewIds.membername);
        if (oneMember != null) {
            profileName.setText(oneMember.getName());
            Picasso.get().load(oneMember.getImage()).error(DrawableRes.placeholder_default_user_circle).into(profilePhoto);
        }
        filterIcon = findViewById(ViewIds.img_filter);
        AppUtils.applyTint(filterIcon, Application_Schoox.getInstance().getSettings()
                .getThemeColor());
        organizeIcon = findViewById(ViewIds.filterTeams);
        Drawable custom = ContextCompat.getDrawable(this, DrawableRes.organize_by_background_new);
        organizeIcon.setBackground(custom);
        progressBar  = findViewById(ViewIds.progressBar);
        emptyView    = findViewById(ViewIds.empty_view);
        emptyText    = findViewById(ViewIds.emptyText);
        emptyText.setText(AppUtils.translate("No Goals to show"));
        emptyText.setTypeface(AppUtils.defaultTypeface);
        filtersLayout = findViewById(ViewIds.selectionsLayout);
        filtersLayout = findViewById(ViewIds.selectionsLayout);
        filtersList  = findViewById(ViewIds.selectionsList);
        header       = findViewById(ViewIds.rl_userheader);

        searchBox = findViewById(ViewIds.search_top);
        searchBox.setHint(AppUtils.translate("Search"));
        searchBox.setTypeface(AppUtils.defaultTypeface);
        searchBox.setTag(closedTag);
        // Lengths from 1 to 3 are ignored, while a cleared box or 4 or more characters schedules a
        // search. For example, typing "goal" at 0 ms sets the deadline to 1000 and "goals" at 300
        // ms moves it to 1300, so the first runnable skips and only "goals" is searched. Text
        // typed before the adapter exists is ignored.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                if (goalsAdapter != null && (s.length() > 3 || s.length() == 0)) {
                    final long delay = 1000;
                    searchDeadline = System.currentTimeMillis() + delay;

                    // Searches only when no newer keystroke has moved the deadline
                    handler.postDelayed(new Runnable() {
                                            public void run() {
                                                if (System.currentTimeMillis() >= searchDeadline) {
                                                    searchGoals(s.toString());
                                                }
                                            }
                                        },
                            delay);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        goalsList = findViewById(ViewIds.goalsList);
        // A layout variant that includes activityPane is treated as wide.
        twoColumns = findViewById(ViewIds.activityPane) != null;
        goalsAdapter = new GoalListAdapter();
        goalsAdapter.setListener(this);
        goalsList.setAdapter(goalsAdapter);

        // Captured by the span lookup below, so the footer always spans the full row width.
        int cols = twoColumns ? 2 : 1;
        GridLayoutManager lm = new GridLayoutManager(this, cols);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The loading row at the end spans the full width
                if (goalsAdapter.isLoadingFooterShown() && position == goalsAdapter.getItemCount() - 1) {
                    return cols;
                }
                return 1;
            }
        });
        goalsList.setLayoutManager(lm);
        // Adds 6dp spacing between the grid cells according to the column count.
        SpacingItemDecoration spacing = new SpacingItemDecoration(cols, AppUtils.dpToPx(this, 6), true);
        goalsList.addItemDecoration(spacing);

        // Requests the next page when the last visible position comes within 5 of the item count.
        // For example, with 20 items and position 15 visible, 20 <= 20 passes and record 20 is
        // requested. With no page loading, the item count equals goals.size(), which onMessageCode
        // checks.
        goalsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastItem = lm.getItemCount();
                if (lastItem <= lm.findLastVisibleItemPosition() + 5 && !goalsAdapter.isLoadingFooterShown()) {
                    loadGoalsPage(lastItem);
                }
            }
        });

        // The group list is passed as a new ArrayList, so adding or removing entries in the dialog
        // leaves filterItems as is until onFiltersApplied.
        if (filterIcon != null) {
            filterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialogFragment(SortFilterDialog.newInstance(orgFilters.copy(), new ArrayList<>(filterItems), "", "", ""));
                }
            });
        }

        // Sends the four current organization ids to the organize screen, and its result comes
        // back through organizeLauncher.
        organizeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_TeamGoals.this, Activity_OrganizeFilters.class);
                Bundle bundle = new Bundle();
                bundle.putString("page_type", "goals_listing");
                bundle.putString("org_filter_type_id", orgFilters.getStyleType());
                bundle.putString("org_filter_above_unit_id", orgFilters.getAboveUnit());
                bundle.putString("org_filter_unit_id", orgFilters.getUnit());
                bundle.putString("org_filter_job_id", orgFilters.getJob());
                intent.putExtras(bundle);
                organizeLauncher.launch(intent);
            }
        });
    }

    /**
     * Only an OK result with extras is applied, and any missing key becomes an empty string. The
     * ids and labels are stored, the icon is re-tinted with the same all-"0" rule as onMessage,
     * then the chips refresh and the first page reloads.
     */
    private void onOrganizeResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
            Bundle bundle = result.getData().getExtras();
            orgFilters.setStyleType(bundle.getString("org_filter_type_id", ""));
            orgFilters.setAboveUnit(bundle.getString("org_filter_above_unit_id", ""));
            orgFilters.setUnit(bundle.getString("org_filter_unit_id", ""));
            orgFilters.setJob(bundle.getString("org_filter_job_id", ""));
            orgFilters.setTypeLabel(bundle.getString("org_filter_type_title", ""));
            orgFilters.setAboveUnitLabel(bundle.getString("org_filter_above_unit_title", ""));
            orgFilters.setUnitLabel(bundle.getString("org_filter_unit_title", ""));
            orgFilters.setJobLabel(bundle.getString("org_filter_job_title", ""));

            if (orgFilters.getStyleType().equalsIgnoreCase("0") && orgFilters.getUnit()
                    .equalsIgnoreCase("0") && orgFilters.getAboveUnit()
                    .equalsIgnoreCase("0") && orgFilters.getJob().equalsIgnoreCase("0")) {
                organizeIcon.setSelected(false);
                organizeIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ColorRes.darkerGray)));
            } else {
                organizeIcon.setSelected(true);
                AppUtils.applyTint(organizeIcon, Application_Schoox.getInstance().getSettings()
                        .getThemeColor());
            }

            showFilters(orgFilters, filterItems);
            loadGoals();
        }
    }

    /**
     * Reloads from record 0 with the spinner shown; the organize result and the delete and refresh
     * broadcasts use it.
     */
    private void loadGoals() {
        showLoading(true);
        new GoalItemsTask("teams-goals-member", 0, orgFilters, this, oneMember.getId())
                .execute("");
    }

    /**
     * The footer flag acts as the in-flight marker, so repeated scroll events send only one
     * request. notifyDataSetChanged adds the footer row that the span lookup stretches across the
     * grid.
     */
    private void loadGoalsPage(int page) {
        if (!goalsAdapter.isLoadingFooterShown() && hasMorePages) {
            goalsAdapter.setLoadingFooterShown(true);
            goalsAdapter.notifyDataSetChanged();
            new GoalItemsTask("teams-goals-member", page, orgFilters, this, oneMember.getId())
                    .execute("");
        }
    }

    /**
     * Used by category selection to replace the query, refresh the chips and reload the first
     * page.
     */
    private void setFiltersAndReload(FilterSelection f) {
        orgFilters = f;
        showLoading(true);
        showFilters(orgFilters, filterItems);
        new GoalItemsTask("teams-goals-member", 0, orgFilters, this, oneMember.getId()).execute("");
    }

    private void searchGoals(String keyword) {
        // Searching waits until the init reply has set the filters.
        if (orgFilters == null) return;
        showLoading(true);
        // The keyword stays in orgFilters, so later paging, filter changes and reloads keep it; an
        // empty keyword brings the full list back.
        orgFilters.setKey(keyword);
        new GoalItemsTask("teams-goals-member", 0, orgFilters, this, oneMember.getId()).execute("");
    }

    /**
     * The filter icon shows only when filter groups exist. Chips come from the values selected in
     * those groups, and a new horizontal adapter is built on each call; an empty selection hides
     * the row.
     */
    private void showFilters(FilterSelection f, ArrayList groups) {
        if (groups != null && !groups.isEmpty()) {
            filterIcon.setVisibility(View.VISIBLE);
        } else {
            filterIcon.setVisibility(View.GONE);
        }
        selectedFilters = FilterGroup.collectSelected(f.getValues(), groups);
        if (organizeIcon.getVisibility() == View.VISIBLE) {
            f.bindFilterView(selectedFilters, organizeIcon);
        }
        if (!selectedFilters.isEmpty()) {
            filtersList.setVisibility(View.VISIBLE);
            filterAdapter = new SortIconAdapter();
            LinearLayoutManager lm = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            filtersList.setNestedScrollingEnabled(false);
            filtersList.setLayoutManager(lm);
            filtersList.setAdapter(filterAdapter);
            filterAdapter.setItems(selectedFilters);
        } else {
            filtersList.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the progress of the goal with the broadcast id and redraws; if no goal matches, the
     * list is still redrawn unchanged.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long goalId = intent.getExtras().getLong("goal_id", 0);
            long progress = intent.getExtras().getLong("progress_value", 0);

            if (goals != null) {
                for (GoalListItem g : (ArrayList<GoalListItem>) goals) {
                    if (g.getId() == goalId) {
                        g.setProgress(progress);
                        break;
                    }
                }
                goalsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Replaces the photo of the goal with the broadcast id, using an empty string when none is
     * sent.
     */
    private BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long goalId  = intent.getExtras().getLong("goal_id", 0);
            String photo = intent.getExtras().getString("goalPhoto", "");

            if (goals != null) {
                for (GoalListItem g : (ArrayList<GoalListItem>) goals) {
                    if (g.getId() == goalId) {
                        g.setPhoto(photo);
                        break;
                    }
                }
                goalsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * A deleted goal triggers a full first-page reload instead of a local removal, and the redraw
     * shows current data until the reply arrives.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getLong("goal_id", 0);
            loadGoals();
            goalsAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Same reload as for a delete, started by a general update request.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getLong("goal_id", 0);
            loadGoals();
            goalsAdapter.notifyDataSetChanged();
        }
    };

    /**
     * This receiver reads the "goalId" and "numberTasks" extras, unlike the "goal_id" key used by
     * the others, and updates that goal's task count in place.
     */
    private BroadcastReceiver tasksReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int numberTasks = intent.getIntExtra("numberTasks", 0);
            long goalId     = intent.getLongExtra("goalId", 0);
            if (goals != null) {
                for (GoalListItem g : (ArrayList<GoalListItem>) goals) {
                    if (g.getId() == goalId) {
                        g.setTaskCount(numberTasks);
                        break;
                    }
                }
                goalsAdapter.notifyDataSetChanged();
            }
        }
    };
}
