/*
 * Shows a paged, filterable list of supplemental materials, loaded through a CurriculumViewModel
 * that is shared with the host activity. onViewCreated observes two streams. The filter-state
 * stream sets up the filter bar and starts a search at offset zero. The search-results stream
 * shows the progress bar or a list footer while a load runs, then fills or extends the list.
 * Scrolling near the end asks for the next page, using the current item count as the offset, and
 * the filter dialog's callback replaces the selection and restarts at zero. Tapping an item opens
 * a web view, while tapping download stores the item until a permission answer arrives.
 */
package core.schoox.curricula;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog2.DownloadItem;
import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.SortFilterDialog;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.courses.CurriculumSearch;
import app.filter.SortIconAdapter;

import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FormFragment extends BaseFragment implements LectureListAdapter.ItemActionListener, SortFilterDialog.ActionListener {

    private CurriculumViewModel viewModel;
    /**
     * items is the list handed to the adapter; filterGroups holds the available groups, and
     * selectedOptions holds the picked options shown in the horizontal filterList.
     */
    private ArrayList items, filterGroups, selectedOptions;
    private LectureListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Start index of the page last requested. Zero means a fresh search, which replaces the list
     * and uses the full-screen progress bar instead of the footer.
     */
    private int offset = 0;
    /**
     * Taken from each non-null result's isMore; the scroll listener asks for another page only
     * while it is true.
     */
    private boolean hasMore = false;
    private LinearLayoutManager layoutManager;
    private ImageView filterButton;
    private TextView emptyText;
    private ProgressBar progressBar;
    private RelativeLayout filterBar;
    private RecyclerView filterList;
    private SortIconAdapter filterAdapter;
    private FilterSelection filterSelection;
    private LinearLayout emptyLayout;
    private View filterSeparator;
    /**
     * The download waiting for a permission answer; openPendingItem clears it once it has been
     * opened.
     */
    private DownloadItem pendingItem;
    /**
     * Registered during field initialization, because registerForActivityResult must run before
     * the fragment is created; the callback passes the answer to onPermissionResult.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onPermissionResult(granted));
    /**
     * Opens the stored item at most once and then clears it, so a later permission answer cannot
     * reopen it.
     */
    private void openPendingItem() {
        if (pendingItem == null) return;
        openItem(pendingItem);
        pendingItem = null;
    }
    private void openItem(DownloadItem item) {
        AppUtils.downloadFile(getContext(), item.getFileUrl(), item.getFileName(), item.getFileType(), true);
    }
    /**
     * A denial leaves pendingItem in place until the next download tap replaces it.
     */
    private void onPermissionResult(Boolean granted) {
        if (!granted) return;
        openPendingItem();
    }
    public static FormFragment newInstance() {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Hides the bar when nothing is selected. Otherwise it builds a fresh horizontal adapter on
     * every call, which happens for each non-null search result.
     */
    private void setupFilterList() {
        if (selectedOptions == null || selectedOptions.isEmpty()) {
            filterList.setVisibility(View.GONE);
            return;
        }
        filterList.setVisibility(View.VISIBLE);
        filterAdapter = new SortIconAdapter();
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterList.setNestedScrollingEnabled(false);
        filterList.setLayoutManager(horizontalLayoutManager);
        filterList.setAdapter(filterAdapter);
        filterAdapter.setItems(selectedOptions);
    }
    /**
     * The offset decides whether results start a new list or add a page. A null result on the
     * first page shows the empty layout, while a null result on a later page changes nothing.
     */
    private void applySearchResults(CurriculumSearch results, int offset) {
        if (results == null) {
            if (offset == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            return;
        }
        setupFilterList();
        hasMore = results.isMore();
        if (offset == 0) {
            // From here items refers to the list returned by getResults, and later pages are added
            // to it.
            items = results.getResults();
            if (items.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setItems(items);
            }
        } else {
            ArrayList curr = results.getResults();
            // An empty later page leaves the list as it is; hasMore has already been updated
            // above, so paging stops when it is false.
            if (curr == null || curr.isEmpty()) return;
            items.addAll(curr);
            adapter.setItems(items);
        }
    }
    /**
     * A null state means no filters are offered. The button is disabled, the bar is hidden, and a
     * search runs with cId and langId set to "0". The same map is then stored in a new
     * FilterSelection, so scroll paging can reuse those values.
     */
    private void applyFilterState(FilterState state) {
        if (state == null) {
            filterSelection = new FilterSelection();
            filterButton.setClickable(false);
            filterBar.setVisibility(View.GONE);
            filterSeparator.setVisibility(View.GONE);
            HashMap values = new HashMap();
            values.put("cId", "0");
            values.put("langId", "0");
            viewModel.loadSearch(values, 0, "");

            filterSelection.setValues(values);
            return;
        }
        filterButton.setClickable(true);
        this.filterGroups = state.getItems();
        // Missing values fall back to an empty selection, so later getValues calls have an object
        // to read from.
        this.filterSelection = state.getValues() != null ? state.getValues() : new FilterSelection();
        collectFilterOptions();
        filterBar.setVisibility(View.VISIBLE);
        filterSeparator.setVisibility(View.VISIBLE);
        offset = 0;
        viewModel.loadSearch(filterSelection.getValues(), 0, "");
    }
    /**
     * Rebuilds selectedOptions from the current values and groups, then moves any langId option to
     * the front. For example, [A, B, lang] becomes [lang, A, B] when x is 2.
     */
    private void collectFilterOptions() {
        this.selectedOptions = FilterGroup.collectSelected(filterSelection.getValues(), filterGroups);

        if (this.selectedOptions.isEmpty()) return;
        // The language option is shown first
        for (int x = 0; x < this.selectedOptions.size(); x++) {
            FilterOption option = (FilterOption) this.selectedOptions.get(x);
            if (option.getType().equals("langId")) {
                this.selectedOptions.remove(x);
                this.selectedOptions.add(0, option);
            }
        }
    }
    @Override
    public void onFiltersApplied(FilterSelection selection, ArrayList groups) {
        this.filterGroups = groups;
        this.filterSelection = selection;
        collectFilterOptions();
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        offset = 0;
        viewModel.loadSearch(filterSelection.getValues(), offset, "");
    }
    @Override
    public void onItemClicked(DownloadItem item) {
        String url = item.getUrl();

        Bundle extras = new Bundle();
        extras.putBoolean("wall", true);
        extras.putString("nolecture", AppUtils.translate("Supplemental Materials"));
        extras.putString("sendGA", "content");
        extras.putString("url", url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));

        Intent intent = new Intent(getActivity(), WebsiteViewLollipop.class);
        intent.putExtras(extras);
        startActivity(intent);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoped to the activity rather than to the fragment, so the view model lives beyond this
        // fragment's views.
        viewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the caller attaches the returned view.
        View view = inflater.inflate(LayoutIds2.fragmentSupplementalMaterials, null);
        items = new ArrayList();
        filterSeparator = view.findViewById(ViewIds.filterSeparator);

        progressBar = view.findViewById(ViewIds.progressBar);
        emptyLayout = view.findViewById(ViewIds.emptyLayout);
        emptyText = view.findViewById(ViewIds.emptyText);
        emptyText.setText(AppUtils.translate("No Supplemental Materials to show"));

        recyclerView = view.findViewById(ViewIds.materialsList);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LectureListAdapter(this);
        recyclerView.setAdapter(adapter);

        this.filterButton = view.findViewById(ViewIds.filterButton);
        AppUtils.applyColor(this.filterButton, Application_Schoox.getInstance().getSettings().getAccentColor());

        filterList = view.findViewById(ViewIds.filterList);
        filterBar = view.findViewById(ViewIds.filterBar);

        if (filterButton != null) {
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // The dialog needs both a selection and the groups, so taps do nothing until a
                    // filter state or an apply callback has set both.
                    if (filterSelection == null || filterGroups == null) return;
                    // Passes filterSelection.copy() and a new list holding the groups, and returns
                    // through onFiltersApplied.
                    SortFilterDialog dialog = SortFilterDialog.newInstance(
                            filterSelection.copy(),
                            new ArrayList(filterGroups),
                            "curricula",
                            getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) : "",
                            isSearchEnabled() ? "1" : ""
                    );

                    showDialog(dialog);
                }
            });
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 20 items and item 15 the last one visible, 20 <= 15 + 5 holds. If
                // no footer is shown and hasMore is true, the next request uses offset 20.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Load the next page when close to the end of the list
                if (totalItemCount <= lastVisibleItem + 5)
                    if (!adapter.isShowFooter())
                        if (hasMore) {
                            // The footer check stops repeat requests while a later page is still
                            // loading, because the observer keeps the footer shown for that whole
                            // time.
                            offset = totalItemCount;
                            viewModel.loadSearch(filterSelection.getValues(), offset, "");
                        }
            }
        });
        // Starting state until the first results arrive: the progress bar is visible and the list
        // is hidden.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        return view;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.filters.observe(getViewLifecycleOwner(), new Observer<FilterState>() {
            @Override
            public void onChanged(FilterState state) {
                applyFilterState(state);
            }
        });
        viewModel.searchResults.observe(getViewLifecycleOwner(), new Observer<CurriculumSearch>() {
            @Override
            public void onChanged(CurriculumSearch results) {
                // A null result skips both loading indicators and goes straight to the empty
                // handling in applySearchResults.
                if (results == null) {
                    applySearchResults(results, offset);
                    return;
                }
                // Offset zero uses the full-screen progress bar; later pages use the adapter
                // footer, which also blocks scroll requests while it is set.
                if (offset == 0)
                    progressBar.setVisibility(results.isLoading() ? View.VISIBLE : View.GONE);
                else
                    if (adapter != null) {
                        adapter.setShowFooter(results.isLoading());
                        adapter.notifyDataSetChanged();
                    }
                if (!results.isLoading()) {
                    // An error response is reported through handleError and then treated like a
                    // null result: the empty layout on the first page, and no change on later
                    // pages.
                    if (AppUtils.getError(results.getResponse()) != null) {
                        AppUtils.handleError(getActivity());
                        applySearchResults(null, offset);
                    } else
                        applySearchResults(results, offset);
                }
            }
        });
    }
    @Override
    public void onDownloadClicked(DownloadItem item) {
        pendingItem = item;
        if (PermissionHelper.requestPermission((SchooxActivity) getActivity(), permissionLauncher, 1))
            openPendingItem();
    }
}
