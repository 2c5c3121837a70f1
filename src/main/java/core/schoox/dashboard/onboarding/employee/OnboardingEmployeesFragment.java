/*
 * Shows a list of onboarding employees, optionally scoped to one course or curriculum, and lets
 * the user narrow it by search text and organization filters. An OnboardingState arrives through
 * the arguments or saved instance state, and on view creation the activity-scoped MembersViewModel
 * is asked for activity members or period members with every filter set to "0". Results come back
 * through two LiveData streams and replace the adapter's items. Search, the filter screen result
 * and onFiltersApplied each reset resultCount to 0 and reissue the same kind of request with the
 * current FilterSelection. A local broadcast updates a single member's status in the adapter
 * between onAttach and onDetach.
 */
package core.schoox.dashboard.onboarding.employee;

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
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.activity.result.contract.ActivityResultContracts;

import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import app.filter.FilterGroup;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.dashboard.model.ChainActivity;
import app.dashboard.model.MemberResult;
import app.dashboard.model.TeamReport;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import app.members.MembersViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OnboardingEmployeesFragment extends BaseFragment implements SortFilterDialog.ActionListener, EmployeeAdapter.ItemListener {

    /**
     * Serializable screen state handed in through newInstance and written back in
     * onSaveInstanceState, so it survives recreation. The final fields fix what the screen is
     * about, while searchQuery and resultCount are rewritten by the search and filter paths.
     */
    protected static class OnboardingState implements Serializable {
        final long employeeId;
        final boolean isOjt;
        final int pageSize;
        final String title;
        final String courseName;
        final int courseType;
        /**
         * When true, courseInfo must be non-null, because bindViews and every request path read
         * its type, name, status and activity id without a check.
         */
        final boolean hasCourseInfo;
        final ChainActivity courseInfo;
        final int totalCount;
        int pageFirst;
        int pageSecond;
        int sortOrder;
        int sortField;
        TeamReport statusSummary;
        /**
         * Set to the adapter's item count after each non-empty result, and reset to 0 before every
         * new request, which also receives it as an argument.
         */
        int resultCount;
        String searchQuery;

        public OnboardingState(long employeeId, boolean isOjt, int pageFirst, int pageSecond, int sortOrder, int sortField,
                               String courseName, int courseType, String searchQuery, int resultCount, int totalCount,
                               String title, TeamReport statusSummary, boolean hasCourseInfo, ChainActivity courseInfo, int pageSize) {
            this.employeeId = employeeId;
            this.isOjt = isOjt;
            this.pageFirst = pageFirst;
            this.pageSecond = pageSecond;
            this.sortOrder = sortOrder;
            this.sortField = sortField;
            this.courseName = courseName;
            this.courseType = courseType;
            this.searchQuery = searchQuery;
            this.resultCount = resultCount;
            this.totalCount = totalCount;
            this.title = title;
            this.statusSummary = statusSummary;
            this.hasCourseInfo = hasCourseInfo;
            this.courseInfo = courseInfo;
            this.pageSize = pageSize;
        }
    }

    private View rootView;
    private RecyclerView recyclerView;
    private EmployeeAdapter adapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout emptyLayout;
    private ProgressBar progressBar;
    private OnboardingEmployeesFragment.OnboardingState state;
    private ImageView filterButton, courseIcon;
    private EditText searchField;
    /**
     * Created in onCreateView, before setupListeners attaches the search watcher, so the debounce
     * runnables always have a handler to post to.
     */
    private Handler handler;
    private List pendingList;
    private MembersViewModel viewModel;
    private LinearLayout filtersContainer;
    private RecyclerView filtersRecyclerView;
    private SortIconAdapter filterAdapter;
    private RelativeLayout headerLayout;
    private TextView activeTitleText;
    private TextView countText;
    private RelativeLayout infoLayout;
    private TextView courseInfoText;
    private TextView progressText;
    private String searchText;
    /**
     * Deadline for the debounced search, set one second after the latest qualifying keystroke and
     * compared in applyDelayedSearch.
     */
    private long lastSearchTime;
    private TextView emptyText;
    /**
     * Filter chip items last delivered to onFiltersApplied; updateFilterChips passes them to
     * FilterGroup.collectSelected to build the visible chips.
     */
    private final ArrayList filterItems = new ArrayList();
    private final ArrayList pendingItems = new ArrayList();
    /**
     * Taken from the session in onCreateView and then mutated in place by onFilterResult or
     * replaced by onFiltersApplied; every request after the first reads its four ids from here.
     */
    private FilterSelection filterState;
    /**
     * Listens for "update-ojt-status" and forwards the member id (0 if absent), completion flag
     * (false if absent) and date to the adapter. It ignores the broadcast when there is no bundle
     * or the adapter has not been built yet.
     */
    private final BroadcastReceiver updateStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.log("updateMemberStatusReceiver");
            Bundle bundle = intent.getExtras();
            if (bundle != null && adapter != null) {
                adapter.onItemAction(bundle.getLong("memberId", 0), bundle.getBoolean("isCompleted", false),
                        bundle.getString("date"));
            }
        }
    };

    /**
     * Registered as a field initializer so registration happens when the fragment is constructed,
     * since the activity result API requires registration before the fragment is created.
     */
    ActivityResultLauncher<Intent> filterLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                onFilterResult(result);
            }
    );

    /**
     * Puts the state into the arguments bundle under "state", the same key onCreateView and
     * onSaveInstanceState use.
     */
    public static OnboardingEmployeesFragment newInstance(OnboardingEmployeesFragment.OnboardingState state) {
        Bundle bundle = new Bundle();
        OnboardingEmployeesFragment fragment = new OnboardingEmployeesFragment();

        bundle.putSerializable("state", state);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Looks up every view and sets the translated fixed texts, then fills the course header from
     * state and installs the employee adapter. It must run after state is assigned, because it
     * reads state.hasCourseInfo and state.courseInfo.
     */
    private void bindViews() {
        recyclerView = rootView.findViewById(ViewIds.employees_list);
        emptyLayout = rootView.findViewById(ViewIds.empty_layout);
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        filterButton = rootView.findViewById(ViewIds.filter_button);
        searchField = rootView.findViewById(ViewIds.search_field);
        filtersContainer = rootView.findViewById(ViewIds.filters_container);
        filtersRecyclerView = rootView.findViewById(ViewIds.filters_list);
        headerLayout = rootView.findViewById(ViewIds.header_layout);
        activeTitleText = rootView.findViewById(ViewIds.active_title);
        countText = rootView.findViewById(ViewIds.period_label);
        infoLayout = rootView.findViewById(ViewIds.activity_info_layout);
        courseIcon = rootView.findViewById(ViewIds.activity_icon);
        courseInfoText= rootView.findViewById(ViewIds.activity_title);
        progressText = rootView.findViewById(ViewIds.activity_progress);
        emptyText = rootView.findViewById(ViewIds.empty_text);

        activeTitleText.setText(AppUtils.translate("Active onboarding employees"));
        searchField.setHint(AppUtils.translate("Search"));
        emptyText.setText(AppUtils.translate("No employees to show"));

        // Type codes 1 and 6 get the course icon and label, 2 and 7 the curriculum ones. Any other
        // type gets the default icon and an empty label, giving text such as ": Name".
        if(state.hasCourseInfo) {
            courseIcon.setImageDrawable(ContextCompat.getDrawable(Application_Schoox.getInstance()
                            .getApplicationContext(), state.courseInfo.getType() == 1 ? DrawableRes.ic_course :
                            state.courseInfo.getType() == 2 ? DrawableRes.ic_curriculum :
                                    state.courseInfo.getType() == 6 ? DrawableRes.ic_course :
                            state.courseInfo.getType() == 7 ? DrawableRes.ic_curriculum : DrawableRes.ic_default_activity));

            String type = state.courseInfo.getType() == 1 ? AppUtils.translate("Course") :
                            state.courseInfo.getType() == 2 ? AppUtils.translate("Curriculum") :
                                    state.courseInfo.getType() == 6 ? AppUtils.translate("Course") :
                                            state.courseInfo.getType() == 7 ? AppUtils.translate("Curriculum") :
                                    "";

            courseInfoText.setText(String.format("%s: %s", type, state.courseInfo.getName()));
            // Percentages are shown with two decimals. With completed 45.5, delayed 10 and 12
            // users, and no translation applied, this reads "(45.50% Completed - 10.00% Delayed)
            // Users: 12".
            progressText.setText(String.format(Locale.getDefault(),"(%.02f%% %s - %.02f%% %s) %s: %d",
                    state.courseInfo.getStatus().getCompleted(), AppUtils.translate("Completed"),
                    state.courseInfo.getStatus().getDelayed(), AppUtils.translate("Delayed"), AppUtils.translate("Users"),
                    state.courseInfo.getStatus().getUsersCount()));
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.GONE);
        }

        // The adapter starts empty and is given the course type, or 0 when there is no course
        // info, so results only fill it later through setItems.
        adapter = new EmployeeAdapter(new ArrayList<>(), state.courseInfo == null ? 0 : state.courseInfo.getType(),
                this);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Wires the filter button to the filter screen and the search field to a one-second debounce.
     */
    private void setupListeners() {
        filterButton.setOnClickListener(view -> {
            openFilters(view);
        });

        searchField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Debounce: only search once typing has paused for a second
                if (adapter != null && (charSequence.length() > 3 || charSequence.length() == 0)) {
                    // Lengths 1 to 3 schedule nothing, so typing "abc" does not search, while
                    // "abcd" does. Clearing the field to length 0 does schedule a search, which
                    // restores the unsearched list.
                    lastSearchTime = System.currentTimeMillis() + 1000L;
                    handler.postDelayed(() -> applyDelayedSearch(charSequence), 1000L);
                }
            }

            private void applyDelayedSearch(CharSequence charSequence) {
                // Only the runnable posted by the latest keystroke passes: posted at time T, it
                // checks at T+1000 or later against a deadline of T+1000.
                if (System.currentTimeMillis() >= lastSearchTime) {
                    searchText = charSequence.toString();
                    applySearch(searchText);
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Sends the report id from statusSummary and the four currently selected filter ids to the
     * filter screen, so it opens showing the present selection. The reply comes back in
     * onFilterResult through filterLauncher.
     */
    private void openFilters(View view) {
        Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);
        Bundle bundle = new Bundle();
        bundle.putString("page_type", "onboarding_members");
        bundle.putString("org_filter_onboarding_id", state.statusSummary.getId());
        bundle.putString("org_filter_type_id", filterState.getStyleType());
        bundle.putString("org_filter_above_unit_id", filterState.getAboveUnit());
        bundle.putString("org_filter_unit_id", filterState.getUnit());
        bundle.putString("org_filter_job_id", filterState.getJob());
        intent.putExtras(bundle);
        filterLauncher.launch(intent);
    }

    /**
     * Only a RESULT_OK reply with extras changes anything. The ids and their display titles are
     * copied into filterState, and a missing key becomes "".
     */
    private void onFilterResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            if (activityResult.getData() != null) {
                Bundle bundle = activityResult.getData().getExtras();
                if (bundle != null) {
                    filterState.setStyleType(bundle.getString("org_filter_type_id", ""));
                    filterState.setAboveUnit(bundle.getString("org_filter_above_unit_id", ""));
                    filterState.setUnit(bundle.getString("org_filter_unit_id", ""));
                    filterState.setJob(bundle.getString("org_filter_job_id", ""));
                    filterState.setTypeLabel(bundle.getString("org_filter_type_title", ""));
                    filterState.setAboveUnitLabel(bundle.getString("org_filter_above_unit_title", ""));
                    filterState.setUnitLabel(bundle.getString("org_filter_unit_title", ""));
                    filterState.setJobLabel(bundle.getString("org_filter_job_title", ""));

                    // "0" in all four ids means nothing is selected, so the button is shown
                    // unselected with the inactive tint. Any other id, including "" from a missing
                    // key, marks it selected with the session's theme color.
                    if (filterState.getStyleType().equalsIgnoreCase("0") &&
                            filterState.getUnit().equalsIgnoreCase("0") &&
                            filterState.getAboveUnit().equalsIgnoreCase("0") &&
                            filterState.getJob().equalsIgnoreCase("0")) {
                        filterButton.setSelected(false);
                        filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(
                                getContext(), ColorRes.filter_inactive)));
                    } else {
                        filterButton.setSelected(true);
                        AppUtils.applyTint(filterButton, Application_Schoox.getInstance().getSession().getThemeColor());
                    }

                    // A new filter selection starts a fresh result set, so the count is cleared
                    // before the request that carries it.
                    state.resultCount = 0;
                    if(state.hasCourseInfo){
                        viewModel.requestActivityMembers(state.employeeId, state.isOjt, filterState.getStyleType(), filterState.getAboveUnit(),
                                filterState.getUnit(), filterState.getJob(), state.courseName, state.courseType,
                                state.searchQuery, state.resultCount, state.courseInfo.getActivityId(), state.courseInfo.getType());
                    } else {
                        viewModel.requestPeriodMembers(state.employeeId, state.isOjt, filterState.getStyleType(), filterState.getAboveUnit(),
                                filterState.getUnit(), filterState.getJob(), state.courseName, state.courseType,
                                state.searchQuery, state.resultCount, state.totalCount, true);
                    }
                }
            }
        }
    }


    /**
     * Observers use the view lifecycle owner, so they stop delivering when the view is destroyed
     * and are attached again if it is recreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // periodMembers carries a TeamReport handled by onStatusResult; allMembers carries a
        // MemberResult handled by showMembers.
        viewModel.periodMembers.observe(getViewLifecycleOwner(), teamReport -> onStatusResult((TeamReport) teamReport));
        viewModel.allMembers.observe(getViewLifecycleOwner(), memberResult -> onMembersResult((MemberResult) memberResult));
        // The first request always passes "0" for all four filter ids, the value onFilterResult
        // treats as "no filter", whatever the session's FilterSelection holds.
        if(state.hasCourseInfo) {
            viewModel.requestActivityMembers(state.employeeId, state.isOjt, "0", "0",
                    "0", "0", state.courseName, state.courseType,
                    state.searchQuery, state.resultCount, state.courseInfo.getActivityId(), state.courseInfo.getType());
        } else {
            viewModel.requestPeriodMembers(state.employeeId, state.isOjt, "0", "0",
                    "0", "0", state.courseName, state.courseType,
                    state.searchQuery, state.resultCount, state.totalCount, true);
        }
    }

    /**
     * The order matters: state must be restored before bindViews reads it. handler and filterState
     * must exist before setupListeners and the first request can use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds2.fragment_onboarding_employees, null);

        // A saved state wins over the arguments, so search text and counts from before recreation
        // are kept rather than the values given to newInstance.
        if (savedInstanceState != null) {
            state = (OnboardingEmployeesFragment.OnboardingState) savedInstanceState.getSerializable("state");
        } else {
            state = (OnboardingEmployeesFragment.OnboardingState) getArguments().getSerializable("state");
        }

        handler = new Handler();
        filterState = Application_Schoox.getInstance().getSession().getFilterSelection();

        bindViews();
        setupListeners();

        pendingList = new ArrayList();
        // Clears any count carried over in the restored state, so the initial request in
        // onViewCreated starts from zero.
        state.resultCount = 0;

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The ViewModel is scoped to the hosting activity, so its LiveData and requests are shared
        // with other fragments of that activity. It is obtained here so onViewCreated can observe
        // it.
        viewModel = new ViewModelProvider(requireActivity()).get(MembersViewModel.class);
        getActivity();
        // Paired with the unregister in onDetach, so status broadcasts reach the adapter only
        // while the fragment is attached.
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance())
                .registerReceiver(updateStatusReceiver, new IntentFilter("update-ojt-status"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance())
                .unregisterReceiver(updateStatusReceiver);
    }

    /**
     * Runs from the debounce runnable on the handler's thread. It stores the query and resets the
     * count, then reissues whichever request type matches the screen, using the current filter
     * ids.
     */
    private void applySearch(String query) {
        state.searchQuery = query;
        state.resultCount = 0;

        if(state.hasCourseInfo){
            viewModel.requestActivityMembers(state.employeeId, state.isOjt, filterState.getStyleType(), filterState.getAboveUnit(),
                    filterState.getUnit(), filterState.getJob(), state.courseName, state.courseType,
                    state.searchQuery, state.resultCount, state.courseInfo.getActivityId(), state.courseInfo.getType());
        } else {
            viewModel.requestPeriodMembers(state.employeeId, state.isOjt, filterState.getStyleType(), filterState.getAboveUnit(),
                    filterState.getUnit(), filterState.getJob(), state.courseName, state.courseType,
                    state.searchQuery, state.resultCount, state.totalCount, true);
        }
    }

    // Period type 2 means weeks, anything else means days; period 0 stands for all of them
    private String formatPeriodLabel(int period, int settingsType) {
        // For example, period 0 with type 2 gives "All weeks", and period 3 with type 1 gives "Day
        // 3", before translation.
        if (period == 0) {
            if (settingsType == 2) {
                return AppUtils.translate("All weeks");
            }
            return AppUtils.translate("All days");
        }
        if (settingsType == 2) {
            return String.format(Locale.getDefault(), "%s %d", AppUtils.translate("Week"), period);
        }
        return String.format(Locale.getDefault(), "%s %d", AppUtils.translate("Day"), period);
    }

    /**
     * A null report shows an error and leaves the progress bar as it was. Otherwise the bar
     * follows isLoading, and once loading ends only error code 0 displays the data.
     */
    private void onStatusResult(TeamReport statusResult) {
        if (statusResult == null) {
            AppUtils.showErrorMessage(getActivity());
            return;
        }
        progressBar.setVisibility(statusResult.isLoading() ? View.VISIBLE : View.GONE);
        if (!statusResult.isLoading()) {
            if (statusResult.getErrorCode() == 0) {
                showStatusSummary(statusResult);
            } else {
                AppUtils.showErrorMessage(getActivity());
            }
        }
    }

    /**
     * Null member results are ignored silently, unlike null status results, which show an error.
     */
    private void onMembersResult(MemberResult memberResult) {
        if(memberResult != null) {
            showMembers(memberResult);
        }
    }

    /**
     * The header label uses state.totalCount as the period number and the report's time unit as
     * its type.
     */
    private void showStatusSummary(TeamReport data) {
        countText.setText(formatPeriodLabel(state.totalCount, data.getSettings().getTimeUnit()));
        // An empty result hides the list and shows the empty layout but does not clear the
        // adapter, so its earlier items stay in memory.
        if (data.getEmployees().getItems().size() > 0) {
            adapter.setItems(data.getEmployees().getItems());
            adapter.notifyDataSetChanged();
            state.resultCount = adapter.getItemCount();
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        updateFilterChips();
    }

    /**
     * Mirrors showStatusSummary for member results, but sets no period label.
     */
    private void showMembers(MemberResult data) {
        if (data.getItems().size() > 0) {
            adapter.setItems(data.getItems());
            adapter.notifyDataSetChanged();
            state.resultCount = adapter.getItemCount();
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        updateFilterChips();
    }

    // Shows the currently selected filters as a horizontal list of chips
    private void updateFilterChips() {
        // Built from the selection's values and the chip items last received in onFiltersApplied.
        // The selection also updates the filter button's appearance through bindFilterView.
        ArrayList items = FilterGroup.collectSelected(filterState.getValues(), filterItems);
        if (filterState != null) {
            filterState.bindFilterView(items, filterButton);
        }
        if (!items.isEmpty()) {
            // The chip adapter and its horizontal layout manager are created only on the first
            // non-empty selection and are reused after that.
            if (filterAdapter == null) {
                filterAdapter = new SortIconAdapter();
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                filtersRecyclerView.setNestedScrollingEnabled(false);
                filtersRecyclerView.setLayoutManager(layoutManager);
                filtersRecyclerView.setAdapter(filterAdapter);
            }
            filterAdapter.setItems(items);
            filtersContainer.setVisibility(View.VISIBLE);
        } else {
            filtersContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called by SortFilterDialog with the new selection and its chip items. This replaces
     * filterState rather than mutating the session's object, stores the chip items for
     * updateFilterChips, and hides the empty layout until the next result arrives.
     */
    @Override
    public void onFiltersApplied(FilterSelection selection, ArrayList items) {
        // Like the other request paths, course info asks for the activity's members; otherwise
        // period members are requested with the final flag false.
        filterState = selection;
        filterItems.clear();
        filterItems.addAll(items);
        emptyLayout.setVisibility(View.GONE);
        // The new selection starts from an empty result count, like the search and filter screen
        // paths.
        state.resultCount = 0;
        if(state.hasCourseInfo){
            viewModel.requestActivityMembers(state.employeeId, state.isOjt, filterState.getStyleType(), filterState.getAboveUnit(),
                    filterState.getUnit(), filterState.getJob(), state.courseName, state.courseType,
                    state.searchQuery, state.resultCount, state.courseInfo.getActivityId(), state.courseInfo.getType());
        } else {
            viewModel.requestPeriodMembers(state.employeeId, state.isOjt, filterState.getStyleType(), filterState.getAboveUnit(),
                    filterState.getUnit(), filterState.getJob(), state.courseName, state.courseType,
                    state.searchQuery, state.resultCount, state.totalCount, false);
        }
    }
}
