/*
 * Shows the members enrolled in one curriculum, with a header, a search box, a sort-and-filter
 * dialog, organisation filters and a row of chips for the active filters. It hosts a single-page
 * ViewPager whose employees fragment asks this host for data. Every load goes through
 * CurriculumLoadViewModel, and results come back through the static failureData and resultData
 * LiveData observed in onViewCreated. Filter choices live in a FilterSelection taken from the
 * session, are seeded with defaults on the first load, and are read each time a request is built.
 * Search text, the dialog, the organisation filter screen and a local broadcast all end in
 * onEmployeesUpdated, which reloads from offset 0.
 */
package app.curriculum;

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
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import app.courses2.EnrolmentRecord;
import training.NamedOption;
import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.dashboard.employees.curricula.S_Group;
import core.schoox.dashboard.employees.curricula.S_Language;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CurriculumMembersFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        CurriculumEmployeesFragment.CurriculumHost,
        SortFilterDialog.ActionListener {

    private View rootView;
    private ViewPager viewPager;
    /**
     * The employees page the pager currently holds. It is set both when getItem creates the page
     * and when instantiateItem returns a restored one, and is null until then; loads asked for
     * while it is null are skipped.
     */
    private CurriculumEmployeesFragment currentFragment;
    private int academyId;
    private int curriculumId;
    private String searchText;
    private String curriculumPhoto;
    private String curriculumName;
    private boolean tabletMode;
    /**
     * Time in milliseconds of the latest change in the search field; the delayed checks compare
     * against it to find the last keystroke.
     */
    private double lastSearchTime;
    private List items;
    private ImageView sortButton;
    private ImageView orgFilterButton;
    private LinearLayout chipContainer;
    private RecyclerView filterList;
    /**
     * Holds this fragment so the pager adapter can pass it to the employees page as its host.
     */
    private CurriculumMembersFragment self;
    private SortIconAdapter membersAdapter;
    /**
     * Sort, language, group, status and organisation filter values. The keys sort, sortBy,
     * languageFiltering, groupsFiltering and filtering hold the dialog choices, and the org ids
     * are kept in their own setters.
     */
    private FilterSelection filterState;
    /**
     * Languages and groups from the most recent response that carried them. Both start empty, so
     * until a load supplies them the dialog offers no language options and no group filter.
     */
    private List languages = new ArrayList<>();
    private CurriculumLoadViewModel viewModel;
    private List members = new ArrayList<>();
    private List groups = new ArrayList<>();
    /**
     * Set once defaults are written, so later reloads keep the chosen filters instead of resetting
     * them.
     */
    private boolean filtersLoaded = false;
    private boolean hasMoreMembers;
    private View.OnClickListener sortClickListener = view -> openSortDialog(view);

    /**
     * Any "updateCurriculaProgress" local broadcast reloads the current page from offset 0,
     * whatever the intent carries.
     */
    private BroadcastReceiver orgFilterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onEmployeesUpdated(currentFragment);
        }
    };

    /**
     * Registered as a field initialiser because the activity result API requires registration
     * before the fragment reaches the STARTED state.
     */
    ActivityResultLauncher filterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onOrgFilterResult(result));

    /**
     * Observed on failure results. Only a first-page request (offset 0) puts the target page back
     * into its loading state; failures on later pages leave it as it is.
     */
    private static void showLoadingIfEmpty(CurriculaResult data) {
        if (data.getOffset() > 0) return;
        if (data.getFragment() != null) {
            data.getFragment().setLoading(true);
        }
    }

    /**
     * Builds the groups shown in the sort and filter dialog and used to label the filter chips. It
     * reads languages and groups from the last load, which stay empty until a response supplies
     * them.
     */
    private ArrayList buildSortFilters() {
        ArrayList list = new ArrayList();

        FilterGroup sortGroup = new FilterGroup();
        sortGroup.setId("sort");
        sortGroup.setType("sorting");
        FilterOption sortNameAsc = new FilterOption();
        sortNameAsc.setId("name");
        sortNameAsc.setName(AppUtils.translate("Name"));
        sortNameAsc.setOrder("ASC");
        FilterOption sortNameDesc = new FilterOption();
        sortNameDesc.setId("name");
        sortNameDesc.setName(AppUtils.translate("Name"));
        sortNameDesc.setOrder("DESC");
        FilterOption sortEnrolDateAsc = new FilterOption();
        sortEnrolDateAsc.setId("enrolment_date");
        sortEnrolDateAsc.setName(AppUtils.translate("Enrollment Date"));
        sortEnrolDateAsc.setOrder("ASC");
        FilterOption sortEnrolDateDesc = new FilterOption();
        sortEnrolDateDesc.setId("enrolment_date");
        sortEnrolDateDesc.setName(AppUtils.translate("Enrollment Date"));
        sortEnrolDateDesc.setOrder("DESC");
        FilterOption sortCompDateAsc = new FilterOption();
        sortCompDateAsc.setId("completion_date");
        sortCompDateAsc.setName(AppUtils.translate("Completion Date"));
        sortCompDateAsc.setOrder("ASC");
        FilterOption sortCompDateDesc = new FilterOption();
        sortCompDateDesc.setId("completion_date");
        sortCompDateDesc.setName(AppUtils.translate("Completion Date"));
        sortCompDateDesc.setOrder("DESC");
        FilterOption sortDueDateAsc = new FilterOption();
        sortDueDateAsc.setId("due_date");
        sortDueDateAsc.setName(AppUtils.translate("Due Date"));
        sortDueDateAsc.setOrder("ASC");
        FilterOption sortDueDateDesc = new FilterOption();
        sortDueDateDesc.setId("due_date");
        sortDueDateDesc.setName(AppUtils.translate("Due Date"));
        sortDueDateDesc.setOrder("DESC");
        FilterOption sortTimeAsc = new FilterOption();
        sortTimeAsc.setId("time");
        sortTimeAsc.setName(AppUtils.translate("Time"));
        sortTimeAsc.setOrder("ASC");
        FilterOption sortTimeDesc = new FilterOption();
        sortTimeDesc.setId("time");
        sortTimeDesc.setName(AppUtils.translate("Time"));
        sortTimeDesc.setOrder("DESC");
        FilterOption sortProgressAsc = new FilterOption();
        sortProgressAsc.setId("progress");
        sortProgressAsc.setName(AppUtils.translate("Progress"));
        sortProgressAsc.setOrder("ASC");
        FilterOption sortProgressDesc = new FilterOption();
        sortProgressDesc.setId("progress");
        sortProgressDesc.setName(AppUtils.translate("Progress"));
        sortProgressDesc.setOrder("DESC");

        // Each field appears twice, ascending then descending, with the same id and differing only
        // in order. The id and order pair corresponds to the sortBy and sort values sent with
        // requests, such as the defaults name and ASC.
        ArrayList sortOptions = new ArrayList();
        sortOptions.add(sortNameAsc);
        sortOptions.add(sortNameDesc);
        sortOptions.add(sortEnrolDateAsc);
        sortOptions.add(sortEnrolDateDesc);
        sortOptions.add(sortCompDateAsc);
        sortOptions.add(sortCompDateDesc);
        sortOptions.add(sortDueDateAsc);
        sortOptions.add(sortDueDateDesc);
        sortOptions.add(sortTimeAsc);
        sortOptions.add(sortTimeDesc);
        sortOptions.add(sortProgressAsc);
        sortOptions.add(sortProgressDesc);
        sortGroup.setOptions(sortOptions);
        list.add(sortGroup);

        FilterGroup languageGroup = new FilterGroup();
        languageGroup.setId("languageFiltering");
        ArrayList langOptions = new ArrayList();
        for (S_Language lang : (List<S_Language>) languages) {
            FilterOption langOption = new FilterOption();
            // A language whose id is 0 gets the option id "0", the same value the defaults store
            // for languageFiltering; every other language uses its name as the option id.
            langOption.setId(lang.getId() == 0 ? String.valueOf(lang.getId()) : lang.getName());
            langOption.setName(lang.getName());
            langOptions.add(langOption);
        }
        languageGroup.setOptions(langOptions);
        list.add(languageGroup);

        // The group filter is only offered when there is more than one group to choose from
        if (groups.size() > 1) {
            FilterGroup groupGroup = new FilterGroup();
            groupGroup.setId("groupsFiltering");
            ArrayList groupOptions = new ArrayList();
            for (S_Group group : (List<S_Group>) groups) {
                FilterOption groupOption = new FilterOption();
                groupOption.setId(String.valueOf(group.getId()));
                groupOption.setName(group.getName());
                groupOptions.add(groupOption);
            }
            groupGroup.setOptions(groupOptions);
            list.add(groupGroup);
        }

        // The status option ids 1 to 4 are the values stored under filtering and passed to
        // loadCurriculum, and the default 1 is All.
        FilterGroup statusGroup = new FilterGroup();
        statusGroup.setId("filtering");
        ArrayList statusOptions = new ArrayList();
        FilterOption statusAll = new FilterOption();
        statusAll.setId("1");
        statusAll.setName(AppUtils.translate("All"));
        statusOptions.add(statusAll);
        FilterOption statusOverdue = new FilterOption();
        statusOverdue.setId("2");
        statusOverdue.setName(AppUtils.translate("Overdue"));
        statusOptions.add(statusOverdue);
        FilterOption statusCompletedOverdue = new FilterOption();
        statusCompletedOverdue.setId("3");
        statusCompletedOverdue.setName(AppUtils.translate("Completed Overdue"));
        statusOptions.add(statusCompletedOverdue);
        FilterOption statusOnTime = new FilterOption();
        statusOnTime.setId("4");
        statusOnTime.setName(AppUtils.translate("On Time"));
        statusOptions.add(statusOnTime);
        statusGroup.setOptions(statusOptions);
        list.add(statusGroup);
        return list;
    }

    // Sorting by name uses the opposite direction flag from the other sort fields
    private int getSortOrder() {
        // With no sort or sortBy stored, the result is -1. Name with ASC gives 1 and with DESC
        // gives -1. Any other field, such as due_date, gives -1 with ASC and 1 with DESC. Any
        // order other than DESC, compared without case, counts as ascending.
        int sortOrder = -1;
        String order = filterState.getValues().get("sort");
        String field = filterState.getValues().get("sortBy");
        if (order != null && field != null) {
            if (!order.equalsIgnoreCase("DESC")) {
                sortOrder = field.equalsIgnoreCase("name") ? 1 : -1;
            } else {
                sortOrder = field.equalsIgnoreCase("name") ? -1 : 1;
            }
        }
        return sortOrder;
    }

    /**
     * Seeds the dialog values on the first load: name ascending, language and group 0, and status
     * 1 (All). It then marks the filters as loaded so this does not run again.
     */
    private void applyDefaultFilters() {
        HashMap defaults = new HashMap();
        defaults.put("sortBy", "name");
        defaults.put("sort", "ASC");
        defaults.put("groupsFiltering", "0");
        defaults.put("languageFiltering", "0");
        defaults.put("filtering", "1");
        filterState.setValues(defaults);
        filtersLoaded = true;
    }

    private void openSortDialog(View anchor) {
        // The filter groups are rebuilt on every open, so languages and groups from the latest
        // response appear; the chosen values come back through onFiltersApplied.
        showDialog(SortFilterDialog.newInstance(filterState.copy(), new ArrayList(buildSortFilters()), "", "", ""));
    }

    /**
     * Handles the return from the organisation filter screen. Only a result code of -1
     * (Activity.RESULT_OK) with extras is used, and anything else leaves the filters and the
     * button as they were. Missing ids and titles become empty strings.
     */
    private void onOrgFilterResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == -1 && activityResult.getData() != null && activityResult.getData().getExtras() != null) {
            Bundle result = activityResult.getData().getExtras();
            filterState.setStyleType(result.getString("org_filter_type_id", ""));
            filterState.setAboveUnit(result.getString("org_filter_above_unit_id", ""));
            filterState.setUnit(result.getString("org_filter_unit_id", ""));
            filterState.setJob(result.getString("org_filter_job_id", ""));
            filterState.setTypeLabel(result.getString("org_filter_type_title", ""));
            filterState.setAboveUnitLabel(result.getString("org_filter_above_unit_title", ""));
            filterState.setUnitLabel(result.getString("org_filter_unit_title", ""));
            filterState.setJobLabel(result.getString("org_filter_job_title", ""));
            // The button shows as inactive only when all four ids are exactly "0". An empty id
            // from a missing extra is not "0", so it counts as an active filter.
            if (filterState.getStyleType().equalsIgnoreCase("0") && filterState.getUnit().equalsIgnoreCase("0") && filterState.getAboveUnit().equalsIgnoreCase("0") && filterState.getJob().equalsIgnoreCase("0")) {
                orgFilterButton.setSelected(false);
                orgFilterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.filterIconInactive)));
            } else {
                orgFilterButton.setSelected(true);
                AppUtils.setBackgroundTint(orgFilterButton, Application_Schoox.getInstance().getSession().getThemeColor());
            }
            // Reloads from offset 0 so the list reflects the new organisation filters.
            onEmployeesUpdated(currentFragment);
        }
    }

    /**
     * Applies a successful response to the page that requested it, replacing the stored member
     * list with this response's records.
     */
    private void onDataLoaded(CurriculaResult data) {
        members = EnrolmentRecord.parseList(data.getResponse());
        boolean showEmptyText = false;

        // Each key is read from a fresh parse of the response. Groups and languages change only
        // when present, so a response without them keeps the previous lists. If parsing fails, the
        // remaining keys are skipped and showEmptyText stays false, but the records are still
        // shown.
        try {
            if ((new JSONObject(data.getResponse())).has("groups")) {
                groups = S_Group.parseGroups((new JSONObject(data.getResponse())).getJSONArray("groups").toString());
            }
            if ((new JSONObject(data.getResponse())).has("languages")) {
                languages = S_Language.parseLanguages((new JSONObject(data.getResponse())).getJSONArray("languages").toString());
            }
            showEmptyText = (new JSONObject(data.getResponse())).getBoolean("showMessage");
        } catch (Exception e) {
        }

        // The sort button, made unclickable in onCreateView, can be clicked from the first
        // response on.
        sortButton.setClickable(true);
        // A page is assumed to be full at 10 items, so more pages are expected whenever the count
        // is a non-zero multiple of 10. For example, 10 records means more pages are expected
        // and 7 or 0 means none are.
        hasMoreMembers = members.size() > 0 && members.size() % 10 == 0;
        data.getFragment().showEmployees(members, hasMoreMembers, showEmptyText, data.getOffset());
        data.getFragment().setLoading(false);
        // Chips are rebuilt last because their labels come from buildSortFilters, which now sees
        // the newly parsed languages and groups.
        refreshFilterChips();
    }

    private void openCurriculumCard(View anchor) {
        Intent intent = new Intent(getActivity(), Activity_CurriculumCardNew.class);
        Bundle args = new Bundle();
        args.putLong("id", curriculumId);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Stores the arguments under the keys onActivityCreated reads back, including the
     * curriuculumId and curriuculumName spellings that onSaveInstanceState also uses. The keys
     * must stay identical in all three places.
     */
    public static CurriculumMembersFragment newInstance(String selectedTab, int academyId, int curriculumId, String curriculumName, String curriculumPhoto, boolean tabletMode) {
        Bundle args = new Bundle();
        CurriculumMembersFragment fragment = new CurriculumMembersFragment();
        args.putString("selectedTab", selectedTab);
        args.putInt("academyId", academyId);
        args.putInt("curriuculumId", curriculumId);
        args.putString("curriuculumName", curriculumName);
        args.putString("curriculumPhoto", curriculumPhoto);
        args.putBoolean("tabletMode", tabletMode);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindHeader() {
        CircleImageView photoView = rootView.findViewById(ViewIds.curriculumImage);
        // Picasso loads only when getValidUrl returns non-null. Otherwise, and when loading fails,
        // the placeholder is shown.
        if (AppUtils.getValidUrl(curriculumPhoto) != null) {
            Picasso.get().load(curriculumPhoto).placeholder(DrawableRes.curriculumPlaceholder).error(DrawableRes.curriculumPlaceholder).into(photoView);
        } else {
            photoView.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.curriculumPlaceholder));
        }
        TextView nameView = rootView.findViewById(ViewIds.curriculumName);
        nameView.setText(curriculumName);
        Button pathButton = rootView.findViewById(ViewIds.learningPathButton);
        pathButton.setText(AppUtils.translate("Go to Learning path"));
        pathButton.setOnClickListener(view -> openCurriculumCard(view));
    }

    /**
     * Collects the selected options through FilterGroup.collectSelected from the stored values and
     * the current groups, lets the state update the organisation filter button, and shows the
     * options as chips. The horizontal list and its adapter are set up once, the first time
     * anything is selected, and the chip row is hidden when nothing is.
     */
    private void refreshFilterChips() {
        ArrayList selected = FilterGroup.collectSelected(filterState.getValues(), buildSortFilters());
        FilterSelection state = filterState;
        if (state != null) {
            state.bindFilterView(selected, orgFilterButton);
        }
        if (!selected.isEmpty()) {
            if (membersAdapter == null) {
                membersAdapter = new SortIconAdapter();
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                filterList.setNestedScrollingEnabled(false);
                filterList.setLayoutManager(layoutManager);
                filterList.setAdapter(membersAdapter);
            }
            membersAdapter.setItems(selected);
            chipContainer.setVisibility(View.VISIBLE);
        } else {
            chipContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int activeIndex, float offset, int pixelOffset) {
    }

    @Override
    public void requestEmployees(CurriculumEmployeesFragment target, NamedOption selected, int statusFilter, int offset) {
        if (target == null) return;
        viewModel.loadCurriculum(target, academyId, filterState.getStyleType(), filterState.getAboveUnit(), filterState.getUnit(), filterState.getJob(), offset, searchText, 1, filterState.getValues().get("sortBy"), getSortOrder(), curriculumId, 3, filterState.getValues().get("filtering"), false, filterState.getValues().get("languageFiltering"), filterState.getValues().get("groupsFiltering"), curriculumId);
    }

    @Override
    public void onHeaderClicked(CurriculumEmployeesFragment target, int position) {
        if (position == 2) {
            if (target.getChildFragmentManager().getBackStackEntryCount() > 0) {
                AppUtils.log("has");
            } else {
                AppUtils.log("has not");
            }
            target.removeSelf();
        } else {
            if (target.getChildFragmentManager().getBackStackEntryCount() > 0) {
                AppUtils.log("has");
            } else {
                AppUtils.log("has not");
            }
            target.removeSelf();
        }
    }

    @Override
    public void onFiltersApplied(FilterSelection selection, ArrayList changedGroupIds) {
        filterState.getValues().remove("sort");
        filterState.getValues().put("sort", selection.getValues().get("sort"));
        filterState.getValues().remove("sortBy");
        filterState.getValues().put("sortBy", selection.getValues().get("sortBy"));
        filterState.getValues().remove("languageFiltering");
        filterState.getValues().put("languageFiltering", selection.getValues().get("languageFiltering"));
        filterState.getValues().remove("groupsFiltering");
        filterState.getValues().put("groupsFiltering", selection.getValues().get("groupsFiltering"));
        filterState.getValues().remove("filtering");
        filterState.getValues().put("filtering", selection.getValues().get("filtering"));
        onEmployeesUpdated(currentFragment);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        AppUtils.log("onPageSelected");
        if (position == 0 && currentFragment != null) {
            currentFragment.refreshAdapter();
        }
    }

    @Override
    public void onEmployeesUpdated(CurriculumEmployeesFragment target) {
        if (target == null) return;
        if (!filtersLoaded) {
            applyDefaultFilters();
        }
        viewModel.loadCurriculum(target, academyId, filterState.getStyleType(), filterState.getAboveUnit(), filterState.getUnit(), filterState.getJob(), 0, searchText, 1, filterState.getValues().get("sortBy"), getSortOrder(), curriculumId, 3, filterState.getValues().get("filtering"), true, filterState.getValues().get("languageFiltering"), filterState.getValues().get("groupsFiltering"), curriculumId);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        CurriculumPagerAdapter adapter = new CurriculumPagerAdapter(getChildFragmentManager());
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        if (savedState != null) {
            int selectedTab = savedState.getInt("selected");
            if (selectedTab != 0) {
                viewPager.setCurrentItem(selectedTab);
            }
            academyId = savedState.getInt("academyId", 0);
            curriculumId = savedState.getInt("curriuculumId", 0);
            curriculumName = savedState.getString("curriuculumName", "");
            curriculumPhoto = savedState.getString("curriculumPhoto", "");
            tabletMode = savedState.getBoolean("tabletMode");
        } else if (getArguments() != null) {
            academyId = getArguments().getInt("academyId", 0);
            curriculumId = getArguments().getInt("curriuculumId", 0);
            curriculumName = getArguments().getString("curriuculumName", "");
            curriculumPhoto = getArguments().getString("curriculumPhoto", "");
            tabletMode = getArguments().getBoolean("tabletMode");
            if (getArguments().getString("selectedTab") != null && getArguments().getString("selectedTab").equals("members")) {
                viewPager.setCurrentItem(0);
            }
        }
        bindHeader();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Registered here and unregistered in onDetach. The receiver passes currentFragment, which
        // is null until the pager creates its page, and onEmployeesUpdated ignores a null page.
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).registerReceiver(orgFilterReceiver, new IntentFilter("updateCurriculaProgress"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        rootView = inflater.inflate(LayoutIds2.curriculumMembersFragment, parent, false);
        // The view model is scoped to this fragment, while the result LiveData it exposes are
        // static and observed in onViewCreated.
        viewModel = new ViewModelProvider(this).get(CurriculumLoadViewModel.class);
        viewPager = rootView.findViewById(ViewIds.viewPager);
        viewPager.addOnPageChangeListener(this);
        sortButton = rootView.findViewById(ViewIds.sortButton);
        sortButton.setOnClickListener(sortClickListener);
        // Kept unclickable until onDataLoaded, so the dialog cannot open before any response has
        // arrived.
        sortButton.setClickable(false);
        self = this;
        items = new ArrayList();
        EditText searchField = rootView.findViewById(ViewIds.searchField);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filterButtonBackground));
        orgFilterButton = rootView.findViewById(ViewIds.orgFilterButton);
        orgFilterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filterButtonBackground));
        // Opens the organisation filter screen with the current ids, and its result arrives in
        // onOrgFilterResult.
        orgFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);
                Bundle args = new Bundle();
                args.putString("page_type", "dashboard");
                args.putString("org_filter_type_id", filterState.getStyleType());
                args.putString("org_filter_above_unit_id", filterState.getAboveUnit());
                args.putString("org_filter_unit_id", filterState.getUnit());
                args.putString("org_filter_job_id", filterState.getJob());
                intent.putExtras(args);
                filterLauncher.launch(intent);
            }
        });
        chipContainer = rootView.findViewById(ViewIds.selectedFiltersLayout);
        filterList = rootView.findViewById(ViewIds.selectedFiltersList);
        // The state is taken from the session, not built here. This fragment's first load still
        // overwrites the dialog values through applyDefaultFilters, because filtersLoaded starts
        // false.
        filterState = Application_Schoox.getInstance().getSession().getDashboardFilters();
        searchField.setHint(AppUtils.translate("Search"));
        searchField.clearFocus();
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence sequence, int start, int before, int count) {
                // Each change records its time and schedules a check two seconds later, and a
                // check returns if a newer change came within the last two seconds. With typing at
                // 0 ms and 1000 ms, the check at 2000 ms sees the change at 1000 ms and returns.
                // The check at 3000 ms passes and searches with the text of that last change.
                lastSearchTime = System.currentTimeMillis();
                // Search only once typing has paused for two seconds
                new Handler().postDelayed(() -> {
                    if (lastSearchTime > System.currentTimeMillis() - 2000) {
                        return;
                    }
                    searchText = sequence.toString();
                    onEmployeesUpdated(currentFragment);
                }, 2000);
            }
        });
        // Starts empty, so requests made before any typing search with no text rather than null.
        searchText = "";
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(orgFilterReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tab plus the same keys the arguments use, so onActivityCreated can restore
        // from either source.
        outState.putInt("selected", viewPager.getCurrentItem());
        outState.putInt("academyId", academyId);
        outState.putInt("curriuculumId", curriculumId);
        outState.putString("curriuculumName", curriculumName);
        outState.putString("curriculumPhoto", curriculumPhoto);
        outState.putBoolean("tabletMode", tabletMode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // Both LiveData are static on CurriculumLoadViewModel and bound to the view lifecycle, so
        // observation stops with the view. Each result carries the page it is for.
        CurriculumLoadViewModel.failureData.observe(getViewLifecycleOwner(), data -> showLoadingIfEmpty((CurriculaResult) data));
        CurriculumLoadViewModel.resultData.observe(getViewLifecycleOwner(), data -> onDataLoaded((CurriculaResult) data));
    }

    @Override
    public void onUnitOpened(CurriculumEmployeesFragment target, NamedOption selected, int statusFilter) {
        if (target == null) return;
        viewModel.loadCurriculum(target, academyId, filterState.getStyleType(), filterState.getAboveUnit(), filterState.getUnit(), filterState.getJob(), 0, searchText, 1, filterState.getValues().get("sortBy"), getSortOrder(), curriculumId, 3, filterState.getValues().get("filtering"), false, filterState.getValues().get("languageFiltering"), filterState.getValues().get("groupsFiltering"), curriculumId);
    }

    /**
     * A single Employees page. getItem builds it with this fragment as host. instantiateItem also
     * records a page the FragmentManager restored, since getItem is not called for those, so
     * currentFragment points at the attached page.
     */
    private class CurriculumPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public CurriculumPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return AppUtils.translate("Employees");
            }
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // items is the empty list created in onCreateView.
                currentFragment = CurriculumEmployeesFragment.newInstance(1, false, null, -1, items, false, self, curriculumId, curriculumName, tabletMode, academyId);
                return currentFragment;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                currentFragment = (CurriculumEmployeesFragment) item;
            }
            return item;
        }
    }
}
