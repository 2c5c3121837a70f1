/*
 * Shows the waiting list of one event and lets the user search, sort and filter it, and approve or
 * decline registrants one at a time or all at once. onCreate reads the event id, event type and
 * connected course id, builds the default filter selection and asks EventCardViewModel for the
 * first page. Results come back through the waitList LiveData into onRegistrantsLoaded and then
 * showRegistrants. The shared offset field decides replace or append: a new search or filter
 * resets it to 0, and the scroll listener sets it to the loaded item count. Approve and decline
 * run as AsyncTasks that edit the in-memory members list on success, and a courseId of -1 drops
 * the prerequisites filter and sends -1 as its value.
 */
package core.schoox.events.eventCard;

import android.os.AsyncTask;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortIconAdapter;
import app.filter.SortFilterDialog;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import events2.EventMemberList;
import events2.EventSummary;
import events2.MassApproveTask;
import events2.RemoveWaitListTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the sort/filter dialog's ActionListener, for applied filters, and as the
 * ApprovalAdapter's listener, for per-row approve and decline taps.
 */
public class Activity_WaitingList extends SchooxActivity implements SortFilterDialog.ActionListener, ApprovalAdapter.ApprovalListener {

    private long eventId;
    private int eventType;
    /**
     * -1 marks an event with no connected course; every request, the filter groups and the bulk
     * action branch on this value.
     */
    private long courseId;
    private String emptyText;
    private String sortingOptionText;
    /**
     * Starts empty and keeps the last search, so paging, filter changes and bulk actions reuse it.
     */
    private String searchText = "";

    /**
     * Rows loaded so far: replaced when a response arrives with offset 0, extended for later
     * pages, and edited in place by the approve and decline callbacks.
     */
    private ArrayList<EventSummary> members;
    private SortIconAdapter filtersListAdapter;
    private ApprovalAdapter waitingListAdapter;
    private FilterSelection currentFilters;
    private ArrayList<FilterGroup> filters;
    private EventCardViewModel viewModel;
    private Handler handler;
    /**
     * Start index of the page being requested; showRegistrants reads it to choose between
     * replacing and appending.
     */
    private int offset;

    /**
     * Deadline for the debounced search; each qualifying keystroke pushes it about one second into
     * the future.
     */
    private long nextSearchTime;
    private LinearLayoutManager layoutManager;

    private ImageView openFilterIcon;
    private EditText searchEditText;
    private ProgressBar progressBar;
    private RelativeLayout rlResults, rlHeader;
    private final static String CLOSED_STATUS = "closed";
    private LinearLayout llSearch;
    private RecyclerView rvFilters;
    private RecyclerView rvRegistrants;


