/*
 * Shows a searchable, sortable and filterable list of events in a RecyclerView, loaded in pages
 * through EventsViewModel. After the view is created it asks the view model for the groups; when
 * that JSON arrives it parses the groups, seeds default filter values (name ascending, first
 * group, status "active") and triggers the first events load. Every later load comes from the sort
 * dialog, the category dialog, the debounced search box or scrolling near the end of the list, and
 * each one goes through loadEvents, which reads the shared filterState and the search text.
 * Results arrive through LiveData observers and either replace or extend the shown list, depending
 * on whether getCounter() is zero.
 */
package core.schoox.dashboard.employees.event;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dashboard3.ProgressFilterDialog;
import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.team.Employee;
import app.team.EventsPage;
import app.team.EventsViewModel;

import core.schoox.dashboard.employees.curricula.S_Group;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for both the sort/filter dialog (onFiltersApplied) and the category
 * dialog (onSelected). filterState stays null until the groups are parsed, so handlers that read
 * it must not run before then.
 */
public class EventDashboardFragment  extends BaseFragment implements SortFilterDialog.ActionListener, ProgressFilterDialog.OnSelectionListener {

    private Application_Schoox app;
    /**
     * Set to this in onCreateView so that the anonymous category click listener can pass the
     * fragment, not itself, to the category dialog.
     */
    private EventDashboardFragment fragment;

    private RecyclerView eventList;
    private ProgressBar loadingBar;
    /**
     * Zero means no category is selected; any other value adds a leading chip and tints the
     * category button.
     */
    private int categoryId = 0;
    private RelativeLayout emptyView;
    private EditText searchBox;
    private EventsViewModel viewModel;

    private String categoryName;
    /**
     * On a first page this becomes the list object the page returned; later pages are appended to
     * that same list with addAll.
     */
    private List events = new ArrayList();
    private EventsDashboardAdapter eventAdapter;
    private ImageView sortButton;
    private ImageView categoryButton;
    private List groups;
    /**
     * Deadline in epoch milliseconds, 2000 ms after the latest search keystroke that qualifies;
     * the posted checks compare the clock against it.
     */
    private long lastSearchTime;
    private LinearLayout filterContainer;
    private RecyclerView filterList;
    private SortIconAdapter filterAdapter;
    /**
     * Taken from the last page's isLoadMore() and forced to false after a null or empty page;
     * fetchNextPage asks for more only while this is true.
     */
    private boolean hasMorePages;
    private FilterSelection filterState;     // holds currently‐checked values
    private Handler handler;
    private boolean allowEdit;
    private EventSelectListener selectListener;
    /**
     * The adapter is created on the first events result, and until then eventAdapter is null, so
     * the search watcher ignores typing.
     */
    private boolean adapterReady = false;

    public interface EventSelectListener {
        void onEventSelected(Employee event);
    }

    /**
     * Turns sortBy plus sort into a code: name ASC gives "1", name DESC gives "2", event_date ASC
     * gives "3", any other event_date direction gives "4", and an unknown field gives "". For
     * example, sortBy=event_date with no sort value sends "4". The delete flag goes straight to
     * searchEvents; fresh loads pass offset 0 with true, and next-page loads pass false.
     */
    private void loadEvents(int offset, boolean delete) {
        String statusFilter     = filterState.getValues().get("statusFiltering");
        String offerFilter      = filterState.getValues().get("multipleOfferFiltering");
        String offerFilterName  =   filterState.getValues().get("multipleOfferFilteringName");

        String sortField = filterState.getValues().get("sortBy");

        String sortCode = "";
        if (sortField != null) {
            if (sortField.equals("name")) {
                String sortDirection = filterState.getValues().get("sort");
                // The defaults differ by field: name falls back to ascending unless sort is DESC,
                // while event_date falls back to descending unless sort is ASC, in either letter
                // case.
                if (sortDirection != null && sortDirection.equalsIgnoreCase("DESC")){
                    sortCode = "2";
                }else {
                    sortCode = "1";
                }
            } else if (sortField.equals("event_date")) {
                String sortDirection = filterState.getValues().get("sort");
                if (sortDirection != null && sortDirection.equalsIgnoreCase("ASC")){
                    sortCode = "3";
                }else {
                    sortCode = "4";
                }
            }
        }

        // The whole trimmed search text is sent even when it has one to three characters; the
        // watcher only limits which keystrokes trigger a reload.
        viewModel.searchEvents(
                app.getUser().getAcademyId(), categoryId, 3,
                sortCode, statusFilter, offset,
                searchBox.getText().toString().trim(),
                offerFilter,offerFilterName,
                0,0,  delete
        );
    }

