package dashboard.exams;

import app.profile.ProfileLauncher;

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

import core.schoox.dashboard.employees.tools.exam.Activity_DashboardExamTools;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.RoundedImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.dashboard3.DashboardTasks;
import app.dashboard3.ProgressFilterDialog;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import org.json.JSONObject;

public class ExamDashboardFragment extends BaseFragment implements SortFilterDialog.ActionListener, ExamListAdapter.ExamClickListener, ProgressFilterDialog.OnSelectionListener {
    private RecyclerView examList;
    private RoundedImageView bannerImage;
    private RelativeLayout loadingLayout;
    private RelativeLayout emptyLayout;

    private TextView nameText;

    private TextView totalValue;
    private TextView totalLabel;
    private TextView timeValue;
    private TextView timeLabel;
    private TextView successValue;
    private TextView successLabel;

    private ImageView sortButton;
    private ImageView filterButton;

    private LinearLayout filterContainer;
    private RecyclerView filterList;
    private SortIconAdapter filterAdapter;

    private Application_Schoox app;

    private ExamListAdapter adapter;
    private ExamsViewModel viewModel;
    private boolean hasMore;

    private List exams = new ArrayList();

    private FilterSelection filterParams;

    private String searchText = "";

    private long nextSearchTime;
    private long userId;
    private int categoryIndex = 0;
    private boolean myDashboard;
    private ExamDashboardFragment owner;

    private boolean filtersApplied = false;
    private String title;

    private Handler handler = new Handler();

