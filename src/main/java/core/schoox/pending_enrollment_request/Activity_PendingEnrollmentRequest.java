/*
 * Shows a course's pending enrollment requests in a paged, searchable list and lets the user
 * approve or decline each one. onCreate sets a default ascending name sort, and setupViews wires
 * the views and fetches the first batch. Each change of search text, sort or organization filter
 * reloads from offset 0 through fetchRequests. Results flow from WaitListTask into
 * onRequestsLoaded, which replaces or extends the requests list the adapter shares, and scrolling
 * near the end fetches the next offset. Approve and decline clicks come back from the adapter and
 * go through EnrollDecisionTask, which removes the decided request locally on success.
 */
package core.schoox.pending_enrollment_request;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import enrollment.EnrollDecisionTask;
import enrollment.EnrollmentList;
import enrollment.EnrollmentRequest;
import enrollment.WaitListTask;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves as the listener for both the sort dialog (onFiltersApplied) and the row buttons
 * (onApprove, onDecline).
 */
public class Activity_PendingEnrollmentRequest extends SchooxActivity implements SortFilterDialog.ActionListener, PendingRequestAdapter.RequestActionListener {

    private RecyclerView requestsRecycler;
    private PendingRequestAdapter adapter;
    private LinearLayoutManager layoutManager;

