/*
 * Shows a paged, searchable list of curricula and keeps it in step with filters, search text and
 * broadcast updates. Creation restores a CurriculaState, fetches filter definitions through
 * FetchFiltersTask, and onFiltersLoaded then builds the tag bar and requests the first page. Later
 * pages are requested from the scroll listener, using the current item count as the offset. Every
 * list request goes through loadPage, which asks CurriculumViewModel to load; the LiveData
 * observers registered in onViewCreated append results, toggle indicators and apply enrollment
 * outcomes. The shared CurriculaState holds keyword, category, level and the accumulated items,
 * and is what gets saved and restored.
 */
package curricula;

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
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.catalog.Category;
import app.catalog.LibraryFile;

import app.filter.FetchFiltersTask;
import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.FiltersLoadListener;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.resources2.Academy;
import app.resources2.DimenIds;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.utils.Analytics;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.RecentSearches;
import core.schoox.utils.SpacingItemDecoration;

import util.NullChecks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CurriculaFragment extends BaseFragment implements FiltersLoadListener, SortFilterDialog.ActionListener {
    private View rootView;
    private EditText searchBox;
    private ImageView avatarImage;
    private ProgressBar loadingIndicator;
    private ProgressBar pagingIndicator;
    private Button emptyButton;
    private RelativeLayout listContainer;
    private RecyclerView curriculaList;
    private RecyclerView tagList;
    private SortIconAdapter tagAdapter;
    private LinearLayout keywordBar;
    private TextView keywordLabel;
    private TextView keywordText;
    private ImageView clearSearchButton;

    private CurriculumViewModel viewModel;
    private CourseListAdapter adapter;
    private CurriculaState state;
    /**
     * Current filter selection; null until onFiltersLoaded or onFiltersApplied runs, and both
     * loadPage and buildTags read its values, so neither may run before one of those has set it.
     */
    private FilterSelection filters;
    /**
     * Filter groups from the server, paired with the selection to build tags and handed as a new
     * list to the sort/filter dialog.
     */
    private ArrayList items;
    /**
     * Tag items for tagList, rebuilt by buildTags and rendered by showTags on every loadPage.
     */
    private ArrayList tags;

    /**
     * Debounces the search box: each text change clears its queue before scheduling a new delayed
     * search.
     */
    private Handler handler;

    // Receiver for updating progress and time of curricula.
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra("curriculumId", 0);
            float progress = intent.getFloatExtra("curriculumProgress", 0);
            String totalTime = intent.getStringExtra("curriculumTotalTime");
            // Missing extras fall back to id 0 and progress 0, and an id that matches no loaded
            // item is ignored by applyProgressChange.
            applyProgressChange(id, progress, totalTime);
        }
    };

    // Receiver for updating enrollment status of curricula.
    private BroadcastReceiver enrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra("curriculumId", 0);
            boolean enrolled = intent.getBooleanExtra("curriculumEnrolled", false);
            boolean pending = intent.getBooleanExtra("pendingApproval", false);
            // A pending approval overrides the enrolled flag, so enrolled=true with pending=true
            // is applied as not enrolled and pending.
            applyEnrollmentChange(id, !pending && enrolled, pending);
        }
    };

    @Override
    public void onCategorySelected(LibraryFile levels, Category filter, int pos) {
        super.onCategorySelected(levels, filter, pos);
        // The category's id and name are kept as progress and totalTime; buildTags turns a
        // non-zero id into a leading tag labelled with that name.
        state.progress = filter.getId();
        state.totalTime = filter.getName();
        state.level = levels.getPosition();
        buildTags();
        loadPage(0);
    }

    @Override
    public void onFiltersApplied(FilterSelection filters, ArrayList items) {
        this.items = items;
        this.filters = filters;
        // Filter options changed.
        buildTags();
        loadPage(0);
    }

    /**
     * Loads a page of curricula. If the start parameter is zero,
     * loads the first page populating the list,
     * otherwise the data are added to the existing list.
     */
    private void loadPage(int start) {
        // A call made before onCreateView has set rootView has no effect; nothing is queued for
        // later.
        if (rootView != null) {
            showTags();
            if (start == 0) {
                // A new empty list replaces the old one so the adapter clears at once, and the
                // result observer then appends the first page into it.
                state.items = new ArrayList();
                adapter.setItems(state.items, state.keyword);
            }

            Academy user = state.user;
            // The user id is sent as 0 when the Academy reports isNoId, and the mode flag is "1"
            // only in mode 2, otherwise empty.
            viewModel.load(
                    state.acadId,
                    state.searched,
                    start,
                    state.keyword,
                    state.progress,
                    user.isNoId() ? 0 : user.getId(),
                    state.level,
                    isSearchEnabled() ? "1" : "",
                    filters.getValues()
            );
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Receivers stay registered for the whole attached lifetime, not just while the view
        // exists, so updates still reach state.items without a view; onDetach removes both.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(progressReceiver, new IntentFilter("updateCurriculaProgress"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(enrollReceiver, new IntentFilter("updateCurricula"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments from newInstance; either bundle must carry the
        // "state" entry, or state stays null.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        viewModel = new ViewModelProvider(this).get(CurriculumViewModel.class);

        // If a keyword from RecentSearches has been passed, load the first page searching for it,
        // otherwise load the first page with the keyword of the state.
        String pendingKeyword = RecentSearches.getSearchKeyword();
        // A keyword handed over through RecentSearches overrides the restored one and is cleared
        // straight after, so it applies to one creation only.
        if (!TextUtils.isEmpty(pendingKeyword)) {
            state.keyword = pendingKeyword;
        }
        RecentSearches.clearSearchKeyword();

        // Only starts the filter fetch; the first page is requested once onFiltersLoaded receives
        // the response.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds2.fragmentCurricula, null);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(enrollReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole CurriculaState, loaded items included, is saved under the same key
        // restoreState reads.
        outState.putSerializable("state", state);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading == null) {
                    return;
                }
                loadingIndicator.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
            }
        });
        viewModel.getHasFilters().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasFilters) {
                if (hasFilters == null) {
                    return;
                }
                // True adds a decoration at index 2 and shows pagingIndicator, which also stops
                // the scroll listener from paging; false removes index 2 only if it exists, so
                // indexes 0 and 1 from setupViews stay.
                if (hasFilters) {
                    curriculaList.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(10), AppUtils.dpToPx(50)), 2);
                    pagingIndicator.setVisibility(View.VISIBLE);
                } else {
                    if (curriculaList.getItemDecorationCount() > 2) {
                        curriculaList.removeItemDecorationAt(2);
                    }
                    pagingIndicator.setVisibility(View.GONE);
                }
            }
        });
        viewModel.getShowEmpty().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean empty) {
                if (empty == null) {
                    return;
                }
                // The text is chosen again on each emit because searched and keyword can change
                // after setupViews set the first text.
                if (state.searched && TextUtils.isEmpty(state.keyword)) {
                    emptyButton.setText(AppUtils.translate("Results will be shown here"));
                } else {
                    emptyButton.setText(AppUtils.translate("No learning paths to show"));
                }
                emptyButton.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
            }
        });
        viewModel.getNotFound().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean notFound) {
                if (notFound != null && notFound) {
                    AppUtils.showError(getHostActivity());
                }
            }
        });
        viewModel.getResult().observe(getViewLifecycleOwner(), new Observer<List>() {
            @Override
            public void onChanged(List result) {
                // Results are appended rather than swapped in: loadPage(0) has already emptied
                // state.items for a fresh list, so later pages extend it.
                state.items.addAll(result);
                adapter.setItems(state.items, state.keyword);
            }
        });
        viewModel.getDates().observe(getViewLifecycleOwner(), new Observer<Pair<Long, Boolean>>() {
            @Override
            public void onChanged(Pair<Long, Boolean> result) {
                if (result == null) {
                    return;
                }
                // A subList over the full range is a view backed by state.items, so each set below
                // writes straight into the saved list.
                List<Curriculum> items = state.items.subList(0, state.items.size());
                for (int i = 0; i < items.size(); i++) {
                    Curriculum item = items.get(i);
                    // result.first is unboxed for the comparison, and every entry with that id is
                    // handled, not only the first.
                    if (item.getId() == result.first) {
                        // The entry is replaced by a deep copy carrying the new flag instead of
                        // being changed in place.
                        Curriculum copy = (Curriculum) NullChecks.deepCopy(item);
                        copy.setEnrolled(result.second);
                        items.set(i, copy);
                        // A failed enrollment clears hidden on the copy and shows a message; a
                        // successful one logs an analytics event with the title, id and
                        // instructor.
                        if (!result.second) {
                            copy.setHidden(false);
                            AppUtils.showMessage(getHostActivity(), AppUtils.translate("Failed to enroll in learning path"));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("asset_name", item.getTitle());
                            bundle.putLong("asset_id", item.getId());
                            bundle.putLong("asset_author", item.getInstructorId());
                            Analytics.logEvent("trainingPlan_enroll", bundle);
                        }
                    }
                }

                adapter.setItems(items, state.keyword);
            }
        });

        // Reset the view model.
        viewModel.resetFlags();
    }

    /**
     * Returns {@code true} when rendering in "my" curricula mode.
     */
    @Override
    public boolean isSearchEnabled() {
        // Mode 2 is the only mode for which "1" is sent with filter fetches, list loads and the
        // dialog.
        return state.mode == 2;
    }

    /**
     * Sets up all the views of the fragment.
     */
    private void setupViews(View view) {
        Context context = getContext();

        // Initialize the search post delay handler.
        handler = new Handler();

        // Search box created.
        searchBox = view.findViewById(ViewIds.searchField);
        // The search box is optional in the layout; without it no debounced search is wired.
        if (searchBox != null) {
            searchBox.setHint(AppUtils.translate("Search"));
            searchBox.setTypeface(AppUtils.typeface);
            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Cancels any search still waiting, so only the last change within one second
                    // runs.
                    handler.removeCallbacksAndMessages(null);
                    // Length is checked before trimming: "ab" returns with nothing scheduled, "abc
                    // " schedules a search for "abc", and an emptied box schedules one with an
                    // empty keyword.
                    if (s.length() >= 3) {
                        // Do asynchronous API call after 1sec delay
                        state.keyword = s.toString();
                        state.keyword = state.keyword.trim();
                    } else if (s.length() == 0) {
                        state.keyword = "";
                    } else {
                        return;
                    }

                    // Post delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads state.keyword when it fires, so the keyword from the latest
                            // change is the one searched.
                            search(state.keyword);
                        }
                    }, 1000);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Nothing.
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Nothing.
                }
            });
        }

        // If avatarImage is found within the view, it opens the filter dialog.
        avatarImage = view.findViewById(ViewIds.avatarImage);
        AppUtils.applyIconStyle(avatarImage, Application_Schoox.getInstance().getSettings().isIconHighlighted());

        // Progress bar view created.
        loadingIndicator = view.findViewById(ViewIds.loadingProgress);
        pagingIndicator = view.findViewById(ViewIds.pagingProgress);

        // Empty button created.
        emptyButton = view.findViewById(ViewIds.emptyButton);
        emptyButton.setTypeface(AppUtils.typeface);
        if (state.searched) {
            emptyButton.setText(AppUtils.translate("Results will be shown here"));
        } else {
            emptyButton.setText(AppUtils.translate("No learning paths to show"));
        }

        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the current query from the first page.
                loadPage(0);
            }
        });

        // Sort icon tags list to display selected filters.
        tagList = view.findViewById(ViewIds.tagList);

        // List container with elevation.
        listContainer = view.findViewById(ViewIds.listContainer);
        ViewCompat.setElevation(listContainer, getResources().getDimension(DimenIds.sizeXLarge));

        // Search bar used to display the keyword.
        keywordBar = view.findViewById(ViewIds.keywordBar);
        keywordLabel = view.findViewById(ViewIds.keywordLabel);
        keywordLabel.setText(AppUtils.translate("Search Keyword:"));
        keywordText = view.findViewById(ViewIds.keywordText);
        keywordText.setText(state.keyword);

        // Clears searched keyword.
        clearSearchButton = view.findViewById(ViewIds.clearSearchButton);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state.keyword = "";
                // Clearing refetches filters for the empty keyword instead of loading directly;
                // onFiltersLoaded then requests page 0.
                refresh();
                keywordBar.setVisibility(View.GONE);
            }
        });

        // Show keyword bar only if a keyword is set.
        keywordBar.setVisibility(AppUtils.emptyToNull(state.keyword) != null ? View.VISIBLE : View.GONE);

        // List of curricula displayed.
        curriculaList = view.findViewById(ViewIds.curriculaList);
        adapter = new CourseListAdapter();
        adapter.setSelectedId(state.user.getId());
        curriculaList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        curriculaList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, DrawableRes.listDivider));
        // The divider takes decoration index 0 and the spacing added next takes index 1, leaving
        // index 2 for the observer in onViewCreated.
        curriculaList.addItemDecoration(dividerItemDecoration);

        // Add extra spacing.
        curriculaList.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(16), 0), 1);

        // Page forward the data.
        curriculaList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Page forward the curricula list.
                int lastVisibleItem = layoutManager.getItemCount();
                // Triggers when the last visible position is within five of the end: with 20 items
                // and position 15 visible, 20 <= 20 requests loadPage(20). It fires on every
                // scroll callback while this holds, gated only by pagingIndicator being GONE.
                if (lastVisibleItem <= layoutManager.findLastVisibleItemPosition() + 5
                        && pagingIndicator.getVisibility() == View.GONE) {
                    loadPage(lastVisibleItem);
                }
            }
        });

        if (avatarImage != null) {
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens only after both the selection and the groups are loaded; it
                    // receives filters.copy() and a new list of groups rather than the fields
                    // themselves.
                    if (filters == null || items == null) {
                        return;
                    }
                    showDialog(SortFilterDialog.newInstance(
                            filters.copy(),
                            new ArrayList<>(items),
                            "curricula",
                            getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) : "",
                            isSearchEnabled() ? "1" : ""
                    ));
                }
            });
        }

        // The list container is hidden when the state was created as searched.
        listContainer.setVisibility(state.searched ? View.GONE : View.VISIBLE);
        adapter.setListener(new CourseListAdapter.CourseListener() {
            @Override
            public void onCourseClick(Curriculum clicked) {
                openCurriculumCard(clicked);
            }

            @Override
            public void onTagClick(String tag) {
                // A tag "sales" searches "tag:sales" and makes the keyword bar show it.
                String keyword = "tag:" + tag;
                searchTag(keyword);
            }
        });
    }

    /**
     * Creates a new instance for the given state.
     *
     * @param state CurriculaState
     * @return {@link CurriculaFragment}
     */
    public static CurriculaFragment newInstance(CurriculaState state) {
        CurriculaFragment f = new CurriculaFragment();
        Bundle args = new Bundle();
        // Stored under "state", the key restoreState reads on creation.
        args.putSerializable("state", state);
        f.setArguments(args);
        return f;
    }

    /**
     * Opens the card of a curriculum.
     */
    private void openCurriculumCard(Curriculum curriculum) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", curriculum.getId());
        // The card screen receives only the curriculum id, under "id".
        Intent curriculumCardActivity = new Intent(getActivity(), Activity_CurriculumCardNew.class);
        curriculumCardActivity.putExtras(bundle);
        startActivity(curriculumCardActivity);
    }

    private void restoreState(Bundle savedInstanceState) {
        state = (CurriculaState) savedInstanceState.getSerializable("state");
    }

    /**
     * Performs a search given a keyword.
     */
    public void search(String keyword) {
        // Unlike searchTag, this leaves the keyword bar untouched.
        state.keyword = keyword;
        loadPage(0);
    }

    /**
     * Performs a search given a given keyword and sets the
     * tag visually over the list.
     */
    public void searchTag(String keyword) {
        state.keyword = keyword;
        // Needs the views from setupViews, since it writes to keywordText and keywordBar.
        keywordText.setText(keyword);
        keywordBar.setVisibility(View.VISIBLE);
        loadPage(0);
    }

    /**
     * Creates the adapter to hold the list of selected filters.
     */
    private void showTags() {
        // No tags hides the bar; otherwise a new adapter and layout manager are set on each call,
        // and loadPage makes that call on every load.
        if (tags == null || tags.isEmpty()) {
            tagList.setVisibility(View.GONE);
            return;
        }

        tagList.setVisibility(View.VISIBLE);
        tagAdapter = new SortIconAdapter();
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        tagList.setNestedScrollingEnabled(false);
        tagList.setLayoutManager(horizontalLayoutManager);
        tagList.setAdapter(tagAdapter);
        tagAdapter.setItems(tags);
    }

    /**
     * Refreshes the list of curricula.
     */
    private void refresh() {
        // Calls the task for fetching filters while declaring itself as the listener.
        new FetchFiltersTask("curricula", this, isSearchEnabled() ? "1" : "", state.keyword).execute(new String[0]);

        // Sets the view model loading.
        viewModel.getLoading().postValue(true);
    }

    @Override
    public String getSearchTerm() {
        return "curricula";
    }

    @Override
    public void onFiltersLoaded(String response) {
        // Inside this method the local named state shadows the CurriculaState field; it holds the
        // parsed filter response and is null when parsing fails.
        FilterState state = FilterState.parseForSelection(response);
        if (state != null) {
            if (avatarImage != null) {
                avatarImage.setClickable(true);
            }
            // Filters successfully retrieved.
            this.items = state.getItems();
            // A response without values falls back to an empty selection, so loadPage and
            // buildTags can still read it.
            this.filters = state.getValues() != null ? state.getValues() : new FilterSelection();

            // Creates the tag bar containing the selected filters.
            buildTags();

            // Load the first page of content.
            loadPage(0);
        } else {
            // The filters response could not be parsed.
            AppUtils.showError(getActivity());
            // An empty selection keeps loadPage usable for the empty-button retry; no page is
            // requested here.
            filters = new FilterSelection();

            if (avatarImage != null) {
                // Disable avatarImage.
                avatarImage.setClickable(false);
            }

            // Stops the spinner started in refresh and shows the empty view, since no load will
            // follow.
            viewModel.getLoading().postValue(false);
            viewModel.getShowEmpty().postValue(true);
        }
    }

    /**
     * Gathers selected filter options as tag items for the chip bar.
     */
    private void buildTags() {
        // Requires filters to be set; collectSelected pairs the selected values with the groups in
        // items.
        tags = FilterGroup.collectSelected(filters.getValues(), items);
        // A chosen category with a non-zero id and a non-empty name becomes tag 0, e.g. id 7 named
        // "Sales" puts "Sales" first.
        if (AppUtils.emptyToNull(state.totalTime) != null && state.progress != 0) {
            FilterOption tag = new FilterOption();
            tag.setName(state.totalTime);
            tags.add(0, tag);
        }
    }

    /**
     * Finds a curriculum by id within the current loaded list.
     */
    private Curriculum findCurriculum(long id) {
        // Items are null until the first loadPage(0); the linear scan returns the first match or
        // null.
        if (state.items == null) {
            return null;
        }

        for (Object item : state.items) {
            Curriculum curriculum = (Curriculum) item;
            if (curriculum.getId() == id) {
                return curriculum;
            }
        }

        return null;
    }

    /**
     * Applies a completion percentage update to a curriculum.
     */
    private void applyProgressChange(int id, float progress, String totalTime) {
        // The int id from the broadcast widens to long for the lookup.
        Curriculum curriculum = findCurriculum(id);
        if (curriculum == null) {
            return;
        }

        // The found object is changed in place and the whole list redrawn; an empty totalTime
        // keeps the old time string.
        curriculum.setProgress(progress);
        if (AppUtils.emptyToNull(totalTime) != null) {
            curriculum.setTotalTimeString(totalTime);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies an enrollment change to a curriculum.
     */
    private void applyEnrollmentChange(long id, boolean enrolled, boolean pending) {
        Curriculum curriculum = findCurriculum(id);
        if (curriculum == null) {
            return;
        }

        // Both flags are set in place; the adapter may be null if no view was ever created.
        curriculum.setEnrolled(enrolled);
        curriculum.setPendingApproval(pending);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Defines the default state of {@link CurriculaFragment} fragment.
     */
    public static class CurriculaState implements Serializable {
        /**
         * Java serialization writes everything here into the saved bundle, so user and the objects
         * in items must be serializable too.
         */
        public final Academy user;
        public final long acadId;
        public final int mode;

        public boolean searched;
        public String keyword;
        /**
         * Holds the selected category's id from onCategorySelected and is sent as the progress
         * argument of each load.
         */
        public int progress;
        /**
         * Holds the selected category's name, used as that category's tag label.
         */
        public String totalTime;
        /**
         * Holds the position of the LibraryFile passed to onCategorySelected and is sent as the
         * level argument of each load.
         */
        public int level;

        /**
         * Accumulated pages of Curriculum objects; null until the first loadPage(0).
         */
        public List items;

        public CurriculaState(Academy user, long acadId, int mode) {
            // Defaults to not searched with an empty keyword; progress and level start at 0, and
            // totalTime and items at null.
            this(user, acadId, mode, false, "");
        }

        public CurriculaState(Academy user, long acadId, int mode, boolean searched, String keyword) {
            this.user = user;
            this.acadId = acadId;
            this.mode = mode;
            this.keyword = keyword;
            this.searched = searched;
        }
    }
}
