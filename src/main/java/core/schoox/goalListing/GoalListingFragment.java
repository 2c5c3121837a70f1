/*
 * Shows goals fetched with the "my-goals" view type in a one- or two-column grid, with a delayed
 * search box, a sort dialog, an organizational filter screen, a strip of selected filters and
 * paging on scroll. onCreateView starts InitViewTask with this fragment as its listener; onMessage
 * parses that reply, sets up the filter selection and buttons, and starts the first GoalItemsTask.
 * Each goals reply reaches onMessageCode, which replaces or extends the goals list. Search, sort,
 * filter and category changes all write into the one shared FilterSelection and request offset 0
 * again, while scrolling near the end requests the next page from the current item count. Local
 * broadcasts patch single goals in place or reload the whole list.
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.Category;
import app.catalog.LibraryFile;
import app.filter.FilterGroup;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;
import app.model2.GoalList;
import app.model2.GoalListItem;
import app.model2.MessageListener;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.decoration.SpacingItemDecoration;

import core.schoox.goalCard.Activity_GoalCard;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its own background tasks, for the sort dialog and for taps on goal
 * cards.
 */
public class GoalListingFragment extends BaseFragment implements MessageListener, SortFilterDialog.ActionListener, GoalListAdapter.OnGoalClickListener {

    /**
     * Goals currently shown; replaced by a first-page reply, appended to by later pages, passed to
     * the adapter and searched by the broadcast receivers.
     */
    private ArrayList<GoalListItem> goals = new ArrayList<>();

    private boolean isTablet;
    /**
     * Set from each goals reply and cleared on an error or an empty page; while false,
     * loadMoreGoals requests nothing.
     */
    private boolean hasMorePages;

    /**
     * Sort and filter options taken from the init reply, used by the sort dialog and the
     * selected-filter strip, and kept across recreation.
     */
    private ArrayList filterSortList = new ArrayList();
    /**
     * The one selection every goal request is built from; the search key, category, sort choices
     * and organizational ids are all written into it. It starts null and onMessage always assigns
     * it.
     */
    private FilterSelection filterParams;

    private static String closedTag = "closed";
    private ProgressBar progressBar;
    private RecyclerView goalsRecycler;
    private LinearLayout emptyLayout;
    private RelativeLayout rootLayout;
    private EditText searchField;
    private GoalListAdapter goalsAdapter;
    private TextView emptyText;

    private ImageView sortingButton;
    private SortIconAdapter horizontalAdapter;
    private ImageView filterButton;


    private LinearLayout featuredLayout;
    private RecyclerView featuredRecycler;
    /**
     * Selected entries collected by bindFeaturedGoals and shown in the horizontal strip.
     */
    private ArrayList filteredGoals;

