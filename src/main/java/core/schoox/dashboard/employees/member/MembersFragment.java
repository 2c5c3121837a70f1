/*
 * Shows a searchable, sortable list of employees for one academy inside a one-page ViewPager,
 * filled with pages of members fetched through MemberDashboardViewModel. Each load started here
 * goes through loadMembers, which combines filterState (sort key, order, course status,
 * organization ids), the search text and a page index into one view-model request. Results come
 * back on two LiveData streams observed in onViewCreated. The sort dialog and the organize-filters
 * activity each edit filterState and then reload page 0, and updateMemberList redraws the row of
 * active-filter chips. onCreateView must run before onActivityCreated, which needs the ViewPager
 * and filterState that onCreateView sets up.
 */
package core.schoox.dashboard.employees.member;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.dashboard3.CategoryOption;
import app.dashboard3.MemberDashboardViewModel;
import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.stats.Member;
import app.stats.MemberEntry;

import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import training.NamedOption;

public class MembersFragment extends BaseFragment implements ViewPager.OnPageChangeListener, MembersListFragment.MembersListListener, SortFilterDialog.ActionListener {

    private ViewPager viewPager;
    /**
     * The list page shown by the pager. It is set in both getItem and instantiateItem, and it is
     * the target of every reload started from this fragment.
     */
    private MembersListFragment currentFragment;
    private MemberDashboardViewModel viewModel;
    /**
     * Always this instance, assigned in onCreateView. It is handed to the list page in getItem as
     * its listener.
     */
    private MembersFragment fragment;
    /**
     * Read from the "acadMembersStatus" argument. The value 4 switches the rate sort to
     * compliance, drops the course-status group and is passed to the list page as a flag.
     */
    private int membersStatus;
    private List members;
    private boolean hideStats;
    /**
     * Wall-clock milliseconds of the latest search-box edit. The delayed search checks it to tell
     * whether it is still the newest edit.
     */
    public double lastSearchTime;
    private String searchText;
    /**
     * Set by each page load: true when the page size is a multiple of 10.
     */
    private boolean hasMorePages;
    private int acadId;
    /**
     * Elements are cast to CategoryOption in buildSortOptions, so the list must hold only that
     * type.
     */
    private ArrayList courseStatusList = new ArrayList<>();
    private int complianceType;
    private ImageView sortButton, organizeButton;
    private LinearLayout emptyState;
    private RecyclerView recyclerView;
    /**
     * Members parsed from the most recent page only. Each load replaces this list rather than
     * appending to it.
     */
    private List items = new ArrayList<>();
    private ActionListener listener;
    private SortIconAdapter adapter;
    /**
     * Live filter state obtained from the session in onCreateView. Its values map holds "sort",
     * "sortBy" and "courseStatusFiltering".
     */
    private FilterSelection filterState;
    private final View.OnClickListener sortClickListener = view -> showSortDialog(view);


    private void loadMembers(MembersListFragment fragment, int p) {
        // 1 when the list is ordered opposite to plain name ascending, -1 otherwise
        int sortMode = -1;
        // Worked trace: "ASC" with "name" takes the else branch and gives 1. "DESC" with "hours"
        // gives 1. "DESC" with "name" gives -1, and "ASC" with "hours" gives -1.
        String currentSort = filterState.getValues().get("sort");
        String currentSortBy = filterState.getValues().get("sortBy");
        if (currentSort != null && currentSortBy != null)
            if (currentSort.equalsIgnoreCase("DESC"))
                sortMode = !currentSortBy.equalsIgnoreCase("name") ? 1 : -1;
            else
                sortMode = currentSortBy.equalsIgnoreCase("name") ? 1 : -1;
        // Integer.parseInt throws unless "courseStatusFiltering" holds an integer string.
        // applyDefaultFilters seeds it from membersStatus before any load.
        viewModel.loadMembers(fragment, acadId, filterState.getUnit(), filterState.getJob(), p, searchText, false, 1, sortMode, filterState.getValues().get("sortBy"), Integer.parseInt(filterState.getValues().get("courseStatusFiltering")), filterState.getStyleType(), filterState.getAboveUnit(), complianceType);

    }