    /**
     * Builds three groups in a fixed order: "sort" with four options (two per field id, told apart
     * by ASC/DESC order), "multipleOfferFiltering" with one option per loaded group keyed by its
     * id as a string, and "statusFiltering" with eight statuses. The list is rebuilt on every call
     * and feeds both the dialog and the chip collection.
     */
    private ArrayList buildSortOptions() {
        ArrayList<FilterGroup> sortGroups = new ArrayList<>();

        FilterGroup sortingGroup = new FilterGroup();
        sortingGroup.setId("sort");
        sortingGroup.setType("sorting");


        FilterOption nameAsc = new FilterOption();
        nameAsc.setId("name");
        nameAsc.setName(AppUtils.translate("Name"));
        nameAsc.setOrder("ASC");

        FilterOption nameDesc = new FilterOption();
        nameDesc.setId("name");
        nameDesc.setName(AppUtils.translate("Name"));
        nameDesc.setOrder("DESC");

        FilterOption dateAsc = new FilterOption();
        dateAsc.setId("event_date");
        dateAsc.setName(AppUtils.translate("Event Date"));
        dateAsc.setOrder("ASC");

        FilterOption dateDesc = new FilterOption();
        dateDesc.setId("event_date");
        dateDesc.setName(AppUtils.translate("Event Date"));
        dateDesc.setOrder("DESC");

        ArrayList<FilterOption> sortOptions = new ArrayList<>();
        sortOptions.add(nameAsc);
        sortOptions.add(nameDesc);
        sortOptions.add(dateAsc);
        sortOptions.add(dateDesc);
        sortingGroup.setOptions(sortOptions);
        sortGroups.add(sortingGroup);


        FilterGroup subsGroup = new FilterGroup();
        subsGroup.setId("multipleOfferFiltering");
        ArrayList<FilterOption> groupOptions = new ArrayList<>();

        // Each element is cast to S_Group, so anything else in groups throws ClassCastException
        // here.
        for(Object o : groups){
            FilterOption opt = new FilterOption();
            S_Group group = (S_Group) o;
            opt.setId(String.valueOf(group.getId()));
            opt.setName(group.getName());
            groupOptions.add(opt);
        }

        subsGroup.setOptions(groupOptions);
        sortGroups.add(subsGroup);


        FilterGroup sortGroup = new FilterGroup();
        sortGroup.setId("statusFiltering");
        ArrayList<FilterOption> statusTypeOptions = new ArrayList<>();

        FilterOption active = new FilterOption();
        active.setId("active");
        active.setName(AppUtils.translate("Active"));
        statusTypeOptions.add(active);

        FilterOption upcoming = new FilterOption();
        upcoming.setId("upcoming");
        upcoming.setName(AppUtils.translate("Upcoming"));
        statusTypeOptions.add(upcoming);

        FilterOption inProgress = new FilterOption();
        inProgress.setId("inProgress");
        inProgress.setName(AppUtils.translate("In Progress"));
        statusTypeOptions.add(inProgress);

        FilterOption completed = new FilterOption();
        completed.setId("completed");
        completed.setName(AppUtils.translate("Completed"));
        statusTypeOptions.add(completed);

        FilterOption notCompleted = new FilterOption();
        notCompleted.setId("notCompleted");
        notCompleted.setName(AppUtils.translate("Not Completed"));
        statusTypeOptions.add(notCompleted);

        FilterOption archived = new FilterOption();
        archived.setId("archived");
        archived.setName(AppUtils.translate("Archived"));
        statusTypeOptions.add(archived);

        FilterOption canceled = new FilterOption();
        canceled.setId("canceled");
        canceled.setName(AppUtils.translate("Canceled"));
        statusTypeOptions.add(canceled);

        FilterOption all = new FilterOption();
        all.setId("all");
        all.setName(AppUtils.translate("All"));
        statusTypeOptions.add(all);


        sortGroup.setOptions(statusTypeOptions);

        sortGroups.add(sortGroup);
        return  sortGroups;
    }