    private BroadcastReceiver examAttemptReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A finished or updated exam attempt reloads the summary and the first page; passing 0
            // resets the summary status rather than reusing the active filter.
            loadExams(0);
        }
    };

    /**
     * Creates a new fragment instance configured for the given user.
     *
     * @param memberId the user identifier whose exams are shown
     * @param myDashboard whether the fragment should scope exams to "my dashboard" mode
     * @return a configured {@link ExamDashboardFragment}
     */
    public static ExamDashboardFragment newInstance(long memberId, boolean myDashboard) {
        ExamDashboardFragment fragment = new ExamDashboardFragment();
        Bundle args = new Bundle();
        args.putLong("member", memberId);
        args.putBoolean("myDashboard", myDashboard);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Resets the summary counters to placeholder values before summary data is fetched.
     */
    private void clearStats() {
        totalValue.setText("-");
        timeValue.setText("-");
        successValue.setText("-");
    }

    /**
     * Handles exam page loading responses and updates empty/list visibility accordingly.
     *
     * @param result parsed exam page or null when loading failed
     * @param offset current pagination offset of the requested page
     */
    private void showExamPage(ExamPage result, int offset) {
        if (result == null) {

            AppUtils.showSystemError(getActivity());

            // Pagination stops after a failed page so the scroll listener does not keep
            // re-requesting.
            hasMore = false;

            // The empty view replaces the list only for a first page; when a later page fails,
            // already loaded exams stay visible.
            if (offset == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                examList.setVisibility(View.GONE);
            } else {
                adapter.setShowLoadingFooter(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            hasMore = result.hasMore();

            if (result.getExams() == null || result.getExams().isEmpty()) {
                // An empty page ends pagination even if the server reported more.
                hasMore = false;

                if (offset == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    examList.setVisibility(View.GONE);
                } else {
                    // Hiding the footer here needs an explicit refresh because setExams is not
                    // called on this path.
                    adapter.setShowLoadingFooter(false);
                    adapter.notifyDataSetChanged();
                }
            } else {
                emptyLayout.setVisibility(View.GONE);
                examList.setVisibility(View.VISIBLE);

                adapter.setShowLoadingFooter(false);

                if (offset == 0) {
                    // A first page replaces the list object; later pages append to that same list,
                    // which the adapter also holds by reference.
                    exams = result.getExams();
                } else {
                    exams.addAll(result.getExams());
                }

                adapter.setExams(exams);
            }
        }
    }

    /**
     * Applies a user summary response to the dashboard cards and avatar.
     *
     * @param user parsed summary values for the displayed user
     */
    private void applySummary(UserSummary user) {
        Picasso.get().load(user.getPhoto()).error(DrawableRes.userPlaceholder).into(bannerImage);
        // The avatar click is wired only after a summary arrives, so the banner is not clickable
        // before the first successful load.
        bannerImage.setOnClickListener(v -> onBannerClicked(v));

        // set name
        nameText.setText(user.getName() + " " + user.getSurname());

        // set stats
        totalValue.setText(String.valueOf(user.getTotalExams()));
        totalLabel.setText(AppUtils.translate("Total Examinations"));

        timeValue.setText(user.getTotalHoursExams());
        timeLabel.setText(AppUtils.translate("Time Spent"));

        successValue.setText(user.getSuccessRate() + "%");
        successLabel.setText(AppUtils.translate("Success Rate"));
    }

    /**
     * Toggles whether the sort and filter buttons can currently accept user interaction.
     *
     * @param disabled true when interaction should be blocked
     */
    private void updateFilterButtons(boolean disabled) {
        // Removing the listeners blocks sort and filter while the summary request runs;
        // filterParams may still be null before the first success.
        sortButton.setOnClickListener(disabled ? null : sortClickListener);
        filterButton.setOnClickListener(disabled ? null : filterClickListener);
    }

    /**
     * Loads the dashboard summary first and then requests the first exam page for the selected filters.
     *
     * @param status filtering status sent with the summary request
     */
    private void loadExams(int status) {
        DashboardTasks.PersonTask task = new DashboardTasks.PersonTask(Application_Schoox.getInstance().getSession().getSessionKey(), categoryIndex, status, myDashboard, userId, "exams", false, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {

                updateFilterButtons(true);

                clearStats();
            }

            @Override
            public void onSuccess(JSONObject json) {
                UserSummary user = UserSummary.fromJson(json);
                applySummary(user);
                // Default filter values come from the first summary only; later summaries keep the
                // user's selections.
                if (!filtersApplied) {
                    createFilterParams(user.getStatus());
                }

                // The exam list is fetched only after the summary succeeds, because the filter
                // values it reads may not exist before then.
                fetchExams(0, categoryIndex, true);
            }

            // A failed summary still sets the default filters, so the buttons and the list work.
            @Override
            public void onError(String message) {
                AppUtils.showErrorMessage(getActivity());
                if (!filtersApplied) {
                    createFilterParams(0);
                }

                fetchExams(0, categoryIndex, true);
            }

            @Override
            public void onFinish() {

                // Buttons are re-enabled on both success and failure.
                updateFilterButtons(false);
            }
        });

        task.execute();
    }

    private View.OnClickListener sortClickListener = v -> onSortClicked(v);
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is given this fragment via owner, which is set at the end of
            // onCreateView.
            ProgressFilterDialog.newInstance("courses", categoryIndex, owner)
                    .show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardCategories");
        }
    };

    /**
     * Builds all exam list filter and sort group definitions supported by the modal.
     *
     * @return sort and filter groups, including compliance courses when enabled
     */
    private ArrayList buildFilterGroups() {
        ArrayList groups = new ArrayList();
        FilterGroup sortGroup = new FilterGroup();
        sortGroup.setId("sort");
        sortGroup.setType("sorting");

        FilterOption ascending = new FilterOption();
        ascending.setId("name");
        ascending.setName(AppUtils.translate("Name"));
        ascending.setOrder("ASC");

        FilterOption descending = new FilterOption();
        // Both sort options share the id "name" and differ only by order.
        descending.setId("name");
        descending.setName(AppUtils.translate("Name"));
        descending.setOrder("DESC");

        ArrayList sortOptions = new ArrayList();
        sortOptions.add(ascending);
        sortOptions.add(descending);
        sortGroup.setOptions(sortOptions);
        groups.add(sortGroup);

        FilterGroup filterGroup = new FilterGroup();
        filterGroup.setId("filtering");
        ArrayList filterOptions = new ArrayList();

        FilterOption allCourses = new FilterOption();
        // Filter ids are sent to the server as the "filtering" value and parsed as an int in
        // fetchExams, so they must stay numeric strings.
        allCourses.setId("0");
        allCourses.setName(AppUtils.translate("All Courses"));
        filterOptions.add(allCourses);

        FilterOption activeCourses = new FilterOption();
        activeCourses.setId("1");
        activeCourses.setName(AppUtils.translate("Active Courses"));
        filterOptions.add(activeCourses);

        FilterOption archivedCourses = new FilterOption();
        archivedCourses.setId("2");
        archivedCourses.setName(AppUtils.translate("Archived Courses"));
        filterOptions.add(archivedCourses);

        FilterOption dropoutCourses = new FilterOption();
        dropoutCourses.setId("4");
        dropoutCourses.setName(AppUtils.translate("Dropout Courses"));
        filterOptions.add(dropoutCourses);

        // The compliance option is added only when the session enables it, so the list is rebuilt
        // on every call.
        if (Application_Schoox.getInstance().getSession().isComplianceEnabled()) {
            FilterOption complianceCourses = new FilterOption();
            complianceCourses.setId("5");
            complianceCourses.setName(AppUtils.translate("Compliance Courses"));
            filterOptions.add(complianceCourses);
        }

        filterGroup.setOptions(filterOptions);
        groups.add(filterGroup);

        return groups;
    }

    /**
     * Requests a page of exams from the view model using the current filters and search text.
     *
     * @param offset current pagination offset
     * @param status selected category index
     * @param loading whether the full-page loading state should be shown before fetching
     */
    private void fetchExams(int offset, int status, boolean loading) {
        // The "filtering" value must be a numeric string, or parseInt throws; filterParams must
        // already be set by createFilterParams.
        viewModel.startLoad(app.getSession().getSessionKey(), status, userId, Integer.parseInt(filterParams.getValues().get("filtering")),
                filterParams.getValues().get("sort"),
                filterParams.getValues().get("sortBy"),
                searchText, offset, 3, false, myDashboard, loading);
    }

    /**
     * Initializes default sort and filter parameters from the currently selected dashboard filtering status.
     *
     * @param status default status value returned by summary loading
     */
    private void createFilterParams(int status) {
        HashMap values = new HashMap();
        values.put("sortBy", "name");
        values.put("sort", "ASC");
        values.put("filtering", String.valueOf(status));

        filterParams = new FilterSelection();
        filterParams.setValues(values);

        // Marks defaults as created so later summary loads do not overwrite the user's filters.
        filtersApplied = true;
    }

    /**
     * Opens the sort and filter modal using the current filter selection as the baseline state.
     *
     * @param source source button tapped by the user
     */
    private void onSortClicked(View source) {
        // A copy is passed so the dialog can change its selection without touching filterParams
        // until onFiltersApplied runs.
        showDialog(SortFilterDialog.newInstance(filterParams.copy(), new ArrayList(buildFilterGroups()), "", "", ""));
    }

    /**
     * Forwards errors reported by the view model to the shared error helper.
     *
     * @param status error code reported by the view model
     */
    private void showError(Integer status) {
        AppUtils.showSystemError(getActivity());
    }

    /**
     * Shows or hides the initial loading card depending on the view model loading state.
     *
     * @param loading current loading state
     */
    private void setLoadingVisible(Boolean loading) {
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);

        // Hiding both list and empty view avoids showing stale content under the loading card.
        if (loading) {
            emptyLayout.setVisibility(View.GONE);
            examList.setVisibility(View.GONE);
        }
    }

    /**
     * Renders a freshly loaded exam page and updates active filter chips.
     *
     * @param result page returned by the ViewModel
     */
    private void onExamsLoaded(ExamPage result) {
        loadingLayout.setVisibility(View.GONE);

        // The view model's result code is passed as the offset, so 0 means the page replaces the
        // list and any other value appends.
        showExamPage(result, viewModel.getResultCode());

        updateFilterList();
    }

    /**
     * Handles taps on the banner/avatar by opening the selected user's profile.
     *
     * @param view tapped avatar view
     */
    private void onBannerClicked(View view) {
        ProfileLauncher.openProfile(getContext(), userId);
    }

    /**
     * Loads the next page when more exams are available and no page is loading.
     *
     * @param offset offset of the next page to fetch
     */
    private void loadNextPage(int offset) {
        // The footer flag doubles as an in-flight marker, preventing a second page request while
        // one is loading.
        if (!adapter.hasLoadingFooter()) {
            if (hasMore) {
                adapter.setShowLoadingFooter(true);
                // Refreshing turns the current last exam row into the loading footer.
                adapter.notifyDataSetChanged();

                fetchExams(offset, categoryIndex, false);
            }
        }
    }

    /**
     * Inflates the layout and wires the views, filter buttons, search field, and pagination scroll listener.
     *
     * @param inflater layout inflater
     * @param container optional parent view group
     * @param savedInstanceState retained UI state
     * @return inflated fragment root view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(LayoutIds2.fragmentExamDashboard, container, false);
        userId = getArguments().getLong("member");
        myDashboard = getArguments().getBoolean("myDashboard");

        examList = rootView.findViewById(ViewIds.examsList);
        loadingLayout = rootView.findViewById(ViewIds.loadingLayout);
        emptyLayout = rootView.findViewById(ViewIds.emptyLayout);
        Button empty = rootView.findViewById(ViewIds.emptyButton);
        empty.setText(AppUtils.translate("No exams to show"));

        bannerImage = rootView.findViewById(ViewIds.userAvatar);
        nameText = rootView.findViewById(ViewIds.userName);

        EditText search = rootView.findViewById(ViewIds.searchField);
        search.setHint(AppUtils.translate("Search"));

        sortButton = rootView.findViewById(ViewIds.sortButton);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filterButtonBackground));

        filterButton = rootView.findViewById(ViewIds.filterButton);
        filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filterButtonBackground));

        filterContainer = rootView.findViewById(ViewIds.filterContainer);
        filterList = rootView.findViewById(ViewIds.filterList);

        // Sort and filter stay disabled until the first summary load finishes.
        updateFilterButtons(true);

        totalValue = rootView.findViewById(ViewIds.totalExamsValue);
        totalLabel = rootView.findViewById(ViewIds.totalExamsLabel);
        timeValue = rootView.findViewById(ViewIds.timeSpentValue);
        timeLabel = rootView.findViewById(ViewIds.timeSpentLabel);
        successValue = rootView.findViewById(ViewIds.successRateValue);
        successLabel = rootView.findViewById(ViewIds.successRateLabel);

        adapter = new ExamListAdapter(getContext(), userId, myDashboard, this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        examList.setLayoutManager(layoutManager);
        examList.setAdapter(adapter);

        examList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisibleItemPosition = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                if (hasMore) {
                    // Calculate the pivot point to start loading the next page
                    int pivot = lastVisibleItemPosition + 5;
                    // This load triggers when the first visible position is at most five past the
                    // last visible one, and the first visible position is passed as the offset.
                    if (firstVisibleItemPosition <= pivot) {
                        if (!adapter.hasLoadingFooter()) {
                            loadNextPage(firstVisibleItemPosition);
                        }
                    }
                }
            }
        });

        app = (Application_Schoox) getActivity().getApplication();

        viewModel = new ViewModelProvider(this).get(ExamsViewModel.class);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    // Searches fire only for an empty query or more than three characters, so one
                    // to three characters never refresh the list.
                    if (s.length() > 3 || s.length() == 0) {
                        // Each keystroke pushes the deadline 1000 ms ahead; only the delayed run
                        // posted after the last qualifying change finds the time passed and
                        // searches.
                        nextSearchTime = System.currentTimeMillis() + 1000;

                        examList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);

                        // The loading card is shown at once, but with one to three characters no
                        // search follows and it stays visible.
                        handler.postDelayed(() -> runSearch(s), 1000);
                    }
                }
            }

            private void runSearch(CharSequence s) {
                if (System.currentTimeMillis() >= nextSearchTime) {
                    searchText = s.toString();
                    // A search always restarts from the first page with the current category.
                    if (filterParams != null) {
                        fetchExams(0, categoryIndex, false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Set last so the filter dialog's listener points at this fragment once views exist.
        owner = this;

        return rootView;
    }

    /**
     * Shows the active sort and filter selections as chips above the exam list.
     */
    private void updateFilterList() {
        ArrayList selectedFilters = FilterGroup.collectSelected(filterParams.getValues(), buildFilterGroups());

        // The category chip is added to the list before setItems, so the adapter shows it.
        if (categoryIndex != 0) {
            FilterOption category = new FilterOption();
            category.setName(title);

            selectedFilters.add(0, category);
        }

        if (!selectedFilters.isEmpty()) {
            if (filterAdapter == null) {
                filterAdapter = new SortIconAdapter();
                LinearLayoutManager filterManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                filterList.setNestedScrollingEnabled(false);
                filterList.setLayoutManager(filterManager);
                filterList.setAdapter(filterAdapter);
            }

            filterAdapter.setItems(selectedFilters);

            filterContainer.setVisibility(View.VISIBLE);
        } else {
            filterContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the employee exam tools flow for the selected exam.
     *
     * @param exam selected exam row
     */
    @Override
    public void onExamSelected(Exam exam) {
        Intent intent = new Intent(getActivity(), Activity_DashboardExamTools.class);

        Bundle bundle = new Bundle();
        bundle.putLong("examId", exam.getExamId());
        bundle.putLong("userId", userId);
        bundle.putBoolean("myDashboard", myDashboard);
        bundle.putString("preselectedTab", null);

        intent.putExtras(bundle);

        // Request code 100 identifies the exam tools result for this fragment.
        startActivityForResult(intent, 100);
    }

    /**
     * Applies the selected dashboard category and reloads the exam list using the active status filter.
     *
     * @param categoryIndex selected category index
     * @param title localized title shown for the selected category
     */
    @Override
    public void onSelected(int categoryIndex, String title) {
        this.categoryIndex = categoryIndex;
        this.title = title;
        // A non-zero category marks the filter button as active and tints it with the brand
        // colour.
        filterButton.setSelected(categoryIndex != 0);

        // The summary reload keeps the current status filter instead of resetting it to 0.
        loadExams(Integer.parseInt(filterParams.getValues().get("filtering")));

        if (categoryIndex == 0) {
            filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.filterButtonTint)));
        } else {
            AppUtils.applyTint(filterButton, Application_Schoox.getInstance().getSession().getBrandColor());
        }
    }

    /**
     * Applies sort and status filters from the modal and refreshes the current dataset.
     *
     * @param selection modal sort/filter selection
     * @param filters all filter option groups available to the dialog
     */
    @Override
    public void onFiltersApplied(FilterSelection selection, ArrayList filters) {
        // Only sort, sortBy and filtering are copied from the dialog; any other keys in the
        // selection are ignored.
        filterParams.getValues().remove("sort");
        filterParams.getValues().put("sort", selection.getValues().get("sort"));

        filterParams.getValues().remove("sortBy");
        filterParams.getValues().put("sortBy", selection.getValues().get("sortBy"));

        filterParams.getValues().remove("filtering");
        filterParams.getValues().put("filtering", selection.getValues().get("filtering"));

        // Applying filters reloads the summary and, on success, the first exam page.
        loadExams(Integer.parseInt(filterParams.getValues().get("filtering")));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.log("onAttach");
    }

    /**
     * Registers the exam-attempt receiver used to refresh exams after an exam attempt is updated.
     *
     * @param savedInstanceState retained fragment state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered in onCreate and removed in onDetach, so it also fires while
        // the fragment has no view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(examAttemptReceiver, new IntentFilter("update_exam_attempt"));
    }

    /**
     * Unregisters the exam-attempt receiver when the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(examAttemptReceiver);
    }

    /**
     * Subscribes to view model LiveData and starts the initial dashboard/exam load.
     *
     * @param view created fragment view
     * @param savedInstanceState saved fragment state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observers are tied to the view lifecycle so they stop when the view is destroyed, while
        // the view model survives it.
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), status -> showError((Integer) status));
        viewModel.runningLiveData.observe(getViewLifecycleOwner(), running -> setLoadingVisible((Boolean) running));
        viewModel.resultsLiveData.observe(getViewLifecycleOwner(), page -> onExamsLoaded((ExamPage) page));

        // The first load uses status 0; filters are created from the status the summary returns.
        loadExams(0);
    }
}