    /**
     * Builds the groups shown by the sort dialog. It is also used by updateMemberList to map the
     * selected values back to labelled options.
     */
    private ArrayList buildSortOptions() {
        ArrayList<FilterGroup> groups = new ArrayList<>();
        // Ten options in ASC/DESC pairs. Each pair shares one id, so an option is identified by
        // its id together with its order.
        FilterGroup sortGroup = new FilterGroup();
        sortGroup.setId("sort");
        sortGroup.setType("sorting");

        FilterOption name = new FilterOption();
        name.setId("name");
        name.setName(AppUtils.translate("Name"));
        name.setOrder("ASC");

        FilterOption nameDesc = new FilterOption();
        nameDesc.setId("name");
        nameDesc.setName(AppUtils.translate("Name"));
        nameDesc.setOrder("DESC");

        FilterOption totalTime = new FilterOption();
        totalTime.setId("hours");
        totalTime.setName(AppUtils.translate("Total Time"));
        totalTime.setOrder("ASC");

        FilterOption totalTimeDesc = new FilterOption();
        totalTimeDesc.setId("hours");
        totalTimeDesc.setName(AppUtils.translate("Total Time"));
        totalTimeDesc.setOrder("DESC");

        FilterOption courses = new FilterOption();
        FilterOption coursesDesc = new FilterOption();
        // complianceType 1 sorts by courses; any other value sorts by learning paths, using id
        // "curricula".
        if (complianceType == 1) {
            courses.setId("courses");
            courses.setName(AppUtils.translate("Total Courses"));
            courses.setOrder("ASC");
            coursesDesc.setId("courses");
            coursesDesc.setName(AppUtils.translate("Total Courses"));
            coursesDesc.setOrder("DESC");
        } else {
            courses.setId("curricula");
            courses.setName(AppUtils.translate("Total Learning paths"));
            courses.setOrder("ASC");
            coursesDesc.setId("curricula");
            coursesDesc.setName(AppUtils.translate("Total Learning paths"));
            coursesDesc.setOrder("DESC");
        }
        FilterOption completed = new FilterOption();
        completed.setId("completions");
        completed.setName(AppUtils.translate("Completions"));
        completed.setOrder("ASC");
        FilterOption completedDesc = new FilterOption();
        completedDesc.setId("completions");
        completedDesc.setName(AppUtils.translate("Completions"));
        completedDesc.setOrder("DESC");
        FilterOption rate = new FilterOption();
        FilterOption rateDesc = new FilterOption();
        // With membersStatus 4 the rate is the compliance rate; any other value uses the
        // completion rate.
        if (membersStatus == 4) {
            rate.setId("compliant_rate");
            rate.setName(AppUtils.translate("Compliance Rate"));
            rateDesc.setId("compliant_rate");
            rateDesc.setName(AppUtils.translate("Compliance Rate"));
        } else {
            rate.setId("completion_rate");
            rate.setName(AppUtils.translate("Completion Rate"));
            rateDesc.setId("completion_rate");
            rateDesc.setName(AppUtils.translate("Completion Rate"));
        }
        rate.setOrder("ASC");
        rateDesc.setOrder("DESC");

        ArrayList<FilterOption> sortOptions = new ArrayList<>();
        sortOptions.add(name);
        sortOptions.add(nameDesc);
        sortOptions.add(totalTime);
        sortOptions.add(totalTimeDesc);
        sortOptions.add(courses);
        sortOptions.add(coursesDesc);
        sortOptions.add(completed);
        sortOptions.add(completedDesc);
        sortOptions.add(rate);
        sortOptions.add(rateDesc);
        sortGroup.setOptions(sortOptions);
        groups.add(sortGroup);

        FilterGroup courseStatusGroup = new FilterGroup();
        courseStatusGroup.setId("courseStatusFiltering");
        ArrayList<FilterOption> courseStatusOptions = new ArrayList<>();
        // The course-status group exists only when membersStatus is not 4. It needs a non-null
        // courseStatusList, and each option id is the category id turned into a string.
        if (membersStatus != 4) {
            for (CategoryOption option : (ArrayList<CategoryOption>) courseStatusList) {
                FilterOption statusOption = new FilterOption();
                statusOption.setId(String.valueOf(option.getId()));
                statusOption.setName(option.getName());
                courseStatusOptions.add(statusOption);
            }
            courseStatusGroup.setOptions(courseStatusOptions);
            groups.add(courseStatusGroup);
        }
        return groups;
    }

