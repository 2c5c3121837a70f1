/*
 * Shows a paged, searchable list of learning paths with sort, status filter, category and export
 * controls. Several triggers lead into fetchCurricula: the first view creation, the search box,
 * the sort/filter dialog, the category dialog, the reload broadcast and scrolling near the end.
 * fetchCurricula turns the shared sortFilterState, the category index and the search text into a
 * CurriculumViewModel.loadCurricula call. Results come back through the view model's static
 * LiveData, observed in onViewCreated, and pass through onCurriculaLoaded to showCurricula, which
 * replaces or extends the item list depending on the view model's counter. onCreateView must run
 * before onViewCreated, since the first fetch reads the filter state and search field that it sets
 * up.
 */
package core.schoox.dashboard.employees.curricula;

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

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.curriculum.CurriculaPage;
import app.curriculum.CurriculumItem;
import app.curriculum.CurriculumViewModel;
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

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener for both the sort/filter dialog (onFiltersApplied) and the category dialog
 * (onSelected). Each of these callbacks stores the new choice and reloads from offset 0.
 */
public class CurriculaListFragment extends BaseFragment implements SortFilterDialog.ActionListener, ProgressFilterDialog.OnSelectionListener {

    /**
     * Holds this fragment so that the anonymous click listener below can hand it to the category
     * dialog, where a bare this would mean the listener object itself.
     */
    private CurriculaListFragment self;
    private int complianceDashboard;
    private Application_Schoox app;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RelativeLayout emptyView;
    private CurriculumsAdapter curriculaAdapter;
    private boolean tabletMode;
    private Handler handler;
    private ImageView sortButton;
    private ImageView categoriesButton;
    private EditText searchEditText;
    /**
     * Deadline in epoch milliseconds for the pending search; a delayed callback fires the search
     * only once the clock has reached it.
     */
    private long lastSearchTime;
    private boolean adapterInitialized = false;
    /**
     * Whether the last result said more pages follow; loadMore does nothing while it is false.
     */
    private boolean hasMore;
    private CurriculumViewModel viewModel;
    /**
     * Rows currently shown. A result arriving with counter 0 replaces this list, and any other
     * counter appends the page to it.
     */
    private List items = new ArrayList<>();
    private LinearLayout sortFilterContainer;
    private RecyclerView filterRecyclerView;
    private SortIconAdapter filterAdapter;
    private FilterSelection sortFilterState;
    private CurriculumSelectionListener listener;
    /**
     * Gates the export menu action. It is set by newInstance and cleared after the first export
     * request, so a later export tap falls through to the superclass.
     */
    private boolean pendingOpen;
    /**
     * Index chosen in the category dialog. 0 means no category, which leaves out the category chip
     * and restores the unselected tint; the value is passed to loadCurricula as its second
     * argument.
     */
    private int sortIndex = 0;
    private String selectedFilterName;

    /**
     * The listener and pendingOpen are assigned directly on the instance rather than placed in the
     * argument bundle with the other values.
     */
    public static CurriculaListFragment newInstance(String type, int acadId, boolean tabletMode, int complianceDashboard, CurriculumSelectionListener listener) {
        CurriculaListFragment fragment = new CurriculaListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("acadId", acadId);
        args.putBoolean("tabletMode", tabletMode);
        args.putInt("complianceDashboard", complianceDashboard);
        fragment.setArguments(args);
        fragment.listener = listener;
        fragment.pendingOpen = true;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that the framework calls onCreateOptionsMenu and onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);

