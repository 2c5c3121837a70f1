/*
 * Shows one member's vignette progress: a header with photo, name and totals, and below it a
 * searchable, filterable list of courses loaded page by page. onViewCreated subscribes to the view
 * model's busy, error and result LiveData, then calls requestVignettePage. That task loads the
 * member summary, fills the header, sets the filter from the member's status on the first run, and
 * only then asks the view model for the first page. Pages come back through onVignettesLoaded into
 * handleVignettePage, which replaces or extends the vignettes list that the adapter also holds.
 * Scrolling, search input and the sort and filter dialog all go back through fetchVignettes, which
 * needs filterRequest to be set.
 */
package app.goals.progress;

import app.profile.ProfileLauncher;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.dashboard3.DashboardTasks;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import org.json.JSONObject;

public class VignettesFragment extends BaseFragment implements SortFilterDialog.ActionListener, CourseAdapter.CourseClickListener {

    /**
     * Kept in a field so that setFilterClickable attaches and detaches this same listener.
     */
    private View.OnClickListener filterClickListener = view -> onFilterClicked(view);
    private Handler handler = new Handler();
    private Application_Schoox app;
    private GoalProgressViewModel viewModel;
    /**
     * Mirrors the last page's "more" flag; the scroll listener and loadMore stop paging once it is
     * false.
     */
    private boolean hasMore;
    private CourseAdapter adapter;
    /**
     * Time in milliseconds before which a pending search check is ignored; each accepted keystroke
     * pushes it one second ahead.
     */
    private long lastSearchTime;
    /**
     * The same list object the adapter holds after setCourses, so appending to it adds rows.
     */
    private List vignettes = new ArrayList();
    private String searchText = "";

    private SortIconAdapter filterAdapter;
    private long memberId;
    private boolean myDashboard;
    private RecyclerView courseList;
    private RelativeLayout loadingLayout;
    private RelativeLayout noResultsLayout;

    private RoundedImageView coverImage;
    private TextView nameText;
    private TextView vignetteCountText;
    private TextView totalVignettesLabel;
    private TextView hoursText;
    private TextView timeSpentLabel;
    private TextView successRateText;
    private TextView successRateLabel;

    private ImageView filterButton;
    private LinearLayout filtersContainer;
    private RecyclerView filtersList;
    /**
     * Current values under the keys "sort", "sortBy" and "filtering"; null until the first summary
     * arrives.
     */
    private FilterSelection filterRequest;
    /**
     * Set when the first filter is built, so later summary reloads keep the user's choice instead
     * of resetting to the member's status.
     */
    private boolean filtersApplied = false;

    /**
     * Passing true removes the listener, so taps do nothing while a request runs; passing false
     * restores it.
     */
    private void setFilterClickable(boolean isLoading) {
        filterButton.setOnClickListener(isLoading ? null : filterClickListener);
    }

