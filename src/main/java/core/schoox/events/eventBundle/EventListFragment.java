/*
 * Lists the events of a bundle page by page, with sorting, text search and live seat counts. The
 * lists come from an activity-scoped EventListViewModel: loadEvents resets the offset and sends
 * the current sort and search, the scroll listener asks for the next offset, and every result
 * reaches showEvents through the eventsData observer. The adapter's selectable flag serves as a
 * load-in-progress marker: it is set before each request and cleared in showEvents, which stops
 * the scroll listener from asking twice. Seat changes broadcast locally while the fragment is
 * attached are written into the loaded events.
 */
package core.schoox.events.eventBundle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.events.eventCard.Activity_EventCard;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import courses.BundleEvent;
import courses.EventBundleDetails;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class EventListFragment extends BaseFragment implements SortFilterDialog.ActionListener, EventSessionsAdapter.SessionActionListener {

    public static EventListFragment newInstance() {
        return new EventListFragment();
    }

    private View rootView;

    private LinearLayoutManager layoutManager;
    private EventSessionsAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Button emptyButton;
    private ImageView sortIcon, sortButton;
    private TextView sortLabel;
    private EventListViewModel viewModel;
    /**
     * These start empty, so the first sort chosen in the dialog always differs from them and
     * triggers a reload.
     */
    private String lastSort = "";
    private String lastSortBy = "";
    private EditText searchBox;
    private String searchQuery = "";
    private SortIconAdapter sortIconAdapter;
    /**
     * The list the adapter shows; showEvents replaces it with each result, which already holds
     * every page loaded so far.
     */
    private List events = new ArrayList<>();
    private ArrayList sortList = new ArrayList();
    private ArrayList filteredEvents = new ArrayList<>();
    private FilterSelection eventFilter;
    /**
     * Set from each result; when false, the scroll listener stops asking for more pages.
     */
    private boolean hasMore;

    private void setupListeners() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                // With 20 items and the last visible position at 15, 20 <= 15 + 5 holds, so the
                // next page is requested from offset 20, the number of items already held.
                int totalItemCount = layoutManager.getItemCount();

                // request the next page when the end of the list comes near
                if (totalItemCount <= (layoutManager.findLastVisibleItemPosition() + 5)) {
                    // Skip while a load is running (flag set) or when the last result said there
                    // is nothing more.
                    if (adapter.isSelectable() || (!hasMore))
                        return;

                    adapter.setSelectable(true);
                    viewModel.setOffset(totalItemCount);
                    viewModel.loadEvents();
                }
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets a copy, so edits made in it do not touch eventFilter until
                // onFiltersApplied assigns the result.
                FilterSelection datum = eventFilter.copy();

                SortFilterDialog dialog = SortFilterDialog.newInstance(datum, new ArrayList<>(sortList), "", "", "");

                EventListFragment.this.showDialog(dialog);
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                String query = charSequence.toString();

                // Clearing the box reloads without a search only when a query had been active;
                // one- or two-character queries change nothing and load nothing.
                if (query.length() == 0) {
                    if (searchQuery.length() > 0) {
                        searchQuery = "";

                        // Runs after 500 ms with a null search, using the sort last applied
                        // through the dialog.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadEvents(lastSortBy, lastSort, null);
                            }
                        }, 500);

                    }

                } else if (query.length() > 2) {
                    // Kept so a sort change in onFiltersApplied reloads with the current search;
                    // every change past two characters posts its own delayed load.
                    searchQuery = query;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The captured query is used, not searchQuery, so each delayed run
                            // searches the text as it stood when it was posted.
                            loadEvents(lastSortBy, lastSort, query);
                        }
                    }, 500);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void findViews() {
        recyclerView = rootView.findViewById(ViewIds.eventsRecyclerView);
        progressBar = rootView.findViewById(ViewIds.loadingProgress);
        emptyButton = rootView.findViewById(ViewIds.emptyButton);
        searchBox = rootView.findViewById(ViewIds.searchEditText);

        searchBox.setHint(AppUtils.translate("Search"));

        sortIcon = rootView.findViewById(ViewIds.sortDirectionImage);
        sortButton = rootView.findViewById(ViewIds.sortButton);
        sortLabel = rootView.findViewById(ViewIds.sortLabel);

        AppUtils.tintImage(sortButton, Application_Schoox.getInstance().getSettings().getPrimaryColor());

        // Hidden, with the progress bar shown, until showEvents handles the first result.
        recyclerView.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts on the empty events list; showEvents hands it each new list.
        adapter = new EventSessionsAdapter(events, this);

        recyclerView.setAdapter(adapter);

        progressBar.setVisibility(View.VISIBLE);
        emptyButton.setVisibility(View.GONE);
        emptyButton.setText(AppUtils.translate("No offers to show"));
    }

    /**
     * Builds one sorting group with four options, date and title each in ascending and descending
     * order, and a selection that defaults to date ascending. The selection map holds the keys
     * sortBy and sort, which updateSortUi and onFiltersApplied read.
     */
    private void initSortOptions() {

        ArrayList<FilterGroup> sortingItems = new ArrayList<>();
        ArrayList<FilterOption> sortingOptions = new ArrayList<>();

        FilterState sortingFilter = new FilterState();
        FilterGroup sortingGroup = new FilterGroup();
        FilterSelection values = new FilterSelection();
        FilterOption option1 = new FilterOption();
        FilterOption option2 = new FilterOption();
        FilterOption option3 = new FilterOption();
        FilterOption option4 = new FilterOption();

        sortingGroup.setName(AppUtils.translate("Sorting"));
        sortingGroup.setId("sort");
        sortingGroup.setType("sorting");

        String item_name = AppUtils.translate("Event Date");

        option1.setId("start_timestamp");
        option1.setType("date");
        option1.setName(item_name);
        option1.setOrder("ASC");
        sortingOptions.add(option1);

        option2.setId("start_timestamp");
        option2.setType("date");
        option2.setName(item_name);
        option2.setOrder("DESC");
        sortingOptions.add(option2);

        item_name = AppUtils.translate("Alphabetical");

        option3.setId("title");
        option3.setType("title");
        option3.setName(item_name);
        option3.setOrder("ASC");
        sortingOptions.add(option3);

        option4.setId("title");
        option4.setType("title");
        option4.setName(item_name);
        option4.setOrder("DESC");
        sortingOptions.add(option4);

        sortingGroup.setOptions(sortingOptions);
        sortingItems.add(sortingGroup);

        sortingFilter.setItems(sortingItems);

        HashMap<String, String> valueMap = new HashMap<>();

        valueMap.put("sortBy", "start_timestamp");
        valueMap.put("sort", "ASC");

        values.setSort("ASC");
        values.setSortBy("start_timestamp");
        values.setValues(valueMap);

        sortingFilter.setValues(values);

        sortList = sortingFilter.getItems();
        eventFilter = sortingFilter.getValues();

        refreshEvents();
    }

    private void refreshEvents() {
        // Recomputes the selected sort options from the current filter values and hands them to a
        // new SortIconAdapter; this runs after each change of eventFilter.
        filteredEvents = FilterGroup.collectSelected(eventFilter.getValues(), sortList);
        sortIconAdapter = new SortIconAdapter();
        sortIconAdapter.setItems(filteredEvents);
    }

    private void updateSortUi() {

        HashMap<String, String> values = eventFilter.getValues();

        // Any sortBy other than start_timestamp is labelled Alphabetical, and any direction other
        // than ASC shows the descending icon; both keys must be present in the map.
        if (values.get("sortBy").equalsIgnoreCase("start_timestamp")) {
            sortLabel.setText(AppUtils.translate("Event Date"));
        } else {
            sortLabel.setText(AppUtils.translate("Alphabetical"));
        }

        if (values.get("sort").equalsIgnoreCase("ASC")) {
            sortIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), DrawableRes.sortAscending));
        } else {
            sortIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), DrawableRes.sortDescending));
        }
    }

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing id or seat count reads as -1, and the broadcast is then ignored.
                int eventId = extras.getInt("eventId", -1);
                int seats = extras.getInt("event_seats", -1);

                if (eventId == -1 || seats == -1) {
                    return;
                }

                // Only the first event with a matching id is updated, and then the whole list is
                // redrawn.
                for (int i = 0; i < events.size(); i++) {
                    if (((BundleEvent) events.get(i)).getId() == eventId) {
                        ((BundleEvent) events.get(i)).setSeatsNr(seats);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction("event-register");
        filter.addAction("event-cancel-registration");

        // Registered here and removed in onDetach, so seat updates arrive only while the fragment
        // is attached.
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).registerReceiver(eventReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutIds2.eventListFragment, container, false);

        findViews();
        setupListeners();
        // Sort options must exist before updateSortUi reads eventFilter's values.
        initSortOptions();
        updateSortUi();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(eventReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so the loaded pages and paging state outlast this fragment's
        // view and are shared with other users of this view model class in the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(EventListViewModel.class);

        viewModel.eventsData.observe(getViewLifecycleOwner(), new Observer<EventBundleDetails>() {
            @Override
            public void onChanged(EventBundleDetails eventBundleDetails) {

                if (eventBundleDetails == null) {
                    return;
                }

                // A selected result is the placeholder EventListViewModel posts when a request
                // starts, so only finished results, including errors, reach showEvents.
                if (!eventBundleDetails.isSelected()) {

                    showEvents(eventBundleDetails.getEvents(), eventBundleDetails.isHasMore());
                }
            }
        });
    }

    @Override
    public void onSessionSelected(BundleEvent event) {
        Bundle bundle = new Bundle();

        // Passes the event id as a long and the bundle index as the event type to the event card
        // screen.
        bundle.putLong("eventId", event.getId());
        bundle.putInt("eventType", event.getBundleIndex());

        Intent in = new Intent(getActivity(), Activity_EventCard.class);
        in.putExtras(bundle);
        startActivity(in);
    }

    public void loadEvents(String sortBy, String sortDirection, String search) {
        // Starts a fresh list: offset 0 makes the view model replace its pages rather than extend
        // them, and the flag blocks the scroll listener until showEvents runs.
        adapter.setSelectable(true);

        viewModel.setOffset(0);
        viewModel.setSortBy(sortBy);
        viewModel.setSortDirection(sortDirection);
        viewModel.setSearchString(search);
        viewModel.loadEvents();
    }

    protected void showEvents(ArrayList events, boolean hasMore) {

        // A null list means the result carried no events: an error is shown, and the previous
        // list, hasMore and adapter stay as they were.
        if (events != null) {
            this.hasMore = hasMore;
            this.events = events;

            adapter.setSessions(this.events);
            adapter.notifyDataSetChanged();

        } else {
            AppUtils.showError(getActivity());
        }

        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The empty button shows whenever the kept list is empty, including after an error on the
        // first load.
        emptyButton.setVisibility(this.events.size() > 0 ? View.GONE : View.VISIBLE);

        // Clears the load-in-progress marker set in loadEvents or the scroll listener, allowing
        // the next page request.
        adapter.setSelectable(false);
    }    @Override
    public void onContactInstructor(BundleEvent event) {
        // Opens the contact-instructor screen for the event, passing its id and bundle index as
        // ints under the same keys onSessionSelected uses.
        AppUtils.log("onContactInstructor");

        Intent in = new Intent(getActivity(), Activity_ContactInstructor.class);
        Bundle bundle = new Bundle();

        bundle.putInt("eventId", event.getId());
        bundle.putInt("eventType", event.getBundleIndex());

        in.putExtras(bundle);
        startActivity(in);
    }

    @Override
    public void onFiltersApplied(FilterSelection filter, ArrayList list) {
        eventFilter = filter;

        // Only a change of sort direction or field triggers a reload; otherwise the new filter is
        // just stored.
        if ((!lastSort.equalsIgnoreCase(eventFilter.getValues().get("sort"))) || (!lastSortBy.equalsIgnoreCase(eventFilter.getValues().get("sortBy")))) {
            lastSort = eventFilter.getValues().get("sort");
            lastSortBy = eventFilter.getValues().get("sortBy");

            refreshEvents();
            updateSortUi();
            adapter.notifyDataSetChanged();

            // The list is hidden behind the progress bar until the reloaded first page arrives.
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // The search text kept from the box goes with the new sort, as an empty string when no
            // query is active.
            loadEvents(eventFilter.getValues().get("sortBy"), eventFilter.getValues().get("sort"), searchQuery);
        }
    }
}
