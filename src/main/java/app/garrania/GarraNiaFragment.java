/*
 * Shows the members of one career on a single-page pager, with search, sort and
 * organisation-filter controls that each trigger a reload of that list. Every load goes through
 * viewModel.loadAttempt with the current filterState ids, searchQuery and the first three sortings
 * entries. The member list fragment drives loads through the Listener callbacks. Results come back
 * on two LiveData streams: infoResult can flag the list as loading, and attemptResult parses the
 * JSON payload into members, groups and languages, feeds the list and redraws the sort chips.
 * onCreateView must run before onActivityCreated and onViewCreated, since both use the views and
 * viewModel it sets up.
 */
package app.garrania;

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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortIconAdapter;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import androidx.activity.result.contract.ActivityResultContracts;

import core.schoox.dashboard.employees.curricula.S_Group;
import core.schoox.dashboard.employees.curricula.S_Language;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.dashboard.employees.member.career_path.Activity_MemberDashboardEvleDor;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.List;

import training.NamedOption;

import org.json.JSONObject;

public class GarraNiaFragment extends Fragment implements ViewPager.OnPageChangeListener, MemberListFragment.Listener, FilterDialog.OnApplyListener {
    /**
     * Wall-clock milliseconds of the latest keystroke. Each delayed search check reads it to tell
     * whether typing resumed.
     */
    public double lastSearchTime;
    /**
     * The page-0 member list. While it is null, every load callback returns early, so no reload
     * happens.
     */
    private MemberListFragment employeesFragment;
    private int academyId;
    private int careerId;
    private String careerName;
    /**
     * Passed to MemberListFragment.newInstance when the page is built. Nothing here adds to it.
     */
    private List memberList;
    private List members = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Set in onCreateView. It is passed as the listener to the list fragment and as the target of
     * the sort dialog.
     */
    private GarraNiaFragment self;
    private View rootView;
    private ExamDetailViewModel viewModel;
    /**
     * Recomputed from the parsed member count on each attempt result.
     */
    private boolean hasMore;
    private ArrayList sortCriteria;
    private ImageView sortButton,filterButton;
    private SortIconAdapter adapter;
    private LinearLayout filterSection;
    private RecyclerView recyclerView;
    private FilterSelection filterState;
    private EditText searchEditText;
    private String searchQuery;
    /**
     * Read by position: index 0 supplies the sort key and value, while index 1's key and index 2's
     * value are the last two loadAttempt arguments. Any list assigned here needs at least three
     * entries in that order, or the load callbacks throw IndexOutOfBoundsException.
     */
    private List<S_Sorting> sortings;
    private List groups,languages;

    /**
     * Seeds the three positions the load callbacks read: a translated name sort first, then the
     * language entry, then the group entry. groups and languages stay empty until a response
     * supplies them.
     */
    private void initSortings() {
        sortings = new ArrayList<>();
        groups = new ArrayList<>();
        languages = new ArrayList<>();
        sortings.add(0, new S_Sorting(1, "name", 0, AppUtils.translate("Name")));
        sortings.add(1, new S_Sorting(0, "Choose Language", 2));
        sortings.add(2, new S_Sorting(0, "group", 3));
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created. Every result is routed to onFilterResult.
     */
    ActivityResultLauncher filterLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onFilterResult(result)
    );