    private ImageView sortButton;
    private ImageView filterButton;
    private SortIconAdapter filterChipAdapter;
    /**
     * Current sort and organization filter selection; every fetch reads it, and it is kept across
     * recreation under the "preSetValuesGoals" key.
     */
    private FilterSelection filterState;
    /**
     * Groups whose options the selection picks, shown as chips in filterRecycler.
     */
    private ArrayList sortGroups;
    private RecyclerView filterRecycler;
    private EditText searchField;
    private LinearLayout searchLayout;
    /**
     * Empty means no search term; only the debounced text watcher changes it, through
     * setSearchQuery.
     */
    private String searchQuery = "";
    /**
     * Registered as a field initializer so it exists before the activity starts, as the activity
     * result API requires; results go to onFiltersResult.
     */
    ActivityResultLauncher filterLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onFiltersResult(result));

    private LinearLayout emptyState;
    private ImageView emptyIcon;
    private TextView emptyText;
    private ProgressBar progressBar;
    private RelativeLayout contentLayout;
    private static String searchTag = "closed";
    private Handler handler;
    /**
     * Time in milliseconds after which a pending debounced search may run; each qualifying
     * keystroke moves it forward.
     */
    private long searchDeadline;

    private Bundle extras;

    private long curriculumId;
    private long courseId;

    /**
     * The same list instance is handed to the adapter, so removals here also change what the
     * adapter holds.
     */
    private ArrayList requests;
    /**
     * Offset of the first item to request, equal to the number of items already loaded, not a page
     * number.
     */
    private int pageIndex;
    private boolean hasMorePages;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_pending_enrollment_request);

        // On recreation the saved bundle supplies the ids written by onSaveInstanceState;
        // otherwise the launching intent's extras do, and getLong gives 0 for an absent key.
        extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;

        curriculumId = extras.getLong("curriculum_id");
        courseId = extras.getLong("course_id");

        // Defaults go into both the sort fields and the values map, because applyFilters reads the
        // map to pick the selected chip while fetches read getSort.
        filterState = Application_Schoox.getInstance().getSettings().getFilterSelection();
        filterState.setSort("ASC");
        filterState.setSortBy("name");
        HashMap values = new HashMap<>();
        values.put("sort", "ASC");
        values.put("sortBy", "name");
        filterState.setValues(values);

        // A restored selection replaces these defaults entirely, keeping the user's earlier sort
        // and organization filters.
        if (savedInstanceState != null) {
            filterState = (FilterSelection) savedInstanceState.getSerializable("preSetValuesGoals");
        }

        // setupViews must run first, because applyFilters uses filterButton and filterRecycler,
        // which are only looked up there.
        setupViews();
        applyFilters(filterState, buildFilterGroups());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("curriculum_id", curriculumId);
        outState.putLong("course_id", courseId);

        outState.putSerializable("preSetValuesGoals", filterState);

    }

    /**
     * Builds the single sorting group offered to the user: two options, both keyed "name", told
     * apart only by their ASC or DESC order.
     */
    private ArrayList buildFilterGroups() {
        ArrayList groups = new ArrayList();
        FilterGroup sortGroup = new FilterGroup();
        sortGroup.setId("sort");
        sortGroup.setType("sorting");
        ArrayList options = new ArrayList();
        FilterOption optionAsc = new FilterOption();
        optionAsc.setId("name");
        optionAsc.setName(AppUtils.localize("Alphabetical"));
        optionAsc.setOrder("ASC");

        FilterOption optionDesc = new FilterOption();
        optionDesc.setId("name");
        optionDesc.setName(AppUtils.localize("Alphabetical"));
        optionDesc.setOrder("DESC");
        options.add(optionAsc);
        options.add(optionDesc);
        sortGroup.setOptions(options);
        groups.add(sortGroup);
        return groups;
    }

    /**
     * Resolves which options the selection's values map picks from the groups and mirrors them on
     * the filter button when it is visible. It shows them as horizontal chips and hides the chip
     * row when nothing is selected; a new chip adapter is made on each call.
     */
    private void applyFilters(FilterSelection filterSelection, ArrayList groups) {
        sortGroups = FilterGroup.collectSelected(filterSelection.getValues(), groups);

        if (filterButton.getVisibility() == View.VISIBLE)
            filterSelection.bindFilterView(sortGroups, filterButton);

        if (!sortGroups.isEmpty()) {
            filterRecycler.setVisibility(View.VISIBLE);
            filterChipAdapter = new SortIconAdapter();
            LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            filterRecycler.setNestedScrollingEnabled(false);
            filterRecycler.setLayoutManager(lm);
            filterRecycler.setAdapter(filterChipAdapter);
            filterChipAdapter.setItems(sortGroups);
        } else {
            filterRecycler.setVisibility(View.GONE);
        }
    }

    private void setupViews() {

        setToolbarTitle(AppUtils.localize("Pending Enrollment Requests"));
        setupToolbar();
        // Created on the main thread, so the debounced search runnables run back on the UI thread.
        handler = new Handler();


        sortButton = findViewById(ViewIds.sort_button);
        AppUtils.applyThemeTint(sortButton, Application_Schoox.getInstance().getSettings().getThemeColor());
        filterButton = findViewById(ViewIds.filter_button);
        filterButton.setBackground(ContextCompat.getDrawable(this, DrawableRes.filter_button_background));

        progressBar = findViewById(ViewIds.progress_bar);

        emptyIcon = findViewById(ViewIds.empty_icon);
        emptyIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.ic_no_requests));
        emptyState = findViewById(ViewIds.empty_layout);
        emptyText = findViewById(ViewIds.empty_text);
        emptyText.setText(AppUtils.localize("No Pending Enrollment Requests"));
        emptyText.setTypeface(AppUtils.regularTypeface);

        searchLayout = findViewById(ViewIds.search_layout);
        filterRecycler = findViewById(ViewIds.filter_list);


        contentLayout = findViewById(ViewIds.content_layout);

        searchField = findViewById(ViewIds.search_field);
        searchField.setHint(AppUtils.localize("Search"));
        searchField.setTypeface(AppUtils.regularTypeface);
        searchField.setTag(searchTag);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                if (adapter != null) {

                    // Searches only for empty text, which clears the search, or more than three
                    // characters; typing one to three characters leaves the last query in place.
                    if (s.length() > 3 || s.length() == 0) {
                        // Only search once the text has stopped changing for a second
                        searchDeadline = System.currentTimeMillis() + 1000;
                        // Each keystroke posts its own runnable, and earlier ones find the
                        // deadline pushed past them and do nothing. Example: keystrokes at 0 ms
                        // and 400 ms move the deadline to 1400 ms, so the first runnable (at 1000
                        // ms) skips and the second (at 1400 ms) searches with the text it
                        // captured.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (System.currentTimeMillis() >= searchDeadline) {
                                    setSearchQuery(s.toString());
                                }
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        sortButton.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.VISIBLE);


        AppUtils.applyThemeTint(sortButton, Application_Schoox.getInstance().getSettings().getThemeColor());
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog gets the current selection and freshly built groups; its choice comes
                // back in onFiltersApplied.
                showDialogFragment(SortFilterDialog.newInstance(
                        Activity_PendingEnrollmentRequest.this.filterState.copy(),
                        new ArrayList(buildFilterGroups()), "", "", ""));

            }
        });

        filterButton.setVisibility(View.VISIBLE);
        filterButton.setOnClickListener(v -> openOrganizeFilters(v));

        requests = new ArrayList();

        requestsRecycler = findViewById(ViewIds.requests_list);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        requestsRecycler.setLayoutManager(layoutManager);
        adapter = new PendingRequestAdapter(this);
        requestsRecycler.setAdapter(adapter);

        requestsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page when the end of the list comes near
                int childPos = layoutManager.getItemCount();
                if ((childPos <= (layoutManager.findLastVisibleItemPosition() + 5)) && !adapter.isLoadingMore() && canLoadMore()) {
                    // Set before fetching so further scroll events are ignored until
                    // onRequestsLoaded or onError clears it, keeping one batch request in flight.
                    adapter.setLoadingMore(true);
                    pageIndex = childPos;
                    fetchRequests(pageIndex);
                }
            }
        });

        // First load, from offset 0.
        fetchRequests(0);
    }

    /**
     * Opens the organization filter screen with the current type, above-unit, unit and job ids;
     * onFiltersResult handles what it returns.
     */
    private void openOrganizeFilters(View v) {
        Intent intent = new Intent(this, Activity_OrganizeFilters.class);
        Bundle extras = new Bundle();
        extras.putString("page_type", "course_approve_enrollment");
        extras.putString("org_filter_type_id", filterState.getStyleType());
        extras.putString("org_filter_above_unit_id", filterState.getAboveUnit());
        extras.putString("org_filter_unit_id", filterState.getUnit());
        extras.putString("org_filter_job_id", filterState.getJob());
        intent.putExtras(extras);
        filterLauncher.launch(intent);
    }

    /**
     * Requests the batch starting at the given offset with the current search text, sort direction
     * (true for ASC) and organization filter ids; offset 0 is a fresh load that replaces the list.
     */
    private void fetchRequests(final int pageIndex1) {
        // Stored before the request so onRequestsLoaded can tell a fresh load from an append.
        this.pageIndex = pageIndex1;


        new WaitListTask(curriculumId, courseId, searchQuery, "ASC".equalsIgnoreCase(filterState.getSort()), pageIndex1, filterState.getStyleType(), filterState.getAboveUnit(), filterState.getUnit(), filterState.getJob(), new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                AppUtils.showErrorMessage(Activity_PendingEnrollmentRequest.this);
                adapter.setLoadingMore(false);
                // Only a failed first load switches to the empty state; a failed later batch keeps
                // the rows already shown.
                if (pageIndex1 == 0) {
                    requestsRecycler.setVisibility(View.GONE);
                    emptyState.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                progressBar.setVisibility(View.GONE);

                EnrollmentList enrollmentList = EnrollmentList.fromJson(response);
                onRequestsLoaded(enrollmentList);
            }
        }).execute();
    }

    /**
     * Handles a parsed batch: a null result shows an error, and otherwise the list is replaced
     * (offset 0) or extended and handed to the adapter.
     */
    private void onRequestsLoaded(EnrollmentList enrollmentList) {
        // Cleared first so that a null result also lets scrolling trigger loads again.
        adapter.setLoadingMore(false);
        if (enrollmentList == null) {
            AppUtils.showErrorMessage(this);
            if (pageIndex == 0) {
                requestsRecycler.setVisibility(View.GONE);
                emptyState.setVisibility(View.VISIBLE);
            }
            return;
        }

        requestsRecycler.setVisibility(View.VISIBLE);
        emptyState.setVisibility(View.GONE);

        // Remembered for canLoadMore, so a response that reports no more items stops the scroll
        // listener from fetching.
        hasMorePages = enrollmentList.isHasMore();

        if (pageIndex == 0) {
            requests = enrollmentList.getMembers();
            if (requests.isEmpty()) {
                requestsRecycler.setVisibility(View.GONE);
                // The response's flag picks a prompt to use search or filters instead of the plain
                // no-requests message.
                if (enrollmentList.isShowMessage()) {
                    emptyText.setText(AppUtils.localize("Please use search or filters to find team members"));
                    emptyIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.ic_search_members));
                } else {
                    emptyText.setText(AppUtils.localize("No Pending Enrollment Requests"));
                    emptyIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes.ic_no_requests));
                }
                emptyState.setVisibility(View.VISIBLE);
            }
        } else {
            requests.addAll(enrollmentList.getMembers());
        }

        adapter.setRequests(requests);
    }

    private boolean canLoadMore() {
        return hasMorePages;
    }

    @Override
    public void onApprove(EnrollmentRequest request) {
        decideRequest(request, true);
    }

    @Override
    public void onDecline(EnrollmentRequest request) {
        decideRequest(request, false);
    }

    /**
     * Sends the approve or decline for the request's user. A response whose status is "0" counts
     * as done and removes the first loaded request with the same user id, showing the empty state
     * when none remain; any other status leaves the list as it was.
     */
    private void decideRequest(EnrollmentRequest request, boolean approve) {

        new EnrollDecisionTask(curriculumId, courseId, request.getUserId(), approve, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                AppUtils.showErrorMessage(Activity_PendingEnrollmentRequest.this);
            }

            @Override
            public void onSuccess(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                if (response == null) {
                    AppUtils.showErrorMessage(Activity_PendingEnrollmentRequest.this);
                    return;
                }

                if ("0".equalsIgnoreCase(response.optString("status", ""))) {
                    for (Object item : requests) {
                        EnrollmentRequest curr = (EnrollmentRequest) item;
                        if (curr.getUserId() == request.getUserId()) {
                            requests.remove(curr);
                            if (requests.isEmpty()) {
                                requestsRecycler.setVisibility(View.GONE);
                                emptyState.setVisibility(View.VISIBLE);
                            } else
                                adapter.setRequests(requests);
                            // Returning right after the removal stops the for-each loop, which
                            // would otherwise throw ConcurrentModificationException on the changed
                            // list.
                            return;
                        }
                    }
                }

            }
        }).execute();
    }

    /**
     * Stores the term and reloads from offset 0 so new results aren't appended to those of the old
     * term.
     */
    private void setSearchQuery(String query) {
        searchQuery = query;
        fetchRequests(0);

    }

    /**
     * The sort chosen in the dialog's values map is copied into the sort field that fetchRequests
     * reads, then the chips are rebuilt and the list reloads from offset 0.
     */
    @Override
    public void onFiltersApplied(FilterSelection filterSelection, ArrayList filterGroups) {
        if (filterSelection.getValues().containsKey("sort"))
            filterSelection.setSort(filterSelection.getValues().get("sort"));
        filterState = filterSelection;
        applyFilters(filterSelection, buildFilterGroups());
        fetchRequests(0);
    }

    /**
     * Applies the organization filter screen's result only when it returned RESULT_OK with extras;
     * missing keys become empty strings.
     */
    private void onFiltersResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {

            Bundle extras = result.getData().getExtras();

            filterState.setStyleType(extras.getString("org_filter_type_id", ""));
            filterState.setAboveUnit(extras.getString("org_filter_above_unit_id", ""));
            filterState.setUnit(extras.getString("org_filter_unit_id", ""));
            filterState.setJob(extras.getString("org_filter_job_id", ""));

            filterState.setTypeLabel(extras.getString("org_filter_type_title", ""));
            filterState.setAboveUnitLabel(extras.getString("org_filter_above_unit_title", ""));
            filterState.setUnitLabel(extras.getString("org_filter_unit_title", ""));
            filterState.setJobLabel(extras.getString("org_filter_job_title", ""));

            // All four ids equal to "0" count as no organization filter and get the unselected
            // color; any other value marks the button selected in the theme color.
            if (filterState.getStyleType().equalsIgnoreCase("0") && filterState.getUnit().equalsIgnoreCase("0") && filterState.getAboveUnit().equalsIgnoreCase("0") && filterState.getJob().equalsIgnoreCase("0")) {
                filterButton.setSelected(false);
                filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ColorRes.filter_unselected)));

            } else {
                filterButton.setSelected(true);
                AppUtils.applyThemeTint(filterButton, Application_Schoox.getInstance().getSettings().getThemeColor());
            }

            // Refreshes the chips and reloads from offset 0 with the new filter ids.
            applyFilters(filterState, buildFilterGroups());
            fetchRequests(0);
        }
    }
}
