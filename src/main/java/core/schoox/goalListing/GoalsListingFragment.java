/*
 * Shows a paged, searchable grid of organizational goals with filter and sort controls.
 * onCreateView inflates the layout, initViews wires the widgets and listeners, and an InitViewTask
 * is started. onMessage turns a parsed FilterState into the shared filter, the filter button look
 * and the sort chips, then starts a GoalItemsTask at offset 0. onMessageCode takes each page
 * reply: it replaces goals when the counter is 0 and appends otherwise, while the adapter's
 * loading-footer flag and hasMoreGoals decide whether more pages are requested. Search, picker
 * results, dialog choices, category picks and local broadcasts either start new offset-0 requests
 * or edit loaded goals in place.
 */
package core.schoox.goalListing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.goalCard.Activity_GoalCard;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.filter.FilterGroup;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.catalog.Category;
import app.catalog.LibraryFile;

import app.model2.GoalList;
import app.model2.GoalListItem;
import app.model2.MessageListener;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import resources.LayoutIds;
import app.resources2.ViewIds;

import app.decoration.SpacingItemDecoration;

/**
 * Acts as the reply listener for its own background tasks, the action listener of the sort/filter
 * dialog and the click listener of the goal adapter.
 */
public class GoalsListingFragment extends BaseFragment implements MessageListener, SortFilterDialog.ActionListener, GoalListAdapter.OnGoalClickListener {
    private RecyclerView goalsRecycler;
    private GoalListAdapter goalsAdapter;
    /**
     * Holds every goal loaded so far for the current query; its size is the offset a next-page
     * reply must match in onMessageCode.
     */
    private ArrayList goals = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * hasMoreGoals mirrors isMore of the last page reply and is forced false on empty or
     * unparseable replies, which stops loadMoreGoals; twoColumns is read from the inflated layout.
     */
    private boolean hasMoreGoals, twoColumns;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private Context context;
    private LinearLayout horizontalContainer;
    private RecyclerView horizontalRecycler;
    private SortIconAdapter horizontalAdapter;
    private ImageView exportButton,filterButton;
    /**
     * Selected filter and sort entries shown as chips in the horizontal strip; rebuilt on each
     * updateGoalsView call.
     */
    private ArrayList displayedGoals;
    /**
     * Sort groups from the last parsed FilterState; saved and restored across recreation and
     * handed, as a new list, to the sort/filter dialog.
     */
    private ArrayList filteringSortingList = new ArrayList<>();
    private RelativeLayout rootLayout;
    private EditText searchField;
    private Handler searchHandler;
    /**
     * Debounce deadline in milliseconds; each qualifying keystroke pushes it one second past the
     * current time.
     */
    private long searchDebounceTime;
    private static String closedTag = "closed";
    /**
     * Query parameters shared by every GoalItemsTask request; null until onMessage, a restored
     * state or a search sets it.
     */
    private FilterSelection filter;



    /**
     * Registered in onCreate because the Activity Result API requires registration before the
     * fragment is started.
     */
    ActivityResultLauncher<Intent> filterLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receivers are registered once here and unregistered in onDestroy, so they stay active
        // after the view is destroyed until the fragment itself is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("updateGoalsListAfterUpdateStatus"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(imageReceiver, new IntentFilter("updateGoalsListAfterUpdateImage"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteReceiver, new IntentFilter("updateGoalsListAfterDeleteGoal"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("updateGoalsList"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tasksReceiver, new IntentFilter("updateNumberOfTasks"));

        filterLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only a successful result that carries extras changes the filter; a cancelled
                    // picker leaves the filter and the list as they are.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
                        Bundle extras = result.getData().getExtras();

                        // update filter fields
                        filter.setStyleType(extras.getString("org_filter_type_id", ""));
                        filter.setAboveUnit(extras.getString("org_filter_above_unit_id", ""));
                        filter.setUnit(extras.getString("org_filter_unit_id", ""));
                        filter.setJob(extras.getString("org_filter_job_id", ""));
                        filter.setTypeLabel(extras.getString("org_filter_type_title", ""));
                        filter.setAboveUnitLabel(extras.getString("org_filter_above_unit_title", ""));
                        filter.setUnitLabel(extras.getString("org_filter_unit_title", ""));
                        filter.setJobLabel(extras.getString("org_filter_job_title", ""));

