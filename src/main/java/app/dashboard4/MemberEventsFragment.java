/*
 * Shows one member's events dashboard: a header with photo, name and totals, and an event list
 * that can be searched, sorted and filtered by category, and that loads more pages on scroll.
 * onCreateView wires the views, the scroll pager and a delayed search box. onViewCreated observes
 * the EventsViewModel LiveData and then calls loadHeader. Each header load runs a PersonTask whose
 * callbacks fetch events from offset 0, and the pages come back through onPageLoaded to applyPage.
 * The category and sort dialogs report back through onSelected and onFiltersApplied, which store
 * the new state and call loadHeader again.
 */
package app.dashboard4;

import app.profile.ProfileLauncher;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import org.json.JSONObject;

import app.dashboard3.DashboardTasks;
import app.dashboard3.ProgressFilterDialog;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class MemberEventsFragment extends BaseFragment implements SortFilterDialog.ActionListener, EventListAdapter.EventListHost, ProgressFilterDialog.OnSelectionListener {
    private long memberId;
    private EventsViewModel viewModel;
    private Application_Schoox app;
    private RelativeLayout emptyView;
    private RelativeLayout loadingView;
    private RecyclerView recycler;
    private List events = new ArrayList();
    private EventListAdapter adapter;
    /**
     * Attached to searchButton by updateFilterButtons. It opens the SortFilterDialog.
     */
    private View.OnClickListener sortClickListener = (v) -> {
        onFilterClicked(v);
    };
    /**
     * Opens the category picker with the current categoryId and self as the callback target. The
     * buttons get this listener only after a header load finishes, and by then self has been set
     * at the end of onCreateView.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ProgressFilterDialog.newInstance("courses", MemberEventsFragment.this.categoryId, MemberEventsFragment.this.self)
                    .show(MemberEventsFragment.this.getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardCategories");
        }
    };
    private boolean hasMore;
    /**
     * 0 means no category. The value goes to both the header task and the events request, and a
     * non-zero value adds a category chip in updateSortSection.
     */
    private int categoryId = 0;
    private TextView nameView;
    private TextView totalEventsView;
    private RoundedImageView avatarView;
    private TextView totalEventsLabel;
    private TextView timeSpentLabel;
    private TextView timeSpentView;
    private TextView rateLabel;
    private TextView rateView;
    private LinearLayout sortContainer;
    private RecyclerView sortRecycler;
    private SortIconAdapter sortAdapter;
    /**
     * Stays false until resetSortDefaults first runs. After that, header reloads keep the user's
     * chosen sort instead of resetting it to the defaults.
     */
    private boolean pendingReset = false;
    private ImageView filterButton;
    private ImageView searchButton;
    /**
     * Null until the first header callback calls resetSortDefaults. fetchEvents reads it without a
     * check, which is why the search path tests it for null.
     */
    private FilterSelection sortFilter;
    private String searchText = "";
    private boolean isMyDashboard;
    private Handler handler = new Handler();
    /**
     * Deadline for the delayed search: a queued search runs only if no later keystroke has moved
     * this time forward.
     */
    private long lastSearchTime;
    private String sortLabel;
    private MemberEventsFragment self;

    /**
     * start is the view model's current page: 0 replaces the list and any other value appends to
     * it. hasMore is updated on every call, and the scroll listener reads it to decide whether to
     * request more.
     */
    private void applyPage(EventPage page, int start) {
        // A failed parse stops paging. On the first page the empty view replaces the list; on
        // later pages only the loading row is turned off.
        if (page == null) {
            AppUtils.showErrorMessage(getActivity());
            hasMore = false;
            if (start == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.GONE);
            } else {
                adapter.setShowLoadMore(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            hasMore = page.isHasMore();
            if (page.getEvents() != null && !page.getEvents().isEmpty()) {
                emptyView.setVisibility(View.GONE);
                recycler.setVisibility(View.VISIBLE);
                adapter.setShowLoadMore(false);
                if (start == 0) {
                    // The first page's list becomes the shared events list, and later pages are
                    // appended to it. The adapter is then given the same reference.
                    events = page.getEvents();
                } else {
                    events.addAll(page.getEvents());
                }

                adapter.setItems(events);
            } else {
                // An empty page ends paging even if the server reported more.
                hasMore = false;
                if (start == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                } else {
                    adapter.setShowLoadMore(false);
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    private void bindHeader(UserProfile profile) {
        // A failed photo load falls back to the default avatar.
        Picasso.get().load(profile.getPhoto()).error(DrawableRes.defaultAvatar).into(avatarView);
        avatarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MemberEventsFragment.this.onAvatarClicked(v);
            }
        });
        String fullName = profile.getName() + " " + profile.getSurname();
        nameView.setText(fullName);
        String totalEvents = String.valueOf(profile.getTotalEvents());
        totalEventsView.setText(totalEvents);
        String label = AppUtils.translate("Total Events");
        totalEventsLabel.setText(label);
        String timeSpent = profile.getTotalHoursEvents();
        timeSpentView.setText(timeSpent);
        label = AppUtils.translate("Time Spent");
        timeSpentLabel.setText(label);
        // The completion rate is shown with a percent sign, so 80 becomes "80%".
        String rate = profile.getCompletionRate()+"%";
        label = AppUtils.translate("Average Completion Rate");
        rateLabel.setText(label);
        rateView.setText(rate);
    }

    private void updateFilterButtons(boolean disable) {
        // A null click listener disables each button, so no dialog can open while a header load is
        // running.
        searchButton.setOnClickListener(disable ? null : sortClickListener);
        filterButton.setOnClickListener(disable ? null : categoryClickListener);
    }

    private void loadHeader() {
        // The current categoryId is sent so that the header totals match the selected category.
        DashboardTasks.PersonTask task = new DashboardTasks.PersonTask(Application_Schoox.getInstance().getAccount().getAccountId(), categoryId, 0, isMyDashboard, memberId, "events", false, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String error) {
                AppUtils.showErrorMessage(getActivity());
                // The defaults are applied only before the first reset. A later reload keeps
                // whatever sort onFiltersApplied stored.
                if (!pendingReset) {
                    resetSortDefaults();
                }

                // The event list still loads from offset 0 when the header request fails, so the
                // list does not depend on the header.
                fetchEvents(0, categoryId, true);
            }

            @Override
            public void onStart() {
                // The buttons stay disabled and the totals show "-" until onFinish re-enables
                // them.
                updateFilterButtons(true);
                clearTotals();
            }

            @Override
            public void onFinish() {
                updateFilterButtons(false);
            }

            @Override
            public void onSuccess(JSONObject response) {
                UserProfile profile = UserProfile.fromJson(response);
                bindHeader(profile);
                if (!pendingReset) {
                    resetSortDefaults();
                }

                fetchEvents(0, categoryId, true);
            }
        });

        task.execute(new Void[0]);
    }

    public static MemberEventsFragment newInstance(long memberId, boolean dashboard) {
        MemberEventsFragment fragmentInstance = new MemberEventsFragment();
        Bundle args = new Bundle();
        args.putLong("member", memberId);
        args.putBoolean("isMyDashboard", dashboard);
        fragmentInstance.setArguments(args);

        return fragmentInstance;
    }

    /**
     * Builds one "sort" group with two name options that share the id "name" and differ only in
     * order, ASC or DESC.
     */
    private ArrayList buildSortOptions() {
        ArrayList groups = new ArrayList();

        FilterGroup group = new FilterGroup();
        group.setId("sort");
        group.setType("sorting");

        FilterOption ascending = new FilterOption();
        ascending.setId("name");
        ascending.setName(AppUtils.translate("Name"));
        ascending.setOrder("ASC");

        FilterOption descending = new FilterOption();
        descending.setId("name");
        descending.setName(AppUtils.translate("Name"));
        descending.setOrder("DESC");

        ArrayList orderOptions = new ArrayList();
        orderOptions.add(ascending);
        orderOptions.add(descending);

        group.setOptions(orderOptions);

        groups.add(group);
        return groups;
    }

    private void updateSortSection() {
        // Keeps the groups from buildSortOptions that match the current sort values, for display
        // as chips.
        ArrayList selectedGroups = FilterGroup.collectSelected(sortFilter.getValues(), buildSortOptions());
        // The category entry is inserted before setItems is called, so the adapter gets the full
        // list.
        if (categoryId != 0) {
            FilterOption categoryOption = new FilterOption();
            categoryOption.setName(sortLabel);
            selectedGroups.add(0, categoryOption);
        }

        // The chip row is created lazily on first use, laid out horizontally with nested scrolling
        // off, and hidden when there is nothing to show.
        if (!selectedGroups.isEmpty()) {
            if (sortAdapter == null) {
                sortAdapter = new SortIconAdapter();
                LinearLayoutManager sortLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                sortRecycler.setNestedScrollingEnabled(false);
                sortRecycler.setLayoutManager(sortLayout);
                sortRecycler.setAdapter(sortAdapter);
            }

            sortAdapter.setItems(selectedGroups);
            sortContainer.setVisibility(View.VISIBLE);
        } else {
            sortContainer.setVisibility(View.GONE);
        }
    }

    private void resetSortDefaults() {
        // Defaults to name, ascending. The keys "sortBy" and "sort" are the same ones fetchEvents
        // reads and onFiltersApplied overwrites.
        HashMap values = new HashMap();
        values.put("sortBy", "name");
        values.put("sort", "ASC");

        sortFilter = new FilterSelection();

        sortFilter.setValues(values);
        pendingReset = true;
    }

    private void fetchEvents(int offset, int categoryId, boolean reload) {
        // Sort and sortBy come from sortFilter, and the text comes from searchText. reload is true
        // for header-driven loads and false for search and paging.
        viewModel.loadEvents(app.getAccount().getAccountId(), categoryId, memberId, sortFilter.getValues().get("sort"), sortFilter.getValues().get("sortBy"), searchText, offset, 3, false, isMyDashboard, reload);
    }

    private void clearTotals() {
        totalEventsView.setText("-");
        timeSpentView.setText("-");
        rateView.setText("-");
    }

    private void onFilterClicked(View view) {
        String title = "";
        String subTitle = "";
        String icon = "";
        // A copy is passed so that edits in the dialog do not change sortFilter until
        // onFiltersApplied writes the result back.
        SortFilterDialog dialog = SortFilterDialog.newInstance(sortFilter.copy(), new ArrayList(buildSortOptions()), title, subTitle, icon);
        showDialog(dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.log("onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.memberEventsFragment, container, false);

        // Reads the arguments that newInstance stores, so the fragment must be created through
        // newInstance.
        memberId = getArguments().getLong("member");
        isMyDashboard = getArguments().getBoolean("isMyDashboard");
        recycler = view.findViewById(ViewIds.recyclerView);
        loadingView = view.findViewById(ViewIds.loadingLayout);
        emptyView = view.findViewById(ViewIds.emptyLayout);

        Button emptyLabel = view.findViewById(ViewIds.emptyMessage);
        String emptyText = AppUtils.translate("No events to show");
        emptyLabel.setText(emptyText);

        avatarView = view.findViewById(ViewIds.profileImage);
        nameView = view.findViewById(ViewIds.profileName);

        EditText searchView = view.findViewById(ViewIds.searchInput);
        String hintText = AppUtils.translate("Search");
        searchView.setHint(hintText);

        searchButton = view.findViewById(ViewIds.sortButton);
        searchButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filterButtonBackground));

        filterButton = view.findViewById(ViewIds.categoryButton);
        filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filterButtonBackground));

        sortContainer = view.findViewById(ViewIds.selectedFiltersLayout);
        sortRecycler = view.findViewById(ViewIds.selectedFiltersRecycler);

        // The buttons start disabled until the first header load finishes and onFinish enables
        // them.
        updateFilterButtons(true);

        totalEventsView = view.findViewById(ViewIds.totalEventsValue);
        totalEventsLabel = view.findViewById(ViewIds.totalEventsLabel);
        timeSpentView = view.findViewById(ViewIds.timeSpentValue);
        timeSpentLabel = view.findViewById(ViewIds.timeSpentLabel);
        rateView = view.findViewById(ViewIds.completionRateValue);
        rateLabel = view.findViewById(ViewIds.completionRateLabel);

        adapter = new EventListAdapter(getContext(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // This triggers when the user is within 5 rows of the end. For example, with 20
                // items and position 15 last visible, 20 <= 20 is true, so a load starts at offset
                // 20. The isShowLoadMore test stops repeat requests while a load is in progress.
                if (hasMore && totalItemCount <= lastVisibleItemPosition + 5 && !adapter.isShowLoadMore()) {
                    loadMoreIfNeeded(totalItemCount);
                }

            }
        });

        app = (Application_Schoox) getActivity().getApplication();
        viewModel = new ViewModelProvider(this).get(EventsViewModel.class);
        searchView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                // Only lengths above 3 or a cleared box start a search, so typing 1 to 3
                // characters does nothing.
                if (adapter != null && (charSequence.length() > 3 || charSequence.length() == 0)) {

                    // Each qualifying keystroke moves the deadline 1000 ms ahead. Keys at t=0 and
                    // t=400 set the deadline to 1000 and 1400, so the first callback, at 1000, is
                    // skipped and only the one at 1400 searches.
                    lastSearchTime = System.currentTimeMillis() + 1000;
                    recycler.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);

                    handler.postDelayed(() -> {
                        if (System.currentTimeMillis() >= lastSearchTime) {
                            searchText = charSequence.toString();

                            // A search typed before the first header callback has no sortFilter
                            // yet, so it updates searchText without fetching.
                            if (sortFilter != null) {
                                fetchEvents(0, categoryId, false);
                            }
                        }
                    }, 1000);
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });

        // categoryClickListener passes this reference to ProgressFilterDialog.
        self = this;

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observers are tied to the view lifecycle, so they stop when the view is destroyed.
        viewModel.loadingState.observe(getViewLifecycleOwner(), (state) -> {
            onError(state);
        });
        viewModel.isLoading.observe(getViewLifecycleOwner(), (loading) -> {
            onLoadingChanged(loading);
        });
        viewModel.events.observe(getViewLifecycleOwner(), (page) -> {
            onPageLoaded(page);
        });

        // The header load starts after the observers are registered, so the first page it triggers
        // reaches onPageLoaded.
        loadHeader();
    }

    /**
     * The state value is ignored; every error shows the same generic message.
     */
    private void onError(Integer state) {
        AppUtils.showErrorMessage(getActivity());
    }

    private void onLoadingChanged(Boolean loading) {
        // Loading hides both the list and the empty view. When loading ends, only the loading view
        // is hidden, and applyPage decides which of the others to show.
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            emptyView.setVisibility(View.GONE);
            recycler.setVisibility(View.GONE);
        }

    }

    private void onPageLoaded(EventPage page) {
        loadingView.setVisibility(View.GONE);
        // The view model's current page serves as the start index, deciding between replacing and
        // appending.
        applyPage(page, viewModel.getCurrentPage());
        updateSortSection();
    }

    private void onAvatarClicked(View view) {
        ProfileLauncher.openProfile(getContext(), memberId);
    }

    private void loadMoreIfNeeded(int offset) {
        // The loading row is shown and the adapter notified before the fetch. isShowLoadMore then
        // blocks the scroll listener until applyPage clears the flag.
        if (!adapter.isShowLoadMore() && hasMore) {
            adapter.setShowLoadMore(true);
            adapter.notifyDataSetChanged();
            fetchEvents(offset, categoryId, false);
        }
    }

    @Override
    public void onSelected(int id, String pathName) {
        // id 0 clears the category: the button is deselected and returns to the default tint, and
        // no category chip is shown.
        categoryId = id;
        sortLabel = pathName;

        filterButton.setSelected(id != 0);

        // Reloads the header totals and, through its callbacks, the events for the new category
        // from offset 0.
        loadHeader();
        if (id == 0) {
            filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.defaultTint)));
        } else {
            AppUtils.tintView(filterButton, Application_Schoox.getInstance().getAccount().getThemeColor());
        }
    }

    @Override
    public void onFiltersApplied(FilterSelection flt, ArrayList filters) {
        // Only sort and sortBy are copied from the dialog result, by removing and then putting
        // each key.
        sortFilter.getValues().remove("sort");
        sortFilter.getValues().put("sort", flt.getValues().get("sort"));
        sortFilter.getValues().remove("sortBy");
        sortFilter.getValues().put("sortBy", flt.getValues().get("sortBy"));

        // pendingReset is already true here, so the reload keeps the sort that was just chosen.
        loadHeader();
    }
}
