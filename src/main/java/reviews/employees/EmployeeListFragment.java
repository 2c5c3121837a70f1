/*
 * Lists employees for a review profile in pages, with a debounced search box, a name sort dialog
 * and an organisation filter screen. Every load goes through loadEmployees, whose task reports to
 * taskCallback and then handleEmployeePage, where offset 0 replaces the list and any other offset
 * appends to it. Shared state is filters, searchText, hasMore and the employees list the adapter
 * also holds. A tapped employee opens a job picker or a review card depending on reviewProfileId.
 */
package reviews.employees;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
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
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.dashboard.performance_reviews.reviewByEmployees.Activity_PerformanceReviewsSelectJob;
import core.schoox.dashboard.performance_reviews.reviewCard.Activity_PerformanceReviewsReviewCard;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;

import performance.review.GetUserProfilesTask;
import performance.review.IndexedActionListener;

import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class EmployeeListFragment extends BaseFragment implements EmployeeAdapter.Listener, SortFilterDialog.ActionListener {

    private String title;
    private int reviewProfileId;
    private String cycleDate;

    private int companyId;
    private RecyclerView recyclerView;
    private EmployeeAdapter adapter;
    private Handler handler;
    private ProgressBar progressBar;
    private ImageView sortButton;
    private ImageView filterButton;
    private LinearLayout emptyLayout;
  /**
   * Cleared whenever a page is null or empty and otherwise set from the page; loadMore does
   * nothing while it is false, which also holds before the first response.
   */
  private boolean hasMore;

    /**
     * Deadline for the pending search: the time of the latest qualifying keystroke plus one
     * second.
     */
    private long lastSearchTime;
    private String searchText = "";

    private FilterSelection filters;
    private ArrayList employees = new ArrayList();

    /**
     * Registered as a field initializer so registration happens before the fragment is created, as
     * the Activity Result API requires; results go to onFilterResult.
     */
    ActivityResultLauncher filterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onFilterResult(result));

    public static EmployeeListFragment newInstance(String title, int reviewProfileId, String cycle) {

        Bundle bundle = new Bundle();

        bundle.putSerializable("title", title);
        // The int is boxed to an Integer, which getInt in onCreateView reads back; a missing value
        // reads as 0, which selects the job-picker path in onEmployeeSelected.
        bundle.putSerializable("reviewProfileId", reviewProfileId);
        bundle.putSerializable("reviewProfileCycleDate", cycle);

        EmployeeListFragment fragment = new EmployeeListFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragmentEmployeeList, null);

        // Default filters sort ascending by name and use "0" for job, style type, unit and above
        // unit, the same all-"0" state onFilterResult treats as no filter.
        filters = new FilterSelection();
        filters.setSort("ASC");
        filters.setSortBy("name");
        filters.setJob("0");
        filters.setStyleType("0");
        filters.setUnit("0");
        filters.setAboveUnit("0");

        // The values map mirrors sort and sortBy, because onFiltersApplied copies these two keys
        // back into the sort fields.
        HashMap values = new HashMap();
        values.put("sort", "ASC");
        values.put("sortBy", "name");
        filters.setValues(values);

        if (getActivity() != null) {
            companyId = ((Application_Schoox) getActivity().getApplication()).getSession().getCompanyId();
        }

        if (getArguments() != null) {
            title = getArguments().getString("title");
            reviewProfileId = getArguments().getInt("reviewProfileId", 0);
            cycleDate = getArguments().getString("reviewProfileCycleDate");
        }

        // The adapter must exist before bindViews attaches it to the RecyclerView, and the views
        // must be bound before setLoadingState uses them.
        adapter = new EmployeeAdapter();
        adapter.setListener(this);

        handler = new Handler();

        bindViews(v);

        setLoadingState(true);

        loadEmployees(0, searchText, filters);

        return v;
    }

    private void bindViews(View v) {
        progressBar = v.findViewById(ViewIds.progressBar);
        sortButton = v.findViewById(ViewIds.sortButton);
        filterButton = v.findViewById(ViewIds.filterButton);
        emptyLayout = v.findViewById(ViewIds.emptyLayout);

        TextView emptyText = v.findViewById(ViewIds.emptyText);
        emptyText.setText(AppUtils.translate("No employees available"));

        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView = v.findViewById(ViewIds.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This is the total item count, not a position; it is also passed as the offset of
                // the next load.
                int lastVisible = manager.getItemCount();

                // Loads when the last visible row is within five rows of the end: with 20 items
                // and last visible position 15, 20 <= 20 so loadMore(20) runs.
                if (lastVisible <= manager.findLastVisibleItemPosition() + 5 && !adapter.isLoadingMore()) {
                    loadMore(lastVisible);
                }
            }
        });

        EditText searchInput = v.findViewById(ViewIds.searchInput);
        searchInput.setHint(AppUtils.translate("Search"));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                if (adapter == null) {
                    return;
                }

                // Search only once typing has paused for a second.
                if (charSequence.length() > 3 || charSequence.length() == 0) {
                    // Each qualifying keystroke moves the deadline, so only the newest runnable
                    // passes its check: typing at 0 ms sets 1000 and typing at 400 ms sets 1400,
                    // so the first runnable skips at 1000 and the second searches at 1400. Texts
                    // of one to three characters schedule nothing.
                    lastSearchTime = System.currentTimeMillis() + 1000;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() >= lastSearchTime) {
                                // searchText changes only when a search runs, so paging and filter
                                // reloads use the last searched text rather than what is currently
                                // typed.
                                searchText = charSequence.toString();
                                search(searchText);
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void loadMore(int lastVisible) {
        // The flag and hasMore stop a second load while one is pending or after the last page;
        // setting the flag makes the last row render as the loading row.
        if (!adapter.isLoadingMore() && hasMore) {
            adapter.setLoadingMore(true);
            adapter.notifyDataSetChanged();

            loadEmployees(lastVisible, searchText, filters);
        }
    }

    private void search(String searchText) {
        // The search restarts at offset 0, so its result replaces the list instead of appending.
        setLoadingState(true);

        loadEmployees(0, searchText, filters);
    }

    private void loadEmployees(int page, String searchText, FilterSelection f) {
        // Only the sort direction reaches the task: "ASC" in any letter case gives "name", and
        // every other value, such as "DESC", gives "-name".
        GetUserProfilesTask task = new GetUserProfilesTask(taskCallback, companyId, reviewProfileId, "ASC".equalsIgnoreCase(f.getSort()) ? "name" : "-name", searchText,
                page, f.getJob(), f.getStyleType(), f.getUnit(), f.getAboveUnit());
        task.execute(new String[0]);
    }

    private void setLoadingState(boolean loading) {
        // With loading false both the list and the empty layout become visible; handleEmployeePage
        // then hides whichever does not apply.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private IndexedActionListener taskCallback = new IndexedActionListener<EmployeePage>() {
        @Override
        public void onFailure(AsyncTask asyncTask, EmployeePage page) {
            AppUtils.showError(getActivity());
            // A failed further page only drops the loading row and keeps the rows already shown; a
            // failed first load ends the progress state.
            if (adapter.isLoadingMore()) {
                adapter.setLoadingMore(false);
                adapter.notifyDataSetChanged();
            } else {
                setLoadingState(false);
            }
        }

        @Override
        public void onCancel(AsyncTask asyncTask) {

        }

        @Override
        public void onSuccess(AsyncTask asyncTask, EmployeePage page, int pageNumber) {
            handleEmployeePage(page, pageNumber);
        }
    };

    private void handleEmployeePage(EmployeePage page, int pageNumber) {
        setLoadingState(false);

        // A null page stops further paging; on the first load it shows the empty layout, while on
        // later loads the rows already shown stay.
        if (page == null) {
            AppUtils.showError(getActivity());
            hasMore = false;

            if (pageNumber == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            return;
        }

        hasMore = page.isHasMore();

        // The sort and filter handlers are set only once a page arrives and are replaced on each
        // later one. The dialog receives filters.copy() rather than the live selection, and
        // filters is replaced only when onFiltersApplied runs.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FilterSelection copiedFilter = filters.copy();
                ArrayList groups = new ArrayList(buildSortOptions());

                SortFilterDialog dialog = SortFilterDialog.newInstance(copiedFilter, groups, "", "", "");
                showDialog(dialog);
            }
        });
        filterButton.setOnClickListener(view -> openFilters(view));

        if (page.getEmployees() == null || page.getEmployees().isEmpty()) {
            hasMore = false;

            if (pageNumber == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                adapter.setLoadingMore(false);
                adapter.notifyDataSetChanged();
            }

            return;
        }

        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        adapter.setLoadingMore(false);

        // The first page's list becomes the shared list and later pages are appended to it in
        // place; after setItems the adapter holds this same list.
        if (pageNumber == 0) {
            employees = page.getEmployees();
        } else {
            employees.addAll(page.getEmployees());
        }

        adapter.setItems(employees);
    }

    private void openFilters(View v) {
        Intent i = new Intent(getActivity(), Activity_OrganizeFilters.class);
        Bundle b = new Bundle();
        // The current organisation filter ids are sent so the filter screen opens with them; its
        // result comes back to onFilterResult through filterLauncher.
        b.putString("page_type", "performanceReviewCycles");
        b.putString("org_filter_type_id", filters.getStyleType());
        b.putString("org_filter_above_unit_id", filters.getAboveUnit());
        b.putString("org_filter_unit_id", filters.getUnit());
        b.putString("org_filter_job_id", filters.getJob());
        i.putExtras(b);
        filterLauncher.launch(i);
    }

    private void onFilterResult(ActivityResult result) {
        // A cancelled or empty result keeps the current filters and does not reload.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
            Bundle extras = result.getData().getExtras();

            // Missing extras default to an empty string, not "0", so a result lacking any id
            // leaves the filter button marked as selected below.
            filters.setStyleType(extras.getString("org_filter_type_id", ""));
            filters.setAboveUnit(extras.getString("org_filter_above_unit_id", ""));
            filters.setUnit(extras.getString("org_filter_unit_id", ""));
            filters.setJob(extras.getString("org_filter_job_id", ""));
            filters.setTypeLabel(extras.getString("org_filter_type_title", ""));
            filters.setAboveUnitLabel(extras.getString("org_filter_above_unit_title", ""));
            filters.setUnitLabel(extras.getString("org_filter_unit_title", ""));
            filters.setJobLabel(extras.getString("org_filter_job_title", ""));

            // Only the state with all four ids equal to "0" counts as unfiltered and gets the
            // unselected tint; for example a job of "5" with the rest "0" selects the button and
            // tints it with the session's main colour.
            if (filters.getStyleType().equalsIgnoreCase("0") && filters.getUnit().equalsIgnoreCase("0") && filters.getAboveUnit().equalsIgnoreCase("0") && filters.getJob().equalsIgnoreCase("0")) {
                filterButton.setSelected(false);
                filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.unselectedFilter)));
            } else {
                filterButton.setSelected(true);
                AppUtils.applyTint(filterButton, Application_Schoox.getInstance().getSession().getMainColor());
            }

            setLoadingState(true);
            loadEmployees(0, searchText, filters);
        }
    }

    private ArrayList buildSortOptions() {

        ArrayList groups = new ArrayList();

        // One sort group with two options that share the id "name" and differ only in order, ASC
        // or DESC.
        FilterGroup scoreGroup = new FilterGroup();
        scoreGroup.setId("sort");
        ArrayList options = new ArrayList();

        FilterOption optionAsc = new FilterOption();
        optionAsc.setId("name");
        optionAsc.setName(AppUtils.translate("Name"));
        optionAsc.setOrder("ASC");
        options.add(optionAsc);

        FilterOption optionDesc = new FilterOption();
        optionDesc.setId("name");
        optionDesc.setName(AppUtils.translate("Name"));
        optionDesc.setOrder("DESC");
        options.add(optionDesc);

        scoreGroup.setOptions(options);
        groups.add(scoreGroup);

        return groups;
    }

    @Override
    public void onEmployeeSelected(Employee employee) {
        // A reviewProfileId of 0 opens the job picker with the roles under "employeeJobs"; any
        // other id opens the review card with them under "employeeJobsList".
        if (reviewProfileId == 0) {
            Intent i = new Intent(getActivity(), Activity_PerformanceReviewsSelectJob.class);
            i.putExtra("title", title);
            i.putExtra("employeePhoto", employee.getPhotoUrl());
            i.putExtra("employeeName", employee.getName());
            i.putExtra("employeeId", employee.getId());
            i.putExtra("employeeJobs", employee.getRoles());
            i.putExtra("reviewProfileId", reviewProfileId);
            i.putExtra("reviewProfileCycleDate", cycleDate);
            startActivity(i);
        } else {
            Intent i = new Intent(getActivity(), Activity_PerformanceReviewsReviewCard.class);
            i.putExtra("title", title);
            i.putExtra("reviewProfileId", reviewProfileId);
            i.putExtra("employeePhoto", employee.getPhotoUrl());
            i.putExtra("employeeId", employee.getId());
            i.putExtra("employeeName", employee.getName());
            i.putExtra("employeeJobsList", employee.getRoles());
            i.putExtra("reviewProfileCycleDate", cycleDate);
            startActivity(i);
        }
    }

    @Override
    public void onFiltersApplied(final FilterSelection filterValues, ArrayList appliedFilters) {
        // When the dialog returns values, its "sort" and "sortBy" entries override the sort
        // fields; loadEmployees reads only getSort.
        if (filterValues.getValues() != null && !filterValues.getValues().isEmpty()) {
            filterValues.setSort(filterValues.getValues().get("sort"));
            filterValues.setSortBy(filterValues.getValues().get("sortBy"));
        }

        this.filters = filterValues;

        sortButton.setSelected(true);
        setLoadingState(true);

        loadEmployees(0, searchText, filters);
    }
}
