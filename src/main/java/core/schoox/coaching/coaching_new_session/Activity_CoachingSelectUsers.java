/*
 * Lists users for a new coaching session, narrowed by a filter selection and a search query. A tap
 * opens the new-session screen with that user and the chosen date. Every load goes through the
 * view model's loadFilteredRequests with a paging cursor, an offset, the query and the current
 * FilterSelection values. Results come back through the filterResults LiveData into showUsers,
 * which keeps the paging state (hasMoreUsers, nextCursor, lastScrollPosition) that the scroll
 * listener reads to request the next page. The filter screen and the new-session screen are
 * started through result launchers, and a successful new-session result also closes this screen.
 */
package core.schoox.coaching.coaching_new_session;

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
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.coaching.UserPage;
import app.filter.FilterSelection;
import app.filter.SortIconAdapter;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unchecked")
public class Activity_CoachingSelectUsers extends SchooxActivity implements ParticipantAdapter.SessionSelectListener {

    /**
     * True while the last page reported more results. The scroll listener only pages while it is
     * set, and showUsers clears it on an empty or null page.
     */
    private boolean hasMoreUsers;

    private Handler handler;
    private EditText searchField;

    private ImageView filterButton;
    private RecyclerView filterChipList;
    private ParticipantAdapter userAdapter;
    private RecyclerView userList;
    private SortIconAdapter filterAdapter;
    private LinearLayout filterContainer;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private CoachingSessionsViewModel viewModel;
    private long nextSearchTime;
    /**
     * Raw list of every user shown so far: a first page replaces it and later pages are appended.
     */
    private ArrayList users = new ArrayList();
    /**
     * Paging link from the last page, passed back as the cursor of the next request; it stays
     * empty for a fresh load.
     */
    private String nextCursor = "";
    private FilterSelection filters;
    private ArrayList filterItems;
    private long selectedDate;
    /**
     * Offset of the page in flight or last shown. A value of 0 marks a first-page load and lets
     * showUsers drive the full-screen loading view.
     */
    private int lastScrollPosition;