    /**
     * Replaces the whole values map, so any sort chosen earlier is reset to name ascending with
     * the fragment's own course status.
     */
    private void applyDefaultFilters() {
        HashMap<String, String> defaults = new HashMap<>();
        defaults.put("sortBy", "name");
        defaults.put("sort", "ASC");
        defaults.put("courseStatusFiltering", String.valueOf(membersStatus));
        filterState.setValues(defaults);
    }

    private void showSortDialog(View view) {
        // The dialog works on a copy of filterState. The live state changes only when
        // onFiltersApplied copies the chosen values back.
        showDialog(SortFilterDialog.newInstance(filterState.copy(), new ArrayList<>(buildSortOptions()), "", "", ""));
    }

    /**
     * Registered in a field initializer so registration happens before the fragment is created,
     * which the Activity Result API requires.
     */
    ActivityResultLauncher organizeFiltersLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
        onOrganizeFiltersResult(result);
    });


    private void onOrganizeFiltersResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null && result.getData().getExtras() != null) {
                Bundle bundle = result.getData().getExtras();
                // Every extra falls back to "", so a missing id is stored as "" rather than "0".
                filterState.setStyleType(bundle.getString("org_filter_type_id", ""));
                filterState.setAboveUnit(bundle.getString("org_filter_above_unit_id", ""));
                filterState.setUnit(bundle.getString("org_filter_unit_id", ""));
                filterState.setJob(bundle.getString("org_filter_job_id", ""));
                filterState.setTypeLabel(bundle.getString("org_filter_type_title", ""));
                filterState.setAboveUnitLabel(bundle.getString("org_filter_above_unit_title", ""));
                filterState.setUnitLabel(bundle.getString("org_filter_unit_title", ""));
                filterState.setJobLabel(bundle.getString("org_filter_job_title", ""));
                // All four ids equal to "0" means no organization filter, and the button is drawn
                // unselected. A missing id, read as "", does not equal "0", so it leaves the
                // button selected.
                if (filterState.getStyleType().equalsIgnoreCase("0") &&
                        filterState.getUnit().equalsIgnoreCase("0") &&
                        filterState.getAboveUnit().equalsIgnoreCase("0") &&
                        filterState.getJob().equalsIgnoreCase("0")
                ) {
                    organizeButton.setSelected(false);
                    organizeButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.unselected_tint)));

                } else {
                    organizeButton.setSelected(true);
                    AppUtils.applyTint(organizeButton, Application_Schoox.getInstance().getSession().getThemeColor());
                }
                // Reloads page 0 with the new organization filters.
                onListReady(currentFragment);

            }
        }
    }

    /**
     * Handles the error stream. When the count is above zero it does nothing. Otherwise it sets
     * the loading indicator on the entry's member, if that member is present.
     */
    private static void onEmptyLoadResult(MemberEntry result) {
        int count = result.getCount();
        if (count > 0) {
            return;
        }
        if (result.getMember() != null)
            result.getMember().showLoading(true);
    }

    /**
     * The entry's label carries the raw JSON response. The member list and the "showMessage" flag
     * are both read from it.
     */
    private void onMembersLoaded(MemberEntry result) {
        items = ApiJsonParser.parseMemberList(result.getLabel());
        boolean showMessage = false;
        try {
            JSONObject responseObject = new JSONObject(result.getLabel());
            // A parse error or a missing key leaves showMessage false.
            showMessage = responseObject.getBoolean("showMessage");
        } catch (Exception e) {

        }
        // The page size is treated as a full page: 10 or 20 items give true, 7 gives false, and an
        // empty page also gives true because 0 % 10 == 0.
        hasMorePages = items.size() % 10 == 0;
        result.getMember().showMembers(items, hasMorePages, showMessage, result.getCount());
        result.getMember().showLoading(false);

        updateMemberList();
    }

    /**
     * Receives the member picked in the list.
     */
    public interface ActionListener {
        void onAction(Member member);
    }

    public static MembersFragment newInstance(String tabToOpen, int acadId, int members_status, ActionListener listener, ArrayList courseStatusList, int complianceType, boolean hideStats) {
        Bundle args = new Bundle();
        MembersFragment fragment = new MembersFragment();
        args.putString("selectedTab", tabToOpen);
        args.putInt("acadId", acadId);
        args.putInt("acadMembersStatus", members_status);
        args.putInt("complianceType", complianceType);
        args.putSerializable("courseStatusList", courseStatusList);
        args.putBoolean("hideStats", hideStats);
        fragment.setArguments(args);
        // The listener is kept on the instance, not in the arguments bundle. After the system
        // recreates the fragment it is null until onMemberSelected falls back to the activity.
        fragment.listener = listener;
        return fragment;
    }

    /**
     * A pager with a single "Employees" page. Positions other than 0 are never requested, because
     * getCount is 1.
     */
    private class MemberPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public MemberPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return AppUtils.translate("Employees");
                default:
                    return "";
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Passes the shared, initially empty members list, a compliance flag
                    // (membersStatus == 4), hideStats, and this fragment as listener.
                    MembersListFragment membersListFragment = MembersListFragment.newInstance(1, false, null, -1, members, false, membersStatus == 4, hideStats, MembersFragment.this.fragment);
                    currentFragment = membersListFragment;
                    return membersListFragment;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After state restoration the pager can return an already existing fragment without
            // calling getItem. Reassigning here keeps currentFragment pointing at the page
            // actually shown.
            Object item = super.instantiateItem(container, position);
            if (position == 0)
                currentFragment = (MembersListFragment) item;
            return item;
        }

    }

    /**
     * Redraws the chip row of selected filters. The local items list is separate from the members
     * field of the same name.
     */
    private void updateMemberList() {
        ArrayList<FilterGroup> groups = buildSortOptions();
        ArrayList items = FilterGroup.collectSelected(filterState.getValues(), groups);

        if (filterState != null) {
            filterState.bindFilterView(items, organizeButton);
        }

        // The adapter and horizontal layout manager are created once, on the first non-empty
        // selection. Later calls only swap the items.
        if (!items.isEmpty()) {
            if (adapter == null) {
                adapter = new SortIconAdapter();
                LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(llm);
                recyclerView.setAdapter(adapter);
            }
            adapter.setItems(items);
            emptyState.setVisibility(View.VISIBLE);
        } else {
            emptyState.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onHeaderClicked(MembersListFragment fragment, int which) {
        // Both branches do the same thing: log whether the list page's child back stack has
        // entries, then remove the page from its parent, whatever the header index.
        if (which == 2) {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                AppUtils.log("has");
            } else
                AppUtils.log("has not");
            fragment.removeFromParent();
        } else {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                AppUtils.log("has");
            } else
                AppUtils.log("has not");
            fragment.removeFromParent();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onFiltersApplied(FilterSelection selection, ArrayList sortOptions) {
        // Only sort, sortBy and course status are taken from the dialog. The organization ids stay
        // as they were. The list then reloads from page 0.
        this.filterState.getValues().remove("sort");
        this.filterState.getValues().put("sort", selection.getValues().get("sort"));
        this.filterState.getValues().remove("sortBy");
        this.filterState.getValues().put("sortBy", selection.getValues().get("sortBy"));
        this.filterState.getValues().remove("courseStatusFiltering");
        this.filterState.getValues().put("courseStatusFiltering", selection.getValues().get("courseStatusFiltering"));
        onListReady(currentFragment);
    }

    @Override
    public void onListReady(MembersListFragment fragment) {
        // Before the pager has produced a page there is nothing to load into, so the call is
        // ignored.
        if (fragment == null) {
            return;
        }
        loadMembers(fragment, 0);
    }

    @Override
    public void onFirstPageRequested(MembersListFragment fragment, NamedOption option, int membersStatus) {
        // The option and status arguments are ignored; the load uses filterState instead.
        if (fragment == null) {
            return;
        }
        loadMembers(fragment, 0);
    }

    @Override
    public void onMemberSelected(Member member) {
        // Forwards the selection to the listener given to newInstance, or after recreation to the
        // host activity.
        if (listener == null && getActivity() instanceof ActionListener)
            listener = (ActionListener) getActivity();
        if (listener != null)
            listener.onAction(member);
    }

    @Override
    public void onNextPageRequested(MembersListFragment fragment, NamedOption option, int coursesStatus, int pageIndex) {
        if (fragment == null) {
            AppUtils.log("fragment is null");
        }
        // The page index is passed straight to the view model.
        loadMembers(fragment, pageIndex);
    }

    @Override
    public void onPageSelected(int position) {
        AppUtils.log("onPageSelected");
        if (position == 0) {
            // Selecting the only page refreshes it in place rather than going through loadMembers.
            if (currentFragment != null)
                currentFragment.refresh();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so viewPager already exists. The local adapter is a pager
        // adapter, distinct from the chip adapter field.
        super.onActivityCreated(savedInstanceState);
        MemberPagerAdapter adapter = new MemberPagerAdapter(getChildFragmentManager());
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        // Saved state takes priority over the arguments for acadId and hideStats. A "selectedTab"
        // of "members" opens page 0.
        if (savedInstanceState != null) {
            int selected = savedInstanceState.getInt("selected");
            if (selected != 0) {
                viewPager.setCurrentItem(selected);
            }
            acadId = savedInstanceState.getInt("acadId", 0);
            hideStats = savedInstanceState.getBoolean("hideStats", false);
        } else if (getArguments() != null) {
            acadId = getArguments().getInt("acadId", 0);
            hideStats = getArguments().getBoolean("hideStats", hideStats);
            if (getArguments().getString("selectedTab") != null && getArguments().getString("selectedTab").equals("members")) {
                viewPager.setCurrentItem(0);
            }
        }
        // Runs on every creation, including after recreation, so a sort chosen earlier is not
        // restored.
        applyDefaultFilters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds2.fragment_members, container, false);
        // The ViewModel is scoped to this fragment, so it survives configuration changes together
        // with it.
        viewModel = new ViewModelProvider(MembersFragment.this).get(MemberDashboardViewModel.class);

        viewPager = rootView.findViewById(ViewIds.view_pager);
        viewPager.addOnPageChangeListener(this);
        fragment = this;
        // getArguments must be non-null here, as it is when the fragment is made through
        // newInstance.
        membersStatus = getArguments().getInt("acadMembersStatus");
        courseStatusList = (ArrayList) getArguments().getSerializable("courseStatusList");
        complianceType = getArguments().getInt("complianceType");
        EditText searchEditText = rootView.findViewById(ViewIds.search_edit_text);
        members = new ArrayList();
        sortButton = rootView.findViewById(ViewIds.sort_button);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.button_background));
        sortButton.setOnClickListener(sortClickListener);
        organizeButton = rootView.findViewById(ViewIds.organize_button);
        organizeButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.button_background));
        organizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);
                Bundle bundle = new Bundle();
                bundle.putString("page_type", "dashboard");
                bundle.putString("org_filter_type_id", filterState.getStyleType());
                bundle.putString("org_filter_above_unit_id", filterState.getAboveUnit());
                bundle.putString("org_filter_unit_id", filterState.getUnit());
                bundle.putString("org_filter_job_id", filterState.getJob());
                intent.putExtras(bundle);
                organizeFiltersLauncher.launch(intent);
            }

        });
        emptyState = rootView.findViewById(ViewIds.filters_layout);
        recyclerView = rootView.findViewById(ViewIds.filters_recycler_view);
        filterState = Application_Schoox.getInstance().getSession().getFilterSelection();
        searchEditText.setHint(AppUtils.translate("Search"));
        searchEditText.clearFocus();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Debounce: each edit stamps the time and schedules a check 2 s later. Typing at
                // t=0 and t=1500 makes the t=2000 check see 1500 > 0 and skip, while the t=3500
                // check sees 1500 > 1500 as false and searches.
                lastSearchTime = System.currentTimeMillis();
                new Handler().postDelayed(() -> doSearch(charSequence), 2000);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            private void doSearch(CharSequence charSequence) {
                // Skip if the text changed again within the last 2 seconds
                if (lastSearchTime > System.currentTimeMillis() - 2000)
                    return;
                searchText = charSequence.toString();
                onListReady(currentFragment);
            }
        });
        // The first load therefore searches with empty text.
        searchText = "";
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onActivityCreated. acadId and hideStats are read from this bundle there too.
        outState.putInt("selected", viewPager.getCurrentItem());
        outState.putInt("acadId", acadId);
        outState.putBoolean("hideStats", hideStats);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view's lifecycle, so results stop arriving once the view is destroyed.
        // Error entries go to onEmptyLoadResult and loaded entries go to onMembersLoaded.
        viewModel.errorLive.observe(getViewLifecycleOwner(), result -> onEmptyLoadResult((MemberEntry) result));
        viewModel.detailLive.observe(getViewLifecycleOwner(), result -> onMembersLoaded((MemberEntry) result));
    }
}