    private void setupFilters() {

        // These defaults match what loadEvents reads: sort code "1" and status "active" for the
        // first request.
        HashMap values = new HashMap<>();
        values.put("sortBy", "name");
        values.put("sort", "ASC");
        // Requires at least one group; with an empty list get(0) throws. The first group becomes
        // the default offer filter.
        values.put("multipleOfferFiltering", String.valueOf(((S_Group) groups.get(0)).getId()));
        values.put("multipleOfferFilteringName", ((S_Group) groups.get(0)).getName());

        values.put("statusFiltering", "active");
        filterState = new FilterSelection();
        filterState.setValues(values);

        // The sort button only gets its listener here, after filterState exists; onCreateView
        // leaves it unclickable, so the dialog cannot open with a null state.
        sortButton.setOnClickListener(sortClickListener);
        sortButton.setClickable(true);

    }

    private View.OnClickListener sortClickListener = view -> showSortDialog(view);
    private void showSortDialog(View view) {

        // The dialog works on filterState.copy() rather than filterState itself; its choices reach
        // filterState only through onFiltersApplied.
        SortFilterDialog dialog = SortFilterDialog.newInstance(
                filterState.copy(),
                new ArrayList<>(buildSortOptions()),     // list of FilterGroup
                "",
                "",
                ""
        );

        showDialog(dialog);
    }

    /**
     * Expects a JSON object with a "masters" array. A JSONException is logged and ends the method,
     * leaving filterState null and the sort button unclickable, so no events are requested. Each
     * new groups value runs setupFilters again, which resets every filter to its default.
     */
    private void onGroupsLoaded (String jsonGroups) {

        try {
            JSONObject obj = new JSONObject(jsonGroups);
            groups = S_Group.parseGroups(obj.getJSONArray("masters").toString());

        } catch (JSONException e) {
            AppUtils.logException(e);
            return;
        }

        // Runs only when parsing succeeded.
        setupFilters();
        loadEvents(0, true);
    }

    /**
     * The adapter is created once, on the first result. The chips are rebuilt after every result,
     * so they reflect filterState as it stands when the response arrives.
     */
    private void onEventsLoaded(EventsPage page) {


        if (!adapterReady) {
            eventAdapter = new EventsDashboardAdapter();
            eventList.setAdapter(eventAdapter);
            adapterReady = true;
        }

        renderEvents(page, viewModel.getCounter());

        updateFilterChips();

    }


