/*
 * Lists review cycles for the current user with paging, debounced search and a sort/filter dialog.
 * Each load runs a GetInstancesTask with a start index, the search text and the filter. The task
 * callback feeds handleResponse, which replaces the adapter's list when the start index is 0 and
 * appends to it otherwise. The fragment's hasMore records whether the server has more pages, while
 * the adapter's hasMore marks a page request in flight and shows the loading row. Tapping a row
 * opens the by-employees review screen for that cycle.
 */
package app.reviews;

import android.content.Intent;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.dashboard.performance_reviews.reviewByEmployees.Activity_PerformanceReviewsByEmployees;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;

import performance.review.GetInstancesTask;
import performance.review.IndexedItemListener;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class ReviewCyclesFragment extends core.schoox.utils.BaseFragment implements ReviewCyclesAdapter.ReviewCycleListener, SortFilterDialog.ActionListener {

    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private ProgressBar progressBar;
    private ReviewCyclesAdapter adapter;

    private ImageView filterButton;

    private ArrayList<ReviewItem> items = new ArrayList<>();
    private ArrayList<FilterOption> profiles = new ArrayList<>();

    private Handler handler;
    /**
     * Earliest time the pending search may run. Each qualifying keystroke pushes it one second
     * ahead, so only the runnable posted last passes its check.
     */
    private long lastRequestTime;

    private String searchText = "";
    /**
     * Server-reported flag that another page exists. It is separate from the adapter's flag, which
     * means a page is being fetched.
     */
    private boolean hasMore;
    /**
     * Current sort and filter values, sent with every load and offered to the dialog.
     */
    private FilterSelection filter;
    private int userId;

    /**
     * Success and failure both end in handleResponse; a cancel does nothing.
     */
    private IndexedItemListener taskCallback = new IndexedItemListener() {
        @Override
        public void onFailure(AsyncTask asyncTask, Object failure) {
            // The failure path has no start index, so it infers one. It uses items.size() when a
            // next-page request was in flight and 0 otherwise, and handleResponse treats 0 as a
            // failed first page.
            handleResponse(null, adapter.isHasMore() ? items.size() : 0);
        }

        @Override
        public void onCancel(AsyncTask asyncTask) {
        }

        @Override
        public void onSuccess(AsyncTask asyncTask, Object result, int startIndex) {
            onResponse(asyncTask, (ReviewCyclesResponse) result, startIndex);
        }

        public void onResponse(AsyncTask aTask, ReviewCyclesResponse courses, int start) {
            handleResponse(courses, start);
        }
    };


    /**
     * Builds the three groups the dialog shows: two sort options on review_start that differ only
     * in order, the profiles from the response, and an All/Current choice. The group ids match the
     * keys of the filter values map.
     */
    private ArrayList<FilterGroup> buildFilterGroups(ArrayList<FilterOption> profiles) {
        ArrayList<FilterGroup> groups = new ArrayList<>();

        FilterGroup sortGroup = new FilterGroup();
        sortGroup.setId("sort");

        ArrayList<FilterOption> sortOptions = new ArrayList<>();

        FilterOption sortAsc = new FilterOption();
        sortAsc.setId("review_start");
        sortAsc.setName(AppUtils.localize("Period"));
        sortAsc.setOrder("ASC");
        sortOptions.add(sortAsc);

        FilterOption sortDesc = new FilterOption();
        sortDesc.setId("review_start");
        sortDesc.setName(AppUtils.localize("Period"));
        sortDesc.setOrder("DESC");
        sortOptions.add(sortDesc);

        sortGroup.setOptions(sortOptions);

        groups.add(sortGroup);

        FilterGroup profileGroup = new FilterGroup();
        profileGroup.setId("profile");
        profileGroup.setOptions(profiles);
        groups.add(profileGroup);

        FilterGroup currentGroup = new FilterGroup();
        currentGroup.setId("current");

        ArrayList<FilterOption> currentOptions = new ArrayList<>();

        FilterOption allOption = new FilterOption();
        allOption.setId("all");
        allOption.setName(AppUtils.localize("All"));
        currentOptions.add(allOption);

        FilterOption currentOption = new FilterOption();
        currentOption.setId("current");
        currentOption.setName(AppUtils.localize("Current"));
        currentOptions.add(currentOption);

        currentGroup.setOptions(currentOptions);
        groups.add(currentGroup);

        return groups;
    }

    private void loadReviews(int position, String searchText, FilterSelection filter) {
        // The task receives every parameter through its constructor; execute is given an empty
        // argument array.
        new GetInstancesTask(taskCallback, userId, filter, searchText, position).execute(new String[0]);
    }

    @

            Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @

            Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds2.fragmentReviewCycles, null);

        // Defaults are all cycles, no profile, and ascending by review_start. The values map
        // mirrors the typed fields under the keys that onFiltersApplied later reads back.
        filter = new FilterSelection();
        filter.setSelectedLabel("all");
        filter.setDisplayName("");
        filter.setSort("ASC");
        filter.setSortBy("review_start");

        HashMap<String, String> filters = new HashMap<>();
        filters.put("sort", "ASC");
        filters.put("sortBy", "review_start");
        filters.put("profile", "");
        filters.put("current", "all");
        filter.setValues(filters);

        // userId stays 0 when there is no activity.
        if (getActivity() != null)
            userId = ((Application_Schoox) getActivity().getApplication()).getUser().getId();

        adapter = new ReviewCyclesAdapter();
        adapter.setReviewType("reviewByCycles");
        adapter.setListener(this);

        handler = new Handler();
        setupViews(rootView);
        showLoading(true);
        // The first page is requested as soon as the view exists, with the progress bar showing.
        loadReviews(0, searchText, filter);

        return rootView;
    }

    private void setupViews(View rootView) {
        progressBar = rootView.findViewById(ViewIds.progressBar);
        filterButton = rootView.findViewById(ViewIds.filterButton);
        emptyView = rootView.findViewById(ViewIds.emptyLayout);
        ((TextView) rootView.findViewById(ViewIds.emptyText)).setText(AppUtils.localize("No review cycles available"));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView = rootView.findViewById(ViewIds.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Request the next page when the end of the list is near
                int totalItems = layoutManager.getItemCount();
                int last = layoutManager.findLastVisibleItemPosition();
                // A next page is requested once the last visible position is within five of the
                // end and no page request is in flight. Example: with 20 items and last visible
                // 15, 20 <= 20 holds, so loadNextPage(20) runs; it still checks the server's
                // hasMore first.
                if (totalItems <= last + 5 && !adapter.isHasMore())
                    loadNextPage(totalItems);
            }
        });

        rootView.findViewById(ViewIds.searchLayout).setVisibility(View.VISIBLE);

        EditText searchView = rootView.findViewById(ViewIds.searchInput);
        searchView.setHint(AppUtils.localize("Search"));
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(final CharSequence sequence, int start, int before, int count) {

                // Text changes can arrive before the adapter exists.
                if (adapter == null)return;

                // Queries of one to three characters are ignored. Four or more, or clearing the
                // field, schedule a search.
                if (sequence.length() > 3 || sequence.length() == 0)
                {
                    // Search only after typing has paused for a second
                    lastRequestTime = System.currentTimeMillis() + 1000;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Each keystroke posts its own runnable, and a runnable searches only
                            // if no later keystroke has moved lastRequestTime past now. Example:
                            // keys at t=0 and t=500 set the deadline to 1500, so the run at 1000
                            // skips and the run at 1500 searches.
                            if (System.currentTimeMillis() >= lastRequestTime) {
                                searchText = sequence.toString();
                                reload(searchText);
                            }
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * The adapter flag stops a second request while a page is loading, and the fragment flag stops
     * requests once the server reports no more. Setting the adapter flag turns the last row into
     * the loading row before the request starts.
     */
    private void loadNextPage(int position) {
        if (adapter.isHasMore())return;

        if (hasMore){
            adapter.setHasMore(true);
            adapter.notifyDataSetChanged();
            loadReviews(position, searchText, filter);
        }
    }

    private void reload(String searchText) {
        showLoading(true);
        loadReviews(0, searchText, filter);
    }

    /**
     * With show false, both the list and the empty view become visible; handleResponse then hides
     * whichever one doesn't apply.
     */
    private void showLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * position is the start index of the request: 0 means the list is replaced, and anything else
     * means a page is appended.
     */
    private void handleResponse(ReviewCyclesResponse response, int position) {
        showLoading(false);

        // A failed first page shows the empty view. A failed later page keeps the list and only
        // drops the loading row. In both cases paging stops until a reload.
        if (response == null) {
            AppUtils.showErrorMessage(getActivity());
            hasMore = false;
            if (position == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            adapter.setHasMore(false);
            adapter.notifyDataSetChanged();
            return;
        }

        hasMore = response.isHasMore();

        // Profiles come from the first response that carries any, so later responses don't change
        // the dialog's options.
        if (profiles.isEmpty()) profiles = response.getProfiles();

        // The filter button only gets a click handler after a successful response.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(SortFilterDialog.newInstance(
                        filter.copy(),
                        new ArrayList<>(buildFilterGroups(profiles)),
                        "",
                        "",
                        ""
                ));
            }
        });

        // An empty first page shows the empty view; an empty later page just removes the loading
        // row.
        if (response.getCycles() == null || response.getCycles().isEmpty()) {
            hasMore = false;
            if (position == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setHasMore(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The loading row is dropped before setItems, so its notifyDataSetChanged redraws
            // without it. A first page takes over the response's list; later pages are appended to
            // the list the adapter already holds.
            adapter.setHasMore(false);
            if (position == 0)
                items = response.getCycles();
            else
                items.addAll(response.getCycles());
            adapter.setItems(items);
        }
    }

    @Override
    public void onReviewClick(ReviewItem item) {
        // Passes the row's name, id and review period as extras.
        Intent intent = new Intent(getActivity(), Activity_PerformanceReviewsByEmployees.class);
        intent.putExtra("title", item.getName());
        intent.putExtra("reviewProfileId", item.getId());
        intent.putExtra("reviewProfileCycleDate", item.getReviewPeriod());
        startActivity(intent);
    }

    @Override
    public void onFiltersApplied(FilterSelection filterSelection, ArrayList ignored) {
        if (filterSelection.getValues() != null && !filterSelection.getValues().isEmpty()) {
            filterSelection.setSelectedLabel(filterSelection.getValues().get("current"));
            filterSelection.setDisplayName(filterSelection.getValues().get("profile"));
            filterSelection.setSort(filterSelection.getValues().get("sort"));
            filterSelection.setSortBy(filterSelection.getValues().get("sortBy"));
        }

        filter = filterSelection;
        filterButton.setSelected(true);
        showLoading(true);
        loadReviews(0, searchText, filter);
    }
}
