/*
 * Shows a course header and a one-page ViewPager holding an EmployeeCourseFragment that lists the
 * course's members, with sort, status-filter, organization-filter and search controls. Sorting,
 * filtering and organization choices live in filterState, which comes from the app preferences.
 * Each change to them calls loadEmployees, which asks ProgressViewModel.fetchMembers for data.
 * Results arrive through the view model's static LiveData, observed in onViewCreated.
 * onMembersLoaded parses each result, pushes the records and the more-pages flag into the member
 * fragment, and redraws the applied-filter chips. The member fragment calls back through
 * EmployeeCallbacks for further pages, reloads and closing.
 */
package app.courses2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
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
import training.NamedOption;

import com.squareup.picasso.Picasso;

import core.schoox.emails.Activity_EmailCourseCard;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CourseDashboardFragment extends BaseFragment implements ViewPager.OnPageChangeListener, EmployeeCourseFragment.EmployeeCallbacks, SortFilterDialog.ActionListener {

    private ViewPager viewPager;
    private boolean tabletMode;

    private ImageView backButton;

    /**
     * Set when the pager adapter creates the page and again when it reattaches a restored one in
     * instantiateItem. While it is null, loadEmployees does nothing.
     */
    private EmployeeCourseFragment membersFragment;

    private int academyId;
    private ImageView filterButton;

    private LinearLayout emptyContainer;
    private RecyclerView filtersList;
    /**
     * Created lazily by refreshList the first time there is at least one applied filter to show.
     */
    private SortIconAdapter membersAdapter;

    /**
     * Taken from the app preferences in onCreateView and changed in place by applyDefaultFilters,
     * onOrgFilterResult and onFiltersApplied. Its values map holds the sort, sortBy and filtering
     * keys read by every fetch.
     */
    private FilterSelection filterState;

    /**
     * Set to "" in onCreateView and then only by the debounced search; passed unchanged to every
     * fetchMembers call.
     */
    private String searchText;

    private int courseId;

    private String coursePhoto;
    private String courseName;

    private List members = new ArrayList();

    /**
     * True when the last load returned a non-empty multiple of 10 records; handed to the member
     * fragment with the list.
     */
    private boolean hasMore;
    private ProgressViewModel viewModel;
    private List items;

    /**
     * Builds the dialog model from scratch on every call. The "sort" group offers seven fields,
     * each in ASC and then DESC order, for 14 options. The "filtering" group has option ids "1" to
     * "5". These ids are the values stored under the "filtering" key, which the fetch calls parse
     * with Integer.parseInt.
     */
    private ArrayList buildFilterOptions() {
        ArrayList groups = new ArrayList();

        FilterGroup sort = new FilterGroup();
        sort.setId("sort");
        sort.setType("sorting");

        FilterOption s1 = new FilterOption(); s1.setId("name"); s1.setName(AppUtils.translate("Name")); s1.setOrder("ASC");
        FilterOption s2 = new FilterOption(); s2.setId("name"); s2.setName(AppUtils.translate("Name")); s2.setOrder("DESC");

        FilterOption s3 = new FilterOption(); s3.setId("enrolment_date"); s3.setName(AppUtils.translate("Enrollment Date")); s3.setOrder("ASC");
        FilterOption s4 = new FilterOption(); s4.setId("enrolment_date"); s4.setName(AppUtils.translate("Enrollment Date")); s4.setOrder("DESC");

        FilterOption s5 = new FilterOption(); s5.setId("completion_date"); s5.setName(AppUtils.translate("Completion Date")); s5.setOrder("ASC");
        FilterOption s6 = new FilterOption(); s6.setId("completion_date"); s6.setName(AppUtils.translate("Completion Date")); s6.setOrder("DESC");

        FilterOption s7 = new FilterOption(); s7.setId("due_date"); s7.setName(AppUtils.translate("Due Date")); s7.setOrder("ASC");
        FilterOption s8 = new FilterOption(); s8.setId("due_date"); s8.setName(AppUtils.translate("Due Date")); s8.setOrder("DESC");

        FilterOption s9 = new FilterOption(); s9.setId("expiration_date"); s9.setName(AppUtils.translate("Expiration Date")); s9.setOrder("ASC");
        FilterOption s10 = new FilterOption(); s10.setId("expiration_date"); s10.setName(AppUtils.translate("Expiration Date")); s10.setOrder("DESC");

        FilterOption s11 = new FilterOption(); s11.setId("time"); s11.setName(AppUtils.translate("Time")); s11.setOrder("ASC");
        FilterOption s12 = new FilterOption(); s12.setId("time"); s12.setName(AppUtils.translate("Time")); s12.setOrder("DESC");

        FilterOption s13 = new FilterOption(); s13.setId("progress"); s13.setName(AppUtils.translate("Progress")); s13.setOrder("ASC");
        FilterOption s14 = new FilterOption(); s14.setId("progress"); s14.setName(AppUtils.translate("Progress")); s14.setOrder("DESC");

        ArrayList sortOptions = new ArrayList();
        sortOptions.add(s1); sortOptions.add(s2); sortOptions.add(s3); sortOptions.add(s4);
        sortOptions.add(s5); sortOptions.add(s6); sortOptions.add(s7); sortOptions.add(s8);
        sortOptions.add(s9); sortOptions.add(s10); sortOptions.add(s11); sortOptions.add(s12);
        sortOptions.add(s13); sortOptions.add(s14);

        sort.setOptions(sortOptions);
        groups.add(sort);

        FilterGroup filtering = new FilterGroup();
        filtering.setId("filtering");
        ArrayList filterOptions = new ArrayList();

        FilterOption f1 = new FilterOption(); f1.setId("1"); f1.setName(AppUtils.translate("All"));
        filterOptions.add(f1);
        FilterOption f2 = new FilterOption(); f2.setId("2"); f2.setName(AppUtils.translate("Overdue"));
        filterOptions.add(f2);
        FilterOption f3 = new FilterOption(); f3.setId("3"); f3.setName(AppUtils.translate("Completed Overdue"));
        filterOptions.add(f3);
        FilterOption f4 = new FilterOption(); f4.setId("4"); f4.setName(AppUtils.translate("On Time"));
        filterOptions.add(f4);
        FilterOption f5 = new FilterOption(); f5.setId("5"); f5.setName(AppUtils.translate("Required Only"));
        filterOptions.add(f5);

        filtering.setOptions(filterOptions);
        groups.add(filtering);

        return groups;
    }

    /**
     * Turns the chosen direction into the order int passed to fetchMembers, and the mapping flips
     * by field. For "name", ASC gives 1 and DESC gives -1. For any other field, for example
     * "due_date", ASC gives -1 and DESC gives 1. If sort or sortBy is missing, the result is -1.
     * Both comparisons ignore case.
     */
    private int compareSortOrder() {
        String sort = filterState.getValues().get("sort");
        String sortBy = filterState.getValues().get("sortBy");
        boolean reverse = false;
        if (sort != null && sortBy != null) {
            if (sort.equalsIgnoreCase("DESC")) {
                reverse = !sortBy.equalsIgnoreCase("name");
            } else {
                reverse = sortBy.equalsIgnoreCase("name");
            }
        }
        return reverse ? 1 : -1;
    }

    /**
     * Time of the most recent keystroke in milliseconds. Each delayed search compares against it
     * to drop runs that a later keystroke has superseded.
     */
    public double lastSearchTime;
    /**
     * Set to this in onCreateView and passed to EmployeeCourseFragment.newInstance when the pager
     * creates the member page.
     */
    private CourseDashboardFragment host;
    private View rootView;

    /**
     * Replaces the whole values map. Any sort or filtering kept in the preference-backed selection
     * is therefore reset to name ascending with filtering "1" each time the view is created.
     */
    private void applyDefaultFilters() {
        HashMap values = new HashMap();
        values.put("sortBy", "name");
        values.put("sort", "ASC");
        values.put("filtering", "1");
        filterState.setValues(values);
    }

    /**
     * Attached to the sort_button view, which stays unclickable until onMembersLoaded first runs.
     */
    private View.OnClickListener onClickListener = view -> showSortDialog(view);

    private void showSortDialog(View anchor) {
        // A new option list is built for each dialog. The three trailing empty strings are passed
        // as they stand.
        SortFilterDialog dialog = SortFilterDialog.newInstance(filterState.copy(), new ArrayList(buildFilterOptions()), "", "", "");
        showDialog(dialog);
    }

    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment is created. Results go to onOrgFilterResult.
     */
    androidx.activity.result.ActivityResultLauncher organizeLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> onOrgFilterResult(result));

    /**
     * Acts only on RESULT_OK with extras. It copies four ids and four titles into filterState,
     * with missing keys becoming "". An id counts as selected unless it equals "0", so a missing
     * id ("") also counts. The button is then given the accent tint or the inactive background
     * tint, and members are reloaded.
     */
    private void onOrgFilterResult(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
            Bundle data = result.getData().getExtras();
            filterState.setStyleType(data.getString("org_filter_type_id", ""));
            filterState.setAboveUnit(data.getString("org_filter_above_unit_id", ""));
            filterState.setUnit(data.getString("org_filter_unit_id", ""));
            filterState.setJob(data.getString("org_filter_job_id", ""));
            filterState.setTypeLabel(data.getString("org_filter_type_title", ""));
            filterState.setAboveUnitLabel(data.getString("org_filter_above_unit_title", ""));
            filterState.setUnitLabel(data.getString("org_filter_unit_title", ""));
            filterState.setJobLabel(data.getString("org_filter_job_title", ""));
            boolean hasSelection = !filterState.getStyleType().equalsIgnoreCase("0") || !filterState.getUnit().equalsIgnoreCase("0") || !filterState.getAboveUnit().equalsIgnoreCase("0") || !filterState.getJob().equalsIgnoreCase("0");
            if (hasSelection) {
                filterButton.setSelected(true);
                AppUtils.tintImage(filterButton, Application_Schoox.getInstance().getPreferences().getAccentColor());
            } else {
                filterButton.setSelected(false);
                filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.inactive_tint)));
            }
            loadEmployees(membersFragment);
        }
    }

    /**
     * Sends the current four organization ids and page_type "dashboard". The chosen ids come back
     * through organizeLauncher to onOrgFilterResult.
     */
    private void openOrganizeFilters(View anchor) {
        Intent orgIntent = new Intent(getActivity(), Activity_OrganizeFilters.class);
        Bundle payload = new Bundle();
        payload.putString("page_type", "dashboard");
        payload.putString("org_filter_type_id", filterState.getStyleType());
        payload.putString("org_filter_above_unit_id", filterState.getAboveUnit());
        payload.putString("org_filter_unit_id", filterState.getUnit());
        payload.putString("org_filter_job_id", filterState.getJob());
        orgIntent.putExtras(payload);
        organizeLauncher.launch(orgIntent);
    }

    /**
     * Observer for errorData. It returns at once for any position above 0. For 0 or below, it puts
     * the item's fragment, when present, into the loading state.
     */
    private static void onReloadResult(SelectionItem result) {
        if (result.getPosition() > 0) return;
        if (result.getItem() != null) {
            result.getItem().setLoading(true);
        }
    }

    /**
     * Observer for resultData. The label is the raw response text, which is parsed twice: into
     * EnrolmentRecord objects and for the showMessage flag. showMessage stays false if the label
     * is not a JSON object or has no boolean under that key.
     */
    private void onMembersLoaded(SelectionItem result) {
        JSONObject entry = null;
        members = EnrolmentRecord.parseList(result.getLabel());
        boolean showMessage = false;
        try {
            entry = new JSONObject(result.getLabel());
            showMessage = entry.getBoolean("showMessage");
        } catch (Exception ignored) {}
        // First successful load enables the sort button that onCreateView left unclickable.
        backButton.setClickable(true);
        // Assumes pages of 10: a full page (10, 20, ...) means more may follow. An empty result
        // means none.
        hasMore = members.size() > 0 && members.size() % 10 == 0;
        result.getItem().showEmployees(members, hasMore, showMessage, result.getPosition());
        result.getItem().setLoading(false);
        // Redraws the applied-filter chips, because a load usually follows a filter change.
        refreshList();
    }

    /**
     * Reads coursePhoto and courseName, so it must run after onActivityCreated has loaded them.
     * Picasso runs only for a non-empty photo, using the placeholder both while loading and on
     * error.
     */
    private void bindCourseHeader() {
        CircleImageView avatarView = rootView.findViewById(ViewIds.course_image);
        if (AppUtils.nonEmptyOrNull(coursePhoto) != null) {
            Picasso.get()
                    .load(coursePhoto)
                    .placeholder(DrawableRes.course_placeholder)
                    .error(DrawableRes.course_placeholder)
                    .into(avatarView);
        }
        TextView title = rootView.findViewById(ViewIds.course_title);
        title.setText(courseName);

        Button openButton = rootView.findViewById(ViewIds.go_to_course_button);
        openButton.setText(AppUtils.translate("Go to Course"));
        openButton.setOnClickListener(view -> openCourseCard(view));
    }

    /**
     * Opens the course card for courseId in academyId, with fromPush false.
     */
    private void openCourseCard(View anchor) {
        Intent cardIntent = new Intent(getActivity(), Activity_EmailCourseCard.class);
        Bundle payload = new Bundle();
        payload.putInt("courseid", courseId);
        payload.putInt("acadId", academyId);
        payload.putBoolean("fromPush", false);
        cardIntent.putExtras(payload);
        startActivity(cardIntent);
    }

    /**
     * Every value is stored as a fragment argument and read back in onActivityCreated. A
     * selectedTab of "members" selects page 0.
     */
    public static CourseDashboardFragment newInstance(String selectedTab, int academyId,
                                                      int courseId, String courseName,
                                                      String coursePhoto, boolean tabletMode,
                                                      int complianceDashboard) {
        Bundle args = new Bundle();
        CourseDashboardFragment fragment = new CourseDashboardFragment();
        args.putString("selectedTab", selectedTab);
        args.putInt("academyId", academyId);
        args.putString("courseName", courseName);
        args.putString("coursePhoto", coursePhoto);
        args.putInt("courseId", courseId);
        args.putBoolean("tabletMode", tabletMode);
        args.putInt("complianceDashboard", complianceDashboard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds2.fragment_course_dashboard, container, false);
        // Scoped to this fragment; its results arrive through ProgressViewModel's static LiveData,
        // not through this instance.
        viewModel = new ViewModelProvider(this).get(ProgressViewModel.class);
        host = this;

        viewPager = rootView.findViewById(ViewIds.view_pager);
        viewPager.addOnPageChangeListener(this);
        backButton = rootView.findViewById(ViewIds.sort_button);
        backButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.icon_button_background));
        backButton.setOnClickListener(onClickListener);
        backButton.setClickable(false);
        filterButton = rootView.findViewById(ViewIds.filter_button);
        filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.icon_button_background));
        filterButton.setOnClickListener(view -> openOrganizeFilters(view));
        emptyContainer = rootView.findViewById(ViewIds.applied_filters_container);
        filtersList = rootView.findViewById(ViewIds.applied_filters_list);

        // applyDefaultFilters on the next line overwrites the values map of this preference object
        // at once.
        filterState = Application_Schoox.getInstance().getPreferences().getFilterSelection();

        applyDefaultFilters();

        items = new ArrayList();
        EditText searchField = rootView.findViewById(ViewIds.search_field);

        searchField.setHint(AppUtils.translate("Search"));
        searchField.clearFocus();
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke records its time and schedules applySearch 2000 ms later with the
                // text at that moment. With keys at t=0 and t=1500, the run at 2000 sees 1500 > 0
                // and returns. The run at 3500 sees 1500 > 1500 as false and searches.
                lastSearchTime = System.currentTimeMillis();
                // A no-argument Handler posts to the current thread's looper, here the UI thread,
                // so applySearch can touch views.
                Handler handler = new Handler();
                CharSequence input = s;
                handler.postDelayed(() -> applySearch(input), 2000);
            }

            // Searches only when no further text change happened during the delay.
            private void applySearch(CharSequence s) {
                if (lastSearchTime > System.currentTimeMillis() - 2000) return;
                searchText = s.toString();
                loadEmployees(membersFragment);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Until the first debounced search finishes, fetches send an empty search string.
        searchText = "";

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard that the search field may have opened.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both LiveData objects are static on ProgressViewModel and observed with the view
        // lifecycle, so the observers detach when the view is destroyed. Each value is cast to
        // SelectionItem.
        ProgressViewModel.errorData.observe(getViewLifecycleOwner(), response -> onReloadResult((SelectionItem) response));
        ProgressViewModel.resultData.observe(getViewLifecycleOwner(), response -> onMembersLoaded((SelectionItem) response));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MembersPagerAdapter pagerAdapter = new MembersPagerAdapter(getChildFragmentManager());
        // The adapter is built here, after onCreateView has found the ViewPager.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // After a restore, a nonzero saved "selected" page is reapplied. The course fields come
        // from the arguments when present, otherwise from the saved bundle, with 0, "" or false as
        // defaults.
        if (savedInstanceState != null) {
            int position = savedInstanceState.getInt("selected");
            if (position != 0) {
                viewPager.setCurrentItem(position);
            }
            Bundle source = getArguments() != null ? getArguments() : savedInstanceState;
            academyId = source.getInt("academyId", 0);
            courseId = source.getInt("courseId", 0);
            coursePhoto = source.getString("coursePhoto", "");
            courseName = source.getString("courseName", "");
            tabletMode = source.getBoolean("tabletMode", false);
            source.getInt("complianceDashboard", 0);
        } else if (getArguments() != null) {
            academyId = getArguments().getInt("academyId", 0);
            courseId = getArguments().getInt("courseId", 0);
            coursePhoto = getArguments().getString("coursePhoto", "");
            courseName = getArguments().getString("courseName", "");
            tabletMode = getArguments().getBoolean("tabletMode", false);
            getArguments().getInt("complianceDashboard", 0);
            // Page 0 is the only page, so "members" selects the page that is already shown.
            String tab = getArguments().getString("selectedTab");
            if (tab != null && tab.equals("members")) {
                viewPager.setCurrentItem(0);
            }
        }
        // Runs after both branches so the header uses the course values just read. When neither a
        // saved state nor arguments exist, it shows the defaults.
        bindCourseHeader();
    }

    /**
     * Single-page adapter: getCount is 1, so position 0 is the only page, and any other position
     * gives an empty title and a null fragment.
     */
    private class MembersPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public MembersPagerAdapter(FragmentManager fm) {
            super(fm);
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
        public int getCount() {
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter can return a restored fragment without calling getItem.
            // The reference is refreshed here so membersFragment still points at the live page.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                membersFragment = (EmployeeCourseFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    // Creates the member page with the empty items list, this fragment as host,
                    // and the current course, tablet and academy values.
                    membersFragment = EmployeeCourseFragment.newInstance(1, false, null, -1, items, false, host, courseId, tabletMode, academyId);
                    return membersFragment;
                default:
                    return null;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        AppUtils.log("onPageSelected");

        switch (position) {
            case 0:
                if (membersFragment != null) {
                    // Reselecting the member page asks it to redraw its list.
                    membersFragment.refreshList();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void loadEmployees(EmployeeCourseFragment fragment) {
        if (fragment == null) return;
        viewModel.fetchMembers(fragment, academyId, filterState.getUnit(), filterState.getJob(), 0, searchText, 1, filterState.getValues().get("sortBy"), compareSortOrder(), courseId, 3, Integer.parseInt(filterState.getValues().get("filtering")), true, filterState.getStyleType(), filterState.getAboveUnit());
    }

    @Override
    public void requestEmployees(EmployeeCourseFragment fragment, NamedOption selected, int position, int offset) {
        if (fragment == null) {
            AppUtils.log("fragment is null");
        }
        viewModel.fetchMembers(fragment, academyId, filterState.getUnit(), filterState.getJob(), offset, searchText, 1, filterState.getValues().get("sortBy"), compareSortOrder(), courseId, 3, Integer.parseInt(filterState.getValues().get("filtering")), false, filterState.getStyleType(), filterState.getAboveUnit());
    }

    @Override
    public void openOptions(EmployeeCourseFragment fragment, int option) {
        switch (option) {
            case 2:
                if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    AppUtils.log("has");
                } else {
                    AppUtils.log("has not");
                }
                fragment.removeSelf();

                break;
            default:
                if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    AppUtils.log("has");
                } else {
                    AppUtils.log("has not");
                }
                fragment.removeSelf();

                break;
        }
    }

    @Override
    public void openWithHeader(EmployeeCourseFragment fragment, NamedOption selected, int position) {

        viewModel.fetchMembers(fragment, academyId, filterState.getUnit(), filterState.getJob(), 0, searchText, 1, filterState.getValues().get("sortBy"), compareSortOrder(), courseId, 3, Integer.parseInt(filterState.getValues().get("filtering")), false, filterState.getStyleType(), filterState.getAboveUnit());

    }


    @Override
    public void onFiltersApplied(FilterSelection selection, ArrayList appliedFilters) {
        filterState.getValues().remove("sort");
        filterState.getValues().put("sort", selection.getValues().get("sort"));

        filterState.getValues().remove("sortBy");
        filterState.getValues().put("sortBy", selection.getValues().get("sortBy"));

        filterState.getValues().remove("filtering");
        filterState.getValues().put("filtering", selection.getValues().get("filtering"));
        loadEmployees(membersFragment);
    }

    /**
     * Matches the current values against a fresh option list to get the applied filters and binds
     * them to the filter button. The chip row is shown only when at least one filter applies, and
     * its adapter is created on first use.
     */
    private void refreshList() {
        ArrayList newFilters = FilterGroup.collectSelected(filterState.getValues(), buildFilterOptions());
        if (filterState != null) {
            filterState.bindFilterView(newFilters, filterButton);
        }
        if (!newFilters.isEmpty()) {
            if (membersAdapter == null) {
                membersAdapter = new SortIconAdapter();
                LinearLayoutManager layoutManager  = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                filtersList.setNestedScrollingEnabled(false);
                filtersList.setLayoutManager(layoutManager);
                filtersList.setAdapter(membersAdapter);
            }
            membersAdapter.setItems(newFilters);
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.GONE);
        }
    }
}