    private TextView tvEmptyScreen;
    private LinearLayout llEmptyScreen;
    private TextView tvUsers;
    private Button btApproveAll;
    private Button btDeclineAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityWaitingList);

        viewModel = new ViewModelProvider(this).get(EventCardViewModel.class);

        // A first launch reads the intent extras, and a recreated activity reads the bundle
        // written by onSaveInstanceState; both use the same three keys.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            eventId = extras.getLong("event_id");
            eventType = extras.getInt("event_type");
            courseId = extras.getLong("course_connected");
        } else {
            eventId = savedInstanceState.getLong("event_id");
            eventType = savedInstanceState.getInt("event_type");
            courseId = savedInstanceState.getLong("course_connected");
        }

        // Called for each value the view model posts, including the loading state that comes
        // before the data.
        viewModel.waitList.observe(this, r -> {
            {
                onRegistrantsLoaded((EventMemberList) r);
            }
        });

        // The session's default selection is overridden with an ascending sort by name, and the
        // values map repeats the sort so the filter chips and the dialog show it as selected.
        currentFilters = Application_Schoox.getInstance().getSession().getDefaultFilterSelection();
        currentFilters.setSort("ASC");
        currentFilters.setSortBy("name");
        HashMap<String, String> pre_s = new HashMap<>();
        pre_s.put("sort", "ASC");
        pre_s.put("sortBy", "name");

        // With a connected course, prerequisites starts at "0", so the later Integer.parseInt
        // calls on this key find a value.
        if (courseId != -1) {
            pre_s.put("prerequisites", "0");
        }

        currentFilters.setValues(pre_s);

        // After recreation the saved selection replaces the defaults just built, keeping the
        // user's last sort and filter.
        if (savedInstanceState != null) {
            currentFilters = (FilterSelection) savedInstanceState.getSerializable("preSetValues");
        }

        handler = new Handler();
        members = new ArrayList<>();
        offset = 0;

        initViews();
        setLabels();
        setupListeners();
        setupFilters(currentFilters, filters());
        // The first page uses offset 0, prerequisite 0 with a course or -1 without, and descending
        // false to match the ascending default.
        viewModel.requestWaitList(eventId, searchText, offset, courseId == -1 ? -1 : 0, courseId, false, eventType);
    }

    private void initViews() {
        setActionBarTitle(AppUtils.translate("Waiting List"));
        initActionBar();
        openFilterIcon = findViewById(ViewIds.filterIcon);
        progressBar = findViewById(ViewIds.progressBar);
        llEmptyScreen = findViewById(ViewIds.emptyScreenLayout);
        tvEmptyScreen = findViewById(ViewIds.emptyScreenText);
        llSearch = findViewById(ViewIds.searchLayout);
        rvFilters = findViewById(ViewIds.filtersList);
        rlResults = findViewById(ViewIds.resultsLayout);
        rvRegistrants = findViewById(ViewIds.registrantsList);
        searchEditText = findViewById(ViewIds.searchInput);
        tvUsers = findViewById(ViewIds.usersCountText);
        btApproveAll = findViewById(ViewIds.approveAllButton);
        btDeclineAll = findViewById(ViewIds.declineAllButton);
        rlHeader = findViewById(ViewIds.headerLayout);

        AppUtils.tintImage(openFilterIcon, Application_Schoox.getInstance().getSession().getThemeColor());
        searchEditText.setTag(CLOSED_STATUS);

        openFilterIcon.setVisibility(View.VISIBLE);
        llSearch.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvRegistrants.setLayoutManager(layoutManager);
        // Passing this routes each row's approve and decline taps to onApprove and onDecline.
        waitingListAdapter = new ApprovalAdapter(this);
        rvRegistrants.setAdapter(waitingListAdapter);
    }

    private void setLabels() {
        sortingOptionText = AppUtils.translate("Alphabetical");
        btApproveAll.setText(AppUtils.translate("Approve All"));
        btDeclineAll.setText(AppUtils.translate("Decline All"));
        emptyText = AppUtils.translate("No Registrants to show");
        tvEmptyScreen.setText(emptyText);
        searchEditText.setHint(AppUtils.translate("Search"));
    }

    private void setupListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Only queries longer than three characters, or an emptied box, start a search;
                // typing "abc" does nothing, "abcd" searches, and clearing the box reloads the
                // unfiltered list.
                if (waitingListAdapter != null && (s.length() > 3 || s.length() == 0)) {
                    // Example: keystrokes at 0 ms and 400 ms set deadlines 1000 and 1400; the
                    // first callback runs at 1000, sees a deadline it hasn't reached, and skips,
                    // while the second searches at 1400.
                    nextSearchTime = System.currentTimeMillis() + 1000;
                    // Search only if no newer keystroke arrived during the delay
                    handler.postDelayed(() -> {
                        // The callback for the latest keystroke fires about 1000 ms later, at or
                        // past the deadline, while earlier callbacks find a newer deadline and do
                        // nothing.
                        if (System.currentTimeMillis() >= nextSearchTime) {
                            Activity_WaitingList.this.searchRegistrants(s.toString());
                        }
                    }, 1000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        openFilterIcon.setOnClickListener(this::openFilterDialog);

        rvRegistrants.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The adapter's total item count, not the number of rows on screen.
                int visibleItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Load the next page when close to the end of the list
                if (visibleItemCount <= lastVisibleItem + 5) {
                    // The footer flag doubles as a guard against duplicate requests: only one page
                    // loads until showRegistrants clears it. Example: 20 items with the last
                    // visible at 15 gives 20 <= 20, so offset becomes 20 and the next page is
                    // requested.
                    if (!waitingListAdapter.isShowFooter()) {
                        waitingListAdapter.setShowFooter(true);
                        offset = visibleItemCount;
                        // Uses the selected prerequisite value, or -1 when none is set, and asks
                        // for descending order only when the sort is "DESC".
                        viewModel.requestWaitList(eventId, searchText, offset, currentFilters.getValues().get("prerequisites") != null ? Integer.parseInt(currentFilters.getValues().get("prerequisites")) : -1, courseId, "DESC".equalsIgnoreCase(currentFilters.getSort()), eventType);
                    }
                }
            }
        });

        btApproveAll.setOnClickListener(this::onApproveAllClicked);
        btDeclineAll.setOnClickListener(this::onDeclineAllClicked);
    }

    /**
     * Builds the option groups for the dialog and the chips. Both sort options share the id "name"
     * and differ only in order; the prerequisites group, with ids 0, 1 and 2, exists only when a
     * course is connected. sortingOptionText is needed here, so this must run after setLabels.
     */
    private ArrayList<FilterGroup> filters() {
        ArrayList<FilterGroup> filterInGroups = new ArrayList<>();

        FilterGroup filterInGroup = new FilterGroup();
        filterInGroup.setId("sort");
        filterInGroup.setType("sorting");

        ArrayList<FilterOption> sort = new ArrayList<>();
        FilterOption item1 = new FilterOption();
        item1.setId("name");
        item1.setName(sortingOptionText);
        item1.setOrder("ASC");

        FilterOption item2 = new FilterOption();
        item2.setId("name");
        item2.setName(sortingOptionText);
        item2.setOrder("DESC");

        sort.add(item1);
        sort.add(item2);

        filterInGroup.setOptions(sort);
        filterInGroups.add(filterInGroup);

        if (courseId != -1) {
            ArrayList<FilterOption> preRequisite = new ArrayList<>();
            FilterGroup filterInGroup2 = new FilterGroup();
            filterInGroup2.setId("prerequisites");
            filterInGroup2.setType("filter");

            FilterOption item3 = new FilterOption();
            item3.setId("0");
            item3.setName(AppUtils.translate("All Registrants"));

            FilterOption item4 = new FilterOption();
            item4.setId("1");
            item4.setName(AppUtils.translate("Registrants that haven't completed the prerequisites"));

            FilterOption item5 = new FilterOption();
            item5.setId("2");
            item5.setName(AppUtils.translate("Registrants that have completed the prerequisites"));

            preRequisite.add(item3);
            preRequisite.add(item4);
            preRequisite.add(item5);
            filterInGroup2.setOptions(preRequisite);
            filterInGroups.add(filterInGroup2);
        }

        return filterInGroups;
    }

    private void openFilterDialog(View v) {
        // The dialog gets currentFilters.copy() and a freshly built group list; its choice reaches
        // this activity only through onFiltersApplied.
        SortFilterDialog dialog = SortFilterDialog.newInstance(currentFilters.copy(), new ArrayList<>(filters()), "", "", "");
        showDialogFragment(dialog);
    }

    @Override
    public void onFiltersApplied(FilterSelection filterSelection, ArrayList filters) {
        // The dialog keeps the sort in the values map, and copying it to the sort field makes
        // getSort, which the requests read, match the user's choice.
        if (filterSelection.getValues().containsKey("sort")) {
            filterSelection.setSort(filterSelection.getValues().get("sort"));
        }
        currentFilters = filterSelection;
        setupFilters(filterSelection, filters());
        // Resetting the offset makes the new result replace the list rather than be appended to
        // it.
        offset = 0;
        viewModel.requestWaitList(eventId, searchText, offset, courseId == -1 ? -1 : Integer.parseInt(currentFilters.getValues().get("prerequisites")), courseId, "DESC".equalsIgnoreCase(currentFilters.getSort()), eventType);
    }

    private void onRegistrantsLoaded(EventMemberList data) {
        // A null value or error code -1000 only shows an error. While data is loading only the
        // progress bar changes, and the rows are drawn once loading ends.
        if (data == null || data.getErrorCode() == -1000) {
            AppUtils.showErrorMessage(this);
        } else {
            progressBar.setVisibility(data.isLoading() ? View.VISIBLE : View.GONE);
            if (!data.isLoading()) {
                showRegistrants(data);
            }
        }
    }

    /**
     * Stores the text so that later page loads and the bulk approve or decline use the same
     * search, and restarts at offset 0 so the results replace the current list.
     */
    private void searchRegistrants(String searchText) {
        this.searchText = searchText;
        offset = 0;
        viewModel.requestWaitList(eventId, searchText, offset, courseId == -1 ? -1 : Integer.parseInt(currentFilters.getValues().get("prerequisites")), courseId, "DESC".equalsIgnoreCase(currentFilters.getSort()), eventType);
    }

    private void showRegistrants(EventMemberList data) {
        // Hiding the footer lets the scroll listener request the next page again.
        waitingListAdapter.setShowFooter(false);
        if (data == null) {
            AppUtils.showErrorMessage(this);
            // On failure the empty screen appears only for a first page; a failed later page
            // leaves the rows already shown.
            if (offset == 0) {
                rvRegistrants.setVisibility(View.GONE);
                llEmptyScreen.setVisibility(View.VISIBLE);
            }
        } else {
            rvRegistrants.setVisibility(View.VISIBLE);
            llEmptyScreen.setVisibility(View.GONE);

            // Offset 0 means a fresh search, filter or first load, so the list is swapped;
            // otherwise the page is added to the end.
            if (offset == 0) {
                members = data.getMembers();
            } else {
                members.addAll(data.getMembers());
            }
            updateCountView();

            waitingListAdapter.setItems(members);
        }
    }

    private ArrayList<FilterGroup> selectedFilters;

    /**
     * Collects the options of the given groups that are selected in the values map and shows them
     * as a horizontal row of chips; when none are selected the row is hidden.
     */
    private void setupFilters(FilterSelection filterSelection, ArrayList<FilterGroup> filters) {
        selectedFilters = FilterGroup.collectSelected(filterSelection.getValues(), filters);
        if (!selectedFilters.isEmpty()) {

            rvFilters.setVisibility(View.VISIBLE);
            filtersListAdapter = new SortIconAdapter();
            LinearLayoutManager filtersLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            rvFilters.setNestedScrollingEnabled(false);
            rvFilters.setLayoutManager(filtersLayoutManager);
            rvFilters.setAdapter(filtersListAdapter);
            filtersListAdapter.setItems(selectedFilters);
        } else {
            rvFilters.setVisibility(View.GONE);
        }
    }

    /**
     * Counts only the loaded rows; after two pages totalling 40 rows the header reads "40
     * Registrants". An empty list hides the header and the list and shows the empty message.
     */
    private void updateCountView() {
        if (members.isEmpty()) {
            rlHeader.setVisibility(View.GONE);
            rvRegistrants.setVisibility(View.GONE);
            tvEmptyScreen.setText(emptyText);
            llEmptyScreen.setVisibility(View.VISIBLE);
        } else {
            rlHeader.setVisibility(View.VISIBLE);
            tvUsers.setText(String.format(AppUtils.translate("%d Registrants"), members.size()));
        }
    }

    private void onApproveAllClicked(View v) {
        bulkUpdateRegistrants(true);
    }

    private void onDeclineAllClicked(View v) {
        bulkUpdateRegistrants(false);
    }