    /**
     * Deadline that a delayed search must reach before it runs; each qualifying keystroke moves it
     * 1000 ms ahead.
     */
    private long searchDelayUntil;
    /**
     * Created in onCreateView after initViews, on the thread building the view, and used only to
     * post delayed searches.
     */
    private Handler handler;
    private Context context;

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the fragment is created; replies from the organizational filter screen arrive in
     * onFilterResult.
     */
    ActivityResultLauncher<Intent> filterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilterResult);


    // Updates a goal's progress when its status changes elsewhere in the app.
    private BroadcastReceiver goalStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getLong returns 0 for an absent key, so a broadcast without an id only matches a
            // goal whose id is 0.
            long goalId = intent.getExtras().getLong("goal_id");
            long progressValue = intent.getExtras().getLong("progress_value");
            if (goals != null) {
                // Only the first goal with a matching id is changed; the adapter is refreshed even
                // if nothing matched.
                for (GoalListItem goalListItem : goals) {
                    if (goalListItem.getId() == goalId) {
                        goalListItem.setProgress(progressValue);
                        break;
                    }
                }

                goalsAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Replaces one goal's photo path when its image changes, using the same first-match search as
     * the status receiver.
     */
    private BroadcastReceiver goalImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long goalId = intent.getExtras().getLong("goal_id");
            String imagePath = intent.getExtras().getString("goalPhoto");
            if (goals != null) {
                for (GoalListItem goalListItem : goals) {
                    if (goalListItem.getId() == goalId) {
                        goalListItem.setPhoto(imagePath);
                        break;
                    }
                }

                goalsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Instead of removing the goal locally, the list is rebuilt by a new request from offset 0;
     * the immediate refresh still shows the old list until onMessageCode receives the reply.
     */
    private BroadcastReceiver goalDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long goalId = intent.getExtras().getLong("goal_id", 0);
            loadGoals();
            goalsAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Same full reload as the delete receiver, for a broadcast saying the list itself changed.
     */
    private BroadcastReceiver goalsListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long goalId = intent.getExtras().getLong("goal_id", 0);
            loadGoals();
            goalsAdapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver taskCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the other receivers, this one reads "numberTasks" and "goalId" straight from
            // the intent; absent values default to 0.
            int taskCount = intent.getIntExtra("numberTasks", 0);
            long goalId = intent.getLongExtra("goalId", 0);
            if (goals != null) {
                for (GoalListItem goalListItem : goals) {
                    if (goalListItem.getId() == goalId) {
                        goalListItem.setTaskCount(taskCount);
                        break;
                    }
                }

                goalsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Restarts from offset 0 with the current filterParams, so the search key and filters carry
     * over; the list stays hidden until onMessageCode runs.
     */
    private void loadGoals() {
        setLoading(true);
        new GoalItemsTask("my-goals", 0, filterParams, this)
                .execute("");
    }

    /**
     * Wires the views, the search watcher, the grid, the paging listener and both filter buttons.
     * It runs before handler exists and before filterParams is set, so both are touched only
     * inside listeners.
     */
    private void initViews(View v) {

        context = getContext();

        sortingButton = v.findViewById(ViewIds.IG);
        AppUtils.applyTint(sortingButton, Application_Schoox.getInstance().getSettings().getAccentColor());

        filterButton = v.findViewById(ViewIds.ok);
        filterButton.setBackground(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.x8));

        progressBar = v.findViewById(ViewIds.vs);
        emptyLayout = v.findViewById(ViewIds.pi);
        emptyText = v.findViewById(ViewIds.vi);
        emptyText.setText(AppUtils.getLabel("No Goals to show"));
        emptyText.setTypeface(AppUtils.defaultTypeface);

        featuredLayout = v.findViewById(ViewIds.nk);
        featuredRecycler = v.findViewById(ViewIds.pk);

        rootLayout = v.findViewById(ViewIds.G20);

        searchField = v.findViewById(ViewIds.qE);
        searchField.setHint(AppUtils.getLabel("Search"));
        searchField.setTypeface(AppUtils.defaultTypeface);
        searchField.setTag(closedTag);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence sequence, int start, int before, int count) {
                // Searching starts only at four or more characters or when the field is cleared:
                // "go" schedules nothing, "goal" schedules a search, and emptying the field
                // schedules a search with an empty key.
                if (goalsAdapter != null && (sequence.length() > 3 || sequence.length() == 0)) {
                    searchDelayUntil = System.currentTimeMillis() + 1000;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The check runs when the delayed post fires, not when it is posted:
                            // each keystroke pushes searchDelayUntil forward by 1000 ms, so only a
                            // post that finds no later keystroke gets through.
                            if (System.currentTimeMillis() >= searchDelayUntil) {

                                //search
                                searchGoals(sequence.toString());

                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        goalsRecycler = v.findViewById(ViewIds.xr);
        // The tablet flag is true when the inflated layout contains the ViewIds.II view, and it
        // selects two grid columns instead of one.
        isTablet = v.findViewById(ViewIds.II) != null;
        goalsAdapter = new GoalListAdapter();
        goalsAdapter.setListener(this);
        goalsRecycler.setAdapter(goalsAdapter);

        final int columns = isTablet ? 2 : 1;
        final GridLayoutManager layoutManager = new GridLayoutManager(context, columns);
        // While shown, the loading footer is the last adapter position; giving it every column
        // makes it full width, e.g. 2 spans on a tablet, while each goal card takes 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (goalsAdapter.isLoadingFooterShown() && position == goalsAdapter.getItemCount() - 1)
                    return columns;
                else return 1;
            }
        });
        goalsRecycler.setLayoutManager(layoutManager);

        final SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(columns, AppUtils.dpToPx(context, 6), true);
        goalsRecycler.addItemDecoration(spacingItemDecoration);

        goalsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging starts when the last visible position comes within five of the end: with
                // 20 items and position 15 visible, 20 <= 20, so loadMoreGoals(20) asks for the
                // page at offset 20. The footer check stops further scroll events from starting a
                // second request while one is running.
                int lastItem = layoutManager.getItemCount();

                if (lastItem <= layoutManager.findLastVisibleItemPosition() + 5) {
                    if (!goalsAdapter.isLoadingFooterShown()) {
                        loadMoreGoals(lastItem);
                    }
                }
            }
        });

        if (sortingButton != null) {
            sortingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets a copy of the selection and of the option list, so its edits
                    // reach the fragment only through onFiltersApplied.
                    showDialog(SortFilterDialog.newInstance(filterParams.copy(), new ArrayList<>(filterSortList), "", "", ""));
                }
            });
        }

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intFilters = new Intent(getActivity(), Activity_OrganizeFilters.class);

                Bundle bundle = new Bundle();

                // Sends the current organizational ids under the same keys that onFilterResult
                // reads back.
                bundle.putString("page_type", "goals_listing");
                bundle.putString("org_filter_type_id", filterParams.getStyleType());
                bundle.putString("org_filter_above_unit_id", filterParams.getAboveUnit());
                bundle.putString("org_filter_unit_id", filterParams.getUnit());
                bundle.putString("org_filter_job_id", filterParams.getJob());

                intFilters.putExtras(bundle);
                filterLauncher.launch(intFilters);
            }
        });
    }


    private void onFilterResult(ActivityResult result) {
        // A cancelled or failed result leaves the filters unchanged and starts no reload.
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                if (result.getData().getExtras() != null) {

                    Bundle bundle = result.getData().getExtras();


                    // Missing extras become an empty string, not "0".
                    filterParams.setStyleType(bundle.getString("org_filter_type_id", ""));
                    filterParams.setAboveUnit(bundle.getString("org_filter_above_unit_id", ""));
                    filterParams.setUnit(bundle.getString("org_filter_unit_id", ""));
                    filterParams.setJob(bundle.getString("org_filter_job_id", ""));

                    filterParams.setTypeLabel(bundle.getString("org_filter_type_title", ""));
                    filterParams.setAboveUnitLabel(bundle.getString("org_filter_above_unit_title", ""));
                    filterParams.setUnitLabel(bundle.getString("org_filter_unit_title", ""));
                    filterParams.setJobLabel(bundle.getString("org_filter_job_title", ""));

                    // Only four ids all equal to "0" count as no filter, which deselects the
                    // button and tints it with ColorRes.v. Any other value, including an empty
                    // string from a missing extra, marks it selected with the accent color.
                    if (filterParams.getStyleType().equalsIgnoreCase("0") && filterParams.getUnit().equalsIgnoreCase("0") && filterParams.getAboveUnit().equalsIgnoreCase("0") && filterParams.getJob().equalsIgnoreCase("0")) {
                        filterButton.setSelected(false);
                        filterButton.setBackgroundTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, ColorRes.v)));
                    } else {
                        filterButton.setSelected(true);
                        AppUtils.applyTint(filterButton, Application_Schoox.getInstance().getSettings().getAccentColor());
                    }

                    // Re-bind the strip of selected filters, then reload the goals
                    bindFeaturedGoals(filterParams, filterSortList);


                    loadGoals();
                }
            }
        }
    }

    /**
     * offset is the item count passed by the scroll listener. The footer is shown before the task
     * starts; onMessageCode hides it again and updates hasMorePages.
     */
    private void loadMoreGoals(int offset) {
        if (!goalsAdapter.isLoadingFooterShown() && hasMorePages) {
            goalsAdapter.setLoadingFooterShown(true);
            goalsAdapter.notifyDataSetChanged();

            new GoalItemsTask("my-goals", offset, filterParams, this)
                    .execute("");
        }
    }


    /**
     * The argument bundle is empty; all state comes from InitViewTask or from saved instance
     * state.
     */
    public static GoalListingFragment newInstance() {
        GoalListingFragment fragment = new GoalListingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Called from onCategorySelected; takes the given selection and requests offset 0 again.
     */
    private void applyFilters(FilterSelection filterParams) {
        this.filterParams = filterParams;

        setLoading(true);
        // Re-bind the strip of selected filters
        bindFeaturedGoals(filterParams, filterSortList);

        new GoalItemsTask("my-goals", 0, this.filterParams, this)
                .execute("");
    }

    /**
     * The key is stored in filterParams, so later page loads and filter changes keep using it
     * until another search replaces it.
     */
    private void searchGoals(String key) {
        setLoading(true);
        filterParams.setKey(key);

        new GoalItemsTask("my-goals", 0, filterParams, this)
                .execute("");
    }

    /**
     * The sort button is hidden when there are no options. filteredGoals holds the option entries
     * marked by the selection; the filter button is rebound only while visible, and a new adapter
     * and layout manager are built on every call.
     */
    private void bindFeaturedGoals(FilterSelection filterParams, ArrayList filterSortList) {
        if (filterSortList != null && !filterSortList.isEmpty()) {
            sortingButton.setVisibility(View.VISIBLE);
        } else {
            sortingButton.setVisibility(View.GONE);
        }
        filteredGoals = FilterGroup.collectSelected(filterParams.getValues(), filterSortList);

        if (filterButton.getVisibility() == View.VISIBLE)
            filterParams.bindFilterView(filteredGoals, filterButton);

        if (!filteredGoals.isEmpty()) {
            featuredRecycler.setVisibility(View.VISIBLE);

            horizontalAdapter = new SortIconAdapter();
            LinearLayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

            featuredRecycler.setNestedScrollingEnabled(false);
            featuredRecycler.setLayoutManager(lm);
            featuredRecycler.setAdapter(horizontalAdapter);
            horizontalAdapter.setItems(filteredGoals);

        } else {
            // If no filters were selected, hide the recycler view so it doesn't use up space
            featuredRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public String getScreenName() {
        // Returns an empty name when goals are disabled in the settings.
        return Application_Schoox.getInstance().getSettings().isGoalsEnabled() ? "my-goals" : "";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.t6, null);

        initViews(v);

        // The five receivers are registered here and removed in onDestroy; each action string must
        // match what the sending screens broadcast.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(goalStatusReceiver, new IntentFilter("updateGoalsListAfterUpdateStatus"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(goalImageReceiver, new IntentFilter("updateGoalsListAfterUpdateImage"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(goalDeleteReceiver, new IntentFilter("updateGoalsListAfterDeleteGoal"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(goalsListReceiver, new IntentFilter("updateGoalsList"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(taskCountReceiver, new IntentFilter("updateNumberOfTasks"));

        handler = new Handler();

        // Restored values are in place before InitViewTask runs, but onMessage replaces
        // filterParams whenever parsing succeeds, and replaces filterSortList when the state
        // carries items.
        if (savedInstanceState != null) {
            filterSortList = (ArrayList) savedInstanceState.getSerializable("filteringSortingList");
            filterParams = (FilterSelection) savedInstanceState.getSerializable("preSetValuesGoals");
        }

        setLoading(true);


        // The progress bar shown just above stays up until a goals reply reaches onMessageCode, or
        // until onMessage hits a parse failure.
        new InitViewTask("my-goals", this).execute("");

        return v;
    }


    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(goalStatusReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(goalImageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(goalDeleteReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(goalsListReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(taskCountReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreateView; both values are stored as Serializable.
        outState.putSerializable("filteringSortingList", filterSortList);
        outState.putSerializable("preSetValuesGoals", filterParams);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCategoriesUpdated(List filterItems) {

    }

    @Override
    public void onFiltersApplied(FilterSelection params, ArrayList statusList) {
        // The dialog's selection becomes the shared one; statusList is not used, and
        // filterSortList keeps its previous options.
        filterParams = params;

        // The sort button is marked selected after every apply, whatever was chosen.
        sortingButton.setSelected(true);

        setLoading(true);
        // Re-bind the strip of selected filters
        bindFeaturedGoals(filterParams, filterSortList);

        new GoalItemsTask("my-goals", 0, filterParams, this).execute("");
    }

    @Override
    public void onMessage(final String message) {

        // A null parse result is handled as a failed start: an error message, the empty layout and
        // no goals request.
        FilterState state = FilterState.parse(message);

        if (state != null) {
            // A state without values gets a fresh FilterSelection, so filterParams is non-null
            // after either branch.
            filterParams = state.getValues() != null ? state.getValues() : new FilterSelection();

            if (state.isOrganizational()) {
                filterParams.fillDefaults();
                // Same all-"0" rule as onFilterResult decides how the filter button looks.
                if (filterParams.getStyleType().equalsIgnoreCase("0") && filterParams.getAboveUnit().equalsIgnoreCase("0") && filterParams.getUnit().equalsIgnoreCase("0") && filterParams.getJob().equalsIgnoreCase("0")) {
                    filterButton.setSelected(false);
                    filterButton.setBackgroundTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, ColorRes.v)));
                } else {
                    filterButton.setSelected(true);
                    AppUtils.applyTint(filterButton, Application_Schoox.getInstance().getSettings().getAccentColor());
                }
            }


            // Set before bindFeaturedGoals below, which rebinds the filter button only while it is
            // visible.
            filterButton.setVisibility(state.isOrganizational() ? View.VISIBLE : View.GONE);
            // Without items the strip layout is hidden and the previous filterSortList is kept.
            if (state.getItems() != null) {
                filterSortList = state.getItems();
                featuredLayout.setVisibility(View.VISIBLE);
                bindFeaturedGoals(filterParams, state.getItems());
            } else {
                featuredLayout.setVisibility(View.GONE);
            }


            // Requests offset 0 with the state's own values; when these are non-null they are the
            // same object now held in filterParams.
            new GoalItemsTask("my-goals", 0, state.getValues(), this)
                    .execute("");


        } else {
            setLoading(false);
            AppUtils.showErrorMessage(getActivity());
            // The selection is reset and the list hidden behind the empty layout; no goals request
            // is started.
            filterParams = new FilterSelection();
            filterButton.setVisibility(View.GONE);
            featuredLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            goalsRecycler.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * The list is hidden while loading; onMessageCode calls this with false first and may then
     * hide the list again for an empty first page.
     */
    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        goalsRecycler.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onMessageCode(String message, int code) {

        // A code of 0 is handled as a first page (replace the goals, show the empty layout when
        // nothing came back) and any other code as a later page (append, drop the footer).
        GoalList goalsResponse = GoalList.fromJson(message);
        setLoading(false);

        // An unparsable reply ends paging; on a later page the goals already shown stay and only
        // the footer is removed.
        if (goalsResponse == null) {
            AppUtils.showErrorMessage(getActivity());
            hasMorePages = false;
            if (code == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                goalsRecycler.setVisibility(View.INVISIBLE);
            } else {
                goalsAdapter.setLoadingFooterShown(false);
                goalsAdapter.notifyDataSetChanged();
            }
            return;
        }

        hasMorePages = goalsResponse.isMore();


        // Example: a first page of 10 items replaces goals; a later page of 10 more is appended,
        // giving 20, and the whole list is passed to the adapter.
        if (goalsResponse.getItems() != null && !goalsResponse.getItems().isEmpty()) {
            emptyLayout.setVisibility(View.INVISIBLE);
            goalsRecycler.setVisibility(View.VISIBLE);

            goalsAdapter.setLoadingFooterShown(false);

            if (code == 0) {
                goals = goalsResponse.getItems();
            } else {
                goals.addAll(goalsResponse.getItems());
            }
            goalsAdapter.setItems(goals);
        } else {
            // An empty page also ends paging, even when the reply said there were more.
            hasMorePages = false;
            if (code == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                goalsRecycler.setVisibility(View.INVISIBLE);
            } else {
                goalsAdapter.setLoadingFooterShown(false);
                goalsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCategorySelected(LibraryFile libraryFile, Category category, int pos) {
        super.onCategorySelected(libraryFile, category, pos);
        // Nothing happens before a selection exists; otherwise the category's web id joins the
        // selection and offset 0 is reloaded.
        if (filterParams != null) {
            filterParams.setCategory(category.getWebId());
            applyFilters(filterParams);
        }
    }

    @Override
    public void onGoalClick(GoalListItem goal) {
        // Opens the goal card with the goal id, the "my-goals" view type, the goal title and the
        // name of the goal's user.
        Intent goalIntent = new Intent(getActivity(), Activity_GoalCard.class);

        Bundle bundle = new Bundle();

        bundle.putLong("goal_id", goal.getId());
        bundle.putString("view_type", "my-goals");
        bundle.putString("goal_title", goal.getTitle());
        bundle.putString("user_name", goal.getUser().getName());

        goalIntent.putExtras(bundle);

        startActivity(goalIntent);

    }
}
