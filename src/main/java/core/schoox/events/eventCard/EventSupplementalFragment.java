/*
 * Lists an event's supplemental materials with filter tags and a filter dialog, and opens a
 * material or downloads it when tapped. It shares the activity-scoped EventCardViewModel:
 * onViewCreated subscribes to options and eventList and then calls requestOptions. The options
 * result, via handleFilterData, sets the filter values and requests the first page, and each list
 * result goes through onMaterialsResult into showMaterials. Scrolling near the end asks for more
 * items while hasMore is set, appending them, and filters applied from the dialog restart from the
 * first page. A download first asks for a permission, and pendingItem holds the tapped item while
 * that request is open.
 */
package core.schoox.events.eventCard;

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

import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import events2.EventPage;
import events2.InfoAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives taps from the materials adapter (onItemClick, onDownloadClick) and the dialog's
 * onFiltersApplied.
 */
public class EventSupplementalFragment extends BaseFragment implements DownloadListAdapter.DownloadListener, SortFilterDialog.ActionListener {
    /**
     * Accumulates across requests: replaced when currentPage is 0, appended to otherwise.
     */
    private ArrayList<DownloadItem> materials = new ArrayList<>();
    /**
     * Copied from the last loaded page by showMaterials; the scroll listener loads more only while
     * it is true.
     */
    private boolean hasMore = false;
    /**
     * 0 marks a first-page request; after a scroll load it holds the loaded item count, which is
     * sent as the offset. Example: with 20 items loaded, the next request uses 20.
     */
    private int currentPage = 0;
    /**
     * Selected options shown as tags, with the language option moved to the front by sortTags.
     */
    private ArrayList<FilterOption> filteredItems;
    private LinearLayoutManager layoutManager;
    /**
     * Raw filter groups from the options result or the dialog; passed to the dialog and to
     * sortTags.
     */
    private ArrayList selectedItems;
    private InfoAdapter tagAdapter;
    /**
     * Values sent with every list request; null until the options result or the dialog sets it.
     */
    private FilterSelection filterState;
    private ProgressBar progressBar;
    private ImageView filterButton;
    private RecyclerView materialsList;
    private RecyclerView tagsList;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private RelativeLayout filterLayout;
    private EventCardViewModel viewModel;
    private DownloadListAdapter materialsAdapter;
    private long eventId;
    private int eventType;
    private View contentView;
    /**
     * Item waiting for the permission answer; cleared by openPendingMaterial once opened.
     */
    private DownloadItem pendingItem;
    private ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> onPermissionResult(isGranted)
    );


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewModel = new ViewModelProvider(requireActivity()).get(EventCardViewModel.class);
    }


    @Override
    public View onCreateView(LayoutInflater i, ViewGroup c, Bundle bundle) {
        View v = i.inflate(LayoutIds2.fragmentEventSupplemental, null);

        // Saved state wins over arguments because onSaveInstanceState writes the same keys.
        if (bundle != null) {
            // Get arguments from bundle
            eventId = bundle.getLong("eventId");
            eventType = bundle.getInt("eventType");
        } else if (getArguments() != null) {
            // Get arguments from fragment when attached first
            eventId = getArguments().getLong("eventId");
            eventType = getArguments().getInt("eventType");
        }

        bindViews(v);
        // Sets only the empty message; showMaterials decides when the empty layout is visible.
        showEmptyState();
        setListeners();

        return v;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Put arguments to bundle when state changes
        outState.putLong("eventId", eventId);
        outState.putInt("eventType", eventType);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onViewCreated(View v, Bundle saved) {
        super.onViewCreated(v, saved);
        viewModel.options.observe(getViewLifecycleOwner(), data -> onFilterResult((FilterState) data));
        viewModel.eventList.observe(getViewLifecycleOwner(), data -> onMaterialsResult((EventPage) data));
        // Called after both observers exist so the options result is not missed; the list request
        // follows from handleFilterData, not from here.
        viewModel.requestOptions(eventId, eventType);
    }


    @Override
    public void onItemClick(DownloadItem item) {
        String url = item.getUrl();
        Bundle bundle = new Bundle();
        bundle.putBoolean("wall", true);
        bundle.putString("nolecture", AppUtils.translate("Supplemental Materials"));
        bundle.putString("sendGA", "content");
        // Rewrites the secure embed prefix for talk links to plain http; any other address passes
        // through unchanged.
        bundle.putString("url", url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));
        Intent intent = new Intent(getActivity(), WebsiteViewLollipop.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    public void onDownloadClick(DownloadItem item) {
        pendingItem = item;
        // A true result opens the item at once; otherwise onPermissionResult opens it after a
        // grant.
        if (PermissionHelper.requestPermission((SchooxActivity) getActivity(), permissionLauncher, 1)) {
            openPendingMaterial();
        }
    }


    @Override
    public void onFiltersApplied(FilterSelection filterState, ArrayList selectedItems) {
        this.selectedItems = selectedItems;
        this.filterState = filterState;
        // Tags are recomputed now but redrawn only when the next list result reaches showMaterials
        // through updateTags.
        sortTags();
        // Call API
        progressBar.setVisibility(View.VISIBLE);
        materialsList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        // Resetting to 0 makes the next result replace the list and use the full progress bar
        // rather than the footer.
        currentPage = 0;
        viewModel.requestEventList(this.filterState.getValues(), eventId, eventType, currentPage);
    }


    private void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            openPendingMaterial();
        }
    }


    private void openPendingMaterial() {
        openMaterial(pendingItem);
        // Cleared after opening so the held item is not kept once handled.
        pendingItem = null;
    }


    private void openMaterial(DownloadItem item) {
        AppUtils.openDownload(getContext(), item.getUrl(), item.getName(), item.getFileType(), true);
    }


    private void bindViews(View v) {
        progressBar = v.findViewById(ViewIds.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // This separator is shown and hidden together with the filter layout in handleFilterData.
        contentView = v.findViewById(ViewIds.filterSeparator);
        emptyLayout = v.findViewById(ViewIds.emptyLayout);
        emptyText = v.findViewById(ViewIds.emptyText);
        materialsList = v.findViewById(ViewIds.materialsList);
        tagsList = v.findViewById(ViewIds.tagsList);
        filterLayout = v.findViewById(ViewIds.filterLayout);
        filterButton = v.findViewById(ViewIds.filterButton);
        AppUtils.loadImage(filterButton, Application_Schoox.getInstance().getSettings().getFilterIcon());
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        materialsList.setLayoutManager(layoutManager);
        materialsAdapter = new DownloadListAdapter(this);
        materialsList.setAdapter(materialsAdapter);
        // Hidden until a first page with items arrives.
        materialsList.setVisibility(View.GONE);
    }


    private void setListeners() {
        // Filter button should open a dialog for filters
        filterButton.setOnClickListener(v -> onFilterClick(v));
        // Supplemental materials should be loaded with auto-pagination on scroll
        materialsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Example: 20 items with last visible position 15 gives 20 <= 20, so more is
                // loaded; at position 14 it gives 20 <= 19 and nothing is loaded.
                int itemCount = layoutManager.getItemCount();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                boolean shouldLoadMore = (itemCount <= lastPosition + 5);
                // A visible footer means a later-page request is still loading, which stops repeat
                // requests on each scroll; a false hasMore stops loading at the end.
                if (shouldLoadMore && !materialsAdapter.isShowFooter() && hasMore) {
                    // Receives the item count, the offset of the next chunk, rather than a page
                    // number; filterState must already be set by the options result.
                    currentPage = itemCount;
                    viewModel.requestEventList(filterState.getValues(), eventId, eventType, currentPage);
                }
            }
        });
    }


    private void showEmptyState() {
        emptyText.setText(AppUtils.translate("No Supplemental to show"));
    }


    private void onFilterClick(View v) {
        // Opens only once filter values and groups exist; after a null options result the groups
        // stay null and the button is also made unclickable.
        if (filterState != null && selectedItems != null) {
            // Open dialog with selections
            SortFilterDialog dialog = SortFilterDialog.newInstance(
                    this.filterState.copy(),
                    new ArrayList<>(this.selectedItems),
                    "events",
                    getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) : "",
                    isSearchEnabled() ? "1" : ""
            );
            showDialog(dialog);
        }
    }


    private void onFilterResult(FilterState data) {
        handleFilterData(data);
    }


    private void onMaterialsResult(EventPage data) {
        // A null page is a failure: on the first page the empty layout shows, on later pages the
        // list stays as it is.
        if (data == null) {
            showMaterials(null, currentPage);
            return;
        }
        // The first page uses the full progress bar; later pages show a footer row in the adapter
        // instead.
        if (currentPage == 0) {
            progressBar.setVisibility(data.isLoading() ? View.VISIBLE : View.GONE);
        } else {
            if (materialsAdapter != null) {
                materialsAdapter.setShowFooter(data.isLoading());
                materialsAdapter.notifyDataSetChanged();
            }
        }
        if (!data.isLoading()) {
            // A non-null result from checkError means failure: the error is shown and the page is
            // handled as if null.
            if (AppUtils.checkError(data.getErrorMessage()) != null) {
                AppUtils.showLoadError(getActivity());
                showMaterials(null, currentPage);
            } else {
                showMaterials(data, currentPage);
            }
        }
    }


    public static EventSupplementalFragment newInstance(long eventId, int eventType) {
        EventSupplementalFragment fragment = new EventSupplementalFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("eventId", eventId);
        arguments.putInt("eventType", eventType);
        fragment.setArguments(arguments);
        return fragment;
    }


    private void updateTags() {
        // With no selected filters the tags row is hidden entirely.
        if (filteredItems == null || filteredItems.isEmpty()) {
            tagsList.setVisibility(View.GONE);
            return;
        }
        tagsList.setVisibility(View.VISIBLE);
        // A new adapter and layout manager are built on every call, replacing the previous ones.
        tagAdapter = new InfoAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tagsList.setNestedScrollingEnabled(false);
        tagsList.setLayoutManager(manager);
        tagsList.setAdapter(tagAdapter);
        tagAdapter.setItems(filteredItems);
    }


    private void showMaterials(EventPage data, int page) {
        if (data == null) {
            if (page == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                materialsList.setVisibility(View.GONE);
            }
            return;
        }
        updateTags();
        // Set before any items are added, so the scroll listener uses the newest value.
        hasMore = data.isMore();
        if (page == 0) {
            // The first page replaces the whole list with the returned one.
            materials = data.getItems();
            if (materials.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                materialsList.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                materialsList.setVisibility(View.VISIBLE);
                materialsAdapter.setItems(materials);
            }
        } else {
            ArrayList<DownloadItem> nextMaterials = data.getItems();
            // An empty later page adds nothing and leaves the adapter as it is.
            if (nextMaterials == null || nextMaterials.isEmpty()) return;
            materials.addAll(nextMaterials);
            materialsAdapter.setItems(materials);
        }
    }


    private void handleFilterData(FilterState data) {
        // Every options result restarts from the first page.
        currentPage = 0;
        // With no options, the filter UI is hidden and the first page is requested with "cId" and
        // "langId" both "0"; these values are then stored so scroll loads send the same ones.
        if (data == null) {
            filterState = new FilterSelection();
            filterButton.setClickable(false);
            filterLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            HashMap<String, String> filterParams = new HashMap<>();
            filterParams.put("cId", "0");
            filterParams.put("langId", "0");
            viewModel.requestEventList(filterParams, eventId, eventType, 0);
            filterState.setValues(filterParams);
            return;
        }
        filterButton.setClickable(true);
        selectedItems = data.getItems();
        // Missing values fall back to an empty FilterSelection so later requests have a non-null
        // value.
        filterState = data.getValues() != null ? data.getValues() : new FilterSelection();
        sortTags();
        // Show the filter layout with the current filters
        filterLayout.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        // Get the materials with the default filters
        viewModel.requestEventList(filterState.getValues(), eventId, eventType, 0);
    }


    private void sortTags() {
        // Set the selected tags
        filteredItems = FilterGroup.collectSelected(filterState.getValues(), selectedItems);
        if (!filteredItems.isEmpty()) {
            for (int i = 0; i < filteredItems.size(); i++) {
                FilterOption item = filteredItems.get(i);
                // Move the language option at first position
                if (item.getType().equals("langId")) {
                    filteredItems.remove(i);
                    filteredItems.add(0, item);
                }
            }
        }
    }
}