        // Paired with the unregister in onDestroy, so each updateCurriculumListing broadcast
        // received in between reloads the list from offset 0.
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).registerReceiver(reloadReceiver, new IntentFilter("updateCurriculumListing"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(reloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu before the export item is added; when
        // complianceDashboard is 1, nothing is added back.
        menu.clear();

        if (complianceDashboard != 1) {
            inflater.inflate(MenuRes.menu_export, menu);
            MenuItem export = menu.findItem(ViewIds.action_export);
            export.setIcon(AppUtils.getTintedDrawable(Application_Schoox.getInstance(), DrawableRes.ic_export, AppUtils.getIconColor()));

        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.log("onCreateView");

        self = this;
        View rootView = inflater.inflate(LayoutIds2.fragment_curricula, container, false);

        // Created in onCreateView on the main thread, so the delayed search callbacks run back on
        // the UI thread.
        handler = new Handler();


        Bundle args = getArguments();
        complianceDashboard = args.getInt("complianceDashboard");
        tabletMode = args.getBoolean("tabletMode");
        app = (Application_Schoox) this.getActivity().getApplication();
        sortButton = rootView.findViewById(ViewIds.sort_button);
        sortButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableRes.button_background));
        AppUtils.applyTint(sortButton, Application_Schoox.getInstance().getUser().getBrandColor());
        recyclerView = rootView.findViewById(ViewIds.curricula_list);
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        emptyView = rootView.findViewById(ViewIds.empty_view);

        searchEditText = rootView.findViewById(ViewIds.search_edit_text);

        searchEditText.setHint(AppUtils.translate("Search"));

        sortButton.setOnClickListener(sortClickListener);

        Button noCurriculum = rootView.findViewById(ViewIds.no_curricula_button);
        noCurriculum.setText(AppUtils.translate("No learning paths to show"));

        categoriesButton = rootView.findViewById(ViewIds.categories_button);
        categoriesButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableRes.button_background));
        categoriesButton.setOnClickListener(categoriesClickListener);

        // Scoped to this fragment; the LiveData it reports through is static and is read through
        // the class name in onViewCreated.
        viewModel = new ViewModelProvider(this).get(CurriculumViewModel.class);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The total item count doubles as the offset of the next page. For example, with
                // 20 rows and the last visible row at position 16, the test 20 > 21 is false, so
                // loadMore(20) runs unless a footer is showing.
                int pos = layoutManager.getItemCount();

                // Load the next page once the end of the list is within five items
                if (pos > layoutManager.findLastVisibleItemPosition() + 5 || curriculaAdapter.hasFooter())
                    return;

                loadMore(pos);

            }
        });

        // Must run before the first fetch in onViewCreated, which reads sortFilterState.
        initSortFilterState();

        sortFilterContainer = rootView.findViewById(ViewIds.sort_filter_container);
        filterRecyclerView = rootView.findViewById(ViewIds.filter_recycler_view);

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Ignores typing until the first result has created the adapter.
                if (curriculaAdapter == null) return;

                // Searches only for an empty box or more than three characters. Typing "abc" sends
                // nothing until a fourth character arrives, and clearing the box fetches again
                // with an empty search term.
                if (sequence.length() > 3 || sequence.length() == 0) {

                    // Each qualifying keystroke pushes the deadline forward, so only the last
                    // callback still finds the clock past it. Example: a key at t=0 sets 2000 and
                    // a key at t=500 sets 2500. The first callback runs at 2000, sees 2000 >= 2500
                    // is false and skips.
                    lastSearchTime = System.currentTimeMillis() + 2000;

                    // Search only when no newer keystroke arrived in the last two seconds
                    handler.postDelayed(() -> {
                        if (System.currentTimeMillis() >= ((lastSearchTime))) {
                            fetchCurricula(0, true);
                        }
                    }, 2000);
                }
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Consumes the export click only while pendingOpen is set; other items go to the
        // superclass.
        if (item.getItemId() == ViewIds.action_export && pendingOpen) {
            requestReportDownload();
            pendingOpen = false;
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The observers are tied to the view's lifecycle, so they stop receiving the static
        // LiveData updates when the view is destroyed.
        CurriculumViewModel.curriculaResult.observe(getViewLifecycleOwner(), page -> onCurriculaLoaded((CurriculaPage) page));

        // Any value emitted on exportProgress shows the generic error toast; the value itself is
        // not inspected.
        CurriculumViewModel.exportProgress.observe(getViewLifecycleOwner(), error -> onErrorReceived((Integer) error));
        CurriculumViewModel.loading.observe(getViewLifecycleOwner(), isLoading -> setLoading((Boolean) isLoading));

        // Loads the first page from offset 0 with the default sort, status 1 and an empty search.
        fetchCurricula(0, true);
    }

    private void downloadReport() {
        // Sends only the status filter value; the current sort, category and search text are not
        // passed to the export.
        viewModel.exportCurricula(3, app.getUser().getAcademyId(), app.getUser().getAcademyName(), sortFilterState.getValues().get("filtering"));
        AppUtils.showToast(getActivity(), AppUtils.translate("The report is on the way! Please check your downloads"));
    }

    private void fetchCurricula(int offset, boolean filters) {

        // Map the sort field and direction to the server's sort code
        String sortBy = sortFilterState.getValues().get("sortBy");
        String sort = "";

        // Codes are 1 for name ascending, 2 for name descending, 4 for publishing date ascending
        // and 3 for publishing date descending; a missing or unknown field sends an empty string.
        // Example: sortBy publishing_date with sort "desc" (case ignored) gives 3, while a null
        // sort keeps the ascending code.
        if (sortBy != null) {
            if (sortBy.equals("name")) {
                sortBy = "1";

                sort = sortFilterState.getValues().get("sort");

                if (sort != null) {
                    if (sort.equalsIgnoreCase("DESC")) sortBy = "2";
                }

            } else if (sortBy.equals("publishing_date")) {
                sortBy = "4";

                sort = sortFilterState.getValues().get("sort");

                if (sort != null) {
                    if (sort.equalsIgnoreCase("DESC")) sortBy = "3";
                }

            } else {
                sortBy = "";
            }
        } else {
            sortBy = "";
        }

        // The search text is trimmed, so leading or trailing spaces do not change the query.
        viewModel.loadCurricula(app.getUser().getAcademyId(), sortIndex, 3, sortBy, sortFilterState.getValues().get("filtering"), offset, searchEditText.getText().toString().trim(), complianceDashboard, filters);
    }

    private ArrayList buildSortFilterOptions() {

        // Builds a fresh list on every call, for both the dialog and the chip bar. The four sort
        // options share their ids in pairs, so direction is carried only by setOrder.
        ArrayList groups = new ArrayList<>();

        FilterGroup sort = new FilterGroup();
        sort.setId("sort");
        sort.setType("sorting");

        FilterOption byNameAsc = new FilterOption();
        byNameAsc.setId("name");
        byNameAsc.setName(AppUtils.translate("Name"));
        byNameAsc.setOrder("ASC");

        FilterOption byNameDesc = new FilterOption();
        byNameDesc.setId("name");
        byNameDesc.setName(AppUtils.translate("Name"));
        byNameDesc.setOrder("DESC");

        FilterOption byDateAsc = new FilterOption();
        byDateAsc.setId("publishing_date");
        byDateAsc.setName(AppUtils.translate("Publishing Date"));
        byDateAsc.setOrder("ASC");

        FilterOption byDateDesc = new FilterOption();
        byDateDesc.setId("publishing_date");
        byDateDesc.setName(AppUtils.translate("Publishing Date"));
        byDateDesc.setOrder("DESC");

        ArrayList options = new ArrayList<>();

        options.add(byNameAsc);
        options.add(byNameDesc);
        options.add(byDateAsc);
        options.add(byDateDesc);

        sort.setOptions(options);
        groups.add(sort);

        // The status group with ids 0, 1 and 2 is left out on the compliance dashboard, yet the
        // stored filtering value, 1 by default, is still sent with each fetch.
        if (complianceDashboard != 1) {
            FilterGroup filtering = new FilterGroup();
            filtering.setId("filtering");

            options = new ArrayList();

            FilterOption all = new FilterOption();
            all.setId("0");
            all.setName(AppUtils.translate("All Learning paths"));

            options.add(all);

            FilterOption allActive = new FilterOption();
            allActive.setId("1");
            allActive.setName(AppUtils.translate("All Active Learning paths"));

            options.add(allActive);

            FilterOption archived = new FilterOption();
            archived.setId("2");
            archived.setName(AppUtils.translate("Archived Learning paths"));

            options.add(archived);

            filtering.setOptions(options);
            groups.add(filtering);
        }

        return groups;
    }

    private void initSortFilterState() {
        // The defaults are name ascending and status 1, which matches the second status option.
        HashMap defaults = new HashMap();
        defaults.put("sortBy", "name");
        defaults.put("sort", "ASC");
        defaults.put("filtering", "1");

        sortFilterState = new FilterSelection();
        sortFilterState.setValues(defaults);
    }

    /**
     * Registered in a field initializer because AndroidX requires registerForActivityResult to be
     * called before the fragment is created; the granted flag then arrives in onPermissionResult.
     */
    private androidx.activity.result.ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onPermissionResult);

    private View.OnClickListener sortClickListener = v -> showSortFilterDialog(v);

    private View.OnClickListener categoriesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the current index, plus self as the listener that receives onSelected.
            ProgressFilterDialog dialog = ProgressFilterDialog.newInstance("curricula", sortIndex, self);
            dialog.show(getActivity().getSupportFragmentManager(), "dialogCurriculumDashboardCategories");
        }
    };


    private void onPermissionResult(Boolean isGranted) {
        if (!isGranted) {
            return;
        }
         downloadReport();
    }


    public void requestReportDownload() {
        // When the helper returns true, the report is requested at once; otherwise the download
        // starts only if onPermissionResult receives a grant, and a denial does nothing.
        if (PermissionHelper.requestPermission((SchooxActivity) getActivity(), permissionLauncher, 1)) {
            downloadReport();
        }
    }

    private void showSortFilterDialog(View v) {
        // Hands the dialog a copy of the state, so its edits reach sortFilterState only through
        // onFiltersApplied.
        SortFilterDialog dialog = SortFilterDialog.newInstance(sortFilterState.copy(), new ArrayList(buildSortFilterOptions()), "", "", "");

        showDialog(dialog);
    }

    @Override
    public void onFiltersApplied(FilterSelection state, ArrayList options) {

        // Only the three known keys are copied over. A sortBy missing from the dialog's state
        // becomes null here, which fetchCurricula sends as an empty sort code.
        sortFilterState.getValues().remove("sort");
        sortFilterState.getValues().put("sort", state.getValues().get("sort"));

        sortFilterState.getValues().remove("sortBy");
        sortFilterState.getValues().put("sortBy", state.getValues().get("sortBy"));

        sortFilterState.getValues().remove("filtering");
        sortFilterState.getValues().put("filtering", state.getValues().get("filtering"));

        // Reloads from offset 0 so that the new order and filter start from the first page.
        fetchCurricula(0, true);
    }

    private void onCurriculaLoaded(CurriculaPage result) {
        // The adapter is created on the first result, and again when the RecyclerView has no
        // adapter even though the flag is already set; until then the search watcher skips input.
        if (!adapterInitialized || recyclerView.getAdapter() == null) {
            curriculaAdapter = new CurriculumsAdapter();
            recyclerView.setAdapter(curriculaAdapter);
            adapterInitialized = true;
        }

        // The view model's counter decides whether this page replaces or extends the list.
        showCurricula(result, viewModel.getCounter());


        // Tablet layouts drop the list margins on every load.
        if (tabletMode) {
            ViewGroup.MarginLayoutParams rvparams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            rvparams.setMargins(0, 0, 0, 0);
            recyclerView.setLayoutParams(rvparams);
        }

        updateSortFilterBar();
    }

    private void onErrorReceived(Integer error) {
        AppUtils.showErrorToast(getActivity());
    }

    private void setLoading(Boolean isLoading) {

        // While loading, the list and empty view are hidden. Afterwards only the spinner is
        // hidden, and showCurricula decides which of the two reappears.
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadMore(int pos) {

        // Skips the request while a footer is showing or the last page said nothing follows. This
        // keeps a second page request from starting before the previous result clears the footer.
        if (curriculaAdapter.hasFooter() || !hasMore)
            return;

        curriculaAdapter.setFooterVisible(true);

        curriculaAdapter.notifyDataSetChanged();

        // Page loads pass filters as false, unlike the offset-0 reloads.
        fetchCurricula(pos, false);
    }

    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchCurricula(0, true);
        }
    };

    private void updateSortFilterBar() {

        // Chips come from the stored values matched against the same option list that the dialog
        // shows.
        ArrayList selected = FilterGroup.collectSelected(sortFilterState.getValues(), buildSortFilterOptions());

        // A chosen category becomes the first chip, labelled with the name received from the
        // category dialog.
        if (sortIndex != 0) {
            FilterOption option = new FilterOption();
            option.setName(selectedFilterName);
            selected.add(0, option);
        }

        if (!selected.isEmpty()) {
            // The horizontal adapter is built once and afterwards only receives new items.
            if (filterAdapter == null || filterRecyclerView.getAdapter() == null) {
                filterAdapter = new SortIconAdapter();
                LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                filterRecyclerView.setNestedScrollingEnabled(false);
                filterRecyclerView.setLayoutManager(llm);
                filterRecyclerView.setAdapter(filterAdapter);
            }

            filterAdapter.setItems(selected);

            sortFilterContainer.setVisibility(View.VISIBLE);

        } else {
            sortFilterContainer.setVisibility(View.GONE);
        }
    }

    private void showCurricula(CurriculaPage result, int categoryChanged) {

        // A null page stops paging. With counter 0 the empty view replaces the list; otherwise the
        // rows already shown stay visible.
        if (result == null) {
            AppUtils.showErrorToast(getActivity());
            hasMore = false;

            if (categoryChanged == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            return;
        }

        hasMore = result.isLoadMore();

        // An empty page also stops paging. On a counter-0 load it shows the empty view, while on
        // an appended load it only removes the loading footer.
        if (result.getCurricula() == null || result.getCurricula().isEmpty()) {

            hasMore = false;

            if (categoryChanged == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                curriculaAdapter.setFooterVisible(false);
                curriculaAdapter.notifyDataSetChanged();
            }

            return;
        }

        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        curriculaAdapter.setFooterVisible(false);

        // Example: counter 0 with 20 rows sets items to those 20 rows, and a following page of 20
        // under a nonzero counter brings the list to 40.
        if (categoryChanged == 0) {
            items = result.getCurricula();
        } else {
            items.addAll(result.getCurricula());
        }

        curriculaAdapter.setData(getActivity(), items, listener, complianceDashboard, tabletMode);
    }

    public interface CurriculumSelectionListener {
        void onCurriculumSelected(CurriculumItem item);
    }

    @Override
    public void onSelected(int index, String name) {

        sortIndex = index;
        selectedFilterName = name;

        // The button's selected state and its tint follow whether a category other than 0 is
        // active.
        categoriesButton.setSelected(index != 0);

        // Reloads from offset 0 before the tint is updated.
        fetchCurricula(0, true);

        if (index == 0)
            categoriesButton.setBackgroundTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getContext(), ColorRes.unselected_tint)));
        else
            AppUtils.applyTint(categoriesButton, Application_Schoox.getInstance().getUser().getBrandColor());
    }
}