    /**
     * While loading, both the list and the empty view are hidden; when loading stops only the
     * spinner is hidden, and renderEvents decides which of the two becomes visible again.
     */
    private void setLoading(Boolean running) {

        if (running) {
            loadingBar.setVisibility(View.VISIBLE);
            eventList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }


    /**
     * The code is not inspected; every error value shows the same generic error.
     */
    private void showErrorDialog(Integer errorCode) {

        AppUtils.showGenericError(getActivity());
    }

    /**
     * Enabling the load-more flag before the request makes repeated scroll callbacks skip further
     * requests until renderEvents clears the flag. offset is the adapter item count passed in by
     * the scroll listener.
     */
    private void fetchNextPage(int offset) {

        if (!eventAdapter.isLoadMoreEnabled() && hasMorePages) {
            eventAdapter.setLoadMoreEnabled(true);
            eventAdapter.notifyDataSetChanged();
            loadEvents(offset, false);
        }
    }


    /** Factory for creating this fragment */
    public static EventDashboardFragment newInstance(String type, int acadId, boolean allowEdit, EventSelectListener selectListener) {
        // Only "type" and "acadId" go into the arguments Bundle; allowEdit and selectListener are
        // stored as plain fields and are later handed to the adapter in renderEvents.
        EventDashboardFragment fragment = new EventDashboardFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("acadId", acadId);
        fragment.setArguments(args);
        fragment.allowEdit = allowEdit;
        fragment.selectListener = selectListener;
        return fragment;
    }

    /**
     * collectSelected picks the options in buildSortOptions that match the current values. When a
     * category is active its chip is inserted at index 0, so it always comes first. The chip
     * adapter and its horizontal layout are created once; the container is hidden when nothing is
     * selected.
     */
    private void updateFilterChips() {

        List <FilterOption> selSet = FilterGroup.collectSelected(filterState.getValues(), buildSortOptions());

        // The category option is added to the list before it is handed to the adapter.
        if (categoryId != 0) {

            FilterOption categoryFilterOption = new FilterOption();
            categoryFilterOption.setName(categoryName);
            selSet.add(0, categoryFilterOption);

        }

        if (!selSet.isEmpty()) {

            if (filterAdapter == null) {
                filterAdapter = new SortIconAdapter();
                LinearLayoutManager lm = new LinearLayoutManager(getContext(),
                        LinearLayoutManager.HORIZONTAL, false);
                filterList.setNestedScrollingEnabled(false);
                filterList.setLayoutManager(lm);

                filterList.setAdapter(filterAdapter);
            }

            filterAdapter.setItems(selSet);
            filterContainer.setVisibility(View.VISIBLE);
        } else {
            filterContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Handles three outcomes. A null page shows an error and stops paging. An empty page also
     * stops paging. A non-empty page is shown. On the first page (counter 0) a null or empty
     * result shows the empty view; on later pages the existing list stays, and an empty result
     * only removes the load-more indicator.
     */
    private void renderEvents(EventsPage page, int counter) {

        if (page == null) {
            AppUtils.showGenericError(getActivity());
            hasMorePages = false;
            if (counter == 0) {
                emptyView.setVisibility(View.VISIBLE);
                eventList.setVisibility(View.GONE);
            }
            return;
        }

        hasMorePages = page.isLoadMore();

        if (page.getEvents() == null || page.getEvents().isEmpty()) {
            // empty response
            hasMorePages = false;
            if (counter == 0) {
                emptyView.setVisibility(View.VISIBLE);
                eventList.setVisibility(View.GONE);
            } else {
                eventAdapter.setLoadMoreEnabled(false);
                eventAdapter.notifyDataSetChanged();
            }
            return;
        }

        // non-empty → show list
        emptyView.setVisibility(View.GONE);
        eventList.setVisibility(View.VISIBLE);

        // remove any previous "load more" indicator
        eventAdapter.setLoadMoreEnabled(false);

        // first reset or append
        if (counter == 0) {
            // A counter of 0 replaces the list, and any other value appends to it. For example, a
            // first page of 20 events gives 20 rows, and a next page of 20 gives 40.
            events = page.getEvents();
        } else {
            events.addAll(page.getEvents());
        }

        // The adapter receives the whole accumulated list on every call, not just the new page.
        eventAdapter.setData(getActivity(), events, selectListener, allowEdit);

    }

    /**
     * An id of 0 clears the category. The reload runs only once filterState exists; a selection
     * made earlier is just stored and used by the first load from onGroupsLoaded. The button tint
     * falls back to the default icon color for 0 and uses the user's theme color otherwise.
     */
    @Override
    public void onSelected( int id, String name) {
        categoryId = id;
        categoryName = name;
        categoryButton.setSelected(id != 0);
        if (filterState != null) {
            loadEvents(0, true);
        }

        if (id == 0) {
            categoryButton.setBackgroundTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(getContext(), ColorRes.defaultIconTint)));
        } else {
            AppUtils.setBackgroundTint(categoryButton, Application_Schoox.getInstance().getUser().getThemeColor());
        }

    }

    @Override
    public void onFiltersApplied(FilterSelection result, ArrayList unused) {

        // Only sort, sortBy, the offer id and status are copied from the dialog;
        // multipleOfferFilteringName is taken from the group matching the offer id.
        filterState.getValues().remove("sort");
        filterState.getValues().put("sort", result.getValues().get("sort"));
        filterState.getValues().remove("sortBy");
        filterState.getValues().put("sortBy", result.getValues().get("sortBy"));

        filterState.getValues().remove("multipleOfferFiltering");
        filterState.getValues().put("multipleOfferFiltering", result.getValues().get("multipleOfferFiltering"));
        // The loop does not break, so if several groups share the id the last one's name wins; if
        // none matches, the previous name stays in place.
        for (Object o : groups) {
            S_Group group = (S_Group) o;
            if (String.valueOf(group.getId()).equals(result.getValues().get("multipleOfferFiltering"))) {
                filterState.getValues().put("multipleOfferFilteringName", group.getName());
            }
        }

        filterState.getValues().remove("statusFiltering");
        filterState.getValues().put("statusFiltering", result.getValues().get("statusFiltering"));

        // Any applied change reloads from offset 0 with delete set to true, so the list restarts
        // rather than appending.
        loadEvents(0, true);

    }

    private View.OnClickListener categoryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Inside this anonymous class, this would be the click listener, so the field fragment
            // is passed as the selection listener.
            ProgressFilterDialog dialogFragment = ProgressFilterDialog.newInstance("courses", categoryId, fragment);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "dialogEventDashboardCategories");

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.log("onCreateView");
        fragment = this;
        View view = inflater.inflate(LayoutIds2.fragmentEventDashboard, container, false);

