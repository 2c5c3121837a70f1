/*
 * Lists vignettes with a search box, a sort and filter sheet, and paging as the user scrolls,
 * fetching through TaskViewModel. fetchVignettes turns the current filterRequest values and the
 * search text into a loadDashboard call; pages arrive through the viewModel.data LiveData, and
 * applyResult either replaces the list on a first page or appends later pages to it. Paging uses
 * the number of loaded rows as lastCompletion, and the visible footer also keeps a second page
 * request from starting while one is pending. Choices from the filter sheet are copied into
 * filterRequest and trigger a fresh fetch, and chips show the active options. newInstance sets the
 * selectable flag and the listener directly on the instance, not in the arguments.
 */
package core.schoox.dashboard.employees.vignette;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import academy.vignette.CourseItem;
import academy.vignette.PageResult;
import academy.vignette.TaskViewModel;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VignettesFragment extends BaseFragment implements SortFilterDialog.ActionListener {

    private VignettesAdapter vignettesAdapter;
    private RecyclerView listRecycler;
    private RecyclerView chipsRecycler;
    private LinearLayout chipsContainer;
    private SortIconAdapter chipsAdapter;
    private ProgressBar progressBar;
    private RelativeLayout emptyState;
    private EditText searchBox;

    private TaskViewModel viewModel;
    private FilterSelection filterRequest;

    /**
     * The same list object is handed to the adapter, so later pages appended here appear in the
     * adapter after a notify.
     */
    private List vignettes = new ArrayList<>();

    private OnVignetteSelectedListener listener;
    private Application_Schoox schooxApp;

    private boolean selectable;
    /**
     * Taken from the last page's isMore; it is set to false after an empty or null page, which
     * stops further paging.
     */
    private boolean hasMore;
    /**
     * The adapter is created on the first result, not in onCreateView.
     */
    private boolean adapterCreated = false;

    private Handler handler;
    /**
     * The latest keystroke sets this to two seconds ahead, and each pending search compares the
     * clock against it.
     */
    private long searchDueTime;

    private void fetchVignettes(int lastCompletion, boolean reset) {
        // The server sort code is "" unless sorting by name, "1" for name ascending and "2" for
        // descending; for example sortBy "name" with sort "DESC" gives "2".
        String sortBy = "";
        String sortColumn = filterRequest.getValues().get("sortBy");
        if (sortColumn != null && sortColumn.equalsIgnoreCase("name")) {
            String sortType = filterRequest.getValues().get("sort");
            sortBy = "1";
            if (sortType != null && sortType.equalsIgnoreCase("DESC"))
                sortBy = "2";
        }

        // The filtering value is one of the option ids built below: "0", "1" or "2".
        String filterBy = filterRequest.getValues().get("filtering");
        // lastCompletion is the number of rows already loaded, and reset is true when a listing
        // starts over; the search text is trimmed first.
        viewModel.loadDashboard(schooxApp.getUser().getAcademyId(), 3, sortBy, filterBy, lastCompletion, searchBox.getText().toString().trim(), "getVignettesList", 0, reset);
    }

    /**
     * The sort group holds two options with the same id "name" that differ only in order; the
     * filter option ids become the "filtering" value.
     */
    private ArrayList buildSortAndFilterOptions() {
        ArrayList groups = new ArrayList<>();

        FilterGroup sortGroup = new FilterGroup();
        sortGroup.setId("sort");
        sortGroup.setType("sorting");

        FilterOption sortNameAsc = new FilterOption();
        sortNameAsc.setId("name");
        sortNameAsc.setName(AppUtils.translate("Name"));
        sortNameAsc.setOrder("ASC");


        FilterOption sortNameDesc = new FilterOption();
        sortNameDesc.setId("name");
        sortNameDesc.setName(AppUtils.translate("Name"));
        sortNameDesc.setOrder("DESC");

        ArrayList<FilterOption> optionsSort = new ArrayList<>();

        optionsSort.add(sortNameAsc);
        optionsSort.add(sortNameDesc);

        sortGroup.setOptions(optionsSort);
        groups.add(sortGroup);

        FilterGroup filterByGroup = new FilterGroup();
        filterByGroup.setId("filtering");

        FilterOption optionFilter = new FilterOption();
        optionFilter.setId("0");
        optionFilter.setName(AppUtils.translate("All Active Courses"));

        ArrayList<FilterOption> optionsFilter = new ArrayList<>();
        optionsFilter.add(optionFilter);

        // The compliance option is offered only to users for whom hasCompliance is true.
        if (Application_Schoox.getInstance().getUser().hasCompliance()) {
            FilterOption optionFilterCompliance = new FilterOption();
            optionFilterCompliance.setId("1");
            optionFilterCompliance.setName(AppUtils.translate("Compliance Courses"));
            optionsFilter.add(optionFilterCompliance);
        }

        FilterOption optionFilterArchived = new FilterOption();
        optionFilterArchived.setId("2");
        optionFilterArchived.setName(AppUtils.translate("Archived Courses"));


        optionsFilter.add(optionFilterArchived);

        filterByGroup.setOptions(optionsFilter);
        groups.add(filterByGroup);

        return groups;
    }

    /**
     * The defaults are name ascending with filter "0", which fetchVignettes maps to sort code "1".
     */
    private void initFilters() {
        HashMap<String, String> map = new HashMap<>();
        map.put("sortBy", "name");
        map.put("sort", "ASC");
        map.put("filtering", "0");//No filter

        filterRequest = new FilterSelection();
        filterRequest.setValues(map);
    }

    private View.OnClickListener filterClickListener = v -> openFilterSheet(v);

    private void openFilterSheet(View v) {
        ArrayList<FilterGroup> groups = buildSortAndFilterOptions();
        // The sheet edits a copy, so the active selection changes only through onFiltersApplied.
        FilterSelection s = filterRequest.copy();

        showDialog(SortFilterDialog.newInstance(s, new ArrayList<>(groups), "", "", ""));
    }

    private void onVignettesResult(PageResult vignette) {
        // The adapter is built once; it is set again on the recycler whenever the recycler does
        // not already hold it.
        if (!adapterCreated) {
            vignettesAdapter = new VignettesAdapter();
            adapterCreated = true;
        }
        if (listRecycler.getAdapter() != vignettesAdapter)
            listRecycler.setAdapter(vignettesAdapter);
        // The view model's progress value serves as lastCompletion, and 0 marks a first page that
        // replaces the list.
        applyResult(vignette, viewModel.getProgress());
        updateChips();
    }

    private void handleError(Integer lastCompletion) {
        AppUtils.showErrorMessage(getActivity());
    }

    /**
     * During a load both the list and the empty state are hidden; afterwards only the spinner is
     * hidden, and applyResult decides which of the two shows.
     */
    private void setLoading(Boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            listRecycler.setVisibility(View.GONE);
            emptyState.setVisibility(View.GONE);
        } else
            progressBar.setVisibility(View.GONE);
    }

    /**
     * The footer flag doubles as an in-flight marker, so only one next-page request runs at a
     * time.
     */
    private void loadNextPage(int lastCompletion) {
        if (!vignettesAdapter.isFooterVisible() && hasMore) {
            vignettesAdapter.setFooterVisible(true);
            vignettesAdapter.notifyDataSetChanged();

            fetchVignettes(lastCompletion, false);
        }
    }

    /**
     * The listener and selectable flag are set as fields rather than put in the arguments bundle.
     */
    public static VignettesFragment newInstance(String context, int acadId, boolean selectable, OnVignetteSelectedListener listener) {
        VignettesFragment fragment = new VignettesFragment();
        Bundle bundle = new Bundle();

        bundle.putString("type", context);
        bundle.putInt("acadId", acadId);

        fragment.setArguments(bundle);

        fragment.selectable = selectable;
        fragment.listener = listener;

        return fragment;
    }

    private void updateChips() {
        // Collects the options that match the current values so they can be shown as chips.
        ArrayList<FilterOption> selected = FilterGroup.collectSelected(filterRequest.getValues(), buildSortAndFilterOptions());

        if (!selected.isEmpty()) {
            // A new chip adapter and horizontal layout are set up when none exists or the recycler
            // has lost its adapter.
            if (chipsAdapter == null || chipsRecycler.getAdapter() == null) {
                chipsAdapter = new SortIconAdapter();

                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

                chipsRecycler.setNestedScrollingEnabled(false);
                chipsRecycler.setLayoutManager(layoutManager);
                chipsRecycler.setAdapter(chipsAdapter);
            }
            chipsAdapter.setItems(selected);
            chipsContainer.setVisibility(View.VISIBLE);
        } else {
            chipsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * With lastCompletion 0 a failed or empty page shows the empty state; on later pages the rows
     * already loaded stay visible.
     */
    private void applyResult(PageResult pageResult, int lastCompletion) {
        if (pageResult == null) {
            AppUtils.showErrorMessage(getActivity());
            hasMore = false;

            if (lastCompletion == 0) {
                emptyState.setVisibility(View.VISIBLE);
                listRecycler.setVisibility(View.GONE);
            }
        } else {
            hasMore = pageResult.isMore();

            if (pageResult.getItems() != null && !pageResult.getItems().isEmpty()) {
                emptyState.setVisibility(View.GONE);
                listRecycler.setVisibility(View.VISIBLE);
                vignettesAdapter.setFooterVisible(false);

                if (lastCompletion == 0)
                    vignettes = pageResult.getItems();
                else
                    vignettes.addAll(pageResult.getItems());

                vignettesAdapter.setData(getActivity(), vignettes, listener, selectable);
            } else {
                // An empty page ends paging even if isMore was true.
                hasMore = false;

                if (lastCompletion == 0) {
                    emptyState.setVisibility(View.VISIBLE);
                    listRecycler.setVisibility(View.GONE);
                } else {
                    vignettesAdapter.setFooterVisible(false);
                    vignettesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFiltersApplied(FilterSelection filter, ArrayList filterGroups) {
        // Only the three keys that fetchVignettes reads are copied from the dialog's selection.
        filterRequest.getValues().remove("sort");
        filterRequest.getValues().put("sort", filter.getValues().get("sort"));

        filterRequest.getValues().remove("sortBy");
        filterRequest.getValues().put("sortBy", filter.getValues().get("sortBy"));

        filterRequest.getValues().remove("filtering");
        filterRequest.getValues().put("filtering", filter.getValues().get("filtering"));

        // Any change of sort or filter restarts the listing from the first page.
        fetchVignettes(0, true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtils.log("onCreateView");
        View view = inflater.inflate(LayoutIds2.fragment_vignettes_dashboard, container, false);

        // The handler runs the delayed search runnables on the thread that creates the view.
        handler = new Handler();

        ImageView filterButton = view.findViewById(ViewIds.filter_button);
        filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filter_background));
        filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filter_background));

        listRecycler = view.findViewById(ViewIds.vignettes_list);
        progressBar = view.findViewById(ViewIds.progress_bar);
        emptyState = view.findViewById(ViewIds.empty_layout);

        searchBox = view.findViewById(ViewIds.search_field);

        Button noInfoLabel = view.findViewById(ViewIds.empty_message);
        searchBox.setHint(AppUtils.translate("Search"));
        noInfoLabel.setText(AppUtils.translate("No vignettes to show"));

        filterButton.setOnClickListener(filterClickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        listRecycler.setLayoutManager(layoutManager);
        listRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Loads the next page when the end is within five rows; for example with 20 rows
                // and position 15 as the last visible one, 20 <= 20, so loading starts with
                // lastCompletion 20.
                int lastCompletion = layoutManager.getItemCount();
                if (lastCompletion <= layoutManager.findLastVisibleItemPosition() + 5 && !vignettesAdapter.isFooterVisible())
                    loadNextPage(lastCompletion);
            }
        });

        schooxApp = (Application_Schoox) getActivity().getApplication();
        // The view model is scoped to this fragment.
        viewModel = new ViewModelProvider(this).get(TaskViewModel.class);

        initFilters();

        chipsContainer = view.findViewById(ViewIds.filters_layout);
        chipsRecycler = view.findViewById(ViewIds.filters_list);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            // Searches only once no further typing happened for two seconds
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Searches only after the first result has arrived, and only for more than three
                // characters or an emptied box.
                if (vignettesAdapter != null && (charSequence.length() > 3 || charSequence.length() == 0)) {
                    // Every qualifying keystroke moves the due time forward, so earlier runnables
                    // find the clock short of it and do nothing.
                    searchDueTime = System.currentTimeMillis() + 2000;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() >= searchDueTime)
                                fetchVignettes(0, true);
                        }
                    }, 2000);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first fetch is made before the observers are added; they still receive the latest
        // value LiveData holds once they become active.
        fetchVignettes(0, true);

        viewModel.data.observe(getViewLifecycleOwner(), pageContent -> {
            onVignettesResult(pageContent);
        });

        viewModel.started.observe(getViewLifecycleOwner(), started -> {
            handleError(started);
        });

        viewModel.busy.observe(getViewLifecycleOwner(), loading -> {
            setLoading(loading);
        });
    }

    /**
     * The host implements this, and the adapter calls it only when rows are selectable.
     */
    public interface OnVignetteSelectedListener {
        void onVignetteSelected(CourseItem vignette);
    }
}
