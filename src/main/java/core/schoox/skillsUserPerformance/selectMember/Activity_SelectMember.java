/*
 * Lets the user search, sort and filter team members, then open one member's performance screen.
 * Filter state lives in presetFilters and search text in searchString; loadMembers turns both into
 * a MemberViewModel request. Results come back through the members LiveData observed in onCreate.
 * The shared offset field decides how a result is used: at 0 (new search, filter or sort) it
 * replaces the list, otherwise it is appended as a further page requested by the scroll listener.
 * onCreate sets up the filters, the observer and the members list before initViews, because
 * initViews creates the adapter and starts the first load.
 */
package core.schoox.skillsUserPerformance.selectMember;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.skillsUserPerformance.Activity_UserPerformance;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.PagingCursor;
import app.resources2.ViewIds;

import members.MembersResult;

import training.TrainingRecord;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_SelectMember extends SchooxActivity implements SortFilterDialog.ActionListener, MemberPerformanceAdapter.OnItemClickListener {
    /**
     * Copied from the latest response; the scroll listener only asks for another page while this
     * is true.
     */
    private boolean hasMore;
    /**
     * List backing the adapter; appendMembers adds to it, and showMembers replaces the reference
     * with a non-empty result.
     */
    private ArrayList members;
    private Activity_SelectMember activity;
    private MemberPerformanceAdapter membersAdapter;
    private RecyclerView membersRecycler;
    private ProgressBar progressBar;
    private Button emptyButton;
    private ImageView filterIcon, orgFilterIcon, clearSearchIcon;
    private RecyclerView filterRecycler;
    /**
     * Time in milliseconds of the latest search keystroke that qualified; the delayed search tasks
     * compare against it.
     */
    private double lastSearchTime;
    /**
     * 0 means the next result replaces the list. Otherwise it holds the item count at which the
     * next page starts.
     */
    private int offset = 0;
    private EditText searchEdit;
    /**
     * Trimmed search text with spaces replaced by '+'.
     */
    private String searchString;
    private FilterSelection presetFilters;
    private ArrayList filterList;
    /**
     * Updated from each response; the adapter receives the value present when it is built in
     * initViews.
     */
    private PagingCursor pagingCursor;
    private LinearLayout filterContainer;
    private MemberViewModel viewModel;
    /**
     * Registered in a field initializer so registration happens during construction, before the
     * activity starts, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> filterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilterResult);

    /**
     * Hides the filter icon when there are no options. It then rebuilds the horizontal strip of
     * selected-filter icons with a new adapter on each call, or hides the strip when nothing is
     * selected.
     */
    private void showFilters(FilterSelection filterSelection, ArrayList options) {
        if (options == null || options.isEmpty()) {
            filterIcon.setVisibility(View.GONE);
        } else {
            filterIcon.setVisibility(View.VISIBLE);
        }
        ArrayList selected = FilterGroup.collectSelected(filterSelection.getValues(), options);
        if (orgFilterIcon.getVisibility() == View.VISIBLE) {
            filterSelection.bindFilterView(selected, orgFilterIcon);
        }
        if (!selected.isEmpty()) {
            filterRecycler.setVisibility(View.VISIBLE);
            SortIconAdapter iconsAdapter = new SortIconAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            filterRecycler.setNestedScrollingEnabled(false);
            filterRecycler.setLayoutManager(layoutManager);
            filterRecycler.setAdapter(iconsAdapter);
            iconsAdapter.setItems(selected);
            filterContainer.setVisibility(View.VISIBLE);
        } else {
            filterContainer.setVisibility(View.GONE);
            filterRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the sortBy value for the field and the sort value for the direction. They are read from
     * the values map, not from the setSort or setSortBy fields.
     */
    private void loadMembers(int offset) {
        String sortField = presetFilters.getValues().get("sort");
        String sort = presetFilters.getValues().get("sortBy");
        // 0 when no sort values are set, otherwise 1 or 2 depending on direction and field
        int sortOption = 0;
        if (sortField != null && sort != null) {
            // Example: sort "ASC", sortBy "name" gives false, so sortOption is 1. "DESC" with
            // "name" gives 2. "ASC" with any other field gives 2, and "DESC" with any other field
            // gives 1.
            if (sortField.equalsIgnoreCase("DESC") ? sort.equalsIgnoreCase("name") : !sort.equalsIgnoreCase("name")) {
                sortOption = 2;
            } else {
                sortOption = 1;
            }
        }
        // The offset argument here is the method parameter, which shadows the field.
        viewModel.applyFilters(presetFilters.getUnit(), presetFilters.getJob(), presetFilters.getAboveUnit(), presetFilters.getStyleType(), presetFilters.getValues().get("sortBy"), sortOption, offset, searchString);
    }

    /**
     * Builds a single "sort" group of type "sorting" with two options. Both have id "name" and
     * differ only in order, ASC or DESC.
     */
    private ArrayList buildSortOptions() {
        ArrayList<FilterGroup> sortOptions = new ArrayList<>();
        FilterGroup sortSelect = new FilterGroup();
        sortSelect.setId("sort");
        sortSelect.setType("sorting");
        FilterOption nameASC = new FilterOption();
        nameASC.setId("name");
        nameASC.setName(AppUtils.localize("Name"));
        nameASC.setOrder("ASC");
        FilterOption nameDESC = new FilterOption();
        nameDESC.setId("name");
        nameDESC.setName(AppUtils.localize("Name"));
        nameDESC.setOrder("DESC");
        ArrayList<FilterOption> topicOptions = new ArrayList<>();
        topicOptions.add(nameASC);
        topicOptions.add(nameDESC);
        sortSelect.setOptions(topicOptions);
        sortOptions.add(sortSelect);
        return sortOptions;
    }

    private void initViews() {
        filterContainer = findViewById(ViewIds.filterContainer);
        filterRecycler = findViewById(ViewIds.filterRecycler);

        filterIcon = findViewById(ViewIds.filterIcon);
        orgFilterIcon = findViewById(ViewIds.orgFilterIcon);
        searchEdit = findViewById(ViewIds.searchEdit);
        searchEdit.setHint(AppUtils.localize("Search"));
        searchEdit.clearFocus();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches only for more than 3 characters or an empty field. Example: "abc" does
                // nothing, "abcd" searches, and deleting everything searches with an empty string.
                if ((s.length() > 3) || s.length() == 0) {
                    searchString = s.toString().trim();
                    try {
                        searchString = searchString.replace(" ", "+");
                    } catch (Exception exc) {
                        AppUtils.logException(exc);
                        return;
                    }
                    lastSearchTime = System.currentTimeMillis();
                    // Search only once typing has paused for two seconds
                    new Handler().postDelayed((Runnable) () -> {
                        if (lastSearchTime > (System.currentTimeMillis() - 2000)) {
                            return;
                        }
                        // Resetting offset makes the observer replace the list instead of
                        // appending.
                        offset = 0;
                        loadMembers(offset);
                    }, 2000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearSearchIcon = findViewById(ViewIds.clearSearch);
        clearSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field goes through the text watcher's length-0 branch, and that is
                // where the reload comes from. This handler only resets the stored search and
                // offset.
                searchEdit.setText("");
                searchString = "";
                offset = 0;
            }
        });
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets a copy of filterList. Its result comes back in onFiltersApplied.
                SortFilterDialog sortFilterDialog = SortFilterDialog.newInstance(presetFilters, new ArrayList<>(filterList), "", "", "");
                showDialogFragment(sortFilterDialog);
            }
        });
        orgFilterIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends the current organization filter ids so the filter screen opens with them;
                // the answer is handled in onFilterResult.
                Intent intent = new Intent(Activity_SelectMember.this, Activity_OrganizeFilters.class);
                Bundle extras = new Bundle();
                extras.putString("page_type", "members");
                extras.putString("org_filter_type_id", presetFilters.getStyleType());
                extras.putString("org_filter_above_unit_id", presetFilters.getAboveUnit());
                extras.putString("org_filter_unit_id", presetFilters.getUnit());
                extras.putString("org_filter_job_id", presetFilters.getJob());
                intent.putExtras(extras);
                filterLauncher.launch(intent);
            }
        });
        progressBar = findViewById(ViewIds.progressBar);
        emptyButton = findViewById(ViewIds.emptyButton);
        emptyButton.setTypeface(AppUtils.defaultTypeface);
        emptyButton.setText(AppUtils.localize("No members found"));
        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        membersRecycler = findViewById(ViewIds.membersRecycler);
        membersRecycler.setVisibility(View.GONE);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Both branches return 1 and the span count is 1, so the grid behaves as a
                // single-column list.
                return (membersAdapter.getShowFooter() && position == membersAdapter.getItemCount() - 1) ? 1 : 1;
            }
        });
        membersRecycler.setLayoutManager(gridLayoutManager);
        membersRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // offset is overwritten with the current item count on every scroll event.
                offset = gridLayoutManager.getItemCount();
                int lastItemPosition = gridLayoutManager.findLastVisibleItemPosition() + 5;
                // Loads when the last visible position is within 5 of the end. Example: 20 items
                // with position 15 visible gives 20 <= 20, so the load starts at offset 20. The
                // footer flag blocks repeat requests until the observer clears it.
                if (hasMore && offset <= lastItemPosition && !membersAdapter.getShowFooter()) {
                    membersAdapter.setShowFooter(true);
                    loadMembers(offset);
                }
            }
        });
        // members was set to an empty list in onCreate, so the adapter is created here. The empty
        // branch shows the empty button until the first response arrives.
        if (members != null) {
            membersAdapter = new MemberPerformanceAdapter(members, this, pagingCursor);
            membersRecycler.setAdapter(membersAdapter);
            if (members.size() > 0) {
                membersRecycler.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyButton.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                emptyButton.setVisibility(View.VISIBLE);
                membersRecycler.setVisibility(View.GONE);
            }
        }
        showFilters(presetFilters, filterList);
        AppUtils.applyThemeColor(filterIcon, Application_Schoox.getInstance().getSettings().getThemeColor());
        // The first load uses the stored filters and the current search, like the later pages.
        loadMembers(offset);
    }

    private void onFilterResult(ActivityResult activityResult) {
        // Only a successful result carrying extras changes the filters. A missing key becomes an
        // empty string.
        if (activityResult.getResultCode() == RESULT_OK && activityResult.getData() != null && activityResult.getData().getExtras() != null) {
            Bundle extras = activityResult.getData().getExtras();
            presetFilters.setStyleType(extras.getString("org_filter_type_id", ""));
            presetFilters.setAboveUnit(extras.getString("org_filter_above_unit_id", ""));
            presetFilters.setUnit(extras.getString("org_filter_unit_id", ""));
            presetFilters.setJob(extras.getString("org_filter_job_id", ""));
            presetFilters.setTypeLabel(extras.getString("org_filter_type_title", ""));
            presetFilters.setAboveUnitLabel(extras.getString("org_filter_above_unit_title", ""));
            presetFilters.setUnitLabel(extras.getString("org_filter_unit_title", ""));
            presetFilters.setJobLabel(extras.getString("org_filter_job_title", ""));
            // Counts as no organization filter only when all four ids are exactly "0"; an empty id
            // counts as set.
            if (presetFilters.getStyleType().equalsIgnoreCase("0") &&
                    presetFilters.getUnit().equalsIgnoreCase("0") && presetFilters.getAboveUnit().equalsIgnoreCase("0") && presetFilters.getJob().equalsIgnoreCase("0")) {
                orgFilterIcon.setSelected(false);
                orgFilterIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ColorRes.inactiveFilterTint)));
            } else {
                orgFilterIcon.setSelected(true);
                AppUtils.applyThemeColor(orgFilterIcon, Application_Schoox.getInstance().getSettings().getThemeColor());
            }
            showFilters(presetFilters, filterList);
            // After the labels and icons are refreshed, the list reloads from the first page.
            offset = 0;
            loadMembers(offset);
        }
    }

    public void appendMembers(ArrayList additionalMembers) {
        membersRecycler.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        // Adds the page to members and then redraws the whole list.
        members.addAll(additionalMembers);
        membersRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * A non-empty result replaces members and resets the adapter. An empty result keeps the old
     * list but hides it. Its message depends on isInit: the initial response asks the user to pick
     * a unit or search, any later one says nothing was found.
     */
    public void showMembers(ArrayList members, boolean isInit) {
        progressBar.setVisibility(View.GONE);
        if (members.size() > 0) {
            this.members = members;
            if (membersRecycler != null) {
                membersAdapter.setItems(this.members);
                membersRecycler.setAdapter(membersAdapter);
                membersRecycler.setVisibility(View.VISIBLE);
            }
            emptyButton.setVisibility(View.GONE);
        } else {
            membersRecycler.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            if (!isInit) {
                emptyButton.setText(AppUtils.localize("No Team Members found"));
            } else {
                emptyButton.setText(AppUtils.localize("Select unit or use search to find Team Members"));
            }
        }
    }

    /**
     * Hides both the list and the empty button so only the spinner shows.
     */
    public void showLoading() {
        membersRecycler.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(TrainingRecord record) {
        Intent intent = new Intent(this, Activity_UserPerformance.class);
        // The whole record is passed under "academyMember" for the performance screen.
        intent.putExtra("academyMember", record);
        startActivity(intent);
    }

    @Override
    public void onFiltersApplied(FilterSelection filterSelection, ArrayList appliedFilters) {
        if (filterSelection.getValues().containsKey("sort")) {
            filterSelection.setSort(filterSelection.getValues().get("sort"));
        }
        presetFilters = filterSelection;
        showFilters(filterSelection, appliedFilters);
        offset = 0;
        loadMembers(offset);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained through ViewModelProvider so the same view model outlives configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(MemberViewModel.class);
        setContentView(LayoutIds2.activitySelectMember);
        setActivityTitle(AppUtils.localize("Assessments by Team Members"));
        activity = this;
        filterList = buildSortOptions();
        // Starts from the stored member filters, then forces ascending sort by name. The values
        // map is set to a new map holding only these two keys.
        presetFilters = Application_Schoox.getInstance().getSettings().getMemberFilters();
        presetFilters.setSort("ASC");
        presetFilters.setSortBy("name");
        HashMap toSort = new HashMap<>();
        toSort.put("sort", "ASC");
        toSort.put("sortBy", "name");
        presetFilters.setValues(toSort);
        members = new ArrayList<>();
        if (savedInstanceState == null) {
            searchString = "";
        } else {
            searchString = savedInstanceState.getString("searchString", "");
        }
        viewModel.members.observe(this, new Observer<MembersResult>() {
            @Override
            public void onChanged(MembersResult response) {
                // While loading, the spinner replaces the list only for a first page; a next page
                // keeps the list and its footer visible.
                if (response.isLoading()) {
                    if (offset == 0) {
                        showLoading();
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    // Clearing the footer here lets the scroll listener request the next page.
                    membersAdapter.setShowFooter(false);
                    // Error code -1000 takes the error path: it shows the error message, plus the
                    // empty button when this was a first page.
                    if (response.getErrorCode() == -1000) {
                        if (offset == 0) {
                            emptyButton.setVisibility(View.VISIBLE);
                        }
                        AppUtils.showErrorMessage(activity);
                    } else {
                        ArrayList members = response.getMembers();
                        pagingCursor = response.getPagingCursor();
                        hasMore = response.hasMore();
                        // offset 0 means a new search, filter or sort, so the list is replaced;
                        // otherwise the page is appended.
                        if (offset == 0) {
                            showMembers(members, response.isInitial());
                        } else {
                            appendMembers(members);
                        }
                    }
                }
            }
        });
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the filter options, the current filters, the search text and the offset under
        // their own keys.
        super.onSaveInstanceState(outState);
        outState.putSerializable("filteringList", filterList);
        outState.putSerializable("preSetValuesMembers", presetFilters);
        outState.putString("searchString", searchString);
        outState.putInt("offsetvalue", offset);
    }
}