    /**
     * Registered as field initialisers so the launchers exist before the activity is started, as
     * the activity result API requires.
     */
    ActivityResultLauncher<Intent> filterLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (result) -> onFilterResult(result)
    );

    ActivityResultLauncher<Intent> finishLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (result) -> onFinishResult(result)
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.coaching_select_users);

        // Starts from the session's default filters unless the session reports them reset, in
        // which case an empty selection is used.
        if (!Application_Schoox.getInstance().getSession().isFilterReset()) {
            filters = Application_Schoox.getInstance().getSession().getDefaultFilters();
        } else {
            filters = new FilterSelection();
        }
        HashMap<String, String> filters2 = new HashMap<>();
        // The state value "3" and filter 0 are forced on top of either starting selection.
        filters2.put("state", "3");
        filters.setValues(filters2);
        filters.setFilter(0);

        if (savedInstanceState == null) {
            selectedDate = getIntent().getLongExtra("selectedDate", 0);
        } else {
            selectedDate = savedInstanceState.getLong("selectedDate", 0);
            // Restored filters replace the whole selection built above, including the forced state
            // value, with whatever was saved.
            filters = (FilterSelection) savedInstanceState.getSerializable("presetValues");
        }

        viewModel = new ViewModelProvider(this).get(CoachingSessionsViewModel.class);
        handler = new Handler();

        setupViews();
    }


    private void setupViews() {
        setToolbarTitle(AppUtils.translate("New Coaching Session"));

        loadingView = findViewById(ViewIds.loading_layout);

        emptyView = findViewById(ViewIds.empty_layout);
        TextView emptyText = findViewById(ViewIds.empty_text);
        emptyText.setText(AppUtils.translate("No data to show"));

        TextView selectedDateText = findViewById(ViewIds.selected_text);
        // A date of 0 means none was passed, so the label shows the current time. The value 0 is
        // still what gets forwarded to the next screen.
        if (selectedDate != 0) {
            selectedDateText.setText(String.format(AppUtils.translate("Selected: %s"), DateTimeUtils.formatDefaultDateMillis(selectedDate)));
        } else {
            selectedDateText.setText(String.format(AppUtils.translate("Selected: %s"), DateTimeUtils.formatDefaultDateMillis(System.currentTimeMillis())));
        }

        filterButton = findViewById(ViewIds.filter_button);
        filterButton.setBackground(ContextCompat.getDrawable(this, DrawableRes.filter_icon));
        filterButton.setOnClickListener(this::openFilters);

        filterChipList = findViewById(ViewIds.filter_chip_list);
        filterContainer = findViewById(ViewIds.filter_container);

        searchField = findViewById(ViewIds.search_input);
        searchField.setHint(AppUtils.translate("Search"));
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Search only once typing has paused for a second
                if (s.length() > 3 || s.length() == 0) {
                    nextSearchTime = System.currentTimeMillis() + 1000;
                    // Debounced like the other selection screens: one to three characters start
                    // nothing, and each new qualifying keystroke moves the deadline so only the
                    // last posted callback searches.
                    handler.postDelayed(() -> search(s), 1000);
                }
            }

            private void search(CharSequence text) {
                if (System.currentTimeMillis() >= nextSearchTime) {
                    // A search restarts at offset 0 with an empty cursor, so its result replaces
                    // the list.
                    viewModel.loadFilteredRequests("", 0, text.toString(),
                            filters.getValues(), filters.getStyleType(), filters.getAboveUnit(), filters.getUnit(), filters.getJob());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        userAdapter = new ParticipantAdapter();
        userAdapter.setListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        userList = findViewById(ViewIds.user_list);
        userList.setAdapter(userAdapter);
        userList.setLayoutManager(layoutManager);

        userList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int itemCount = layoutManager.getItemCount();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                // Load the next page once the list is scrolled within 5 items of its end
                if (hasMoreUsers) {
                    // Example: with 20 items loaded and item 15 last visible, 20 <= 20 holds, so
                    // the next page is requested with offset 20. With item 14 visible, 20 <= 19
                    // fails and nothing is sent.
                    lastPosition += 5;
                    if (itemCount <= lastPosition && !userAdapter.isFooterEnabled()) {
                        // The footer also acts as an in-flight guard: while it is on, further
                        // scroll events send no request, and showUsers turns it off when a page
                        // with users arrives.
                        userAdapter.setFooterEnabled(true);
                        lastScrollPosition = itemCount;
                        viewModel.loadFilteredRequests(nextCursor, itemCount, searchField.getText().toString(),
                                filters.getValues(), filters.getStyleType(), filters.getAboveUnit(), filters.getUnit(), filters.getJob());
                    }
                }
            }
        });

        // Every load, whether first page or later, reports through this one observer.
        viewModel.filterResults.observe(this, res -> onUsersChanged((UserPage) res));
        viewModel.loadFilteredRequests("", 0, "", filters.getValues(), filters.getStyleType(),
                filters.getAboveUnit(), filters.getUnit(), filters.getJob());
    }

    private void openFilters(View view) {
        Intent filterIntent = new Intent(this, Activity_OrganizeFilters.class);
        Bundle filterBundle = new Bundle();
        filterBundle.putString("page_type", "coach");
        filterBundle.putString("org_filter_type_id", filters.getStyleType());
        filterBundle.putString("org_filter_above_unit_id", filters.getAboveUnit());
        filterBundle.putString("org_filter_unit_id", filters.getUnit());
        filterBundle.putString("org_filter_job_id", filters.getJob());
        filterIntent.putExtras(filterBundle);
        filterLauncher.launch(filterIntent);
    }

    private void onUsersChanged(UserPage result) {
        showUsers(result);
    }

    private void onFilterResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK || result.getData() == null || result.getData().getExtras() == null)
            return;
        Bundle resultData = result.getData().getExtras();
        filters.setStyleType(resultData.getString("org_filter_type_id", ""));
        filters.setAboveUnit(resultData.getString("org_filter_above_unit_id", ""));
        filters.setUnit(resultData.getString("org_filter_unit_id", ""));
        filters.setJob(resultData.getString("org_filter_job_id", ""));
        filters.setTypeLabel(resultData.getString("org_filter_type_title", ""));
        filters.setAboveUnitLabel(resultData.getString("org_filter_above_unit_title", ""));
        filters.setUnitLabel(resultData.getString("org_filter_unit_title", ""));
        filters.setJobLabel(resultData.getString("org_filter_job_title", ""));

        // The button is marked active when any of the four filter ids differs from "0". With all
        // four at "0", its tint goes back to the default colour.
        if (!filters.getStyleType().equalsIgnoreCase("0") || !filters.getUnit().equalsIgnoreCase("0") ||
                !filters.getAboveUnit().equalsIgnoreCase("0") || !filters.getJob().equalsIgnoreCase("0")) {
            filterButton.setSelected(true);
            AppUtils.setImageTint(filterButton, Application_Schoox.getInstance().getSession().getAccentColor());
        } else {
            filterButton.setSelected(false);
            filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ColorRes.color_default)));
        }
        refreshFilterChips(filters);
        // Changing the filter keeps the current search text in the request and restarts from
        // offset 0.
        viewModel.loadFilteredRequests("", 0, searchField.getText().toString(),
                filters.getValues(), filters.getStyleType(), filters.getAboveUnit(), filters.getUnit(), filters.getJob());
    }

    private void onFinishResult(ActivityResult result) {
        // RESULT_OK from the new-session screen closes this screen as well. Any other result
        // leaves the user list open so the user can pick again.
        if (result.getResultCode() == RESULT_OK) {
            finish();
        }
    }

    private void showUsers(UserPage result) {
        // A null page counts as nothing to show: paging stops and the empty view replaces the list
        // and spinner.
        if (result == null) {
            AppUtils.hideProgress(this);
            hasMoreUsers = false;
            emptyView.setVisibility(View.VISIBLE);
            userList.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            return;
        }

        // The full-screen loading view is only driven for first-page loads or when no more pages
        // are expected. Later pages rely on the adapter footer instead.
        if (lastScrollPosition == 0 || !hasMoreUsers) {
            loadingView.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
        }

        // A loading page only toggles the indicator; paging state and items change only when data
        // arrives.
        if (result.isLoading()) {
            return;
        }

        // Stores the page's count, its more flag and its next link for the following scroll
        // request.
        lastScrollPosition = result.getCount();
        hasMoreUsers = result.isMore();
        nextCursor = result.getNextLink();

        if (result.getUsers() != null && !result.getUsers().isEmpty()) {
            emptyView.setVisibility(View.GONE);
            userList.setVisibility(View.VISIBLE);
            userAdapter.setFooterEnabled(false);
            // A count of 0 marks a fresh result and replaces the list, while any other count
            // appends to what is shown.
            if (result.getCount() == 0) {
                users = result.getUsers();
            } else {
                users.addAll(result.getUsers());
            }
            userAdapter.setItems(users);
        } else {
            // An empty page ends paging. On a fresh result the empty view shows; on a later page
            // the existing items stay and only the footer goes away.
            hasMoreUsers = false;
            if (result.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                userList.setVisibility(View.GONE);
            } else {
                userAdapter.setFooterEnabled(false);
                userAdapter.notifyDataSetChanged();
            }
        }
        refreshFilterChips(filters);
    }

    private void refreshFilterChips(FilterSelection filters2) {
        // Chips are only rebuilt while the filter button is visible. A new adapter is made on
        // every call, and the container hides when bindFilterView adds no items.
        if (filterButton.getVisibility() == View.VISIBLE) {
            filterItems = new ArrayList();
            filters2.bindFilterView(filterItems, filterButton);

            if (!filterItems.isEmpty()) {
                filterContainer.setVisibility(View.VISIBLE);
                filterAdapter = new SortIconAdapter();
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                filterChipList.setNestedScrollingEnabled(false);
                filterChipList.setLayoutManager(layoutManager);
                filterChipList.setAdapter(filterAdapter);
                filterAdapter.setItems(filterItems);
            } else {
                filterContainer.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onSessionSelected(long userId, String userImage, String userName) {
        // Passes the picked user and the date as held here to the new-session screen; the date is
        // 0 when none was given.
        Intent finalIntent = new Intent(this, Activity_CoachingNewSession.class);
        finalIntent.putExtra("selectedUserId", userId);
        finalIntent.putExtra("selectedUserImage", userImage);
        finalIntent.putExtra("selectedUserName", userName);
        finalIntent.putExtra("selectedTimestamp", selectedDate);

        finishLauncher.launch(finalIntent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved filters include any changes from the filter screen and are restored in onCreate in
        // place of the defaults.
        outState.putSerializable("presetValues", filters);
        outState.putLong("selectedDate", selectedDate);
        super.onSaveInstanceState(outState);
    }

}
