/*
 * Hosts a one-page pager of team members for a vignette in an academy, with a debounced search
 * box, an organization filter screen and a sort dialog. Each of these three inputs updates either
 * the shared search text or the session's dashboard filter object, then calls
 * fetchEmployeesNoHeader, which hands the current values to AsyncViewModel.loadMembers. Paging
 * requests from the members page arrive through fetchEmployees and fetchEmployeesWithHeader.
 * Results come back through the view model's observed data, are parsed into Employee objects and
 * handed to the members page, and then the row of active sort chips is rebuilt. The filter-driven
 * fetches do nothing until the pager adapter has set currentFragment.
 */
package academy.vignette;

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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import training.NamedOption;

/**
 * Serves as the members page's callback, the sort dialog's listener and its own pager listener;
 * only page 0 is acted on.
 */
public class AcademyDashboardFragment
        extends BaseFragment
        implements ViewPager.OnPageChangeListener,
        TeamMembersFragment.TeamMembersCallback,
        SortFilterDialog.ActionListener {

    private ViewPager pager;

    /**
     * Highlighted with the brand color while any organization filter id differs from "0".
     */
    private ImageView orgFilterButton;
    /**
     * Hidden when no sort option matches the current filter values; otherwise it shows
     * sortRecycler.
     */
    private LinearLayout filterPanel;
    private RecyclerView sortRecycler;
    /**
     * Created lazily on the first updateList call that has selected options, together with
     * sortRecycler's layout manager.
     */
    private SortIconAdapter membersAdapter;
    /**
     * Session-wide object holding the four organization ids and labels, plus the values map whose
     * sortBy and sort keys every fetch reads.
     */
    private FilterSelection filters;
    private AsyncViewModel viewModel;
    /**
     * Taken from the arguments on first creation or from the saved state after recreation, and
     * sent with every members request.
     */
    private int academyId;
    /**
     * Most recent parsed page of Employee objects, replaced on each result.
     */
    private List results = new ArrayList<>();
    /**
     * Empty list created in onCreateView and handed to the members page when the pager creates it.
     */
    private List members;
    /**
     * Same object as this, set in onCreateView and passed to the members page as its callback.
     */
    private AcademyDashboardFragment self;
    /**
     * Wall-clock milliseconds of the latest keystroke in the search box; the delayed search checks
     * it to skip runs that a later keystroke has superseded.
     */
    public double lastTypedAt;
    /**
     * Sent as the search key. It starts empty and changes only after typing pauses for two
     * seconds.
     */
    private String searchText;
    private int vignetteId;
    private ImageView sortButton;
    /**
     * Passed to the members page with each result.
     */
    boolean showMessage;
    /**
     * The members page, set in getItem and again in instantiateItem so that it also points at a
     * page the adapter restored.
     */
    private TeamMembersFragment currentFragment;
    private boolean hasMore;

    /**
     * Builds a fresh list holding one sorting group with ten options: an ascending and a
     * descending entry for each of five ids. It is rebuilt on every sort click and every
     * updateList call, so each call returns new option objects.
     */
    private ArrayList buildSortOptions() {
        ArrayList groups = new ArrayList();

        // Single sorting group holding all options
        FilterGroup orderSection = new FilterGroup();
        orderSection.setId("sort");
        orderSection.setType("sorting");

        // Options: sortBy + order
        FilterOption nameAsc = new FilterOption();
        nameAsc.setId("name");
        nameAsc.setName(AppUtils.localize("Name"));
        nameAsc.setOrder("ASC");

        FilterOption nameDesc = new FilterOption();
        nameDesc.setId("name");
        nameDesc.setName(AppUtils.localize("Name"));
        nameDesc.setOrder("DESC");

        FilterOption attemptsAsc = new FilterOption();
        attemptsAsc.setId("attempts");
        attemptsAsc.setName(AppUtils.localize("Attempts"));
        attemptsAsc.setOrder("ASC");

        FilterOption attemptsDesc = new FilterOption();
        attemptsDesc.setId("attempts");
        attemptsDesc.setName(AppUtils.localize("Attempts"));
        attemptsDesc.setOrder("DESC");

        // These two carry id "lastAttempt" under the label "Best Attempt". The id is what gets sent
        // as sortBy.
        FilterOption lastAttemptAsc = new FilterOption();
        lastAttemptAsc.setId("lastAttempt");
        lastAttemptAsc.setName(AppUtils.localize("Best Attempt"));
        lastAttemptAsc.setOrder("ASC");

        FilterOption lastAttemptDesc = new FilterOption();
        lastAttemptDesc.setId("lastAttempt");
        lastAttemptDesc.setName(AppUtils.localize("Best Attempt"));
        lastAttemptDesc.setOrder("DESC");

        FilterOption scoreAsc = new FilterOption();
        scoreAsc.setId("score");
        scoreAsc.setName(AppUtils.localize("Score"));
        scoreAsc.setOrder("ASC");

        FilterOption scoreDesc = new FilterOption();
        scoreDesc.setId("score");
        scoreDesc.setName(AppUtils.localize("Score"));
        scoreDesc.setOrder("DESC");

        FilterOption statusAsc = new FilterOption();
        statusAsc.setId("status");
        statusAsc.setName(AppUtils.localize("Status"));
        statusAsc.setOrder("ASC");

        FilterOption statusDesc = new FilterOption();
        statusDesc.setId("status");
        statusDesc.setName(AppUtils.localize("Status"));
        statusDesc.setOrder("DESC");

        ArrayList<FilterOption> options = new ArrayList<>();
        options.add(nameAsc);
        options.add(nameDesc);
        options.add(attemptsAsc);
        options.add(attemptsDesc);
        options.add(lastAttemptAsc);
        options.add(lastAttemptDesc);
        options.add(scoreAsc);
        options.add(scoreDesc);
        options.add(statusAsc);
        options.add(statusDesc);

        orderSection.setOptions(options);
        groups.add(orderSection);

        return groups;
    }

    /**
     * Resets sorting to name ascending each time the view is created. The fetch methods call
     * toLowerCase on the sort value, so that key must hold a value before the first fetch.
     */
    private void loadDefaultFilters() {
        HashMap<String, String> defaults = new HashMap<>();
        defaults.put("sortBy", "name");   // default
        defaults.put("sort", "asc");     // default

        filters.setValues(defaults);
    }

    /**
     * Opens the sort dialog with a copy of the current selection and the sort group; the chosen
     * values come back through onFiltersApplied.
     */
    private void onSortClicked(View view) {
        ArrayList<FilterGroup> groups =
                buildSortOptions();

        showDialog(
                SortFilterDialog.newInstance(
                        filters.copy(),                 // current selection
                        new ArrayList<>(groups),
                        "",
                        "",
                        ""
                )
        );
    }

    /**
     * Registered in a field initializer so registration happens while the fragment is constructed,
     * which the Activity Result API requires before the fragment is created; results go to
     * onFilterResult.
     */
    ActivityResultLauncher filterLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onFilterResult
            );

    /**
     * Acts only when the organization filter screen returns RESULT_OK with extras; a cancelled
     * screen leaves the filters and the button unchanged and triggers no fetch.
     */
    private void onFilterResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null
                && result.getData().getExtras() != null) {
        Bundle bundle = result.getData().getExtras();

        // Each id and title falls back to an empty string when its extra is missing.
        filters.setStyleType(bundle.getString("org_filter_type_id", ""));
        filters.setAboveUnit(bundle.getString("org_filter_above_unit_id", ""));
        filters.setUnit(bundle.getString("org_filter_unit_id", ""));
        filters.setJob(bundle.getString("org_filter_job_id", ""));

        filters.setTypeLabel(bundle.getString("org_filter_type_title", ""));
        filters.setAboveUnitLabel(bundle.getString("org_filter_above_unit_title", ""));
        filters.setUnitLabel(bundle.getString("org_filter_unit_title", ""));
        filters.setJobLabel(bundle.getString("org_filter_job_title", ""));
        // The button is active when any of the four ids is not "0". For example, ids "0", "0",
        // "12", "0" activate it, and so does a missing id, because it reads as "".
        if(!filters.getStyleType().equalsIgnoreCase("0") || !filters.getUnit().equalsIgnoreCase("0") || !filters.getAboveUnit().equalsIgnoreCase("0") || !filters.getJob().equalsIgnoreCase("0")) {
            orgFilterButton.setSelected(true);
            AppUtils.tintBackground(orgFilterButton, Application_Schoox.getInstance().getSession().getBrandColor());
        } else {
            orgFilterButton.setSelected(false);
            // Restores the default icon tint only when all four ids are "0".
            orgFilterButton.setBackgroundTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.filter_icon_default)));
        }
           // Reloads the first page with the new organization filters.
           fetchEmployeesNoHeader(currentFragment);
        }
    }

    /**
     * Launches the organization filter screen with page type "dashboard" and the current ids,
     * under the same keys onFilterResult reads back; the result returns through filterLauncher.
     */
    private void onOrgFilterClicked(View v) {
        Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);

        Bundle extras = new Bundle();
        extras.putString("page_type", "dashboard");

        // Existing selections
        extras.putString("org_filter_type_id", filters.getStyleType());
        extras.putString("org_filter_above_unit_id", filters.getAboveUnit());
        extras.putString("org_filter_unit_id", filters.getUnit());
        extras.putString("org_filter_job_id", filters.getJob());

        intent.putExtras(extras);

        filterLauncher.launch(intent);
    }

    /**
     * Runs for each ItemResult published on the view model's errorData (see onViewCreated). An
     * item with offset 20 returns at once, while one with offset 0 turns on the page's loading
     * state if the item names a fragment.
     */
    private void showLoading(ItemResult item) {
        // Only the first page shows the loading state
        if (item.getOffset() > 0) {


            return;
        }

        if (item.getFragment() != null) {
            item.getFragment().setLoadingState(true);
        }
    }

    /**
     * Handles each ItemResult from resultData: it parses employees, reads the showMessage flag,
     * enables sorting, and passes the page and its offset to the item's fragment. It then clears
     * the loading state and refreshes the sort chips. It expects the item to carry a fragment.
     */
    private void onResultsLoaded(ItemResult item) {
            // Employee.parseList yields an empty list when the response lacks data.list, so that
            // case reports no further pages.
            results = Employee.parseList(item.getResponse());
        try {
            // A response that is not a JSON object, or that lacks a boolean showMessage, lands in
            // the catch and clears the flag.
            JSONObject object = new JSONObject(item.getResponse());
            showMessage = object.getBoolean("showMessage");
        } catch (Exception e) {
            showMessage = false;
        }


        // Sorting stays disabled from onCreateView until the first result arrives.
        sortButton.setClickable(true);

        // Assumes pages of 10 items. A full, non-empty page reports that more may exist. For
        // example, 10 or 20 items give true and 0 or 7 give false.
        if (results.size() > 0 && results.size() % 10 == 0)
            hasMore = true;

        else hasMore = false;

        item.getFragment().showEmployees(results, hasMore, showMessage, item.getOffset());
        item.getFragment().setLoadingState(false);
        updateList();
    }

    /**
     * Stores the tab name and the two ids as arguments; onActivityCreated reads them only when
     * there is no saved state.
     */
    public static AcademyDashboardFragment newInstance(String selectedTab, int academyId, int vignetteId) {
        Bundle b = new Bundle();
        AcademyDashboardFragment fragment = new AcademyDashboardFragment();
        b.putString("selectedTab", selectedTab);
        b.putInt("academyId", academyId);
        b.putInt("vignetteId", vignetteId);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Shows a chip for each sort option that collectSelected matches against the current filter
     * values, and hides the panel when none match.
     */
    private void updateList() {

        ArrayList<FilterOption> selected =
                FilterGroup.collectSelected(
                        filters.getValues(),
                        buildSortOptions()
                );

        if (selected.isEmpty()) {
            filterPanel.setVisibility(View.GONE);
            return;
        }

        // The adapter and the horizontal layout manager are attached once; later calls only swap
        // the items.
        if (membersAdapter == null) {
            membersAdapter = new SortIconAdapter();

            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    getContext(),
                    LinearLayoutManager.HORIZONTAL,
                    false
            );

            sortRecycler.setNestedScrollingEnabled(false);
            sortRecycler.setLayoutManager(layoutManager);
            sortRecycler.setAdapter(membersAdapter);
        }

        membersAdapter.setItems(selected);
        filterPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float offset, int positionOffsetPixels) {

    }

    @Override
    public void onEmployeeSelected(Employee employee) {
    }

    /**
     * Both branches do the same thing: log whether the page's child back stack has entries, then
     * dismiss the page. Type 2 gets no separate handling.
     */
    @Override
    public void onHeaderClicked(
            TeamMembersFragment fragment,
            int type
    ) {
        if(type == 2) {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                AppUtils.log("has");
            } else AppUtils.log("has not");
            fragment.dismiss();
        } else {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                AppUtils.log("has");
            } else AppUtils.log("has not");
            fragment.dismiss();
        }
    }

    /**
     * Copies only the sort and sortBy values from the dialog's selection into the session filters,
     * leaving the organization filters as they are, and then reloads the first page. The dialog's
     * values must contain sort, because the fetch lower-cases it.
     */
    @Override
    public void onFiltersApplied(FilterSelection filters, ArrayList filterGroups) {
        // remove old value
        this.filters.getValues().remove("sort");
        this.filters.getValues().put("sort", filters.getValues().get("sort"));
        // remove old value
        this.filters.getValues().remove("sortBy");

        // put new value
        this.filters.getValues().put("sortBy", filters.getValues().get("sortBy"));
        fetchEmployeesNoHeader(currentFragment);
    }

    /**
     * Serves exactly one page, the team members list, since getCount fixes the count at 1.
     */
    private class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Any position other than 0 gets an empty title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return AppUtils.localize("Team Members");

            }
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    TeamMembersFragment f = TeamMembersFragment.newInstance(
                             1,
                            false, null, -1, members,
                            false, self);

                    currentFragment = f;

                    return f;
            }
            return null;
        }

        /**
         * After recreation, FragmentStatePagerAdapter can return a restored fragment without
         * calling getItem, so currentFragment is refreshed here too. Without this, the search,
         * sort and organization filter fetches would find it null and do nothing.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof TeamMembersFragment) {
                currentFragment = (TeamMembersFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return 1;
        }


    }

    /**
     * Attaches the pager adapter, then restores the page and the ids from saved state, or reads
     * the ids and the starting tab from the arguments on first creation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        pager.setOffscreenPageLimit(1);

        pager.setAdapter(adapter);
        // Page 0 is already current after setAdapter, so only a nonzero saved index calls
        // setCurrentItem.
        if (savedInstanceState != null) {
            int selectedTab = savedInstanceState.getInt("selected");
            if (selectedTab != 0) {
                pager.setCurrentItem(selectedTab);
            }
            // When restoring, these ids are read from outState, where onSaveInstanceState writes
            // them along with "selected".
            academyId = savedInstanceState.getInt("academyId", 0);
            vignetteId = savedInstanceState.getInt("vignetteId", 0);
        } else if (getArguments() != null) {
            academyId = getArguments().getInt("academyId", 0);
            vignetteId = getArguments().getInt("vignetteId", 0);
            if (getArguments().getString("selectedTab") != null && getArguments().getString("selectedTab").equals("members"))
                pager.setCurrentItem(0);
            else if (getArguments().getString("selectedTab") != null && getArguments().getString("selectedTab").equals("units"))
                pager.setCurrentItem(1);
            else if (getArguments().getString("selectedTab") != null && getArguments().getString("selectedTab").equals("jobs"))
                pager.setCurrentItem(2);
        }


    }

    /**
     * Wires the views and state the rest of the class reads; it runs before onActivityCreated,
     * which relies on pager being set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragment_vignette_dashboard, container, false);

        viewModel = new ViewModelProvider(this).get(AsyncViewModel.class);

        pager = v.findViewById(ViewIds.xml_pager);
        pager.addOnPageChangeListener(this);

        sortButton = v.findViewById(ViewIds.xml_sort);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filter_button_background));
        sortButton.setOnClickListener(sortClickListener);
        // Stays disabled until onResultsLoaded enables it, so the sort dialog cannot open before
        // the first result arrives.
        sortButton.setClickable(false);


        self = this;
        members = new ArrayList();

        final EditText name = v.findViewById(ViewIds.eName);
        orgFilterButton = v.findViewById(ViewIds.filterButton);

        orgFilterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filter_button_background));

        orgFilterButton.setOnClickListener(
                this::onOrgFilterClicked
        );
        filterPanel = v.findViewById(ViewIds.xml_filters_panel);
        sortRecycler = v.findViewById(ViewIds.rv_filters);

        // The filter object comes from the session; loadDefaultFilters then puts name ascending
        // into its values.
        filters = Application_Schoox.getInstance().getSession().getDashboardFilters();
        loadDefaultFilters();
        name.setHint(AppUtils.localize("Search"));
        name.clearFocus();

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(
                    final CharSequence s, int start, int before, int count) {
                lastTypedAt = System.currentTimeMillis();
                // Search only once typing has paused for two seconds
                new Handler()
                        .postDelayed(
                                () -> {
                                    // For example, keystrokes at t=0 and t=1500 post checks for
                                    // t=2000 and t=3500. The first check sees 1500 > 0 and
                                    // returns; the second sees that 1500 > 1500 is false and
                                    // searches, so only the latest text is sent.
                                    if (lastTypedAt > System.currentTimeMillis() - 2000)
                                        return;
                                    searchText = s.toString();
                                    fetchEmployeesNoHeader(currentFragment);
                                },
                                2000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Starts empty, so fetches before any typing send an empty search key rather than null.
        searchText = "";

        return v;
    }

    /**
     * Unlike the other two fetches, this one forwards the caller's offset. All three send the same
     * academy, organization filters, search text, sort and vignette id, and return without a
     * request when the fragment is null.
     */
    @Override
    public void fetchEmployees(TeamMembersFragment fragment, NamedOption selectedType,
                               int entityId, int offset) {

        if (fragment == null) {
            return;
        }

        viewModel.loadMembers(fragment,
                academyId,
                filters.getStyleType(),
                filters.getAboveUnit(),
                filters.getUnit(),
                filters.getJob(),
                offset,
                searchText,
                filters.getValues().get("sortBy"),
                filters.getValues().get("sort").toLowerCase(),
                vignetteId,
                3,
                "getVignetteDetails",
                false
        );
    }

    /**
     * Initialized along with the fragment, so it is ready when onCreateView attaches it to the
     * sort button.
     */
    private View.OnClickListener sortClickListener = v -> onSortClicked(v);

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Reloads the members page when page 0 becomes selected, if the adapter has created it.
     */
    @Override
    public void onPageSelected(int position) {
        AppUtils.log("onPageSelected");
        switch (position) {
            case 0:
                if(currentFragment != null)
                    currentFragment.refresh();
                break;

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("selected", pager.getCurrentItem());
        outState.putInt("academyId", academyId);
        outState.putInt("vignetteId", vignetteId);

    }

    /**
     * Binds errorData to showLoading and resultData to onResultsLoaded using the view's lifecycle
     * owner, so delivery stops when the view is destroyed and recreated views do not stack
     * observers.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel.errorData.observe(getViewLifecycleOwner(), this::showLoading);
        viewModel.resultData.observe(getViewLifecycleOwner(), this::onResultsLoaded);
    }

    /**
     * Same request as fetchEmployees, but always from offset 0 and with the final flag false.
     */
    @Override
    public void fetchEmployeesWithHeader(TeamMembersFragment fragment, NamedOption selectedType,
                                         int entityId) {

        if (fragment == null) {
            return;
        }

        viewModel.loadMembers(fragment,
                academyId,
                filters.getStyleType(),
                filters.getAboveUnit(),
                filters.getUnit(),
                filters.getJob(),
                0,
                searchText,
                filters.getValues().get("sortBy"),
                filters.getValues().get("sort").toLowerCase(),
                vignetteId,
                3,
                "getVignetteDetails",
                false
        );
    }

    /**
     * First-page request used after search, organization filter and sort changes; it differs from
     * fetchEmployeesWithHeader only in passing true as the final flag.
     */
    @Override
    public void fetchEmployeesNoHeader(TeamMembersFragment fragment) {

        if (fragment == null) {
            return;
        }

        viewModel.loadMembers(fragment,
                academyId,
                filters.getStyleType(),
                filters.getAboveUnit(),
                filters.getUnit(),
                filters.getJob(),
                0,
                searchText,
                filters.getValues().get("sortBy"),
                filters.getValues().get("sort").toLowerCase(),
                vignetteId,
                3,
                "getVignetteDetails",
                true
        );
    }
}