        handler = new Handler();

        sortButton = view.findViewById(ViewIds.sortButton);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filterButtonBackground));
        // Stays unclickable until setupFilters runs after the groups load.
        sortButton.setClickable(false);

        categoryButton = view.findViewById(ViewIds.categoryButton);
        categoryButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filterButtonBackground));
        categoryButton.setOnClickListener(categoryClickListener);

        eventList = view.findViewById(ViewIds.eventList);
        loadingBar = view.findViewById(ViewIds.progressBar);
        emptyView = view.findViewById(ViewIds.emptyView);
        searchBox = view.findViewById(ViewIds.searchBox);
        searchBox.setHint(AppUtils.translate("Search"));
        Button buttonNoContent = view.findViewById(ViewIds.noContentButton);
        buttonNoContent.setText(AppUtils.translate("No events to show"));


        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.VERTICAL,
                        false);
        eventList.setLayoutManager(layoutManager);
        eventList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // Requests the next page once the last visible position comes within 5 items of
                // the end. For example, with 20 items and position 15 visible, 20 <= 20 holds, so
                // fetchNextPage(20) runs.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                if (totalItemCount <= lastVisibleItem + 5) {
                    if (!eventAdapter.isLoadMoreEnabled()) {
                        fetchNextPage(totalItemCount);
                    }
                }
            }
        });

        app = (Application_Schoox) getActivity().getApplication();

        viewModel = new ViewModelProvider(this)
                .get(EventsViewModel.class);

        // Starts empty so that the groups-based code paths have a non-null list before the groups
        // arrive.
        groups = new ArrayList();
        filterContainer = view.findViewById(ViewIds.filterContainer);
        filterList = view.findViewById(ViewIds.filterList);

        searchBox.addTextChangedListener(new TextWatcher() {
            // Reloads only when no newer keystroke has pushed the deadline forward
            private void reloadIfDue() {

                // A check that fires exactly on its own deadline also reloads; the posted delay
                // lands at or after the deadline.
                if (System.currentTimeMillis() >= lastSearchTime) {
                    loadEvents(0, true);
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Typing is ignored until the first events result has created the adapter.
                if (eventAdapter != null) {
                    // Only an empty box or a length above 3 schedules a reload; lengths 1 to 3
                    // schedule nothing.
                    if (s.length() > 3  || s.length() == 0) {

                        // Each qualifying keystroke moves the deadline and posts its own check,
                        // and only the check for the latest keystroke reaches a matching deadline.
                        // For example, keystrokes at t=0 and t=500 set deadlines 2000 and 2500;
                        // the check at 2000 sees 2000 < 2500 and skips, while the check at 2500
                        // reloads.
                        lastSearchTime = System.currentTimeMillis() + 2000L;
                        handler.postDelayed(() -> reloadIfDue(), 2000L);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Observe LiveData
        EventsViewModel.messageLive.observe(getViewLifecycleOwner(), value -> { if (value != null) onGroupsLoaded(value); });
        // The observers hang off static LiveData fields and are tied to the view lifecycle. A new
        // observer receives the latest stored value, so a recreated view gets the last groups JSON
        // again, which resets the filters through onGroupsLoaded.
        EventsViewModel.eventsLive.observe(getViewLifecycleOwner(), value -> { if (value != null) onEventsLoaded(value); });
        EventsViewModel.runningLive.observe(getViewLifecycleOwner(), r -> { if (r != null) setLoading(r); });
        EventsViewModel.errorCodeLive.observe(getViewLifecycleOwner(), code -> { if (code != null) showErrorDialog(code); });

        // Kick off initial load
        viewModel.loadPage(app.getUser().getAcademyId());

    }

}
