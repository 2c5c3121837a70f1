/*
 * Hosts the exam members dashboard: a one-page ViewPager holding an ExamEmployeesFragment, with
 * search, sort and organization filter buttons. A settled search, an applied sort and a returned
 * filter each call showAllEmployees. showAllEmployees asks MemberListViewModel.loadMembers for the
 * first page using filterState, searchText and getSortDirection. Results arrive through the view
 * model's static loadStarted and result LiveData observed in onViewCreated. Those observers hand
 * the parsed members to the fragment carried by each state. Every load method returns early while
 * examsFragment is null, which lasts until TabsAdapter creates or restores the page.
 */
package app.dashboard.exam;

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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import training.NamedOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ExamsDashboardFragment extends BaseFragment implements ViewPager.OnPageChangeListener, ExamEmployeesFragment.DashboardCallbacks, SortFilterDialog.ActionListener{

    private ViewPager viewPager;

    private int academyId;

    private int examId;
    private String searchText;

    private ImageView sortButton;
    private ImageView filterButton;
    private LinearLayout emptyView;
    private RecyclerView recycler;
    private SortIconAdapter adapter;
    /**
     * Members from the latest result; replaced, not appended, on every result, including later
     * pages.
     */
    private List<Member> exams = new ArrayList<>();
    private boolean hasMore;
    /**
     * Set to this in onCreateView and passed to the child page in TabsAdapter.getItem.
     */
    private ExamsDashboardFragment owner;
    /**
     * Taken from the app settings in onCreateView and changed in place by applyDefaultSort,
     * onFiltersApplied and onFilterResult.
     */
    private FilterSelection filterState;
    private List examsList;
    /**
     * Current child page; null until TabsAdapter creates or restores it.
     */
    private ExamEmployeesFragment examsFragment = null;
    private MemberListViewModel viewModel;
    /**
     * Time of the latest keystroke in milliseconds, compared by each delayed search check.
     */
    public double lastSearchTime;

    public static ExamsDashboardFragment newInstance(String selectedTab, int academyId, int examId){
        Bundle b = new Bundle();
        ExamsDashboardFragment f = new ExamsDashboardFragment();
        b.putString("selectedTab", selectedTab);
        b.putInt("academyId", academyId);
        b.putInt("examId", examId);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view= inflater.inflate(LayoutIds2.DASHBOARD, container, false);
        viewModel = new ViewModelProvider(this).get(MemberListViewModel.class);

        viewPager = view.findViewById(ViewIds.view_pager);

        sortButton = view.findViewById(ViewIds.sort_button);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(),DrawableRes.icon_button_background));
        sortButton.setOnClickListener(sortClickListener);

        // Sorting stays disabled until the first result reaches the result observer.
        sortButton.setClickable(false);
        viewPager.addOnPageChangeListener(this);

        owner = this;
        // Handed to the child page when TabsAdapter creates it.
        examsList = new ArrayList<>();

        final EditText searchEditText = view.findViewById(ViewIds.search_input);

        filterButton =view.findViewById(ViewIds.filter_button);
        filterButton.setBackground(ContextCompat.getDrawable(getContext(),DrawableRes.icon_button_background));
        // Opens the organization filter screen with the current ids; the choice comes back through
        // filterLauncher to onFilterResult.
        filterButton.setOnClickListener((View v) -> {
            final Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);

            Bundle extras = new Bundle();
            extras.putString("page_type", "dashboard");
            extras.putString("org_filter_type_id", filterState.getStyleType());
            extras.putString("org_filter_above_unit_id", filterState.getAboveUnit());
            extras.putString("org_filter_unit_id", filterState.getUnit());
            extras.putString("org_filter_job_id", filterState.getJob());
            intent.putExtras(extras);
            filterLauncher.launch(intent);
        });

        emptyView = view.findViewById(ViewIds.filter_chips_container);
        recycler    = view.findViewById(ViewIds.filter_chips_list);
        filterState     = Application_Schoox.getInstance().getSettings().getFilterSelection();
        // Runs on every view creation, so the sort returns to name ascending whenever the view is
        // rebuilt.
        applyDefaultSort();

        searchEditText.setHint(AppUtils.translate("Search"));
        searchEditText.clearFocus();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                lastSearchTime = System.currentTimeMillis();
                // search only once the text has been unchanged for two seconds
                new Handler().postDelayed(() -> {
                            performSearch(charSequence);
                        }
                        , 2000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            private void performSearch(CharSequence charSequence) {
                // Each keystroke schedules its own check. With keys at 0 ms and 1500 ms, the check
                // at 2000 ms sees 1500 > 0 and returns. The check at 3500 ms sees 1500 > 1500 as
                // false and searches.
                if (lastSearchTime > System.currentTimeMillis() - 2000) {
                    return;
                }
                searchText = charSequence.toString();
                // A search always reloads from the first page.
                showAllEmployees(examsFragment);
            }
        });
        searchText = "";
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated.
        outState.putInt("selected", viewPager.getCurrentItem());
        outState.putInt("academyId", academyId);
        outState.putInt("examId", examId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The observed LiveData is static, so each state carries the child fragment it belongs to.
        MemberListViewModel.loadStarted.observe(getViewLifecycleOwner(), state -> {
            // Only a load of the first page touches the list; a load-more start is ignored.
            if (state.getStart() > 0) {
                return;
            }
            if (state.getFragment() != null) state.getFragment().setLoading(true);
        });

        MemberListViewModel.result.observe(getViewLifecycleOwner(), state -> {
            exams = Member.listFromJson(state.getResponse());
            boolean showMessage = false;
            try {
                JSONObject json = new JSONObject(state.getResponse());
                // showMessage stays false when the response has no boolean showMessage or isn't a
                // JSON object.
                showMessage = json.getBoolean("showMessage");
            } catch(Exception e) {}

            sortButton.setClickable(true);
            // A full page is assumed to mean more rows exist; an empty page or 23 rows gives
            // false.
            hasMore = exams.size() > 0 && exams.size() % 10 == 0;
            state.getFragment().showEmployees(exams, hasMore, showMessage, state.getStart());
            state.getFragment().setLoading(false);
            // Chips are redrawn after every result so they match filterState.
            refreshList();
        });
    }

    /**
     * Twelve options: six fields, each in ASC then DESC order. Both orders of a field share an id
     * and differ only in order. The sort dialog uses the list, and refreshList uses it to turn
     * stored values into chips.
     */
    private ArrayList buildSortOptions() {
        ArrayList<FilterGroup> sortGroups = new ArrayList<>();

        FilterGroup test = new FilterGroup();
        test.setId("sort");
        test.setType("sorting");

        FilterOption nameASC = new FilterOption();
        nameASC.setId("name");
        nameASC.setName(AppUtils.translate("Name"));
        nameASC.setOrder("ASC");

        FilterOption nameDESC = new FilterOption();
        nameDESC.setId("name");
        nameDESC.setName(AppUtils.translate("Name"));
        nameDESC.setOrder("DESC");

        FilterOption attemptsASC = new FilterOption();
        attemptsASC.setId("attempts");
        attemptsASC.setName(AppUtils.translate("Attempts"));
        attemptsASC.setOrder("ASC");

        FilterOption attemptsDESC = new FilterOption();
        attemptsDESC.setId("attempts");
        attemptsDESC.setName(AppUtils.translate("Attempts"));
        attemptsDESC.setOrder("DESC");

        FilterOption bestAttemptASC = new FilterOption();
        bestAttemptASC.setId("bestAttempt");
        bestAttemptASC.setName(AppUtils.translate("Best Attempt"));
        bestAttemptASC.setOrder("ASC");

        FilterOption bestAttemptDESC = new FilterOption();
        bestAttemptDESC.setId("bestAttempt");
        bestAttemptDESC.setName(AppUtils.translate("Best Attempt"));
        bestAttemptDESC.setOrder("DESC");

        FilterOption scoreASC = new FilterOption();
        scoreASC.setId("score");
        scoreASC.setName(AppUtils.translate("Score"));
        scoreASC.setOrder("ASC");

        FilterOption scoreDESC = new FilterOption();
        scoreDESC.setId("score");
        scoreDESC.setName(AppUtils.translate("Score"));
        scoreDESC.setOrder("DESC");

        FilterOption pointsASC = new FilterOption();
        pointsASC.setId("points");
        pointsASC.setName(AppUtils.translate("Points"));
        pointsASC.setOrder("ASC");

        FilterOption pointsDESC = new FilterOption();
        pointsDESC.setId("points");
        pointsDESC.setName(AppUtils.translate("Points"));
        pointsDESC.setOrder("DESC");

        FilterOption statusASC = new FilterOption();
        statusASC.setId("status");
        statusASC.setName(AppUtils.translate("Status"));
        statusASC.setOrder("ASC");

        FilterOption statusDESC = new FilterOption();
        statusDESC.setId("status");
        statusDESC.setName(AppUtils.translate("Status"));
        statusDESC.setOrder("DESC");


        ArrayList<FilterOption> optList = new ArrayList<>();
        optList.add(nameASC);
        optList.add(nameDESC);
        optList.add(attemptsASC);
        optList.add(attemptsDESC);
        optList.add(bestAttemptASC);
        optList.add(bestAttemptDESC);
        optList.add(scoreASC);
        optList.add(scoreDESC);
        optList.add(pointsASC);
        optList.add(pointsDESC);
        optList.add(statusASC);
        optList.add(statusDESC);

        test.setOptions(optList);

        sortGroups.add(test);
        return sortGroups;
    }

    /**
     * Maps sort and sortBy to 1 or -1, with name inverted against the other fields. name asc gives
     * 1, name DESC gives -1, score DESC gives 1, and score asc gives -1. If either value is
     * missing, the result is -1.
     */
    private int getSortDirection(){

        String direction = filterState.getValues().get("sort");
        String sortBy = filterState.getValues().get("sortBy");

        // The first else belongs to the inner if, the second to this null check.
        if (direction != null && sortBy != null)
            if (direction.equalsIgnoreCase("DESC") ? !sortBy.equalsIgnoreCase("name")
                    : sortBy.equalsIgnoreCase("name")) return  1;
            else
                return -1;
        else
            return -1;

    }

    /**
     * Replaces the whole values map, dropping other keys; the lowercase "asc" still matches in
     * getSortDirection, giving 1.
     */
    private void applyDefaultSort() {
        HashMap<String,String> m = new HashMap<>();
        m.put("sortBy", "name");
        m.put("sort", "asc");
        filterState.setValues(m);
    }

    private View.OnClickListener   sortClickListener = this::onSortClick;
    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment is created.
     */
    ActivityResultLauncher<Intent> filterLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onFilterResult);


    /* ---------- sort icon ---------- */
    private void onSortClick(View v){

        // The dialog gets filterState.copy(), and its choice comes back through onFiltersApplied.
        showDialog(SortFilterDialog.newInstance(filterState.copy(),
                        new ArrayList<>(buildSortOptions()),
                        "",
                        "",
                        ""));
    }


    private void onFilterResult(@NonNull ActivityResult res) {
        // A cancelled result or one without extras leaves filters and the list untouched.
        if (res.getResultCode() != Activity.RESULT_OK || res.getData() == null || res.getData().getExtras() == null) return;

        Bundle extras = res.getData().getExtras();

        // Each missing extra becomes "", not "0".
        filterState.setStyleType(extras.getString("org_filter_type_id", ""));
        filterState.setAboveUnit(extras.getString("org_filter_above_unit_id", ""));
        filterState.setUnit(extras.getString("org_filter_unit_id", ""));
        filterState.setJob(extras.getString("org_filter_job_id", ""));

        filterState.setTypeLabel(extras.getString("org_filter_type_title", ""));
        filterState.setAboveUnitLabel(extras.getString("org_filter_above_unit_title", ""));
        filterState.setUnitLabel(extras.getString("org_filter_unit_title", ""));
        filterState.setJobLabel(extras.getString("org_filter_job_title", ""));

        // Only all four ids equal to "0" count as no filter; missing extras give "" and so still
        // highlight the button.
        if (filterState.getStyleType().equalsIgnoreCase("0")
                && filterState.getUnit().equalsIgnoreCase("0")
                && filterState.getAboveUnit().equalsIgnoreCase("0")
                && filterState.getJob().equalsIgnoreCase("0")) {

            filterButton.setSelected(false);
            filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.icon_tint))); // normal state
        } else {

            filterButton.setSelected(true);
            AppUtils.applyTint(filterButton, Application_Schoox.getInstance().getSettings().getPrimaryColor());
        }

        // Any accepted filter change reloads from the first page.
        showAllEmployees(examsFragment);
    }

    private void refreshList() {

        // Chips are the sort options matching the stored sort and sortBy values.
        ArrayList<FilterOption> chips =
                FilterGroup.collectSelected(filterState.getValues(), buildSortOptions());

        if (filterState != null) {
            filterState.bindFilterView(chips, filterButton);
        }

        // With no chips the row is hidden, and the adapter keeps its old items.
        if (chips.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            return;
        }

        // The adapter and horizontal layout manager are created once and reused for later results.
        if (adapter == null) {
            adapter = new SortIconAdapter();
            LinearLayoutManager llm = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false);
            recycler.setNestedScrollingEnabled(false);
            recycler.setLayoutManager(llm);
            recycler.setAdapter(adapter);
        }
        adapter.setItems(chips);
        emptyView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        AppUtils.log("onPageSelected");

        // Only page 0 exists; selecting it again refreshes the child.
        if (position==0){
            if (examsFragment !=null){
                examsFragment.refresh();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void showUnitEmployees(ExamEmployeesFragment fragment, NamedOption option, int position) {
        // option and position are unused; the request matches showAllEmployees except for the
        // final false.
        if (fragment == null) return;
        viewModel.loadMembers(fragment, academyId, filterState.getStyleType(),
                filterState.getAboveUnit(), filterState.getUnit(), filterState.getJob(), 0, searchText, 1, filterState.getValues().get("sortBy"),
                getSortDirection(), examId, 3, 1, false);
    }

    @Override
    public void onFiltersApplied(FilterSelection selectionState, ArrayList visible) {
        // Only sort and sortBy are taken from the dialog; a missing key is stored as null, and
        // getSortDirection then returns -1.
        filterState.getValues().remove("sort");
        filterState.getValues().put("sort", selectionState.getValues().get("sort"));
        filterState.getValues().remove("sortBy");
        filterState.getValues().put("sortBy", selectionState.getValues().get("sortBy"));
        // An applied sort reloads from the first page.
        showAllEmployees(examsFragment);
    }

    @Override
    public void loadEmployees(ExamEmployeesFragment fragment, NamedOption option, int position, int currentCount) {
        if (fragment == null) return;
        // currentCount goes where the other requests send 0; the rest matches showUnitEmployees.
        viewModel.loadMembers(fragment, academyId, filterState.getStyleType(),
                filterState.getAboveUnit(), filterState.getUnit(), filterState.getJob(), currentCount, searchText, 1, filterState.getValues().get("sortBy"),
                getSortDirection(), examId, 3, 1, false);
    }


    @Override
    public void showAllEmployees(ExamEmployeesFragment fragment) {
        if (fragment == null) return;
        // The only request sending true as its last argument.
        viewModel.loadMembers(fragment, academyId, filterState.getStyleType(),
                filterState.getAboveUnit(), filterState.getUnit(), filterState.getJob(), 0, searchText, 1, filterState.getValues().get("sortBy"),
                getSortDirection(), examId, 3, 1, true);
    }

    @Override
    public void openTypeDetails(ExamEmployeesFragment fragment, int position) {
        // Both branches log whether the child has back-stack entries and then dismiss it, so
        // position changes nothing.
        if (position == 2) {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) AppUtils.log("has");
            else AppUtils.log("has not");
            fragment.dismiss();
        } else {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) AppUtils.log("has");
            else AppUtils.log("has not");
            fragment.dismiss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is attached here, after onCreateView has found the ViewPager.
        TabsAdapter adapter = new TabsAdapter(getChildFragmentManager());

        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);

        if (savedInstanceState != null) {

            int selected = savedInstanceState.getInt("selected");
            // Page 0 is already current, so only other indices need setting.
            if (selected != 0) viewPager.setCurrentItem(selected);

            // Saved state takes precedence over arguments; both paths default the ids to 0.
            academyId = savedInstanceState.getInt("academyId",0);
            examId = savedInstanceState.getInt("examId",0);

        } else {

            if (getArguments() != null) {

                academyId = getArguments().getInt("academyId",0);
                examId = getArguments().getInt("examId",0);

                if (getArguments().getString("selectedTab") != null
                        && getArguments().getString("selectedTab").equals("members")) {
                    viewPager.setCurrentItem(0);
                }

            }
        }
    }

    private class TabsAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public TabsAdapter(@NonNull FragmentManager fm) {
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
                    // Each call makes a new child with examId, the shared examsList and owner, and
                    // records it in examsFragment.
                    examsFragment =  ExamEmployeesFragment.newInstance(examId, 1, false, null, -1, examsList,false, owner);
                    return examsFragment;
            }
            return null;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // After recreation, FragmentStatePagerAdapter restores the saved page without calling
            // getItem, so the field is refreshed here as well.
            if (position == 0) examsFragment = (ExamEmployeesFragment) item;
            return item;
        }
    }
}