@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back after recreation.
        outState.putLong("event_id", eventId);
        outState.putInt("event_type", eventType);
        outState.putLong("course_connected", courseId);
        outState.putSerializable("preSetValues", currentFilters);
    }

    @Override
    public void onApprove(EventSummary item) {
        updateRegistrantStatus(item, true);
    }

    @Override
    public void onDecline(EventSummary item) {
        updateRegistrantStatus(item, false);
    }

    /**
     * add true approves and add false declines; the registrant is identified to the task and in
     * the local list by getStartTime.
     */
    private void updateRegistrantStatus(EventSummary item, boolean add) {

        AsyncTask task = new RemoveWaitListTask(Application_Schoox.getInstance().getSession().getSessionKey(), item.getStartTime(), eventId, eventType, add, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String msg) {
                progressBar.setVisibility(View.GONE);
                AppUtils.showErrorMessage(Activity_WaitingList.this);
            }

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                if (response != null) {
                    // Only status "0" changes the list; any other status leaves the list as it is
                    // and shows no message.
                    if (response.optString("status", "").equals("0")) {
                        for (EventSummary eventSummary : members) {
                            if (eventSummary.getStartTime() == item.getStartTime()) {
                                // The break right after the removal ends the for-each before the
                                // iterator advances again, which keeps ArrayList from throwing
                                // ConcurrentModificationException.
                                members.remove(eventSummary);
                                waitingListAdapter.setItems(members);
                                updateCountView();
                                break;
                            }
                        }
                    }
                } else {
                    AppUtils.showErrorMessage(Activity_WaitingList.this);
                }
            }
        });
        task.execute();
    }

    /**
     * Sends the current search text and prerequisite filter, so the action covers the registrants
     * that match the current view. On status "0" the local list is cleared and updateCountView
     * shows the empty screen.
     */
    private void bulkUpdateRegistrants(boolean add) {
        AsyncTask task = new MassApproveTask(Application_Schoox.getInstance().getSession().getSessionKey(), eventId, courseId, searchText, eventType, courseId == -1 ? -1 : Integer.parseInt(currentFilters.getValues().get("prerequisites")), add, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String msg) {
                progressBar.setVisibility(View.GONE);
                AppUtils.showErrorMessage(Activity_WaitingList.this);
            }

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                if (response != null) {
                    if (response.optString("status", "").equals("0")) {
                        members.clear();
                        waitingListAdapter.setItems(members);
                        updateCountView();
                    }
                } else {
                    AppUtils.showErrorMessage(Activity_WaitingList.this);
                }
            }
        });
        task.execute();
    }
}
