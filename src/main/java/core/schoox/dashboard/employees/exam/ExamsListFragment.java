/*
 * Presents a searchable, sortable, filterable and paged list of exams, plus a menu action that
 * requests an exams report. Every load goes through fetchExams, which turns the sort and filter
 * state in queryParams, the chosen category and the search text into an ExportViewModel.loadExport
 * call. Answers come back through the static result, exportDone and loading LiveData that
 * onViewCreated observes. onExamsLoaded creates the adapter on the first answer, and renderExams
 * either replaces the list (offset 0) or appends a page. Sort changes arrive through
 * onFiltersApplied, category changes through onSelected, and scrolling near the end calls
 * loadNextPage.
 */
package core.schoox.dashboard.employees.exam;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.exam.ExamSummary;
import app.dashboard.exam.ExamsPage;
import app.dashboard.exam.ExportViewModel;
import app.dashboard3.ProgressFilterDialog;
import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.MenuRes;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the callback for both the sort dialog, through onFiltersApplied, and the category
 * dialog, through onSelected.
 */
public class ExamsListFragment extends BaseFragment implements SortFilterDialog.ActionListener, ProgressFilterDialog.OnSelectionListener {

    private Application_Schoox application;
    private RecyclerView list;
    private ProgressBar loader;
    private ImageView sortButton;
    private ImageView filterButton;
    private RelativeLayout emptyState;
    private ExamsAdapter adapter;
    private EditText searchInput;
    /**
     * True in the two-pane host; it becomes the adapter's selection mode and clears the list's
     * margins.
     */
    private boolean fullWidth;
    private OnExamSelectedListener listener;
    private Handler handler;
    /**
     * Deadline for the debounced search; each qualifying keystroke pushes it forward.
     */
    private long nextSearchTime;
    private ExportViewModel viewModel;
    private String categoryName;
    /**
     * 0 means no category filter.
     */
    private int categoryId = 0;
    private ExamsListFragment self;
    /**
     * Holds the keys sortBy, sort and filtering, which fetchExams and the chips read.
     */
    private FilterSelection queryParams;
    private LinearLayout filterChipsContainer;
    private RecyclerView chipsList;
    private SortIconAdapter chipsAdapter;
    /**
     * Set by newInstance and cleared after the first report request, so the menu action works once
     * per instance.
     */
    private boolean reportPending;
    private List items = new ArrayList();
    /**
     * Taken from the last page's load-more flag; false stops loadNextPage.
     */
    private boolean hasMore;
    private boolean adapterCreated = false;
    /**
     * Registered in a field initializer because the Activity Result API needs registration before
     * the fragment is created; its callback is onReportPermissionResult.
     */
    private ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onReportPermissionResult);
    private View.OnClickListener sortClickListener = (View.OnClickListener) this::onSortClick;

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the category dialog seeded with the current categoryId; the choice comes back
            // through onSelected on self.
            ProgressFilterDialog.newInstance("courses", categoryId, self)
                    .show(getActivity().getSupportFragmentManager(), "dialogExamDashboardCategories");
        }
    };


    /**
     * The report is requested from the view model and the user is told it runs in the background;
     * nothing here waits for it.
     */
    private void requestReport() {
        viewModel.exportExams(3, application.getUser().getAcademyId(),
                application.getUser().getAcademyName());
        AppUtils.showMessage(getActivity(), AppUtils.translate("The report is generated on the background. Check your download in a while"));
    }

    private void fetchExams(int offset, boolean clearList) {
        // Only a name sort produces a code: DESC gives 2 and any other order gives 1, while any
        // other or missing sortBy gives an empty string. With the defaults, sortBy name and sort
        // ASC, the code is 1.
        String sortId = queryParams.getValues().get("sortBy");
        String sortOrder = null;
        if (sortId != null && sortId.equalsIgnoreCase("name")) {
            sortOrder = queryParams.getValues().get("sort");
            if (sortOrder != null && sortOrder.equalsIgnoreCase("DESC")) {
                sortOrder = "2";
            } else {
                sortOrder = "1";
            }
        } else {
            sortOrder = "";
        }

        // The filtering id is passed as stored, 0 by default, and the search text is trimmed
        // before sending.
        String filterId = queryParams.getValues().get("filtering");
        viewModel.loadExport(application.getUser().getAcademyId(), categoryId, 3, sortOrder, filterId, offset, searchInput.getText().toString().trim(), clearList);
    }

    /**
     * Built fresh on each call, so the compliance option follows the user's current state; the
     * result feeds both the sort dialog and the chips.
     */
    private ArrayList buildFilterOptions() {
        ArrayList filters = new ArrayList<>();
        // Both sort options share the id name and differ only in order.
        FilterGroup sort = new FilterGroup();
        sort.setId("sort");
        sort.setType("sorting");
        FilterOption nameAsc = new FilterOption();
        nameAsc.setId("name");
        nameAsc.setName(AppUtils.translate("Name"));
        nameAsc.setOrder("ASC");
        FilterOption nameDesc = new FilterOption();
        nameDesc.setId("name");
        nameDesc.setName(AppUtils.translate("Name"));
        nameDesc.setOrder("DESC");
        ArrayList sortOptions = new ArrayList();
        sortOptions.add(nameAsc);
        sortOptions.add(nameDesc);
        sort.setOptions(sortOptions);
        filters.add(sort);
        FilterGroup filter = new FilterGroup();
        filter.setId("filtering");
        ArrayList filterOptions = new ArrayList();
        FilterOption allActive = new FilterOption();
        allActive.setId("0");
        allActive.setName(AppUtils.translate("All Active Courses"));
        filterOptions.add(allActive);
        // The compliance filter, id 1, is offered only to users with compliance; ids 0 and 2 are
        // added in every case.
        if (Application_Schoox.getInstance().getUser().hasCompliance()) {
            FilterOption compliance = new FilterOption();
            compliance.setId("1");
            compliance.setName(AppUtils.translate("Compliance Courses"));
            filterOptions.add(compliance);
        }
        FilterOption archived = new FilterOption();
        archived.setId("2");
        archived.setName(AppUtils.translate("Archived Courses"));
        filterOptions.add(archived);
        filter.setOptions(filterOptions);
        filters.add(filter);
        return filters;
    }

    /**
     * Defaults are a name sort, ascending, with filtering 0. It is called from onCreateView, so
     * every new view starts from these defaults.
     */
    private void initQueryParams() {
        HashMap params = new HashMap();
        params.put("sortBy", "name");
        params.put("sort", "ASC");
        params.put("filtering", "0");
        queryParams = new FilterSelection();
        queryParams.setValues(params);
    }

    private void onReportPermissionResult(Boolean granted) {
        // A refused permission drops the request without telling the user.
        if (!granted) {
            return;
        }
        requestReport();
    }

    private void onSortClick(View view) {
        // The dialog gets a copy, so its edits reach queryParams only through onFiltersApplied.
        showDialog(SortFilterDialog.newInstance(queryParams.copy(), new ArrayList(buildFilterOptions()), "", "", ""));
    }

    private void onExamsLoaded(ExamsPage page) {
        // The adapter is created on the first result only and kept for later pages.
        if (!adapterCreated) {
            adapter = new ExamsAdapter();
            list.setAdapter(adapter);
            adapterCreated = true;
        }
        loader.setVisibility(View.GONE);
        // The view model's count is passed as the offset, so a count of 0 makes renderExams
        // replace the list rather than append to it.
        renderExams(page, viewModel.getCount());
        updateFilterChips();
        // In the two-pane host the list's own margins are zeroed, while the host sets margins on
        // the containers.
        if (fullWidth) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            list.setLayoutParams(params);
        }
    }

    /**
     * Any value from exportDone shows the generic error message; the Integer itself is not read.
     */
    private void onLoadError(Integer result) {
        AppUtils.showErrorMessage(getActivity());
    }

    private void onLoadingChanged(Boolean isLoading) {
        // While loading, the list and the empty state are hidden. Afterwards only the loader is
        // hidden, and renderExams decides which of the two to show.
        if (isLoading) {
            loader.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            emptyState.setVisibility(View.GONE);
        } else {
            loader.setVisibility(View.GONE);
        }
    }

    private void loadNextPage(int itemCount) {
        // A visible footer means a page request is already out, and hasMore false means the last
        // page was reached; either one stops a further request.
        if (adapter.isFooterVisible() || !hasMore) return;
        // The footer is shown before the request so that scroll events arriving meanwhile are
        // ignored.
        adapter.setFooterVisible(true);
        adapter.notifyDataSetChanged();
        // The item count is passed as the request offset.
        fetchExams(itemCount, false);
    }

    public static ExamsListFragment newInstance(String type, int acadId, boolean fullWidth,
        OnExamSelectedListener onExamSelectedListener) {
        ExamsListFragment fragment = new ExamsListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("acadId", acadId);
        args.putBoolean("fullWidth", fullWidth);
        fragment.setArguments(args);
        // fullWidth is kept in the arguments too, and a fragment the system recreates takes its
        // listener again from the host in onCreate.
        fragment.fullWidth = fullWidth;
        fragment.listener = onExamSelectedListener;
        fragment.reportPending = true;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The argument, not the field set by newInstance, decides the mode from here on.
        fullWidth = getArguments().getBoolean("fullWidth");
        if (listener == null && getActivity() instanceof OnExamSelectedListener)
            listener = (OnExamSelectedListener) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's menu, with the report icon tinted to the
        // toolbar icon colour.
        menu.clear();
        inflater.inflate(MenuRes.examsDashboardMenu, menu);
        MenuItem report = menu.findItem(ViewIds.reportMenuItem);
        int themeColor = AppUtils.getToolbarIconColor();
        Drawable icon = AppUtils.getTintedDrawable(Application_Schoox.getInstance(), DrawableRes.reportIcon, themeColor);
        report.setIcon(icon);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void updateFilterChips() {
        // Labels for the current sort and filter selections, looked up against the option groups.
        ArrayList selectedLabels = FilterGroup.collectSelected(queryParams.getValues(), buildFilterOptions());
        if (!selectedLabels.isEmpty()) {
            // The horizontal chips list is set up once, on the first non-empty selection.
            if (chipsAdapter == null) {
                chipsAdapter = new SortIconAdapter();
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                chipsList.setNestedScrollingEnabled(false);
                chipsList.setLayoutManager(layoutManager);
                chipsList.setAdapter(chipsAdapter);
            }
            chipsAdapter.setItems(selectedLabels);
            filterChipsContainer.setVisibility(View.VISIBLE);
        } else {
            filterChipsContainer.setVisibility(View.GONE);
        }
        // A non-zero category adds a label with its name at index 0 of the collected list.
        if (categoryId != 0) {
            FilterOption category = new FilterOption();
            category.setName(categoryName);
            selectedLabels.add(0, category);
        }
    }

    private void renderExams(ExamsPage page, int offset) {
        // A missing page shows the error and stops paging; on a first page it also shows the empty
        // state.
        if (page == null) {
            AppUtils.showErrorMessage(getActivity());
            hasMore = false;
            if (offset == 0) {
                emptyState.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
            return;
        }
        // An empty page overrides the load-more flag, so paging stops.
        hasMore = page.isLoadMore();
        if (page.getExams() == null || page.getExams().isEmpty()) {
            hasMore = false;
            if (offset == 0) {
                emptyState.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            } else {
                // On a later page only the footer is removed and the existing rows stay.
                adapter.setFooterVisible(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            emptyState.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            adapter.setFooterVisible(false);
            // A first page replaces items with the page's own list, and later pages are appended
            // to that same list object.
            if (offset == 0) {
                items = page.getExams();
            } else {
                items.addAll(page.getExams());
            }
            // fullWidth is passed as the adapter's selection mode.
            adapter.setData(getActivity(), items, listener, fullWidth);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.log("onCreateView");
        self = this;
        View view = inflater.inflate(LayoutIds2.fragmentExamsList, container, false);
        // Runs the debounced search checks posted from the text watcher.
        handler = new Handler();
        sortButton = view.findViewById(ViewIds.sortButton);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filterButtonBackground));
        AppUtils.tintView(sortButton, Application_Schoox.getInstance().getUser().getBrandColor());
        sortButton.setOnClickListener(sortClickListener);
        list = view.findViewById(ViewIds.examsList);
        loader = view.findViewById(ViewIds.progressBar);
        filterButton = view.findViewById(ViewIds.categoryButton);
        filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filterButtonBackground));
        filterButton.setOnClickListener(filterClickListener);
        emptyState = view.findViewById(ViewIds.emptyStateLayout);
        searchInput = view.findViewById(ViewIds.searchInput);
        Button emptyLabel = view.findViewById(ViewIds.emptyStateButton);
        emptyLabel.setText(AppUtils.translate("No exams to show"));
        String searchHint = AppUtils.translate("Search");
        searchInput.setHint(searchHint);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(manager);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The next page is requested only while the item count is no more than five past
                // the last visible position.
                int itemCount = manager.getItemCount();
                // With 20 items and position 14 last visible, 20 > 19 and nothing happens. At
                // position 15, 20 is not above 20, so loadNextPage gets offset 20.
                int lastVisiblePosition = manager.findLastVisibleItemPosition() + 5;
                if (itemCount > lastVisiblePosition) {
                    return;
                }
                // The same footer check as in loadNextPage, made early here.
                if (!adapter.isFooterVisible()) {
                    loadNextPage(itemCount);
                }
            }
        });
        application = (Application_Schoox) getActivity().getApplication();
        // The view model instance is scoped to this fragment, but the three LiveData observed in
        // onViewCreated are static members of ExportViewModel.
        viewModel = new ViewModelProvider(this).get(ExportViewModel.class);
        initQueryParams();
        filterChipsContainer = view.findViewById(ViewIds.filterChipsLayout);
        chipsList = view.findViewById(ViewIds.filterChipsList);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter is null until the first result, so typing before then does nothing. One
                // to three characters are ignored, and an empty field reloads the full list.
                if (adapter != null && (s.length() > 3 || s.length() == 0)) {
                    // searches only once typing has paused for two seconds
                    nextSearchTime = System.currentTimeMillis() + 2000;
                    // Each keystroke posts its own check, and only a runnable that fires at or
                    // after the latest deadline fetches. Keys at 0 ms and 1000 ms set the deadline
                    // to 3000 ms; the first runnable, at 2000 ms, skips, and the second, at 3000
                    // ms, loads from offset 0.
                    handler.postDelayed(() -> {
                        if (System.currentTimeMillis() >= nextSearchTime) {
                            fetchExams(0, true);
                        }
                    }, 2000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only the report item, and only while a report is still pending; the item is
        // consumed and the pending flag is cleared.
        if (item.getItemId() == ViewIds.reportMenuItem && reportPending) {
            requestReportWithPermission();
            reportPending = false;
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are tied to the view lifecycle, so they detach when the view is destroyed;
        // LiveData also gives a new observer the value it already holds.
        ExportViewModel.result.observe(getViewLifecycleOwner(), result -> onExamsLoaded((ExamsPage) result));
        ExportViewModel.exportDone.observe(getViewLifecycleOwner(), result -> onLoadError((Integer) result));
        ExportViewModel.loading.observe(getViewLifecycleOwner(), loading -> onLoadingChanged((Boolean) loading));
        // The first load starts at offset 0 and clears the list.
        fetchExams(0, true);
    }

    @Override
    public void onFiltersApplied(FilterSelection filterSelection, ArrayList all) {
        // Copies the dialog's sort, sortBy and filtering values into the live queryParams, then
        // reloads from offset 0.
        queryParams.getValues().remove("sort");
        queryParams.getValues().put("sort", filterSelection.getValues().get("sort"));
        queryParams.getValues().remove("sortBy");
        queryParams.getValues().put("sortBy", filterSelection.getValues().get("sortBy"));
        queryParams.getValues().remove("filtering");
        queryParams.getValues().put("filtering", filterSelection.getValues().get("filtering"));
        fetchExams(0, true);
    }

    public void requestReportWithPermission() {
        SchooxActivity schooxActivity = (SchooxActivity) getActivity();
        // A false return stops here; the launcher's callback, onReportPermissionResult, is the
        // other path to requestReport.
        if (!PermissionHelper.requestPermission(schooxActivity, permissionLauncher, 1)) {
            return;
        }
        requestReport();
    }

    @Override
    public void onSelected(int categoryId, String categoryName) {
        // Callback from the category dialog opened by filterClickListener.
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        // The selected state and brand tint mark a chosen category, and 0 returns the button to
        // the default tint.
        filterButton.setSelected(categoryId != 0);
        fetchExams(0, true);
        if (categoryId == 0) {
            ColorStateList tintList = ColorStateList.valueOf(ContextCompat.getColor(this.getContext(), ColorRes.defaultButtonTint));
            filterButton.setBackgroundTintList(tintList);
        } else {
            AppUtils.tintView(filterButton, Application_Schoox.getInstance().getUser().getBrandColor());
        }
    }

    /**
     * Implemented by Activity_ExamsDashboard and called by ExamsAdapter in selection mode.
     */
    public interface OnExamSelectedListener {

        void onExamSelected(ExamSummary examSummary);

    }

}
