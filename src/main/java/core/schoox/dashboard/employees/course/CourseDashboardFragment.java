/*
 * Shows an academy's courses as a paged, searchable list with sort, status-filter and category
 * controls, plus an optional report export. Every load goes through fetchCourses, which turns the
 * current searchParams, categoryId and search text into a call to the activity-scoped
 * CourseListViewModel. Results come back through the view model's LiveData observers registered in
 * onViewCreated, and applyCourseResults either replaces the list (page 0) or appends to it. The
 * sort dialog, the category dialog, the search box and scrolling near the end of the list all end
 * in fetchCourses. A local broadcast receiver, registered in onCreate and removed in onDetach,
 * pushes per-course progress updates into the adapter.
 */
package core.schoox.dashboard.employees.course;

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

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import androidx.activity.result.contract.ActivityResultContracts;

import app.courses2.CourseListPage;
import app.courses2.CourseListViewModel;
import app.courses2.CourseSummary;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.dashboard3.ProgressFilterDialog;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.MenuRes;
import app.resources2.ViewIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseDashboardFragment extends BaseFragment implements SortFilterDialog.ActionListener, ProgressFilterDialog.OnSelectionListener {
    /**
     * Read from the arguments in onCreateView; the value 1 drops the status-filter group, hides
     * the options menu and defaults the filter to "1".
     */
    private int complianceDashboard;
    /**
     * Holds the live "sortBy", "sort" and "filtering" values that fetchCourses reads; dialogs get
     * a copy and only onFiltersApplied writes back.
     */
    private FilterSelection searchParams;
    private CourseListViewModel viewModel;
    private LinearLayout sortingContainer;
    private RecyclerView coursesRecycler, filterRecycler;
    private ProgressBar loadingBar;
    private RelativeLayout emptyView;
    private View.OnClickListener openSortDialogListener, openCategoriesListener;
    private List courses;
    private CourseDashboardListener listener;
    private ImageView categoryIcon;
    private BroadcastReceiver progressReceiver;
    private EditText searchBox;
    /**
     * Zero means no category is chosen; it also decides whether a category chip is shown and how
     * the category icon is tinted.
     */
    private int categoryId = 0;
    private String categoryName;
    private Handler handler;
    /**
     * Deadline for the search debounce: a queued search runs only if no later keystroke has pushed
     * this forward.
     */
    private long lastSearchTime;
    private Application_Schoox app;
    /**
     * Set in onCreateView and passed to the category dialog as its selection callback.
     */
    private CourseDashboardFragment instance;
    /**
     * Lets the adapter be created on the first delivered page and reused after that.
     */
    private boolean adapterCreated = false;
    private CourseDashboardAdapter adapter;
    private SortIconAdapter filterAdapter;
    private boolean complianceMode;
    /**
     * Set by newInstance; onOptionsItemSelected handles the export item only while it is true and
     * then clears it.
     */
    private boolean pendingSortDialog;
    private boolean showRetiredExternal;
    /**
     * Created as a field initialiser because activity-result launchers must be registered before
     * the fragment is created.
     */
    private ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onReportPermissionResult);
    /**
     * Updated from each loaded page and checked by loadNextPage before it asks for more.
     */
    private boolean canLoadMore;

    public interface CourseDashboardListener {
        public void onCourseAction(CourseSummary course);
    }

    /**
     * Builds the click listeners and the progress receiver up front; they are attached to views in
     * onCreateView and registered in onCreate.
     */
    public CourseDashboardFragment() {
        this.courses = new ArrayList();
        openSortDialogListener = this::onSortClick;
        openCategoriesListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on instance, which onCreateView sets before this listener is attached to
                // the category icon.
                ProgressFilterDialog
                        .newInstance("courses", categoryId, instance)
                        .show(getActivity().getSupportFragmentManager(), "dialogCourseDashboardCategories");
            }
        };
        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppUtils.log("courseLecturesReceiver");
                String progress = intent.getStringExtra("progress");
                // A broadcast without "courseId" yields 0, which is passed to the adapter as is;
                // nothing happens before the first page creates the adapter.
                int courseId = intent.getIntExtra("courseId", 0);
                if (adapter != null) {
                    adapter.updatePercent(courseId, progress);
                }
            }
        };
    }

    /**
     * The confirmation message is shown straight after the export call, whatever the call's
     * outcome.
     */
    private void sendReport() {
        viewModel.exportAcademyCourses(3, app.getUser().getAcademyId(), app.getUser().getAcademyName());
        AppUtils.showMessage(getActivity(), AppUtils.translate("The report is generated on the background and will be sent to your confirmed email"));
    }

    /**
     * Maps the sort selection to the showRecent code. Example: sortBy "publishing_date" with sort
     * "DESC" gives "3", while "ASC" or a missing sort gives "4". Name sorting gives "2" for DESC
     * and "1" otherwise, and any other sortBy leaves it empty. isNewFilter is forwarded as given.
     */
    private void fetchCourses(int getPageIndex, boolean isNewFilter) {
        String tag = searchParams.getValues().get("sortBy");
        String showRecent = "";
        if (tag != null) {
            if (tag.equals("name")) {
                tag = searchParams.getValues().get("sort");
                if (tag != null && tag.equalsIgnoreCase("DESC")) {
                    showRecent = "2";
                } else {
                    showRecent = "1";
                }
            } else if (tag.equals("publishing_date")) {
                tag = searchParams.getValues().get("sort");
                if (tag != null && tag.equalsIgnoreCase("DESC")) {
                    showRecent = "3";
                } else {
                    showRecent = "4";
                }
            }
        }

        viewModel.startCourseLoad(
                app.getUser().getAcademyId(),
                categoryId,
                3,
                showRecent,
                searchParams.getValues().get("filtering"),
                getPageIndex,
                searchBox.getText().toString().trim(),
                complianceDashboard,
                isNewFilter);
    }

    /**
     * Builds fresh groups on every call. The sort group always holds four options, two per field.
     * The status group is added only outside the compliance dashboard. Its option "1" appears only
     * when the user has compliance enabled, and "4" only when showRetiredExternal is set. Both the
     * sort dialog and the filter chips use it.
     */
    private ArrayList buildSortAndFilterOptions() {
        ArrayList filter = new ArrayList();

        FilterGroup sorting = new FilterGroup();
        sorting.setId("sort");
        sorting.setType("sorting");

        FilterOption nameAsc = new FilterOption();
        nameAsc.setId("name");
        nameAsc.setName(AppUtils.translate("Name"));
        nameAsc.setOrder("ASC");

        FilterOption nameDesc = new FilterOption();
        nameDesc.setId("name");
        nameDesc.setName(AppUtils.translate("Name"));
        nameDesc.setOrder("DESC");

        FilterOption dateAsc = new FilterOption();
        dateAsc.setId("publishing_date");
        dateAsc.setName(AppUtils.translate("Publishing Date"));
        dateAsc.setOrder("ASC");

        FilterOption dateDesc = new FilterOption();
        dateDesc.setId("publishing_date");
        dateDesc.setName(AppUtils.translate("Publishing Date"));
        dateDesc.setOrder("DESC");

        ArrayList options = new ArrayList();
        options.add(nameAsc);
        options.add(nameDesc);
        options.add(dateAsc);
        options.add(dateDesc);
        sorting.setOptions(options);

        filter.add(sorting);

        if (complianceDashboard != 1) {
            FilterGroup group = new FilterGroup();
            group.setId("filtering");

            ArrayList filter_options = new ArrayList();

            FilterOption option = new FilterOption();
            option.setId("0");
            option.setName(AppUtils.translate("All Active Courses"));
            filter_options.add(option);

            if (Application_Schoox.getInstance().getUser().isComplianceEnabled()) {
                option = new FilterOption();
                option.setId("1");
                option.setName(AppUtils.translate("Compliance Courses"));
                filter_options.add(option);
            }

            option = new FilterOption();
            option.setId("2");
            option.setName(AppUtils.translate("Archived Courses"));
            filter_options.add(option);

            option = new FilterOption();
            option.setId("3");
            option.setName(AppUtils.translate("External Courses"));
            filter_options.add(option);

            if (showRetiredExternal) {
                option = new FilterOption();
                option.setId("4");
                option.setName(AppUtils.translate("Retired External Courses"));
                filter_options.add(option);
            }
            group.setOptions(filter_options);

            filter.add(group);
        }

        return filter;
    }

    /**
     * Defaults to name ascending. It must run after complianceDashboard is read from the arguments
     * so the filtering default matches the dashboard.
     */
    private void initSearchParams() {
        HashMap params = new HashMap();
        params.put("sortBy", "name");
        params.put("sort", "ASC");
        params.put("filtering", complianceDashboard == 1 ? "1" : "0");

        searchParams = new FilterSelection();
        searchParams.setValues(params);
    }

    private void onReportPermissionResult(Boolean isGranted) {
        if (isGranted) {
            sendReport();
        }
    }

    /**
     * Hands the dialog a copy of the selection, so changes made in the dialog reach searchParams
     * only through onFiltersApplied.
     */
    private void onSortClick(View view) {
        ArrayList filter = buildSortAndFilterOptions();
        SortFilterDialog dialog = SortFilterDialog.newInstance(
                searchParams.copy(),
                new ArrayList(filter),
                "",
                "",
                ""
        );

        showDialog(dialog);
    }

    /**
     * The page index comes from the view model rather than from the request, so it matches the
     * page that was actually delivered.
     */
    private void onCoursesLoaded(CourseListPage result) {
        if (!adapterCreated) {
            adapter = new CourseDashboardAdapter();
            coursesRecycler.setAdapter(adapter);
            adapterCreated = true;
        }

        loadingBar.setVisibility(View.GONE);

        applyCourseResults(result, viewModel.getPageIndex());

        // In compliance mode the list's margins are zeroed after every load.
        if (complianceMode) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) coursesRecycler.getLayoutParams();
            mlp.setMargins(0, 0, 0, 0);
            coursesRecycler.setLayoutParams(mlp);
        }

        // Refreshed after every load so the chips track the latest sort, filter and category.
        updateFilterPanel();
    }

    private void onCoursesError(Integer message) {
        AppUtils.showErrorMessage(getActivity());
    }

    /**
     * While loading, both the list and the empty view are hidden. When loading ends only the bar
     * is hidden; applyCourseResults decides which of the other two reappears.
     */
    private void onLoadingChanged(Boolean loading) {
        if (loading) {
            loadingBar.setVisibility(View.VISIBLE);
            coursesRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the footer before fetching; the footer check in the scroll listener and here stops a
     * second request while one is pending.
     */
    private void loadNextPage(int getPageIndex) {
        if (!adapter.isFooterVisible()) {
            if (canLoadMore) {
                adapter.setFooterVisible(true);
                adapter.notifyDataSetChanged();
                fetchCourses(getPageIndex, false);
            }
        }
    }

    /**
     * complianceMode, the listener and pendingSortDialog live only in fields, while
     * complianceDashboard and retiredExternal go into the arguments bundle.
     */
    public static CourseDashboardFragment newInstance(String type, int acadId, boolean complianceMode, int complianceDashboard, boolean showRetiredExternal, CourseDashboardListener listener) {
        CourseDashboardFragment fragment = new CourseDashboardFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("acadId", acadId);
        args.putInt("complianceDashboard", complianceDashboard);
        args.putBoolean("retiredExternal", showRetiredExternal);
        fragment.setArguments(args);
        fragment.complianceMode = complianceMode;
        fragment.listener = listener;
        fragment.pendingSortDialog = true;

        return fragment;
    }

    /**
     * The chips are collected from the current selection against the option groups. If the list
     * ends up empty, the whole sorting container is hidden.
     */
    private void updateFilterPanel() {
        ArrayList filters = FilterGroup.collectSelected(searchParams.getValues(), buildSortAndFilterOptions());
        // The category chip goes into the list before it is handed to the adapter.
        if (categoryId != 0) {
            FilterOption option = new FilterOption();
            option.setName(categoryName);
            filters.add(0, option);
        }
        if (!filters.isEmpty()) {
            // The horizontal chip list and its adapter are set up once and then only get new
            // items.
            if (filterAdapter == null) {
                filterAdapter = new SortIconAdapter();

                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                filterRecycler.setNestedScrollingEnabled(false);
                filterRecycler.setLayoutManager(layoutManager);
                filterRecycler.setAdapter(filterAdapter);
            }

            filterAdapter.setItems(filters);
            sortingContainer.setVisibility(View.VISIBLE);
        } else {
            sortingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A null page counts as an error and stops paging. An empty page on index 0 shows the empty
     * view, while on a later index it only removes the footer. Otherwise page 0 replaces the
     * course list and later pages are appended, and the whole list is handed to the adapter again.
     */
    private void applyCourseResults(CourseListPage page, int getPageIndex) {
        if (page == null) {
            AppUtils.showErrorMessage(getActivity());
            canLoadMore = false;
            if (getPageIndex == 0) {
                emptyView.setVisibility(View.VISIBLE);
                coursesRecycler.setVisibility(View.GONE);
            }
            return;
        }

        // Taken from the page first, then forced to false below when the page has no courses.
        canLoadMore = page.isLoadMore();

        if (page.getCourses() == null || page.getCourses().isEmpty()) {
            canLoadMore = false;
            if (getPageIndex == 0) {
                emptyView.setVisibility(View.VISIBLE);
                coursesRecycler.setVisibility(View.GONE);
            } else {
                adapter.setFooterVisible(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        emptyView.setVisibility(View.GONE);
        coursesRecycler.setVisibility(View.VISIBLE);
        adapter.setFooterVisible(false);

        if (getPageIndex == 0) {
            courses = page.getCourses();
        } else {
            courses.addAll(page.getCourses());
        }

        adapter.setData(getActivity(), courses, listener, complianceDashboard, complianceMode);
    }

    /**
     * Selecting id 0 clears the category, deselects the icon and restores its default tint; any
     * other id tints it with the brand colour. Both cases reload from page 0.
     */
    @Override
    public void onSelected(int id, String name) {
        categoryId = id;
        categoryName = name;
        categoryIcon.setSelected(id != 0);

        fetchCourses(0, true);

        if (id == 0) {
            categoryIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.icon_default)));
        } else {
            AppUtils.applyTint(categoryIcon, Application_Schoox.getInstance().getUser().getBrandColor());
        }
    }

    /**
     * When the helper returns true the report is sent at once; otherwise the launcher's result
     * arrives in onReportPermissionResult, which sends it only if granted.
     */
    public void generateReportWithPermission() {
        if (PermissionHelper.requestPermission(
                (SchooxActivity) getActivity(),
                permissionLauncher,
                1
        )) {
            sendReport();
        }
    }

    /**
     * Only the three known keys are copied across. A key absent from the dialog's selection is
     * stored as null and then treated as no sort or no filter by fetchCourses. The reload starts
     * at page 0 as a new filter.
     */
    @Override
    public void onFiltersApplied(FilterSelection selection, ArrayList filter) {
        searchParams.getValues().remove("sort");
        searchParams.getValues().put("sort", selection.getValues().get("sort"));

        searchParams.getValues().remove("sortBy");
        searchParams.getValues().put("sortBy", selection.getValues().get("sortBy"));

        searchParams.getValues().remove("filtering");
        searchParams.getValues().put("filtering", selection.getValues().get("filtering"));

        this.fetchCourses(0, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Scoped to the activity, so the view model outlives this fragment's view.
        viewModel = new ViewModelProvider(requireActivity()).get(CourseListViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Registered against the application context and paired with the unregister in onDetach.
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).registerReceiver(progressReceiver, new IntentFilter("UpdateCourseProgress"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In the compliance dashboard the menu is left untouched.
        if (complianceDashboard == 1)
            return;

        // Cleared first so items from other fragments do not stack with this menu.
        menu.clear();
        inflater.inflate(MenuRes.course_dashboard, menu);

        MenuItem excelItem = menu.findItem(ViewIds.export_report);
        excelItem.setIcon(AppUtils.getTintedDrawable(Application_Schoox.getInstance(), DrawableRes.ic_export, AppUtils.getIconColor()));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.log("onCreateView");

        instance = this;
        View rootView = inflater.inflate(LayoutIds2.fragment_course_dashboard_courses, container, false);

        handler = new Handler();

        // Read before initSearchParams and before any option building, since both depend on these
        // values.
        complianceDashboard = this.getArguments().getInt("complianceDashboard");
        showRetiredExternal = this.getArguments().getBoolean("retiredExternal");

        ImageView sortingIcon = rootView.findViewById(ViewIds.sorting_icon);
        sortingIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.icon_background));
        AppUtils.applyTint(sortingIcon, Application_Schoox.getInstance().getUser().getBrandColor());

        coursesRecycler = rootView.findViewById(ViewIds.courses_list);
        loadingBar = rootView.findViewById(ViewIds.progress_bar);
        emptyView = rootView.findViewById(ViewIds.empty_view);
        Button emptyTxt = rootView.findViewById(ViewIds.empty_text);
        emptyTxt.setText(AppUtils.translate("No courses to show"));

        categoryIcon = rootView.findViewById(ViewIds.category_icon);
        categoryIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.icon_background));
        categoryIcon.setOnClickListener(openCategoriesListener);

        searchBox = rootView.findViewById(ViewIds.search_field);
        searchBox.setHint(AppUtils.translate("Search"));

        sortingIcon.setOnClickListener(openSortDialogListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        coursesRecycler.setLayoutManager(layoutManager);
        coursesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisiblePosition, itemCount;

                // layoutManager is the vertical LinearLayoutManager built just above; itemCount is
                // also passed to loadNextPage as the next page index.
                itemCount = layoutManager.getItemCount();
                // Example: 20 items with position 15 last visible gives 20 <= 20, so
                // loadNextPage(20) runs.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // Fires once the item count is within five of the last visible position, so the
                // next page is asked for before the list runs out; the footer check keeps repeated
                // scroll events from firing twice.
                if (itemCount <= (lastVisiblePosition + 5)) {
                    // loading true after last 5 items end
                    if (adapter.isFooterVisible() == false)
                        loadNextPage(itemCount);
                }
            }
        });
        app = (Application_Schoox) getActivity().getApplication();

        initSearchParams();

        /* Filter and Sorting */
        sortingContainer = rootView.findViewById(ViewIds.sorting_container);
        filterRecycler = rootView.findViewById(ViewIds.filters_list);

        // Searches are skipped until the first page has created the adapter, and only lengths of 0
        // or above 3 trigger one. Each qualifying change moves the deadline 2000 ms ahead and
        // queues a check. Example: changes at 0 ms and 500 ms set the deadline to 2500 ms. The
        // first check, at 2000 ms, is skipped and the second, at 2500 ms, loads page 0.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    if (s.length() > 3 || s.length() == 0) {
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                if (System.currentTimeMillis() >= lastSearchTime) {
                                    fetchCourses(0, true);
                                }
                            }
                        };

                        lastSearchTime = System.currentTimeMillis() + 2000;
                        handler.postDelayed(task, 2000);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(progressReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The export item is consumed only once, while pendingSortDialog is still true; later
        // presses fall through to the superclass.
        if (item.getItemId() == ViewIds.export_report)
            if (pendingSortDialog) {
                generateReportWithPermission();
                pendingSortDialog = false;
                return true;
            }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observers are bound to the view's lifecycle, so they stop when the view is destroyed.
        // The initial fetch below runs after they are in place and after onCreateView has set
        // searchBox and searchParams.
        CourseListViewModel.courseResult.observe(getViewLifecycleOwner(), this::onCoursesLoaded);
        CourseListViewModel.progressValue.observe(getViewLifecycleOwner(), this::onCoursesError);
        CourseListViewModel.hasTasks.observe(getViewLifecycleOwner(), this::onLoadingChanged);

        fetchCourses(0, true);
    }
}