    /**
     * Loads the member summary and chains into the first list page from onSuccess, so the header
     * and the filter are set before any page is requested.
     */
    private void requestVignettePage(final int offset) {
        new DashboardTasks.PersonTask(Application_Schoox.getInstance().getUser().getId(), -999, offset, myDashboard, memberId, "vignettes", false, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {
                AppUtils.showErrorMessage(getActivity());
            }

            @Override
            public void onStart() {
                // Disables the filter button and blanks the totals while the summary loads.
                setFilterClickable(true);
                clearStatsViews();
            }

            @Override
            public void onFinish() {
                // Turns the filter button back on when the task finishes.
                setFilterClickable(false);
            }

            @Override
            public void onSuccess(JSONObject response) {
                MemberSummary summary = MemberSummary.fromJson(response);
                bindSummary(summary);
                // Only the first successful summary sets the filter; for example, a member status
                // of 2 starts the list on archived courses.
                if (!filtersApplied) {
                    setFilterStatus(summary.getStatus());
                }
                // Fetches from offset 0, so after a filter change the list starts over from its
                // first page.
                fetchVignettes(0, true);
            }
        }).execute(new Void[0]);
    }

    /**
     * The ids of the filtering options are the values sent as "filtering". The compliance option
     * is added only for users who have compliance, and both sort options share the id "name" and
     * differ only in order.
     */
    private ArrayList buildFilterOptions() {
        ArrayList groups = new ArrayList();

        FilterGroup sortGroup = new FilterGroup();
        sortGroup.setId("sort");
        sortGroup.setType("sorting");
        FilterOption sortAsc = new FilterOption();
        sortAsc.setId("name");
        sortAsc.setName(AppUtils.localize("Name"));
        sortAsc.setOrder("ASC");
        FilterOption sortDesc = new FilterOption();
        sortDesc.setId("name");
        sortDesc.setName(AppUtils.localize("Name"));
        sortDesc.setOrder("DESC");
        ArrayList sortOptions = new ArrayList();
        sortOptions.add(sortAsc);
        sortOptions.add(sortDesc);
        sortGroup.setOptions(sortOptions);
        groups.add(sortGroup);

        FilterGroup filterGroup = new FilterGroup();
        filterGroup.setId("filtering");
        ArrayList filterOptions = new ArrayList();
        FilterOption all = new FilterOption();
        all.setId("0");
        all.setName(AppUtils.localize("All Courses"));
        filterOptions.add(all);
        FilterOption active = new FilterOption();
        active.setId("1");
        active.setName(AppUtils.localize("Active Courses"));
        filterOptions.add(active);
        FilterOption archived = new FilterOption();
        archived.setId("2");
        archived.setName(AppUtils.localize("Archived Courses"));
        filterOptions.add(archived);
        FilterOption dropout = new FilterOption();
        dropout.setId("4");
        dropout.setName(AppUtils.localize("Dropout Courses"));
        filterOptions.add(dropout);
        if (Application_Schoox.getInstance().getUser().hasCompliance()) {
            FilterOption compliance = new FilterOption();
            compliance.setId("5");
            compliance.setName(AppUtils.localize("Compliance Courses"));
            filterOptions.add(compliance);
        }
        filterGroup.setOptions(filterOptions);
        groups.add(filterGroup);

        return groups;
    }

    /**
     * Parses "filtering" as an integer, so that value must hold digits. The first load, search and
     * filter changes pass isLoading true; loadMore passes false.
     */
    private void fetchVignettes(int offset, boolean isLoading) {
        viewModel.startUpdate(app.getUser().getId(), memberId,
                Integer.parseInt(filterRequest.getValues().get("filtering")),
                filterRequest.getValues().get("sort"),
                filterRequest.getValues().get("sortBy"),
                searchText, offset, 3, false, myDashboard, isLoading);
    }

    /**
     * Replaces the whole selection with name ascending plus the given status as the filter, for
     * example status 0 becomes filtering "0".
     */
    private void setFilterStatus(int status) {
        HashMap values = new HashMap();
        values.put("sortBy", "name");
        values.put("sort", "ASC");
        values.put("filtering", String.valueOf(status));
        filterRequest = new FilterSelection();
        filterRequest.setValues(values);
        filtersApplied = true;
    }

    private void onFilterClicked(View view) {
        // The dialog starts from the current selection, so taps before the first summary arrives
        // are ignored.
        if (filterRequest == null) {
            return;
        }
        showDialog(SortFilterDialog.newInstance(filterRequest.copy(),
                new ArrayList(buildFilterOptions()), "", "", ""));
    }

    /**
     * The error value is not inspected; any value shows the generic message.
     */
    private void showError(Integer response) {
        AppUtils.showErrorMessage(getActivity());
    }

    /**
     * Showing the loader hides both the list and the empty state; hiding it leaves both for
     * handleVignettePage to set.
     */
    private void setLoadingVisible(Boolean isLoading) {
        loadingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (isLoading) {
            noResultsLayout.setVisibility(View.GONE);
            courseList.setVisibility(View.GONE);
        }
    }

    /**
     * The view model's last progress value is used as the page offset, which decides whether the
     * page replaces or extends the list.
     */
    private void onVignettesLoaded(VignettePage response) {
        loadingLayout.setVisibility(View.GONE);
        handleVignettePage(response, viewModel.getLastProgress());
        showFilters();
    }

    private void openMemberProfile(View view) {
        ProfileLauncher.openProfile(getContext(), memberId);
    }

    /**
     * The guards stop a second request while a page is in flight and stop paging once the server
     * reports no more pages.
     */
    private void loadMore(int offset) {
        if (adapter.isLoading() || !hasMore) {
            return;
        }
        // Setting the flag and redrawing turns the last row into the loading row until the page
        // arrives.
        adapter.setLoading(true);
        adapter.notifyDataSetChanged();
        fetchVignettes(offset, false);
    }

    /**
     * onCreateView reads the "member" and "myDashboard" arguments set here.
     */
    public static VignettesFragment newInstance(long memberId, boolean myDashboard) {
        VignettesFragment fragment = new VignettesFragment();
        Bundle args = new Bundle();
        args.putLong("member", memberId);
        args.putBoolean("myDashboard", myDashboard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the selected sort and filter as icons in a horizontal strip, and hides the strip when
     * nothing is selected.
     */
    private void showFilters() {
        ArrayList allOptions = buildFilterOptions();
        ArrayList active = FilterGroup.collectSelected(filterRequest.getValues(), allOptions);

        if (!active.isEmpty()) {
            // The adapter and layout manager are set up on the first call and reused on later
            // refreshes.
            if (filterAdapter == null) {
                filterAdapter = new SortIconAdapter();
                LinearLayoutManager lm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                filtersList.setNestedScrollingEnabled(false);
                filtersList.setLayoutManager(lm);
                filtersList.setAdapter(filterAdapter);
            }
            filterAdapter.setItems(active);
            filtersContainer.setVisibility(View.VISIBLE);
        } else {
            filtersContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Dashes stand in for the totals while a new summary loads.
     */
    private void clearStatsViews() {
        vignetteCountText.setText("-");
        hoursText.setText("-");
        successRateText.setText("-");
    }

    /**
     * Offset 0 means a fresh query: an empty or failed page shows the no-results state, and a
     * non-empty page replaces the list. For a later offset such as 20, an empty page only removes
     * the loading row and a non-empty page is appended.
     */
    private void handleVignettePage(VignettePage page, int offset) {
        if (page == null) {
            AppUtils.showErrorMessage(getActivity());
            // After a failed page, paging stays off until a later page sets the flag again.
            hasMore = false;
            if (offset == 0) {
                noResultsLayout.setVisibility(View.VISIBLE);
                courseList.setVisibility(View.GONE);
            }
            return;
        }

        hasMore = page.isHasMore();

        if (page.getCourses() == null || page.getCourses().isEmpty()) {
            hasMore = false;
            if (offset == 0) {
                noResultsLayout.setVisibility(View.VISIBLE);
                courseList.setVisibility(View.GONE);
            } else {
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        noResultsLayout.setVisibility(View.GONE);
        courseList.setVisibility(View.VISIBLE);
        // Clearing the flag before setCourses lets that redraw turn the last row back into a
        // course.
        adapter.setLoading(false);

        if (offset == 0) {
            vignettes = page.getCourses();
        } else {
            // Appends to the list the adapter already holds; setCourses then redraws it.
            vignettes.addAll(page.getCourses());
        }
        adapter.setCourses(vignettes);
    }

    private void bindSummary(MemberSummary summary) {
        Picasso.get().load(summary.getPhoto()).error(DrawableRes.profile_placeholder).into(coverImage);
        coverImage.setOnClickListener(view -> openMemberProfile(view));
        String fullName = summary.getName() + " " + summary.getSurname();
        nameText.setText(fullName);
        vignetteCountText.setText(String.valueOf(summary.getTotalVignettes()));
        totalVignettesLabel.setText(AppUtils.localize("Total Vignettes"));
        hoursText.setText(summary.getTotalHours());
        timeSpentLabel.setText(AppUtils.localize("Time Spent"));
        String successRate = summary.getSuccessRate() + "%";
        successRateText.setText(successRate);
        successRateLabel.setText(AppUtils.localize("Success Rate"));
    }

    /**
     * Copies just the three keys into the existing selection, then reloads the summary, which
     * fetches page 0 with the new values. filtersApplied is already true, so the member's status
     * does not overwrite the new values.
     */
    public void onFiltersApplied(FilterSelection selection, ArrayList active) {
        filterRequest.getValues().remove("sort");
        filterRequest.getValues().put("sort", selection.getValues().get("sort"));
        filterRequest.getValues().remove("sortBy");
        filterRequest.getValues().put("sortBy", selection.getValues().get("sortBy"));
        filterRequest.getValues().remove("filtering");
        filterRequest.getValues().put("filtering", selection.getValues().get("filtering"));
        requestVignettePage(Integer.parseInt(filterRequest.getValues().get("filtering")));
    }

    public void onAttach(Context activity) {
        super.onAttach(activity);
        AppUtils.log("onAttach");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        View v = inflater.inflate(LayoutIds2.fragment_vignettes, parent, false);
        memberId = getArguments().getLong("member");
        myDashboard = getArguments().getBoolean("myDashboard");

        courseList = v.findViewById(ViewIds.vignettes_list);
        loadingLayout = v.findViewById(ViewIds.loading_layout);
        noResultsLayout = v.findViewById(ViewIds.no_results_layout);
        ((Button) v.findViewById(ViewIds.no_results_button)).setText(AppUtils.localize("No vignettes to show"));

        coverImage = v.findViewById(ViewIds.member_photo);
        nameText = v.findViewById(ViewIds.member_name);
        TextView searchInput = (EditText) v.findViewById(ViewIds.search_input);
        searchInput.setHint(AppUtils.localize("Search"));

        filterButton = v.findViewById(ViewIds.filter_button);
        filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filter_icon));
        filtersContainer = v.findViewById(ViewIds.filters_container);
        filtersList = v.findViewById(ViewIds.filters_list);
        // The button starts inert and becomes tappable when the first request's onFinish runs.
        setFilterClickable(true);

        vignetteCountText = v.findViewById(ViewIds.total_vignettes_value);
        totalVignettesLabel = v.findViewById(ViewIds.total_vignettes_label);
        hoursText = v.findViewById(ViewIds.time_spent_value);
        timeSpentLabel = v.findViewById(ViewIds.time_spent_label);
        successRateText = v.findViewById(ViewIds.success_rate_value);
        successRateLabel = v.findViewById(ViewIds.success_rate_label);

        adapter = new CourseAdapter(getContext(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        courseList.setLayoutManager(layoutManager);
        courseList.setAdapter(adapter);
        courseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The total item count doubles as the next page's offset: with 20 rows and the
                // last visible row at 15, 15 + 5 >= 20, so loadMore(20) runs.
                int first = layoutManager.getItemCount();
                int last = layoutManager.findLastVisibleItemPosition();
                // Request the next page once the list is scrolled within 5 items of its end
                if (hasMore && last + 5 >= first) {
                    if (!adapter.isLoading()) {
                        loadMore(first);
                    }
                }
            }
        });

        // fetchVignettes reads app and viewModel; its first call comes after the summary request
        // that onViewCreated starts.
        app = (Application_Schoox) getActivity().getApplication();
        viewModel = new ViewModelProvider(this).get(GoalProgressViewModel.class);

        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable edit) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Lengths 1 to 3 are ignored. An empty box, or 4 or more characters, starts a
                // search, so clearing the text reloads the unfiltered list.
                if (adapter == null || (s.length() <= 3 && s.length() != 0)) {
                    return;
                }
                // Search only once typing has paused for a second
                lastSearchTime = 1000 + System.currentTimeMillis();
                courseList.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                // Each keystroke posts its own check, and only the latest one finds its time
                // reached. For example, keys at 0 ms and 500 ms set the time to 1500 ms, so the
                // check at 1000 ms is skipped and the check at 1500 ms searches.
                handler.postDelayed(() -> applySearch(s), 1000);
            }

            private void applySearch(CharSequence text) {
                if (System.currentTimeMillis() >= lastSearchTime) {
                    searchText = text.toString();
                    // With no selection there is nothing to query yet, so the loader is simply
                    // hidden.
                    if (filterRequest != null) {
                        fetchVignettes(0, true);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        return v;
    }

    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // Observing with the view lifecycle ties these subscriptions to this view. Registering
        // them before requestVignettePage means the first page's result reaches onVignettesLoaded.
        viewModel.completedLiveData.observe(getViewLifecycleOwner(), response -> showError((Integer) response));
        viewModel.busyLiveData.observe(getViewLifecycleOwner(), response -> setLoadingVisible((Boolean) response));
        viewModel.resultLiveData.observe(getViewLifecycleOwner(), response -> onVignettesLoaded((VignettePage) response));
        requestVignettePage(0);
    }
}