    /**
     * Cancelled results and results without extras leave filterState untouched and trigger no
     * reload. Otherwise the four ids and their labels are copied in, the filter button is tinted,
     * and page 0 reloads.
     */
    private void onFilterResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getExtras() == null)
            return;

        Bundle data = result.getData().getExtras();

        filterState.setStyleType(data.getString("org_filter_type_id", ""));
        filterState.setAboveUnit(data.getString("org_filter_above_unit_id", ""));
        filterState.setUnit(data.getString("org_filter_unit_id", ""));
        filterState.setJob(data.getString("org_filter_job_id", ""));

        filterState.setTypeLabel(data.getString("org_filter_type_title", ""));
        filterState.setAboveUnitLabel(data.getString("org_filter_above_unit_title", ""));
        filterState.setUnitLabel(data.getString("org_filter_unit_title", ""));
        filterState.setJobLabel(data.getString("org_filter_job_title", ""));

        // The filter counts as inactive only when all four ids equal "0". A missing extra becomes
        // "", which does not match, so it counts as active. Example: type "0", unit "0", above
        // unit "0" and job "12" select the button and apply the accent tint.
        if (filterState.getStyleType().equalsIgnoreCase("0") &&
                filterState.getUnit().equalsIgnoreCase("0") &&
                filterState.getAboveUnit().equalsIgnoreCase("0") &&
                filterState.getJob().equalsIgnoreCase("0")) {
            filterButton.setSelected(false);
            filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.filter_inactive)));
        } else {
            filterButton.setSelected(true);
            AppUtils.applyTint(filterButton,
                    Application_Schoox.getInstance().getSettings().getAccentColor());
        }
        // Reloads with the updated filterState. A null employeesFragment makes this a no-op.
        onListReady(employeesFragment);
    }
    /**
     * Sends the current four ids under the same keys onFilterResult reads back, together with
     * page_type "dashboard".
     */
    private void openFilters(View view) {

        Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);

        Bundle data = new Bundle();
        data.putString("page_type", "dashboard");

        data.putString("org_filter_type_id", filterState.getStyleType());
        data.putString("org_filter_above_unit_id", filterState.getAboveUnit());
        data.putString("org_filter_unit_id", filterState.getUnit());
        data.putString("org_filter_job_id", filterState.getJob());
        intent.putExtras(data);
        filterLauncher.launch(intent);
    }


    /**
     * Opens the sort dialog only while page 0 is current, passing the current sortings, groups and
     * languages. Taps do nothing before the first attempt result, because sortButton becomes
     * clickable only then.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (viewPager != null && viewPager.getCurrentItem() == 0) {
                FilterDialog.newInstance(sortings, self, viewPager.getCurrentItem(), languages, groups).show(getActivity().getSupportFragmentManager(), "dialogCareersDashboardMember");
            }
        }
    };

    /**
     * Replaces sortings with a copy of the dialog's list and reloads only when the dialog was
     * opened for page 0. A non-default sort selects sortButton and gives it the accent tint. The
     * default sort deselects it and restores the inactive tint.
     */
    @Override
    public void onApply(List newSortings, boolean defaultSort, int index) {
        sortButton.setSelected(defaultSort == false);
        sortings = new ArrayList<>(newSortings);
        if (index == 0) {
            onListReady(employeesFragment);
        }

        if (defaultSort) {
            sortButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.filter_inactive)));
        } else {
            AppUtils.applyTint(sortButton,
                    Application_Schoox.getInstance().getSettings().getAccentColor());
        }
    }

    /**
     * onActivityCreated reads these arguments only when there is no saved state.
     */
    public static GarraNiaFragment newInstance(String selectedTab, int academyId, int selectedCareerId, String selectedCareerName) {
        Bundle bundle = new Bundle();
        GarraNiaFragment dashboardFragment = new GarraNiaFragment();
        bundle.putString("selectedTab", selectedTab);
        bundle.putInt("academyId", academyId);
        bundle.putInt("careerId", selectedCareerId);
        bundle.putString("careerName", selectedCareerName);
        dashboardFragment.setArguments(bundle);
        return dashboardFragment;
    }

    @Override
    public void onPageScrollStateChanged(int selectedTab) {

    }

    @Override
    public void onPageSelected(int selectedTab) {
        AppUtils.log("onPageSelected");
        // Refreshes the member adapter when page 0 is shown. No other position exists, since the
        // pager adapter reports one page.
        if (selectedTab == 0) {
            if (employeesFragment != null) {
                employeesFragment.refreshAdapter();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onLoadMore(MemberListFragment owner, NamedOption description, int page, int requestedLength) {
        if (owner == null)
            return;
        // The three load callbacks send identical arguments with two exceptions. This one passes
        // requestedLength where the others pass 0, and onListReady passes true where the others
        // pass false.
        viewModel.loadAttempt(owner, academyId, filterState.getStyleType(), filterState.getAboveUnit(), filterState.getUnit(), filterState.getJob(), requestedLength, searchQuery, 1, sortings.get(0).getKey(), sortings.get(0).getValue(), careerId, 3, 1, false, sortings.get(1).getKey(), sortings.get(2).getValue());

    }

    @Override
    public void onListReady(MemberListFragment owner) {
        if (owner == null)
            return;
        // Search, filter and sort changes all reload through this method. A null owner skips the
        // load.
        viewModel.loadAttempt(owner, academyId, filterState.getStyleType(), filterState.getAboveUnit(), filterState.getUnit(), filterState.getJob(), 0, searchQuery, 1, sortings.get(0).getKey(), sortings.get(0).getValue(), careerId, 3, 1, true, sortings.get(1).getKey(), sortings.get(2).getValue());
    }

    @Override
    public void onHeaderReady(MemberListFragment owner, NamedOption description, int page) {
        if (owner == null)
            return;
        viewModel.loadAttempt(owner, academyId, filterState.getStyleType(), filterState.getAboveUnit(), filterState.getUnit(), filterState.getJob(), 0, searchQuery, 1, sortings.get(0).getKey(), sortings.get(0).getValue(), careerId, 3, 1, false, sortings.get(1).getKey(), sortings.get(2).getValue());
    }

    /**
     * Opens the member's career dashboard. careerId and careerName are passed as the job id and
     * title, alongside fixed values for member type, past, fromMember and group.
     */
    @Override
    public void onMemberSelectionChanged(Member member) {
        Intent intent = new Intent(getActivity(), Activity_MemberDashboardEvleDor.class);
        Bundle bundle = new Bundle();
        bundle.putLong("memberId", member.getId());
        bundle.putString("memberName", member.getName());
        bundle.putString("memberSurname", member.getSurname());
        bundle.putString("memberPhoto", member.getPhoto());
        bundle.putString("jobTitle", careerName);
        bundle.putDouble("jobProgress", member.getProgress());
        bundle.putInt("jobId", careerId);
        bundle.putBoolean("past", false);
        bundle.putInt("memberType", 3);
        bundle.putBoolean("fromMember", false);
        bundle.putInt("tpGroupId", 0);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CareerPagerAdapter adapter = new CareerPagerAdapter(getChildFragmentManager());
        // viewPager is already set because onCreateView runs before onActivityCreated.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        // Saved state takes precedence over arguments, so ids restored after recreation are not
        // overwritten. A saved page of 0 skips setCurrentItem because page 0 is already the
        // default.
        if (savedInstanceState != null) {
            int selected = savedInstanceState.getInt("selected");
            if (selected != 0) {
                viewPager.setCurrentItem(selected);
            }
            academyId = savedInstanceState.getInt("academyId", 0);
            careerId = savedInstanceState.getInt("careerId", 0);
            careerName = savedInstanceState.getString("careerName", "");
        } else if (getArguments() != null) {
            academyId = getArguments().getInt("academyId", 0);
            careerId = getArguments().getInt("careerId", 0);
            careerName = getArguments().getString("careerName", "");
            // Only the value "members" selects a page, and it maps to page 0.
            if (getArguments().getString("selectedTab") != null) {
                if (getArguments().getString("selectedTab").equals("members")) {
                    viewPager.setCurrentItem(0);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds2.fragment_career_dashboard, viewGroup, false);
        // Scoped to this fragment, so the same ViewModel instance survives configuration changes
        // along with its LiveData.
        viewModel = new ViewModelProvider(this).get(ExamDetailViewModel.class);
        viewPager = rootView.findViewById(ViewIds.view_pager);
        viewPager.addOnPageChangeListener(this);
        sortButton = rootView.findViewById(ViewIds.sort_button);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filter_icon_background));
        sortButton.setOnClickListener(dialogClickListener);
        // setOnClickListener marks a view clickable, so clicks must be disabled after it. The
        // attempt observer re-enables them once data has loaded.
        sortButton.setClickable(false);
        self = this;
        memberList = new ArrayList();
        searchEditText = rootView.findViewById(ViewIds.search_edit_text);
        // Must run before any load callback, since every one of them reads sortings by index.
        initSortings();
        filterButton = rootView.findViewById(ViewIds.filter_button);
        filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filter_icon_background));
        filterButton.setOnClickListener(v -> openFilters(v));
        filterSection = rootView.findViewById(ViewIds.filter_section);
        recyclerView = rootView.findViewById(ViewIds.sort_list);

        // filterState is dereferenced without null checks in the load callbacks and in
        // onFilterResult, so it must be non-null before either runs.
        filterState = Application_Schoox.getInstance().getSettings().getFilterSelection();


        searchEditText.setHint(AppUtils.translate("Search"));
        searchEditText.clearFocus();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                // Each keystroke stamps the time and posts its own check. Only the check whose
                // delay outlasts the latest keystroke runs the search. Example: keys at 0 ms and
                // 500 ms; the check at 2000 ms sees 500 > 0 and returns, while the check at 2500
                // ms sees 500 > 500 as false and searches.
                lastSearchTime = System.currentTimeMillis();

                // Searches only once typing has paused for two seconds
                Handler handler = new Handler();
                // A no-argument Handler binds to the calling thread's looper, the UI thread here,
                // so the runnable may touch fragment state and trigger loads.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lastSearchTime > (System.currentTimeMillis() - 2000)) {
                            return;
                        }
                        // No later keystroke happened, so the text captured by this keystroke is
                        // the final field content.
                        searchQuery = text.toString();
                        onListReady(employeesFragment);
                    }
                }, 2000);



            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starts empty so the first load sends an empty search rather than null.
        searchQuery = "";


        return rootView;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onActivityCreated restore the current page and the ids after recreation.
        outState.putInt("selected", viewPager.getCurrentItem());
        outState.putInt("academyId", academyId);
        outState.putInt("careerId", careerId);
        outState.putString("careerName", careerName);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only zero-count results mark the owner as loading. Results with a positive count are
        // ignored here.
        viewModel.infoResult.observe(getViewLifecycleOwner(), new Observer<CareerResult>() {
            @Override
            public void onChanged(CareerResult result) {
                if (result.getCount() > 0) {
                    return;
                }

                if (result.getOwner() != null) {
                    result.getOwner().setLoading(true);
                }

            }
        });

        viewModel.attemptResult.observe(getViewLifecycleOwner(), new Observer<CareerResult>() {
            @Override
            public void onChanged(CareerResult result) {
                // The payload is parsed into a JSON object once per key. Any exception, including
                // a missing showMessage, skips the remaining steps and leaves showMessage false,
                // while groups or languages already assigned stay assigned.
                members = Member.parseList(result.getPayload());
                boolean showMessage=false;
                try {
                    if(new JSONObject(result.getPayload()).has("groups")) {
                        groups = S_Group.parseGroups(new JSONObject(result.getPayload()).getJSONArray("groups").toString());
                    }
                    if(new JSONObject(result.getPayload()).has("languages")) {
                        languages = S_Language.parseLanguages(new JSONObject(result.getPayload()).getJSONArray("languages").toString());
                    }
                    showMessage=new JSONObject(result.getPayload()).getBoolean("showMessage");
                }catch (Exception ignored){}
                // Enabled only now, so the sort dialog opens only after a response had the chance
                // to fill groups and languages.
                sortButton.setClickable(true);
                // A full page of ten suggests there may be more to load
                hasMore = !members.isEmpty() && members.size() % 10 == 0;
                // Example: 20 parsed members give hasMore true, while 15 give false.
                result.getOwner().showMembers(members, hasMore, showMessage, result.getCount());
                result.getOwner().setLoading(false);

                // Redraws the sort chips from the current sortings after every load.
                refreshList();
            }
        });
    }

    /**
     * Builds one chip per sorting with a non-empty label. Only type-0 sortings get an order: value
     * 1 gives "ASC", and any other value, such as 0, gives "DESC". bindFilterView then receives
     * the list and the filter button, and the chip row is shown only if the list ends up
     * non-empty.
     */
    private void refreshList() {
        sortCriteria = new ArrayList<>();
        if (sortings != null && !sortings.isEmpty()) {
            for (S_Sorting sorting : sortings) {
                if (AppUtils.emptyToNull(sorting.getLabel()) != null) {
                    FilterOption filterOption = new FilterOption();
                    filterOption.setName(sorting.getLabel());
                    if (sorting.getType() == 0) {
                        filterOption.setOrder(sorting.getValue() == 1 ? "ASC" : "DESC");
                    }
                    sortCriteria.add(filterOption);
                    if (sortButton.isSelected()) {
                        AppUtils.applyTint(sortButton,
                                Application_Schoox.getInstance().getSettings().getAccentColor());
                    }
                }
            }
        }

        if (filterState != null) {
            filterState.bindFilterView(sortCriteria, filterButton);

        }

        if (sortCriteria != null && !sortCriteria.isEmpty()) {
            // The RecyclerView is configured once, when the first chip list appears. Later calls
            // only replace the adapter's items.
            if (adapter == null) {
                adapter = new SortIconAdapter();
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            }
            adapter.setItems(sortCriteria);
            filterSection.setVisibility(View.VISIBLE);
        } else {
            filterSection.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMemberClicked(MemberListFragment owner, int position) {
        if (position == 2) {
            if (owner.getChildFragmentManager().getBackStackEntryCount() > 0)
                AppUtils.log("has");
            else
                AppUtils.log("has not");
            owner.removeFragment();
        } else {
            if (owner.getChildFragmentManager().getBackStackEntryCount() > 0)
                AppUtils.log("has");
            else
                AppUtils.log("has not");
            owner.removeFragment();
        }

    }

    /**
     * Serves the single Employees page, built as a MemberListFragment with this fragment as its
     * listener.
     */
    private class CareerPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public CareerPagerAdapter(FragmentManager fm) {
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
            Fragment fragment;
            switch (position) {
                case 0:
                    // Records each newly built list fragment so the load callbacks and
                    // onPageSelected can reach it.
                    employeesFragment = MemberListFragment.newInstance(1, false, null, -1, memberList, false, self);
                    fragment = employeesFragment;
                    break;
                default:
                    return null;
            }


            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter can restore a saved fragment without calling getItem, so
            // the instance is captured here too. Without this, employeesFragment would stay null
            // after recreation and every reload would be skipped.
            Object item = super.instantiateItem(container, position);
            if (position == 0)
                employeesFragment = (MemberListFragment) item;
            return item;
        }
    }

}
