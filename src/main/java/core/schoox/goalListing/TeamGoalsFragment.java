/*
 * Shows a paged, searchable list of team members' goal summaries. Creating the view starts
 * InitViewTask, and its reply in onMessage sets the shared FilterSelection and the filter groups,
 * then requests page 0 with GoalItemsTask. Page replies arrive in onMessageCode, which replaces
 * the list for offset 0 or appends later pages, while scrolling near the end requests the next
 * page. Search text, the sort dialog, the organizational filter screen and category selection each
 * change filters and reload from offset 0. filters stays null until the init reply or saved state
 * sets it.
 */
package core.schoox.goalListing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import app.model2.Member;
import app.model2.MemberList;
import app.model2.MessageListener;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;

import app.decoration.SpacingItemDecoration;

public class TeamGoalsFragment extends BaseFragment implements MessageListener, SortFilterDialog.ActionListener, GoalSummaryAdapter.OnSummaryClickListener {

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is created. Results arrive in onFilterResult.
     */
    ActivityResultLauncher<Intent> filterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), TeamGoalsFragment.this::onFilterResult);

    private FilterSelection filters;
    /**
     * hasMore comes from the last page reply and gates loadNextPage. hasTwoColumns depends on
     * whether the layout contains a marker view.
     */
    private boolean hasMore, hasTwoColumns;
    /**
     * Deadline in milliseconds used to debounce search typing.
     */
    private long lastSearchTime;
    private Handler handler;
    private static String closedTag = "closed";
    private Context context;
    private EditText searchEditText;
    private ImageView teamSelectButton, filterButton;
    private ProgressBar loadingBar;
    private LinearLayout emptyLayout, teamsLayout;
    private TextView emptyText;
    /**
     * Filter and sort groups from the init reply. They feed the sort dialog and updateView and are
     * kept across recreation.
     */
    private ArrayList filteringSortingList;
    /**
     * Every member loaded so far. Its size is the offset that a valid next-page reply must carry.
     */
    private ArrayList teamsList;
    /**
     * Entries currently selected in the filters, shown as chips in goalsRecycler.
     */
    private ArrayList goalsList;
    private RelativeLayout headerLayout;
    private RecyclerView mainList;
    private GoalSummaryAdapter goalsAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View content = inflater.inflate(LayoutIds2.fragment_team_goals, null);

        bindViews(content);
        handler = new Handler();
        filteringSortingList = new ArrayList<>();
        teamsList = new ArrayList<>();

        // Restored values are later overwritten once onMessage runs, because both of its branches
        // assign filters.
        if (savedInstanceState != null) {
            filteringSortingList = (ArrayList) savedInstanceState.getSerializable("filteringSortingList");
            filters = (FilterSelection) savedInstanceState.getSerializable("preSetValuesGoals");

        }

        // bindViews must run first, since setLoading uses goalsAdapter, mainList and loadingBar.
        setLoading(true);
        new InitViewTask("teams-goals", this).execute("");


        return content;
    }


    private void bindViews(View content) {

        // Must be set before the drawable and colour lookups that follow.
        context = getContext();

        teamSelectButton = content.findViewById(ViewIds.sort_filter_button);
        AppUtils.tintView(teamSelectButton, Application_Schoox.getInstance().getSession().getThemeColor());
        filterButton = content.findViewById(ViewIds.org_filter_button);
        filterButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.filter_button_background));
        loadingBar = content.findViewById(ViewIds.progress_bar);
        emptyLayout = content.findViewById(ViewIds.empty_layout);
        emptyText = content.findViewById(ViewIds.empty_text);
        teamsLayout = content.findViewById(ViewIds.selected_filters_layout);
        teamsLayout = content.findViewById(ViewIds.selected_filters_layout);
        goalsRecycler = content.findViewById(ViewIds.selected_filters_list);
        headerLayout = content.findViewById(ViewIds.header_layout);
        searchEditText = content.findViewById(ViewIds.search_edit_text);
        searchEditText.setHint(AppUtils.translate("Search"));
        searchEditText.setTag(closedTag);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Edits made before the adapter exists are ignored.
                if (goalsAdapter == null) return;
                // Only lengths above 3, or a cleared field, trigger a search. For example, "abc"
                // does nothing and "abcd" searches.
                if (s.length() > 3 || s.length() == 0) {
                    // Each qualifying keystroke pushes the deadline one second ahead, and each
                    // posted check searches only if no later keystroke moved it. With keystrokes
                    // at 0 ms and 400 ms the deadline is 1400, so the first check at about 1000 is
                    // skipped and the second at about 1400 runs.
                    lastSearchTime = System.currentTimeMillis()+1000;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() >= lastSearchTime) {
                                applySearch(s.toString());
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mainList = content.findViewById(ViewIds.goals_list);
        // Two columns are used only when the inflated layout includes the marker view.
        hasTwoColumns = content.findViewById(ViewIds.two_columns_marker) != null;
        goalsAdapter = new GoalSummaryAdapter();
        goalsAdapter.setListener(this);


        mainList.setAdapter(goalsAdapter);

        final int spanCount = hasTwoColumns ? 2 : 1;
        final GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The loading footer spans the whole row. With 2 columns and 7 items plus the
                // footer, position 7 gets span 2 and every other position gets span 1.
                return (goalsAdapter.isLoadingFooterShown() && position == goalsAdapter.getItemCount() - 1) ? spanCount : 1; // full-width footer
            }
        });

        mainList.setLayoutManager(layoutManager);
        int spacingPx = AppUtils.dpToPx(context, 6);
        SpacingItemDecoration decoration2 = new SpacingItemDecoration(spanCount, spacingPx, true);
        mainList.addItemDecoration(decoration2);

        mainList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A page load starts once the last visible position is within 5 of the end. With
                // 20 items, lastVisible 15 loads, but lastVisible 14 returns. The item count is
                // passed as the offset.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                if (totalItemCount > lastVisible + 5 || goalsAdapter.isLoadingFooterShown()) return;

                loadNextPage(totalItemCount);
            }
        });

        if (teamSelectButton != null) {
            teamSelectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog receives a new list built from filteringSortingList. Applied
                    // choices come back through onFiltersApplied.
                    showDialog(SortFilterDialog.newInstance(filters.copy(), new ArrayList(filteringSortingList), "", "", ""));
                }
            });
        }

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current organizational filter ids are sent to the filter screen, and its
                // result is handled in onFilterResult.
                Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);
                Bundle bundle = new Bundle();
                bundle.putString("page_type", "goals_listing");
                bundle.putString("org_filter_type_id", filters.getStyleType());
                bundle.putString("org_filter_above_unit_id", filters.getAboveUnit());
                bundle.putString("org_filter_unit_id", filters.getUnit());
                bundle.putString("org_filter_job_id", filters.getJob());
                intent.putExtras(bundle);
                filterLauncher.launch(intent);
            }
        });
    }

    public static TeamGoalsFragment newInstance() {
        TeamGoalsFragment f = new TeamGoalsFragment();

        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    RecyclerView goalsRecycler;

    /**
     * Only RESULT_OK with extras is applied, so a cancel leaves filters unchanged. Missing extras
     * become "".
     */
    private void onFilterResult(ActivityResult result) {
        int resultCode = result.getResultCode();

        if (resultCode == Activity.RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
            Bundle extras = result.getData().getExtras();
            filters.setStyleType(extras.getString("org_filter_type_id", ""));
            filters.setAboveUnit(extras.getString("org_filter_above_unit_id", ""));
            filters.setUnit(extras.getString("org_filter_unit_id", ""));
            filters.setJob(extras.getString("org_filter_job_id", ""));

            filters.setTypeLabel(extras.getString("org_filter_type_title", ""));
            filters.setAboveUnitLabel(extras.getString("org_filter_above_unit_title", ""));
            filters.setUnitLabel(extras.getString("org_filter_unit_title", ""));
            filters.setJobLabel(extras.getString("org_filter_job_title", ""));

            // The button looks inactive only when all four ids equal "0". An id of "" (for example
            // a missing extra) therefore counts as active.
            if (filters.getStyleType().equalsIgnoreCase("0") && filters.getUnit().equalsIgnoreCase("0") && filters.getAboveUnit().equalsIgnoreCase("0") && filters.getJob().equalsIgnoreCase("0")) {
                filterButton.setSelected(false);
                filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorRes.filter_icon_inactive)));
            } else {
                filterButton.setSelected(true);
                AppUtils.tintView(filterButton, Application_Schoox.getInstance().getSession().getThemeColor());
            }

            // The chips are refreshed and the list reloads from offset 0.
            updateView(filters, filteringSortingList);
            loadGoals();
        }
    }

    /**
     * Replaces the selection, refreshes the chips and reloads page 0. It is called on category
     * selection.
     */
    private void applyFilters(FilterSelection filterSelection) {

        filters = filterSelection;

        setLoading(true);
        updateView(filters, filteringSortingList);
        new GoalItemsTask("teams-goals", 0, filters, this).execute("");
    }

    private void applySearch(String s) {

        // Searching waits until the init reply has set the filters.
        if (filters == null) return;

        setLoading(true);
        // The key is stored in filters, so later pages and filter reloads keep the search text.
        filters.setKey(s);

        new GoalItemsTask("teams-goals", 0, filters, this).execute("");
    }

    private void loadGoals() {
        setLoading(true);
        new GoalItemsTask("teams-goals", 0, filters, this).execute("");
    }

    /**
     * The sort button appears only when filter groups exist. The chip list is rebuilt with a new
     * adapter on every call and hidden when nothing is selected.
     */
    private void updateView(FilterSelection filterSelection, ArrayList filterData) {

        if (filterData != null && !filterData.isEmpty()) {
            teamSelectButton.setVisibility(View.VISIBLE);
        } else {
            teamSelectButton.setVisibility(View.GONE);
        }

        goalsList = FilterGroup.collectSelected(filterSelection.getValues(), filterData);

        // Chips are bound to the filter button only while that button is visible.
        if (filterButton.getVisibility() == View.VISIBLE) {
            filterSelection.bindFilterView(goalsList, filterButton);
        }

        if (!goalsList.isEmpty()) {

            goalsRecycler.setVisibility(View.VISIBLE);

            memberAdapter = new SortIconAdapter();

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            goalsRecycler.setNestedScrollingEnabled(false);
            goalsRecycler.setLayoutManager(linearLayoutManager);
            goalsRecycler.setAdapter(memberAdapter);
            memberAdapter.setItems(goalsList);

        } else {
            goalsRecycler.setVisibility(View.GONE);
        }
    }

    private SortIconAdapter memberAdapter;

    private void loadNextPage(int offset) {

        // A shown footer means a page request is already running, so repeated scroll events do not
        // start duplicates.
        if (goalsAdapter.isLoadingFooterShown()) return;


        // Once a reply reports no more items, scrolling requests nothing further.
        if (hasMore) {
            goalsAdapter.setLoadingFooterShown(true);
            goalsAdapter.notifyDataSetChanged();
            new GoalItemsTask("teams-goals", offset, filters, this).execute("");
        }
    }

    private void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingBar.setVisibility(View.VISIBLE);
            // A first-page load supersedes any next-page request still running.
            goalsAdapter.setLoadingFooterShown(false);
            // Both the list and the empty view are hidden here. setLoading(false) only hides the
            // bar, and the reply handler decides which view to show.
            mainList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public String getScreenName() {
        // The screen name is "teams-goals" only when the session has team goals, and empty
        // otherwise.
        return Application_Schoox.getInstance().getSession().hasTeamGoals() ? "teams-goals" : "";
    }


    @Override
    public void onMessage(String response) {
        FilterState state = FilterState.parse(response);

        // A null state is handled as a failed setup: an error and an empty view are shown, and
        // filters gets a fresh selection.
        if (state != null) {

            filters = state.getValues() != null ? state.getValues() : new FilterSelection();
            if (state.isOrganizational()) {

                // Default filter values are filled in only for the organizational mode, before the
                // button state is checked.
                filters.fillDefaults();

                if (filters.getStyleType().equalsIgnoreCase("0") && filters.getAboveUnit().equalsIgnoreCase("0") && filters.getUnit().equalsIgnoreCase("0") && filters.getJob().equalsIgnoreCase("0")) {
                    filterButton.setSelected(false);
                    filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorRes.filter_icon_inactive)));
                } else {
                    filterButton.setSelected(true);
                    AppUtils.tintView(filterButton, Application_Schoox.getInstance().getSession().getThemeColor());
                }
            }

            // The organizational filter button exists only in organizational mode.
            filterButton.setVisibility(state.isOrganizational() ? View.VISIBLE : View.GONE);

            // Chips are built only when the reply carries filter groups.
            if (state.getItems() != null) {
                filteringSortingList = state.getItems();
                teamsLayout.setVisibility(View.VISIBLE);
                updateView(filters, state.getItems());
            } else {
                teamsLayout.setVisibility(View.GONE);
            }

            // The first page is requested whatever the filter groups are, and setLoading(true)
            // from onCreateView is still in effect.
            new GoalItemsTask("teams-goals", 0, filters, this).execute("");

        } else {
            setLoading(false);
            AppUtils.showErrorMessage(getActivity());

            filters = new FilterSelection();

            filterButton.setVisibility(View.GONE);
            teamsLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(AppUtils.translate("No employees to show"));
            mainList.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCategoriesUpdated(List itemList) {

    }

    @Override
    public void onMessageCode(String response, int offset) {
        // A next-page reply that no longer matches the current list is ignored.
        if (offset > 0 && (!goalsAdapter.isLoadingFooterShown() || offset != teamsList.size())) return;
        setLoading(false);
        MemberList list = MemberList.fromJson(response);

        // A failed first page shows the empty view, and a failed later page only removes the
        // footer. Both stop further paging.
        if (list == null) {
            AppUtils.showErrorMessage(getActivity());
            hasMore = false;
            if (offset == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(AppUtils.translate("No employees to show"));
                mainList.setVisibility(View.INVISIBLE);
            } else {
                goalsAdapter.setLoadingFooterShown(false);
                goalsAdapter.notifyDataSetChanged();
            }
            return;
        }

        // hasMore is taken before the message check below, so paging state follows the latest
        // reply even when the list is hidden.
        hasMore = list.isMore();

        // The server asks for a narrower query. The list is hidden, and the loaded items stay as
        // they were.
        if (list.isShowMessage()) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(AppUtils.translate("Please use search or filters to find team members"));
            mainList.setVisibility(View.GONE);
            return;
        }

        if (list.getItems() != null && !list.getItems().isEmpty()) {
            emptyLayout.setVisibility(View.INVISIBLE);
            mainList.setVisibility(View.VISIBLE);

            goalsAdapter.setLoadingFooterShown(false);
            if (offset == 0) {
                // Page 0 replaces the list, and later pages append, so teamsList.size() stays
                // equal to the next offset. A first page of 20 makes the next request use offset
                // 20.
                teamsList = list.getItems();
            } else {
                teamsList.addAll(list.getItems());
            }
            goalsAdapter.setItems(teamsList);
        } else {
            // An empty page ends paging.
            hasMore = false;

            if (offset == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(AppUtils.translate("No employees to show"));
                mainList.setVisibility(View.INVISIBLE);
            } else {
                goalsAdapter.setLoadingFooterShown(false);
                goalsAdapter.notifyDataSetChanged();
            }
        }

    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // These are read back in onCreateView under the same keys.
        outState.putSerializable("filteringSortingList", filteringSortingList);
        outState.putSerializable("preSetValuesGoals", filters);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCategorySelected(LibraryFile file, Category category, int level) {
        super.onCategorySelected(file, category, level);

        // The category is applied only once filters exists. Its web id is stored and the list
        // reloads from offset 0.
        if (filters != null) {
            filters.setCategory(category.getWebId());
            applyFilters(filters);
        }
    }

    @Override
    public void onFiltersApplied(FilterSelection filterSelection, ArrayList sortWhat) {

        filters = filterSelection;
        // The sort button is marked selected whatever the dialog returned.
        teamSelectButton.setSelected(true);
        setLoading(true);
        updateView(filters, filteringSortingList);
        new GoalItemsTask("teams-goals", 0, filters, this).execute("");
    }

    @Override
    public void onSummaryClick(Member item) {
        // Opens the team goals screen for the tapped member, passed as a serializable extra.
        Intent intent = new Intent(getActivity(), Activity_TeamGoals.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("users_team_goals", item);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
