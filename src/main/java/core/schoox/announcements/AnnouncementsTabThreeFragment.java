/*
 * Lists tab-3 announcements one page at a time from an activity-scoped DashboardViewModel. It
 * applies a Type and High Priority filter and lets the user open, navigate from or delete items.
 * Control flows through LiveData: filter definitions reach loadFilters, which sets defaults and
 * calls loadPage(0). Each page reaches loadAnnouncements, whose clear-or-append choice depends on
 * the offset that loadPage stored. A delete result causes a fresh load from offset 0. Scrolling
 * near the end, applying filters and deleting all request data only through loadPage, and the
 * adapter's footer marks a page request in progress.
 */
package core.schoox.announcements;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import announcements.Announcement;
import announcements.AnnouncementPage;
import announcements.DashboardViewModel;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import java.util.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementsTabThreeFragment extends BaseFragment implements SortFilterDialog.ActionListener, AnnouncementsAdapter.AnnouncementActionListener, DeleteOptionsDialog.DeleteOptionListener {

    /**
     * Rebuilt whenever showFilterChips has chips to display.
     */
    private SortIconAdapter chipAdapter;
    /**
     * Initially empty; replaced by loadFilters, refilled in place by onFiltersApplied and passed
     * to the filter dialog.
     */
    private ArrayList<FilterGroup> filterGroups = new ArrayList<>();
    private ArrayList<FilterOption> activeFilters = new ArrayList<>();
    private LinearLayout emptyView;
    private TextView emptyText;
    private LinearLayout filterContainer;
    private RecyclerView filterList;
    /**
     * Accumulates all loaded pages; created in bindViews, which must run before any response
     * handler touches it.
     */
    private ArrayList<Announcement> announcements;
    private RecyclerView announcementsList;
    private LinearLayoutManager layoutManager;
    private AnnouncementsAdapter adapter;
    private ImageView filterButton;
    private DashboardViewModel viewModel;
    /**
     * Map of group id to selected value; null before loadFilters runs, unless loadPage has created
     * an empty selection.
     */
    private FilterSelection filterParams;
    private ProgressBar progressBar;
    /**
     * Copied from each parsed page and checked by the scroll listener before it requests more.
     */
    private boolean hasMore = false;
    /**
     * Offset of the request in flight; zero tells loadAnnouncements to replace rather than append.
     */
    private int offset = 0;
    private long selectedId;

    public AnnouncementsTabThreeFragment() {
    }

    public static AnnouncementsTabThreeFragment newInstance() {
        AnnouncementsTabThreeFragment fragment = new AnnouncementsTabThreeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks up the views, creates an empty list and adapter, installs paging and filter-button
     * handlers, and shows the progress bar until data arrives.
     */
    private void bindViews(@NonNull View view) {
        announcements = new ArrayList<>();
        emptyView = view.findViewById(ViewIds.emptyLayout);
        emptyText = view.findViewById(ViewIds.emptyText);
        emptyText.setText(AppUtils.translate("No announcements to show"));
        filterContainer = view.findViewById(ViewIds.filtersLayout);
        filterList = view.findViewById(ViewIds.filtersList);
        announcementsList = view.findViewById(ViewIds.announcementsList);
        adapter = new AnnouncementsAdapter();
        adapter.setListener(this);
        layoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false);
        announcementsList.setLayoutManager(layoutManager);
        announcementsList.setAdapter(adapter);
        announcementsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Total items in the adapter, read before the footer is shown; this count becomes
                // the next page's offset.
                int visibleItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Request the next page once the list is scrolled near its end
                if (hasMore) {
                    // Example: with 40 items, the next page (offset 40) is requested once position
                    // 35 is the last visible one.
                    if (visibleItemCount <= lastVisibleItem + 5) {
                        // While the footer is shown, a page is already being fetched, so repeated
                        // scroll events are ignored.
                        if (!adapter.isShowingFooter()) {
                            adapter.setShowFooter(true);
                            offset = visibleItemCount;
                            loadPage(offset);
                        }
                    }
                }
            }
        });
        filterButton = view.findViewById(ViewIds.filterButton);
        progressBar = view.findViewById(ViewIds.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        AppUtils.tintImage(filterButton, Application_Schoox.getInstance().getUserSession().getThemeColor());
        filterButton.setVisibility(View.VISIBLE);
        if (filterButton != null) {
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored until the filter definitions have loaded.
                    if (filterParams == null || filterGroups == null) return;
                    // The dialog's result returns through onFiltersApplied.
                    showDialog(SortFilterDialog.newInstanceWithAnnouncements(Objects.requireNonNull(filterParams), Objects.requireNonNull(filterGroups), "", "", "",true));
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the container argument goes unused.
        View root = inflater.inflate(LayoutIds2.announcementsTabThree, null);
        bindViews(root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers follow the view lifecycle, and LiveData gives a newly created view each
        // stream's most recent value.
        viewModel.getStepThreeResults().observe(getViewLifecycleOwner(), response -> handleFiltersResponse(AnnouncementsTabThreeFragment.this, response));
        viewModel.getGroupThreeResults().observe(getViewLifecycleOwner(), response -> handleAnnouncementsResponse(AnnouncementsTabThreeFragment.this, response));
        // After a delete, success hides the list and reloads from offset 0, while failure shows an
        // error and keeps the current rows.
        viewModel.getTypeThreeItems().observe(getViewLifecycleOwner(), response -> {
            progressBar.setVisibility(View.GONE);
            if (AppUtils.checkResponse(response) != null) {
                announcementsList.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadPage(0);
            } else {
                AppUtils.showGenericError(getActivity());
            }
        });
    }

    /**
     * Builds the filter model from the definition response, then shows chips and requests the
     * first page. On a failing response or any exception, an error is shown, list and chips are
     * hidden and no page is requested.
     */
    private void loadFilters(String jsonData) {
        if (AppUtils.checkResponse(jsonData) == null) {
            AppUtils.showGenericError(getActivity());
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            announcementsList.setVisibility(View.GONE);
            filterList.setVisibility(View.GONE);
            filterContainer.setVisibility(View.GONE);
            return;
        }
        try {
            FilterState state = new FilterState();
            ArrayList<FilterGroup> groups = new ArrayList<>();

            FilterGroup type = new FilterGroup();
            type.setName("Type");
            type.setId("sourceType");
            type.setType("dropdown");
            type.setRefresh(true);

            ArrayList<FilterOption> optionsType = new ArrayList<>();
            JSONObject root = new JSONObject(jsonData);
            JSONObject data = root.getJSONObject("data");

            // A missing "data" object or "types" array throws, which lands in the catch block.
            JSONArray types = data.getJSONArray("types");
            for (int i = 0; i < types.length(); i++) {
                JSONObject jsonObject = types.getJSONObject(i);
                FilterOption option = new FilterOption();
                // Absent fields fall back to empty strings.
                option.setId(jsonObject.optString("id", ""));
                option.setName(jsonObject.optString("name", ""));
                option.setSubTypeId("");
                optionsType.add(option);
            }

            type.setOptions(optionsType);
            groups.add(type);

            // Fixed group whose option ids "false" and "true" are sent as the "priority" value.
            FilterGroup highPriority = new FilterGroup();
            highPriority.setName("High Priority");
            highPriority.setId("priority");
            highPriority.setType("dropdown");
            highPriority.setRefresh(false);

            ArrayList<FilterOption> optionsPriority = new ArrayList<>();

            FilterOption all = new FilterOption();
            all.setId("false");
            all.setName("All");
            all.setSubTypeId("");
            optionsPriority.add(all);

            FilterOption only = new FilterOption();
            only.setId("true");
            only.setName("High Priority");
            only.setSubTypeId("");
            optionsPriority.add(only);

            highPriority.setOptions(optionsPriority);
            groups.add(highPriority);
            state.setItems(groups);

            // Default selection: sourceType "1", which loadPage maps to the session's source id,
            // and priority "false" (All).
            FilterSelection selection = new FilterSelection();
            HashMap<String, String> values = new HashMap<>();
            values.put("sourceType", "1");
            values.put("priority", "false");
            selection.setValues(values);
            state.setValues(selection);
            filterGroups = state.getItems();
            filterParams = state.getValues();
            // Order matters: both fields are assigned first, refreshFilters reads them, and
            // loadPage(0) then uses the defaults.
            refreshFilters();
            loadPage(0);

        } catch (Exception e) {
            AppUtils.logException(e);
            progressBar.setVisibility(View.GONE);
            AppUtils.showGenericError(getActivity());
            emptyView.setVisibility(View.VISIBLE);
            announcementsList.setVisibility(View.GONE);
            filterList.setVisibility(View.GONE);
            filterContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the chip row only when at least one filter is active, each time with a new horizontal
     * adapter.
     */
    private void showFilterChips() {
        if (activeFilters == null || activeFilters.isEmpty()) {
            filterList.setVisibility(View.GONE);
            filterContainer.setVisibility(View.GONE);
        } else {
            filterList.setVisibility(View.VISIBLE);
            filterContainer.setVisibility(View.VISIBLE);
            chipAdapter = new SortIconAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            filterList.setNestedScrollingEnabled(false);
            filterList.setLayoutManager(layoutManager);
            filterList.setAdapter(chipAdapter);
            chipAdapter.setItems(activeFilters);
        }
    }

    /**
     * Applies the page fetched at the current offset. Example: offset 0 hides the spinner and
     * replaces the list, while a later offset hides the footer and appends.
     */
    private void loadAnnouncements(String json) {
        if (offset == 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            adapter.setShowFooter(false);
        }

        // On a failing response the empty view replaces the list, including rows from earlier
        // pages.
        if (AppUtils.checkResponse(json) == null) {
            emptyView.setVisibility(View.VISIBLE);
            announcementsList.setVisibility(View.GONE);
            return;
        }

        AnnouncementPage page = AnnouncementPage.parse(json);
        if (page != null) {
            // Updated only when parsing succeeds; a null page leaves hasMore as it was.
            hasMore = page.isMore();
            if (offset == 0) {
                this.announcements.clear();
            }
            this.announcements.addAll(page.getAnnouncements());
            if (this.announcements != null && !this.announcements.isEmpty()) {
                emptyView.setVisibility(View.GONE);
                announcementsList.setVisibility(View.VISIBLE);
                // Hands the adapter the same list instance each time.
                adapter.setItems(this.announcements);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                announcementsList.setVisibility(View.GONE);
            }

        } else {
            emptyView.setVisibility(View.VISIBLE);
            announcementsList.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the active chips from filterParams and filterGroups; filterParams must be set
     * first.
     */
    private void refreshFilters() {
        HashMap<String, String> values = filterParams.getValues();
        activeFilters = FilterGroup.collectSelected(values, filterGroups);
        showFilterChips();
    }

    /**
     * Called by the filter dialog: stores the new selection and groups, resets paging to 0, shows
     * just the spinner and reloads. The raw ArrayList is copied in unchecked.
     */
    @Override
    public void onFiltersApplied(@NonNull FilterSelection selection, @NonNull ArrayList dialogFilterGroups) {
        this.filterParams = selection;
        this.filterGroups.clear();
        this.filterGroups.addAll(dialogFilterGroups);
        refreshFilters();
        offset = 0;
        emptyView.setVisibility(View.GONE);
        announcementsList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadPage(offset);
    }

    /**
     * Opens the announcement detail screen with the serialized announcement and tab number 3.
     */
    @Override
    public void onReadMoreClick(Announcement announcement) {
        Intent intent = new Intent(getActivity(), Activity_Announcement.class);
        Bundle data = new Bundle();
        data.putSerializable("announcement", announcement);
        data.putInt("tab", 3);
        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * Sends the delete for tab 3, with the final argument false for "delete_for_me" and true for
     * "delete_for_all"; the result arrives through the getTypeThreeItems observer. Other type
     * strings send nothing, and the spinner stays visible.
     */
    @Override
    public void onDeleteOption(String deleteType, long announcementId) {
        progressBar.setVisibility(View.VISIBLE);
        selectedId = announcementId;
        switch (deleteType) {
            case "delete_for_me":
                viewModel.loadTypedItems(3, announcementId, false);
                break;
            case "delete_for_all":
                viewModel.loadTypedItems(3, announcementId, true);
                break;
        }
    }

    @Override
    public void onReplyClick(Announcement announcement) {
        new DeleteOptionsDialog(AnnouncementsTabThreeFragment.this, announcement.canDelete(), announcement.isDeleteAll(), announcement.getId()).show(getFragmentManager(), "");
    }

    /**
     * Navigates to the curriculum card using the parent id as the "id" extra.
     */
    @Override
    public void onDeleteClick(Announcement announcement) {
        Intent intent = new Intent(getActivity(), Activity_CurriculumCardNew.class);
        Bundle data = new Bundle();
        data.putLong("id", announcement.getParentId());
        intent.putExtras(data);
        startActivity(intent);
    }

    @Override
    public void onEditClick(Announcement announcement) {
        Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
        Bundle data = new Bundle();
        // Narrowing the long parent id to int keeps only its low 32 bits.
        data.putInt("courseId", (int) announcement.getParentId());
        data.putString("courseTitle", announcement.getParentName());
        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * The activity-scoped view model is shared with other fragments in the same activity and must
     * be set before onViewCreated observes it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        viewModel = new ViewModelProvider(requireActivity()).get(DashboardViewModel.class);
    }

    /**
     * Stores the offset and requests a tab-3 page with the current filter values. The source id is
     * sent only when sourceType equals "1", ignoring case; otherwise 0 is sent.
     */
    public void loadPage(int offset) {
        this.offset = offset;
        long id = 0;
        if (filterParams == null) filterParams = new FilterSelection();
        if (filterParams.getValues().get("sourceType") != null && filterParams.getValues().get("sourceType").equalsIgnoreCase("1")) {
            id = Application_Schoox.getInstance().getUserSession().getSourceId();
        }
        viewModel.loadGroups(offset, 3, id, 0, filterParams.getValues());
    }

    /**
     * Removes the first announcement whose id matches, updates the adapter and shows the empty
     * view if the list is now empty; a missing id leaves everything as is.
     */
    public void removeAnnouncement(long announcementId) {
        if (!announcements.isEmpty()) {
            for (int x = 0; x < announcements.size(); x++) {
                if (announcements.get(x).getId() == announcementId) {
                    announcements.remove(x);
                    adapter.setItems(announcements);
                    if (announcements.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        announcementsList.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Static helpers that forward the observed response to the given fragment.
     */
    private static void handleFiltersResponse(AnnouncementsTabThreeFragment fragment, String response) {
        fragment.loadFilters(response);
    }

    private static void handleAnnouncementsResponse(AnnouncementsTabThreeFragment fragment, String response) {
        fragment.loadAnnouncements(response);
    }
}
