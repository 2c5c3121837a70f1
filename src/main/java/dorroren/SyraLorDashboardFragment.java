/*
 * Fragment that shows one member's on-the-job training dashboard: a header with photo, name and
 * three totals, a search box, sort-and-filter and progress-filter icons, an applied-filters strip
 * and a paged list. onViewCreated subscribes to the view model and calls loadTrainings, which
 * fills the header, builds the filters on the first reply (from the member status, or 0 on error)
 * and then requests page 0 through fetchPage. Pages come back through onPageLoaded, which replaces
 * or appends list items and redraws the filter strip. Typing, scrolling near the end, both dialogs
 * and a local broadcast all lead back to fetchPage or loadTrainings. fetchPage reads filters,
 * which exists only after initFilters has run.
 */
package dorroren;

import app.dashboard3.DashboardTasks;
import app.dashboard3.ProgressFilterDialog;
import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;
import app.profile.ProfileLauncher;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.job_training_new.job_training_card.Activity_SyraLor;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.RoundedImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SyraLorDashboardFragment extends BaseFragment
        implements SortFilterDialog.ActionListener, SyraLorAdapter.AdapterListener, ProgressFilterDialog.OnSelectionListener {

    /**
     * Both values go into the arguments Bundle and are read back in onCreateView, so they are kept
     * when the system re-creates the fragment.
     */
    public static SyraLorDashboardFragment newInstance(Long id, boolean isMyDashboard) {
        SyraLorDashboardFragment f = new SyraLorDashboardFragment();

        Bundle args = new Bundle();
        args.putLong("member", id);
        args.putBoolean("isMyDashboard", isMyDashboard);
        f.setArguments(args);

        return f;
    }

    private Application_Schoox app;

    private RecyclerView recyclerView;
    private RelativeLayout loadingLayout;
    private RelativeLayout emptyLayout;

    private SyraLorAdapter adapter;
    private SortIconAdapter categoriesAdapter;

    /**
     * Page 0 replaces this reference with the page's own list, and later pages are appended to
     * that same list.
     */
    private List items = new ArrayList();

    private long memberId;
    /**
     * Comes from each loaded page and is cleared on a null or empty page; the scroll listener and
     * loadMoreIfNeeded request nothing further while it is false.
     */
    private boolean hasMore;

    private WaitListViewModel viewModel;

    /**
     * A no-argument Handler posts to the looper of the thread that created the fragment, which is
     * where the delayed search callbacks run.
     */
    private Handler handler = new Handler();
    /**
     * Each search-worthy keystroke moves this one second ahead; a delayed callback acts only if
     * that moment has passed, so only the last change in a burst triggers a fetch.
     */
    private long nextSearchTime;

    private RoundedImageView photo;
    private TextView nameText;

    private String fullName;

    private String searchText = "";

    private FilterSelection filters;
    private LinearLayout dashboardLayout;
    private RecyclerView categoriesList;

    /**
     * Set to this at the end of onCreateView so the anonymous click listener can pass the fragment
     * itself as the ProgressFilterDialog selection listener.
     */
    private SyraLorDashboardFragment fragment;
    private boolean myDashboard;
    /**
     * Becomes true inside initFilters, so later loadTrainings replies do not overwrite sort and
     * filter choices the user has already made.
     */
    private boolean filtersChanged = false;
    private ImageView searchIcon, filterIcon;

    /**
     * Despite its name, this opens the sort-and-filter dialog; the chosen values come back through
     * onFiltersApplied.
     */
    private View.OnClickListener onSearchClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openSortDialog(v);
        }
    };

    private View.OnClickListener onFilterClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The current filterIndex is passed in, and the user's choice returns through
            // onSelected.
            ProgressFilterDialog
                    .newInstance("courses", filterIndex, fragment)
                    .show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardCategories");
        }
    };

    /**
     * Called with true from onCreateView and from the stats task's onStart, and with false from
     * its onFinish; openSortDialog dereferences filters, which stays null until initFilters runs.
     */
    private void updateIconClicks(boolean clear) {
        searchIcon.setOnClickListener(clear ? null : onSearchClick);
        filterIcon.setOnClickListener(clear ? null : onFilterClick);
    }

    /**
     * Index chosen in the progress dialog; 0 means no progress filter. It is passed as the kind to
     * fetchPage and to PersonTask.
     */
    private int filterIndex = 0;
    private String memberName;

    /**
     * Any "update-ojt-members-list" broadcast reloads page 0 with the current filters and search
     * text.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            fetchPage(0, filterIndex, false);
        }
    };

    /**
     * Fetches the header stats for memberId with the current filterIndex and the given progress
     * value, which callers take from the "filtering" filter (0 on the first load). Success and
     * error both end by requesting page 0.
     */
    private void loadTrainings(int progress) {

        new DashboardTasks.PersonTask(Application_Schoox.getInstance().getSession().getUserId(), filterIndex, progress, myDashboard, memberId, "training",
                false,
                new ApiService.ApiTaskListener() {

                    @Override
                    public void onSuccess(JSONObject response) {

                        MemberOjtStats stats = MemberOjtStats.parse(response);

                        fillStats(stats);

                        // Only the first reply sets up the filters; for example, a status of 2
                        // makes the starting "filtering" value "2", sorted by name ascending.
                        if (!filtersChanged) {
                            initFilters(stats.getStatus());
                        }

                        // hideLoading is true here, unlike the search and broadcast paths, which
                        // pass false.
                        fetchPage(0, filterIndex, true);
                    }

                    @Override
                    public void onStart() {

                        updateIconClicks(true);
                        // Shows "-" in the three value fields while the request is running; the
                        // labels keep their text.
                        clearStats();
                    }

                    @Override
                    public void onFinish() {

                        updateIconClicks(false);
                    }

                    // On failure the filters still start with "filtering" set to "0", so the list
                    // can load even without stats.
                    @Override
                    public void onError(String error) {
                        AppUtils.showErrorMessage(getActivity());
                        if (!filtersChanged) {
                            initFilters(0);
                        }

                        fetchPage(0, filterIndex, true);
                    }
                }).execute();
    }

    private TextView totalTasksText, totalTasksLabel;
    private TextView ojtCountText, ojtLabel;
    private TextView completionText, completionLabel;

    private void clearStats() {

        totalTasksText.setText("-");
        ojtCountText.setText("-");
        completionText.setText("-");
    }

    /**
     * Loads the photo with Picasso, falling back to the placeholder drawable on error, and makes
     * the photo open the member profile. It then writes the full name, both totals and the rate
     * with a "%" suffix, plus the translated labels.
     */
    private void fillStats(MemberOjtStats stats) {

        photoUrl = stats.getPhoto();
        Picasso
                .get()
                .load(photoUrl)
                .error(DrawableRes.profile_placeholder)
                .into(photo);

        photo.setOnClickListener(v -> openMemberProfile(v));

        // For example, "Ann" and "Lee" give "Ann Lee"; empty fields still leave the single space.
        fullName = stats.getName() + " " + stats.getSurname();

        nameText.setText(fullName);

        totalTasksText.setText(String.valueOf(stats.getTotalOjtTasks()));
        totalTasksLabel.setText(AppUtils.translate("Total Tasks"));

        ojtCountText.setText(String.valueOf(stats.getTotalOjt()));
        ojtLabel.setText(AppUtils.translate("On-the-Job Trainings"));

        completionText.setText(stats.getCompletionRate() + "%");
        completionLabel.setText(AppUtils.translate("Average Completion Rate"));
    }

    private String photoUrl;

    private void openMemberProfile(View v) {

        ProfileLauncher.openProfile(getContext(), memberId);
    }

    /**
     * The "filtering" value must be a numeric string; it comes from String.valueOf in initFilters
     * or from the option ids in buildSortAndFilterOptions ("0" to "10"). The page, kind and
     * hideLoading arguments vary by caller, while the other arguments come from fragment state.
     */
    private void fetchPage(int page, int kind, boolean hideLoading) {

        viewModel.loadEnrollList(
                app.getSession().getUserId(),
                kind,
                memberId,
                Integer.parseInt(filters.getValues().get("filtering")),
                filters.getValues().get("sort"),
                filters.getValues().get("sortBy"),
                searchText,
                page,
                3,
                false,
                myDashboard,
                hideLoading
        );
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        AppUtils.log("onAttach");

        // Registered here and unregistered in onDetach, so broadcasts reach the fragment only
        // while it is attached.
        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(updateReceiver, new IntentFilter("update-ojt-members-list"));
    }

    @Override
    public void onDetach() {

        super.onDetach();

        LocalBroadcastManager
                .getInstance(getActivity())
                .unregisterReceiver(updateReceiver);
    }

    /**
     * Returns early while a load is in progress or when no more pages exist, so scroll events
     * cannot stack requests; pos is passed through as the page argument.
     */
    private void loadMoreIfNeeded(int pos) {

        if (adapter.isLoading()) {
            return;
        }

        if (!hasMore) {
            return;
        }

        // Marks the adapter as loading before the request, which blocks further calls until
        // applyPage clears the flag.
        adapter.setLoading(true);
        adapter.notifyDataSetChanged();

        fetchPage(pos, filterIndex, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds2.fragment_member_job_trainings, container, false);

        memberId = getArguments().getLong("member");
        myDashboard = getArguments().getBoolean("isMyDashboard");

        recyclerView = view.findViewById(ViewIds.recycler_view);
        loadingLayout = view.findViewById(ViewIds.loading_layout);
        emptyLayout = view.findViewById(ViewIds.empty_layout);

        ((Button) view.findViewById(ViewIds.empty_message)).setText(AppUtils.translate("No On-the-Job Training to show"));

        photo = view.findViewById(ViewIds.member_photo);
        nameText = view.findViewById(ViewIds.member_name);

        EditText searchEditText = view.findViewById(ViewIds.search_edit_text);
        searchEditText.setHint(AppUtils.translate("Search On-the-Job Trainings"));

        searchIcon = view.findViewById(ViewIds.search_icon);
        searchIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.icon_background));

        filterIcon = view.findViewById(ViewIds.filter_icon);
        filterIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.icon_background));

        dashboardLayout = view.findViewById(ViewIds.applied_filters_layout);
        categoriesList = view.findViewById(ViewIds.applied_filters_list);
        updateIconClicks(true);

        totalTasksText = view.findViewById(ViewIds.total_tasks_value);
        totalTasksLabel = view.findViewById(ViewIds.total_tasks_label);
        ojtCountText = view.findViewById(ViewIds.ojt_count_value);
        ojtLabel = view.findViewById(ViewIds.ojt_count_label);
        completionText = view.findViewById(ViewIds.completion_value);
        completionLabel = view.findViewById(ViewIds.completion_label);

        adapter = new SyraLorAdapter(getContext(), this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // first holds the total item count and last the last visible position plus five,
                // so paging starts within five rows of the end. For example, with 20 items and row
                // 15 visible, 20 >= 20 triggers loadMoreIfNeeded(20).
                int first = layoutManager.getItemCount();
                int last = layoutManager.findLastVisibleItemPosition() + 5;

                if (hasMore) {
                    if (last >= first && !adapter.isLoading()) {
                        loadMoreIfNeeded(first);
                    }
                }
            }
        });

        // fetchPage uses app for the session user id.
        app = (Application_Schoox) getActivity().getApplication();

        // Scoped to this fragment, so the view model and its LiveData outlive the fragment's view.
        viewModel = new ViewModelProvider(this).get(WaitListViewModel.class);

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (adapter == null) {
                    return;
                }

                // Searches only when the text is longer than three characters or has been cleared.
                // For example, "a", "ab" and "abc" are ignored, "abcd" schedules a search, and
                // deleting everything searches with an empty string.
                if ((s.length() > 3) || (s.length() == 0)) {

                    nextSearchTime = System.currentTimeMillis() + 1000;

                    // The loading view appears at once, before the one-second delay.
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);

                    handler.postDelayed(() -> applySearch(s), 1000);
                }
            }

            // Runs only if no newer text change pushed the search time further
            private void applySearch(CharSequence s) {

                if (System.currentTimeMillis() >= nextSearchTime) {

                    searchText = s.toString();

                    // If the text changes before the first stats reply, only searchText is saved;
                    // the fetch that follows initFilters picks it up.
                    if (filters != null) {
                        fetchPage(0, filterIndex, false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        fragment = this;

        return view;
    }

    /**
     * Starts with a sort by name ascending and uses the given status as the "filtering" value; all
     * three keys are later read by fetchPage.
     */
    private void initFilters(int status) {

        HashMap<String, String> map = new HashMap();

        map.put("sortBy", "name");
        map.put("sort", "ASC");
        map.put("filtering", String.valueOf(status));

        filters = new FilterSelection();
        filters.setValues(map);

        filtersChanged = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Observe errors
        viewModel.status.observe(getViewLifecycleOwner(), this::onLoadError);

        // Observe loading state
        viewModel.hasTasks
                .observe(getViewLifecycleOwner(), this::setLoadingVisible);

        // Observe loaded pages
        viewModel.lastResult.observe(getViewLifecycleOwner(), this::onPageLoaded);

        // Start first load
        loadTrainings(0);
    }

    /**
     * The dialog gets filters.copy() and the option groups; empty strings fill the last three
     * arguments.
     */
    private void openSortDialog(View v) {

        showDialog(
                SortFilterDialog.newInstance(
                        filters.copy(),
                        new ArrayList(buildSortAndFilterOptions()),
                        "",
                        "",
                        ""
                )
        );
    }

    /**
     * Builds one "sort" group with two options that share the id "name" (ASC and DESC) and one
     * "filtering" group whose ids become the "filtering" value. The same groups are rebuilt in
     * setupCategories to look up labels for the applied values.
     */
    private ArrayList buildSortAndFilterOptions() {

        ArrayList<FilterGroup> filterOptions = new ArrayList();

        // SORTING
        FilterGroup sortBy = new FilterGroup();
        sortBy.setId("sort");
        sortBy.setType("sorting");

        FilterOption fn = new FilterOption();
        fn.setId("name");
        fn.setName(AppUtils.translate("Name"));
        fn.setOrder("ASC");

        FilterOption ln = new FilterOption();
        ln.setId("name");
        ln.setName(AppUtils.translate("Name"));
        ln.setOrder("DESC");

        ArrayList options = new ArrayList();
        options.add(fn);
        options.add(ln);

        sortBy.setOptions(options);

        filterOptions.add(sortBy);

        // FILTERING
        FilterGroup filtering = new FilterGroup();
        filtering.setId("filtering");

        ArrayList filteringOptions = new ArrayList();

        FilterOption allOjt = new FilterOption();
        allOjt.setId("0");
        allOjt.setName(AppUtils.translate("All Courses"));
        filteringOptions.add(allOjt);

        FilterOption activeOjt = new FilterOption();
        activeOjt.setId("1");
        activeOjt.setName(AppUtils.translate("Active Courses"));
        filteringOptions.add(activeOjt);

        FilterOption archOjt = new FilterOption();
        archOjt.setId("2");
        archOjt.setName(AppUtils.translate("Archived Courses"));
        filteringOptions.add(archOjt);

        FilterOption dropoutOjt = new FilterOption();
        dropoutOjt.setId("4");
        dropoutOjt.setName(AppUtils.translate("Dropout Courses"));
        filteringOptions.add(dropoutOjt);

        // The compliance option (id "5") appears only when the session has compliance enabled, so
        // the list has six or seven filtering options.
        if (Application_Schoox.getInstance().getSession().isComplianceEnabled()) {

            FilterOption ce = new FilterOption();
            ce.setId("5");
            ce.setName(AppUtils.translate("Compliance Courses"));
            filteringOptions.add(ce);
        }

        FilterOption oa = new FilterOption();
        oa.setId("9");
        oa.setName(AppUtils.translate("All On-the-Job Training"));
        filteringOptions.add(oa);

        FilterOption os = new FilterOption();
        os.setId("10");
        os.setName(AppUtils.translate("Standalone On-the-Job Training"));
        filteringOptions.add(os);

        filtering.setOptions(filteringOptions);

        filterOptions.add(filtering);

        return filterOptions;
    }

    /**
     * Called by ProgressFilterDialog. It stores the chosen index and label, highlights the icon
     * for any index other than 0, and reloads stats and list with the current "filtering" value.
     */
    @Override
    public void onSelected(int index, String name) {

        filterIndex = index;
        memberName = name;

        filterIcon.setSelected(filterIndex != 0);
        loadTrainings(Integer.parseInt(filters.getValues().get("filtering")));

        // Index 0 restores the default icon tint; any other index tints the icon with the
        // session's brand color.
        if (index == 0) {
            filterIcon.setBackgroundTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.default_icon_tint)));
        } else {
            AppUtils.tintBackground(filterIcon, Application_Schoox.getInstance().getSession().getBrandColor());
        }
    }

    /**
     * The emitted status value is not inspected; every emission shows the same error.
     */
    private void onLoadError(Integer s) {

        AppUtils.showError(getActivity());
    }

    /**
     * Hiding the loading view does not change the list or empty views; applyPage decides which of
     * them shows.
     */
    private void setLoadingVisible(Boolean show) {

        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);

        if (show) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void onPageLoaded(SyraLorPage page) {

        loadingLayout.setVisibility(View.GONE);

        // The page number comes from the view model, not from the page object, and decides whether
        // items are replaced or appended.
        applyPage(page, viewModel.getPage());

        setupCategories();
    }

    /**
     * A null page shows an error and stops paging. An empty page stops paging without an error. On
     * page 0 either one shows the empty view; on later pages it only clears the loading flag and
     * keeps the rows already shown.
     */
    private void applyPage(SyraLorPage page, int pageNumber) {

        if (page == null) {

            AppUtils.showError(getActivity());

            hasMore = false;

            if (pageNumber == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
            }

            return;
        }

        hasMore = page.hasMore();

        if ((page.getItems() == null) || page.getItems().isEmpty()) {

            hasMore = false;

            if (pageNumber == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
            }

            return;
        }

        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        adapter.setLoading(false);

        // For example, page 0 with 10 rows sets items to those 10, and a following page of 10
        // grows it to 20.
        if (pageNumber == 0) {
            items = page.getItems();
        } else {
            items.addAll(page.getItems());
        }

        adapter.setItems(items);
    }

    @Override
    public void onItemClick(SyraLorItem item, int pos) {

        // Opens the training screen with the item id, this member as the trainee, and the item's
        // type widened to long.
        Intent intent = new Intent(getActivity(), Activity_SyraLor.class);
        Bundle bundle = new Bundle();
        bundle.putLong("id", item.getId());
        bundle.putLong("trainee_id", memberId);
        bundle.putLong("jt_type", item.getJtType());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Resolves the current filter values into option entries for the horizontal strip; the adapter
     * and layout manager are created on first use only, and the strip is hidden when nothing
     * resolves.
     */
    private void setupCategories() {

        ArrayList<FilterOption> appliedFilters = FilterGroup.collectSelected(filters.getValues(), buildSortAndFilterOptions());

        if (!appliedFilters.isEmpty()) {

            if (categoriesAdapter == null) {

                categoriesAdapter = new SortIconAdapter();

                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                categoriesList.setNestedScrollingEnabled(false);
                categoriesList.setLayoutManager(layoutManager);
                categoriesList.setAdapter(categoriesAdapter);
            }

            categoriesAdapter.setItems(appliedFilters);
            dashboardLayout.setVisibility(View.VISIBLE);
        } else {
            dashboardLayout.setVisibility(View.GONE);
        }

        // With a progress filter chosen, an option carrying memberName is put at position 0 of
        // appliedFilters.
        if (filterIndex != 0) {
            FilterOption memberFilter = new FilterOption();
            memberFilter.setName(memberName);
            appliedFilters.add(0, memberFilter);
        }
    }

    /**
     * Copies only "sort", "sortBy" and "filtering" from the dialog's selection into this
     * fragment's filters, then reloads stats and list using the new "filtering" value.
     */
    @Override
    public void onFiltersApplied(FilterSelection filters, ArrayList fo) {

        this.filters.getValues().remove("sort");
        this.filters.getValues().put("sort", filters.getValues().get("sort"));

        this.filters.getValues().remove("sortBy");
        this.filters.getValues().put("sortBy", filters.getValues().get("sortBy"));

        this.filters.getValues().remove("filtering");
        this.filters.getValues().put("filtering", filters.getValues().get("filtering"));

        loadTrainings(Integer.parseInt(this.filters.getValues().get("filtering")));
    }
}
