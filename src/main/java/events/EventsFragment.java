/*
 * Lists events page by page with keyword search, filter selections and a chosen category, and
 * updates rows when a registration broadcast arrives. EventsState travels in the arguments and
 * saved instance state and holds the query inputs along with the events loaded so far. onCreate
 * restores that state, onCreateView applies a pending keyword and builds the views, and
 * onViewCreated observes the view model and starts the filter fetch. Event loading waits for
 * onFiltersLoaded; after that, search, filters, categories and the empty-state button all reload
 * through requestEvents(0). Each page the view model delivers is appended to state.events, which
 * the adapter shares.
 */
package events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.events.eventBundle.Activity_EventBundle;
import core.schoox.events.eventCard.Activity_EventCard;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.SpacingItemDecoration;
import core.schoox.utils.AppUtils;
import core.schoox.utils.RecentSearches;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.filter.FetchFiltersTask;
import app.filter.FiltersLoadListener;
import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.catalog.Category;
import app.catalog.LibraryFile;

import app.resources2.Academy;
import app.resources2.DimenIds;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class EventsFragment extends BaseFragment implements FiltersLoadListener, SortFilterDialog.ActionListener {

    /**
     * The state is stored under "state", the same key restoreState and onSaveInstanceState use.
     */
    public static EventsFragment newInstance(EventsState state) {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bundled as a Serializable; user, userId and mode are fixed at creation, while the other
     * fields change with search and category choices; totalCount and groupId take the selected
     * category's id and the library file's position and are passed to loadEvents as they are.
     */
    public static class EventsState implements Serializable {
        public final Academy user;
        public final long userId;
        public final int mode;
        public String searchText;
        public boolean showEmptyHint;
        public List events;
        public int totalCount, groupId;
        public String headerText;

        /**
         * Starts with no empty-state hint and an empty search text.
         */
        public EventsState(Academy user, long userId, int mode) {
            this(user, userId, mode, false, "");
        }

        public EventsState(Academy user, long userId, int mode, boolean showEmptyHint, String searchText) {
            this.user = user;
            this.userId = userId;
            this.mode = mode;
            this.searchText = searchText;
            this.showEmptyHint = showEmptyHint;
        }
    }

    private EventsViewModel viewModel;
    private RecyclerView eventsList;
    private EventsAdapter adapter;
    private ProgressBar loadingBar;
    private ProgressBar pagingBar;
    private Button emptyButton;
    private EditText searchField;
    private Handler handler;
    private EventsState state;
    private ImageView filterIcon;
    /**
     * Stays null until the filter task answers; requestEvents and the filter button both do
     * nothing while it is null.
     */
    private FilterSelection searchResult;
    private RecyclerView horizontalList;
    private ArrayList selectedTags;
    private ArrayList chipItems;
    private SortIconAdapter chipAdapter;
    private LinearLayout searchBox;
    private TextView searchLabel, keywordValue;
    private ImageView clearButton;
    private RelativeLayout resultsContainer;

    /**
     * Finds the first listed event whose id matches the broadcast and copies in its seat and
     * attendee counts; a missing eventId extra yields -1, which only matches an event whose id is
     * -1.
     */
    private BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Before the first page request has created the events list there is nothing to update.
            if (state != null && state.events != null &&
                    !state.events.isEmpty()){
                int event_id = intent.getExtras().getInt("eventId", -1);
                int eventSeats = intent.getExtras().getInt("event_seats", 0);
                int eventAttendees = intent.getExtras().getInt("event_attendees", 0);
                for (Object item : state.events){
                    Event event = (Event) item;
                    if (event.getId() == event_id){
                        event.setSeatsAvailable(eventSeats);
                        event.setAttendees(eventAttendees);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    /**
     * The scroll listener passes the current item count, so for later pages the argument is the
     * number of rows already loaded, e.g. 20 once 20 rows are shown; 0 starts a new list.
     */
    private void requestEvents(int pageNumber) {
        // Until the filter task has answered there is no selection; the first request follows it.
        if (searchResult == null) return;
        // Chips are rebuilt on every request so they match the selection this request uses.
        updateChipList();
        if (pageNumber == 0) {
            // A new list replaces the old one and is handed to the adapter, so both share it and
            // the events observer's addAll shows up in the rows.
            state.events = new ArrayList<>();
            adapter.setItems(state.events);
        }
        final EventsState st = state;
        final Academy academy = st.user;

        // An academy without an id sends 0, and search mode sends the flag "1", otherwise an empty
        // string.
        viewModel.loadEvents(st.userId,
                st.showEmptyHint,
                pageNumber,
                st.searchText,
                st.totalCount,
                academy.isNoId() ? 0 : academy.getId(),
                st.groupId,
                isSearchEnabled() ? "1" : "",
                searchResult.getValues());
    }

    private void setupViews(View root) {
        Context context = getContext();
        // The Handler is bound to the thread that builds the views, so the delayed search runs
        // there.
        handler = new Handler();
        // One receiver is registered for both actions, and one unregister call in onDetach removes
        // it; a registration from an earlier view is removed first so broadcasts are handled once.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(registrationReceiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(registrationReceiver,
                new IntentFilter("event-register"));

        LocalBroadcastManager.getInstance(context).registerReceiver(registrationReceiver,
                new IntentFilter("event-cancel-registration"));

        searchField = root.findViewById(ViewIds.searchField);
        if (searchField != null) {
            searchField.setHint(AppUtils.translate("Search"));
            searchField.setTypeface(AppUtils.typeface);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Each change cancels the pending search, so only the last change before a one
                    // second pause triggers a request.
                    handler.removeCallbacksAndMessages(null);
                    // One or two characters change nothing; longer text is trimmed after the
                    // length check, so "  a" searches "a", and clearing the field searches with an
                    // empty text.
                    if (charSequence.length() > 2) {
                        state.searchText = charSequence.toString();
                        state.searchText = state.searchText.trim();
                    } else if (charSequence.length() == 0) {
                        state.searchText = "";
                    } else {
                        return;
                    }

                    // Debounce: search only after typing pauses
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchEvents(state.searchText);
                        }
                    }, 1000);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }

        filterIcon =  root.findViewById(ViewIds.filterButton);
        AppUtils.setIconColor(filterIcon, Application_Schoox.getInstance().getAppSettings().getIconColor());

        loadingBar = root.findViewById(ViewIds.firstPageProgress);
        pagingBar = root.findViewById(ViewIds.nextPageProgress);

        emptyButton = root.findViewById(ViewIds.emptyButton);
        emptyButton.setTypeface(AppUtils.typeface);
        if (state.showEmptyHint) {
            emptyButton.setText(AppUtils.translate("Results will be shown here"));
        } else {
            emptyButton.setText(AppUtils.translate("No events to show"));
        }

        // Tapping the empty-state button retries from the first page.
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestEvents(0);
            }
        });

        horizontalList =  root.findViewById(ViewIds.chipsList);
        resultsContainer = root.findViewById(ViewIds.filtersContainer);
        ViewCompat.setElevation(resultsContainer, getResources().getDimension(DimenIds.elevation));

        searchBox = root.findViewById(ViewIds.searchKeywordLayout);
        searchLabel = root.findViewById(ViewIds.searchKeywordLabel);
        searchLabel.setText(AppUtils.translate("Search Keyword:"));
        keywordValue = root.findViewById(ViewIds.searchKeywordValue);
        keywordValue.setText(state.searchText);

        clearButton = root.findViewById(ViewIds.clearSearchButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing resets only the stored search text and reloads page 0; the keyword box
                // is hidden afterwards.
                state.searchText = "";
                requestEvents(0);
                searchBox.setVisibility(View.GONE);
            }
        });

        // The keyword box reflects the search text present at view setup, such as a pending
        // keyword from RecentSearches.
        searchBox.setVisibility(AppUtils.nonEmptyOrNull(state.searchText) != null
                ? View.VISIBLE : View.GONE);

        eventsList = root.findViewById(ViewIds.eventsList);

        adapter = new EventsAdapter();
        // The adapter gets the academy's id, not state.userId.
        adapter.setUserId(state.user.getId());
        eventsList.setAdapter(adapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        eventsList.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        itemDecoration.setDrawable(ContextCompat.getDrawable(
                context, DrawableRes.listDivider));
        eventsList.addItemDecoration(itemDecoration);

        // Spacing goes in at index 1, after the divider at 0; the paging observer relies on this
        // when it adds and removes its decoration at index 2.
        eventsList.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(16), 0), 1);

        // Load the next page when the list is scrolled near its end
        eventsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With 30 items and the last visible position at 25, 30 <= 25 + 5, so
                // requestEvents(30) is called.
                int last = layoutManager.getItemCount();
                if (last <= layoutManager.findLastVisibleItemPosition() + 5) {
                    requestEvents(last);
                }
            }
        });

        if(filterIcon != null) {
            filterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog gets a new list of the tags, so edits there leave selectedTags
                    // alone until onFiltersApplied returns the result.
                    if (searchResult == null || selectedTags == null) return;
                    showDialog(SortFilterDialog.newInstance(searchResult.copy(),
                            new ArrayList<>(selectedTags), "events",
                            getLibraryCategory() != null ? String.valueOf( getLibraryCategory().getId()) : "",
                            isSearchEnabled() ? "1" : ""));
                }
            });
        }

        // The filters and chips area is hidden in empty-hint mode.
        if (!state.showEmptyHint) {
            resultsContainer.setVisibility(View.VISIBLE);
        }  else {
            resultsContainer.setVisibility(View.GONE);
        }

        adapter.setOnItemClickListener(new EventsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Event event) {
                startEventActivity(event);
            }
        });
    }

    private void startEventActivity(Event event) {
        Bundle bundle = new Bundle();
        Intent intent;

        // A positive bundle id opens the bundle screen at index 0 under "master_id"; any other
        // event opens the single event card with "eventId".
        if (event.getBundleId() > 0) {
            //bundle
            bundle.putLong("master_id", event.getId());
            bundle.putInt("sequential_index", 0);
            bundle.putInt("type",  event.getEventType());
            intent = new Intent(getActivity(), Activity_EventBundle.class);
        } else {
            //single event
            bundle.putLong("eventId", event.getId());
            bundle.putInt("eventType",  event.getEventType());
            intent = new Intent(getActivity(), Activity_EventCard.class);
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void restoreState(Bundle savedInstanceState) {
        // After recreation the saved state wins over the original arguments.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        state = (EventsState) args.getSerializable("state");
    }

    private void updateChipList() {
        if(chipItems == null || chipItems.isEmpty()){
            horizontalList.setVisibility(View.GONE);
            return;
        }

        horizontalList.setVisibility(View.VISIBLE);

        // A new adapter and layout manager are set on each call.
        chipAdapter = new SortIconAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        horizontalList.setNestedScrollingEnabled(false);
        horizontalList.setLayoutManager(layoutManager);
        horizontalList.setAdapter(chipAdapter);
        chipAdapter.setItems(chipItems);
    }

    private void buildItemList() {
        // Chips come from the selected filter values and tags; a category header chip goes first
        // only when header text exists and totalCount is not 0.
        chipItems = FilterGroup.collectSelected(searchResult.getValues(), selectedTags);

        if (AppUtils.nonEmptyOrNull(state.headerText) != null && state.totalCount != 0){
            FilterOption chipItem = new FilterOption();
            chipItem.setName(state.headerText);
            chipItems.add(0, chipItem);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Loading flag
        viewModel.getFirstPageLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean firstPageLoading) {
                // A null value is ignored; otherwise the first-page spinner is shown or hidden to
                // match the flag.
                if (firstPageLoading == null) {
                    return;
                }

                loadingBar.setVisibility( firstPageLoading
                        ? View.VISIBLE
                        : View.INVISIBLE);
            }
        });

        viewModel.getNextPageLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean nextPageLoading) {
                if (nextPageLoading == null){
                    return;
                }

                // Extra bottom spacing goes in at index 2 while the paging bar shows; it is
                // removed only when an index 2 exists.
                if (nextPageLoading) {
                    eventsList.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(10), AppUtils.dpToPx(50)), 2);
                    pagingBar.setVisibility(View.VISIBLE);
                }  else {
                    if (eventsList.getItemDecorationCount() > 2) {
                        eventsList.removeItemDecorationAt(2);
                    }
                    pagingBar.setVisibility(View.GONE);
                }
            }
        });

        viewModel.getNoResults().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean noResults) {
                if (noResults == null){
                    return;
                }

                // The empty-state button shows only when the list is also empty, so an empty later
                // page never covers rows that were already loaded.
                noResults = noResults && adapter.getItems().size() == 0;

                // The text is chosen again because the search text can change after setup.
                if (state.showEmptyHint && TextUtils.isEmpty(state.searchText)) {
                    emptyButton.setText(AppUtils.translate("Results will be shown here"));
                } else {
                    emptyButton.setText(AppUtils.translate("No events to show"));
                }
                emptyButton.setVisibility(noResults
                        ? View.VISIBLE
                        : View.INVISIBLE);
            }
        });

        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean error) {
                if (error != null && error)
                    AppUtils.showError(getHostActivity());
            }
        });

        viewModel.getEvents().observe(getViewLifecycleOwner(), new Observer<List>() {
            @Override
            public void onChanged(List events) {
                // Appends to the list that the last page-0 request created.
                state.events.addAll(events);
                adapter.setItems(state.events);
            }
        });

        // Loading flags are reset, then the first-page spinner is posted on so it shows while
        // filters are fetched.
        viewModel.resetLoading();

        // The result returns through onFiltersLoaded, which makes the first event request.
        new FetchFiltersTask("events", this, isSearchEnabled()? "1": "", "").execute();

        viewModel.getFirstPageLoading().postValue(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(registrationReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that restoreState reads back.
        outState.putSerializable("state", state);
    }

    @Override
    public boolean isSearchEnabled() {
        // Mode 2 means search mode, which sends "1" to the server calls and to the filter dialog.
        return state.mode == 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State has to be restored here because onCreateView and setupViews read it straight away.
        restoreState(savedInstanceState);

        // ViewModelProvider scopes the view model to this fragment, so its LiveData outlives a
        // recreated view.
        viewModel =  new ViewModelProvider(this).get(EventsViewModel.class);
    }

    @Override
    public String getScreenName() {
        return "events";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragmentEvents, null);
        // A pending keyword replaces the saved search text and is cleared at once, so it is
        // applied only once.
        String pendingKeyword = RecentSearches.getSearchKeyword();
        if (!TextUtils.isEmpty(pendingKeyword)) {
            state.searchText = pendingKeyword;
        }
        RecentSearches.clearSearchKeyword();
        setupViews(view);
        return view;
    }

    @Override
    public void onFiltersLoaded(String jSONResult) {
        // A null parse result counts as failure: an error is shown, an empty selection is set,
        // filters cannot be opened, and the empty state shows instead of a request.
        FilterState filterState =  FilterState.parseForSelection(jSONResult);
        if (filterState != null) {
            filterIcon.setClickable(true);
            selectedTags = filterState.getItems();
            // Missing values become an empty selection, so requestEvents can still run.
            searchResult = filterState.getValues() != null
                    ? filterState.getValues()
                    : new FilterSelection();
            buildItemList();
            requestEvents(0);

        } else {
            AppUtils.showError(getActivity());
            searchResult = new FilterSelection();
            filterIcon.setClickable(false);
            viewModel.getFirstPageLoading().postValue(false);
            viewModel.getNoResults().postValue(true);
        }
    }

    @Override
    public void onCategorySelected(LibraryFile libraryFile, Category category, int mode) {
        super.onCategorySelected(libraryFile, category, mode);
        // The category id goes into totalCount, which also decides whether the header chip is
        // shown.
        state.totalCount = category.getId();
        state.headerText = category.getName();
        state.groupId = libraryFile.getPosition();

        // Before filters arrive the values are only stored; the first request made by
        // onFiltersLoaded uses them.
        if(searchResult != null) {
            buildItemList();
            requestEvents(0);
        }
    }

    /**
     * Replaces the search text and reloads from the first page.
     */
    public void searchEvents(String searchText) {
        state.searchText = searchText;
        requestEvents(0);
    }

    @Override
    public void onFiltersApplied(FilterSelection filters, ArrayList tags) {
        // The dialog's tags and selection replace the current ones before the chips and list are
        // rebuilt.
        selectedTags = tags;
        searchResult = filters;

        buildItemList();
        requestEvents(0);
    }
}