                        // An id of "0" in all four fields means no organizational restriction, so
                        // the button takes the unselected tint; any other id marks it selected in
                        // the theme color.
                        if (filter.getStyleType().equalsIgnoreCase("0")
                                && filter.getUnit().equalsIgnoreCase("0")
                                && filter.getAboveUnit().equalsIgnoreCase("0")
                                && filter.getJob().equalsIgnoreCase("0")) {
                            filterButton.setSelected(false);
                            filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorRes.unselectedFilterTint)));

                        } else {
                            filterButton.setSelected(true);
                            AppUtils.applyThemeColor(filterButton,Application_Schoox.getInstance().getAppSettings().getThemeColor());

                        }

                        // Chips are redrawn before the offset-0 reload so they match the new
                        // filter while the list loads.
                        updateGoalsView(filter,filteringSortingList);
                        reloadGoals();
                    }
                }
        );

    }
    /**
     * Creates the fragment with an empty arguments bundle; its state comes later from onMessage or
     * from saved instance state.
     */
    public static GoalsListingFragment newInstance() {
        GoalsListingFragment frg = new GoalsListingFragment();
        Bundle arguments = new Bundle();
        frg.setArguments(arguments);
        return frg;
    }
    /**
     * Replaces the shared filter, refreshes the chips and requests the first page;
     * showLoading(true) clears any pending footer, so a late next-page reply is dropped.
     */
    private void applyFilter(FilterSelection preset) {
        filter = preset;
        showLoading(true);
        updateGoalsView(filter,filteringSortingList);

        new GoalItemsTask("organizational-goals", 0, filter, this).execute("");
    }

    private void initViews(View view) {
        // Kept for color, layout and resource calls made later from listeners and callbacks.
        context = getContext();
        exportButton = view.findViewById(ViewIds.exportButton);
        AppUtils.applyThemeColor(exportButton,Application_Schoox.getInstance().getAppSettings().getThemeColor());
        filterButton = view.findViewById(ViewIds.filterButton);
        filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filterButtonBackground));
        progressBar = view.findViewById(ViewIds.progressBar);
        emptyLayout = view.findViewById(ViewIds.emptyLayout);
        emptyText = view.findViewById(ViewIds.emptyText);
        emptyText.setText(AppUtils.translate("No Goals to show"));
        emptyText.setTypeface(AppUtils.defaultTypeface);
        horizontalContainer = view.findViewById(ViewIds.horizontalContainer);
        horizontalRecycler = view.findViewById(ViewIds.horizontalRecycler);
        rootLayout = view.findViewById(ViewIds.rootLayout);
        searchField = view.findViewById(ViewIds.searchField);
        searchField.setHint(AppUtils.translate("Search"));
        searchField.setTypeface(AppUtils.defaultTypeface);
        searchField.setTag(closedTag);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches only when the text is longer than three characters or fully cleared, so
                // clearing the field reloads the list without a key and one to three characters
                // start nothing.
                if (goalsAdapter != null && ( s.length()>3 || s.length() == 0))
                {

                    // Each keystroke moves the deadline and posts its own delayed check, and only
                    // the check from the last keystroke reaches it. Example: keys at t=0 and t=400
                    // set the deadline to 1000 and then 1400; the first runnable runs at 1000 and
                    // skips, the second runs at 1400 and searches.
                    searchDebounceTime = System.currentTimeMillis() + 1000;
                    // searchHandler is assigned in onCreateView right after initViews returns, so
                    // it exists before any text can change.
                    searchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() >= searchDebounceTime)
                                searchGoals( s.toString());
                        }
                    }, 1000);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        goalsRecycler = view.findViewById(ViewIds.goalsRecycler);
        // The two-column layout variant contains this view
        twoColumns = view.findViewById(ViewIds.twoColumnsMarker) != null;
        // Setup adapter and layout manager
        goalsAdapter = new GoalListAdapter();
        goalsAdapter.setListener(this);
        goalsRecycler.setAdapter(goalsAdapter);
        int spanCount = twoColumns ? 2 : 1;
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);

        final int columns = spanCount;
        // Goal cells take one span, and when the footer is shown the last adapter position spans
        // all columns. Example: two columns, footer shown and eleven items gives span 2 at
        // position 10 and span 1 at positions 0 to 9.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (goalsAdapter.isLoadingFooterShown() && position == goalsAdapter.getItemCount() - 1) {
                    return columns; // full width only for footer
                }
                return 1; // single column for goals
            }
        });

        goalsRecycler.setLayoutManager(layoutManager);

        // Add spacing between grid items
        SpacingItemDecoration decoration = new SpacingItemDecoration(spanCount, AppUtils.dpToPx(context, 6), true);

        goalsRecycler.addItemDecoration(decoration);

        // Pagination listener (for infinite scrolling)
        goalsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItems = layoutManager.getItemCount();

                // Check if we are near the end of the list
                if (totalItems <= layoutManager.findLastVisibleItemPosition() + 5 && !goalsAdapter.isLoadingFooterShown()) {
                    loadMoreGoals(totalItems);
                }
            }
        });

        // Opens the sort/filter dialog with filter.copy() and a new list built from
        // filteringSortingList; the choice comes back through onFiltersApplied.
        if (exportButton!=null) {
            exportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SortFilterDialog sortFilterDialog = SortFilterDialog.newInstance(filter.copy(), new ArrayList<>(filteringSortingList),"","","");
                    showDialog(sortFilterDialog);
                }
            });
        }


        // Sends the four current organizational ids to the picker so it opens on the current
        // choice; its result is handled by filterLauncher in onCreate.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toOrganizeFilters = new Intent(getActivity(), Activity_OrganizeFilters.class);
                Bundle extras = new Bundle();
                extras.putString("page_type", "goals_listing");
                extras.putString("org_filter_type_id", filter.getStyleType());
                extras.putString("org_filter_above_unit_id", filter.getAboveUnit());
                extras.putString("org_filter_unit_id", filter.getUnit());
                extras.putString("org_filter_job_id", filter.getJob());
                toOrganizeFilters.putExtras(extras);
                filterLauncher.launch(toOrganizeFilters);

            }
        });

    }


    /**
     * Shows exportButton only when sort groups exist, collects the selected entries of p into
     * displayedGoals and lets p bind them to the filter button if that button is visible. The
     * chips strip shows them or hides when none are selected, and a new SortIconAdapter and layout
     * manager are set on every call.
     */
    private void updateGoalsView(FilterSelection p, ArrayList sortItems) {
        if (sortItems != null && !sortItems.isEmpty()) exportButton.setVisibility(View.VISIBLE);
        else exportButton.setVisibility(View.GONE);
        displayedGoals = FilterGroup.collectSelected(p.getValues(), sortItems);
        if (filterButton.getVisibility() == View.VISIBLE)
            p.bindFilterView(displayedGoals, filterButton);

        if (!displayedGoals.isEmpty()) {
            horizontalRecycler.setVisibility(View.VISIBLE);
            horizontalAdapter = new SortIconAdapter();
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false);
            horizontalRecycler.setNestedScrollingEnabled(false);
            horizontalRecycler.setLayoutManager(horizontalLayoutManager);
            horizontalRecycler.setAdapter(horizontalAdapter);
            horizontalAdapter.setItems(displayedGoals);

        } else {
            horizontalRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the spinner and hides the grid, and false does the reverse; INVISIBLE keeps the
     * hidden view's layout space.
     */
    private void showLoading(boolean show) {
        // A first-page load supersedes any next-page request still running.
        if (show) goalsAdapter.setLoadingFooterShown(false);
        progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        goalsRecycler.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onMessage(String msg) {
        // A null parse result is treated as a failed reply and handled in the else branch.
        FilterState state = FilterState.parse(msg);
        if (state != null) {

            // A state without values falls back to an empty selection.
            filter = state.getValues() != null ? state.getValues() : new FilterSelection();
            // fillDefaults runs only for organizational states, before the "0" checks that decide
            // the button look.
            if (state.isOrganizational()) {
                filter.fillDefaults();
                if (filter.getStyleType().equalsIgnoreCase("0") && filter.getAboveUnit().equalsIgnoreCase("0") && filter.getUnit().equalsIgnoreCase("0") && filter.getJob().equalsIgnoreCase("0")) {
                    filterButton.setSelected(false);
                    filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorRes.unselectedFilterTint)));

                } else {
                    filterButton.setSelected(true);
                    AppUtils.applyThemeColor(filterButton,Application_Schoox.getInstance().getAppSettings().getThemeColor());

                }
            }
            // The filter button is shown only for organizational states.
            filterButton.setVisibility(state.isOrganizational() ? View.VISIBLE : View.GONE);
            // When the state carries sort items they become the stored sort list and the chip
            // strip is shown; otherwise the strip is hidden.
            if (state.getItems() != null) {
                filteringSortingList = state.getItems();
                horizontalContainer.setVisibility(View.VISIBLE);
                updateGoalsView(filter,state.getItems());
            } else{horizontalContainer.setVisibility(View.GONE);}

            // The first page is requested with the filter built from the message, offset 0, so the
            // result replaces any list.
            new GoalItemsTask("organizational-goals", 0, filter, this).execute("");
        } else {
            // On an unparseable reply an empty filter is kept, so later searches and category
            // picks still have one, and the empty view is shown.
            showLoading(false);
            AppUtils.showError(getActivity());
            filter = new FilterSelection();
            filterButton.setVisibility(View.GONE);
            horizontalContainer.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            goalsRecycler.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Handles a page of goals; idCounter is treated as the offset the page was requested with, 0
     * for a first page.
     */
    @Override
    public void onMessageCode(String msg, int idCounter) {
        // A next-page reply that no longer matches the current list is ignored.
        if (idCounter > 0 && (!goalsAdapter.isLoadingFooterShown() || idCounter != goals.size())) return;
        GoalList goalLists = GoalList.fromJson(msg);
        showLoading(false);

        if (goalLists != null) {
            hasMoreGoals = goalLists.isMore();
            if (goalLists.getItems() != null && !goalLists.getItems().isEmpty()) {
                emptyLayout.setVisibility(View.INVISIBLE);
                goalsRecycler.setVisibility(View.VISIBLE);
                goalsAdapter.setLoadingFooterShown(false);
                // A first page replaces the list; each later page is appended to it.
                if (idCounter == 0) {
                    goals = goalLists.getItems();
                } else {
                    this.goals.addAll(goalLists.getItems());

                }
                goalsAdapter.setItems(goals);

            } else {
                // An empty page ends paging; at offset 0 it shows the empty view, otherwise it
                // only removes the footer and keeps the goals already loaded.
                hasMoreGoals = false;
                if (idCounter == 0 ) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    goalsRecycler.setVisibility(View.INVISIBLE);
                } else {
                    goalsAdapter.setLoadingFooterShown(false);
                    goalsAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // On a parse failure the error is shown and paging stops; already loaded goals stay
            // visible if this was a later page.
            AppUtils.showError(getActivity());
            hasMoreGoals = false;

            if (idCounter == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                goalsRecycler.setVisibility(View.INVISIBLE);
            } else {
                goalsAdapter.setLoadingFooterShown(false);
                goalsAdapter.notifyDataSetChanged();

            }

        }
    }

    /**
     * Puts the chosen category's web id into the filter and reloads from offset 0; nothing happens
     * while no filter exists.
     */
    @Override
    public void onCategorySelected(LibraryFile selectedFilter, Category category, int position) {
        super.onCategorySelected(selectedFilter,category,  position);
        if (filter != null) {
            filter.setCategory(category.getWebId());
            applyFilter(filter);
        }
    }

    /**
     * Opens the goal card with the goal's id, title and owner name; view_type is the same value
     * used for the list requests.
     */
    @Override
    public void onGoalClick(GoalListItem goal) {
        Intent toGoalCard = new Intent(getActivity(), Activity_GoalCard.class);
        Bundle card = new Bundle();
        card.putLong("goal_id", goal.getId());
        card.putString("view_type", "organizational-goals");
        card.putString("goal_title", goal.getTitle());
        card.putString("user_name", goal.getUser().getName());
        toGoalCard.putExtras(card);
        startActivity(toGoalCard);

    }

    /**
     * Takes the dialog's selection as the new filter, marks exportButton selected and reloads from
     * offset 0, drawing chips from the stored sort list.
     */
    @Override
    public void onFiltersApplied(FilterSelection p, ArrayList sortFilterGroups) {

        filter = p;
        exportButton.setSelected(true);
        showLoading(true);
        updateGoalsView(filter, filteringSortingList);

        new GoalItemsTask("organizational-goals", 0, filter, this).execute("");
    }

    @Override
    public void onCategoriesUpdated(List displayedItems) {

    }

    /**
     * Always restarts from offset 0; showLoading(true) clears the footer, so an in-flight
     * next-page reply is ignored.
     */
    private void reloadGoals() {
        showLoading(true);
        new GoalItemsTask("organizational-goals", 0, filter, this).execute("");

    }

    /**
     * The footer check keeps one next-page request running at a time, and hasMoreGoals stops
     * requests after the last page. The footer is shown before the request because onMessageCode
     * accepts a next-page reply only while it is shown.
     */
    private void loadMoreGoals(int offset) {
        if (!goalsAdapter.isLoadingFooterShown() && hasMoreGoals) {
            goalsAdapter.setLoadingFooterShown(true);
            goalsAdapter.notifyDataSetChanged();


            new GoalItemsTask("organizational-goals", offset, filter, this).execute("");
        }
    }
    /**
     * Sets the progress of the loaded goal whose id matches the broadcast and redraws; if no
     * loaded goal matches, only the redraw happens.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long goalId = intent.getExtras().getLong("goal_id");
            long progressValue = intent.getExtras().getLong("progress_value");

            if (goals != null) {

                for (GoalListItem goal : (ArrayList<GoalListItem>) goals) {
                    {
                        if (goal.getId() == goalId) {
                            goal.setProgress(progressValue);
                            break; // stop once found
                        }
                    }
                }
                goalsAdapter.notifyDataSetChanged();

            }

        }
    };
    /**
     * Same lookup as statusReceiver, but it replaces the matching goal's photo with the goalPhoto
     * extra.
     */
    private BroadcastReceiver imageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long goalId = intent.getExtras().getLong("goal_id");
            String photo = intent.getExtras().getString("goalPhoto");


            if (goals != null) {

                for (GoalListItem goal : (ArrayList<GoalListItem>) goals) {
                    {
                        if (goal.getId() == goalId) {
                            goal.setPhoto(photo);
                            break; // stop once found
                        }
                    }
                }
                goalsAdapter.notifyDataSetChanged();

            }

        }
    };
    /**
     * A delete broadcast reloads the whole list from offset 0 instead of removing a single item.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long goalId = intent.getExtras().getLong("goal_id", 0);

            reloadGoals();

            goalsAdapter.notifyDataSetChanged();

        }
    };
    /**
     * A general update broadcast also reloads the whole list from offset 0.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long goalId = intent.getExtras().getLong("goal_id", 0);
            reloadGoals();
            goalsAdapter.notifyDataSetChanged();

        }
    };
    /**
     * Sets the task count of the matching loaded goal; missing extras default to 0, so a broadcast
     * without goalId matches only a goal whose id is 0.
     */
    private BroadcastReceiver tasksReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int numberTasks = intent.getIntExtra("numberTasks", 0);
            long goalId = intent.getLongExtra("goalId", 0);

            if (goals != null) {

                for (GoalListItem goal : (ArrayList<GoalListItem>) goals) {
                    {
                        if (goal.getId() == goalId) {
                            goal.setTaskCount(numberTasks);
                            break; // stop once found
                        }
                    }
                }
                goalsAdapter.notifyDataSetChanged();

            }

        }
    };


    /**
     * Stores the key in the shared filter, so later paging, category and picker requests send it
     * too, then reloads from offset 0.
     */
    private void searchGoals(String key) {
        showLoading(true);
        if (filter == null) filter = new FilterSelection();
        filter.setKey(key);
        new GoalItemsTask("organizational-goals", 0, filter, this).execute("");

    }

    @Override
    public String getScreenName() {
        // Returns "organizational-goals" when that setting is enabled, otherwise an empty string.
        return Application_Schoox.getInstance().getAppSettings().isOrganizationalGoalsEnabled()  ? "organizational-goals" :  "" ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the layout's root element are not
        // resolved against container.
        View view = inflater.inflate(LayoutIds.goalsListingFragment, null);
        initViews(view);

        searchHandler = new Handler();
        // Restores the sort list and filter saved in onSaveInstanceState; onMessage replaces the
        // filter again when it parses a state.
        if (savedInstanceState != null) {
            filteringSortingList = (ArrayList) savedInstanceState.getSerializable("filteringSortingList");
            filter = (FilterSelection) savedInstanceState.getSerializable("preSetValuesGoals");
        }
        showLoading(true);

        // Starts the setup task with this fragment as its listener while the spinner is showing.
        new InitViewTask("organizational-goals", this).execute("");

        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters the five receivers registered in onCreate, so they follow the fragment's
        // lifetime rather than the view's.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(imageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tasksReceiver);

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreateView.
        outState.putSerializable("filteringSortingList", filteringSortingList);
        outState.putSerializable("preSetValuesGoals", filter);
        super.onSaveInstanceState(outState);
    }


}
