/*
 * Shows a one-page pager of employees for one academy and training, with a search box and an
 * organization filter that both trigger reloads through SyraLorViewModel.fetchMembers. The pager's
 * EmployeeListFragment is kept in currentFragment and calls back into this class through its host
 * interface to load first or later pages. Results arrive on the shared usersLiveData, whose
 * observer decides whether the rows replace or extend the list and then redraws the filter chip
 * bar. Filter values are edited in Activity_OrganizeFilters and copied back on its result, a local
 * broadcast also forces a reload, and picked members are passed on to a SelectionListener.
 */
package core.schoox.job_training_new;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import app.filter.FilterSelection;
import app.filter.SortIconAdapter;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.task.ProgramSummary;
import app.task.UsersResponse;
import training.NamedOption;

import java.util.ArrayList;
import java.util.List;

public class OjtTrainingTabsFragment extends Fragment implements ViewPager.OnPageChangeListener, EmployeeListFragment.EmployeeListHost {

    /**
     * Taken from the session in onCreateView, read by every fetch and rewritten by onFilterResult.
     */
    private FilterSelection filters;
    private View rootView;
    private ViewPager viewPager;
    private TabsPagerAdapter pagerAdapter;
    public interface SelectionListener {
        void onSelectionChanged(ProgramSummary data);
    }
    /**
     * Set by newInstance or, in onAttach, by a hosting activity that implements SelectionListener.
     * It is a plain field, not an argument, so after the system recreates the fragment it is set
     * only through that onAttach path.
     */
    private SelectionListener selectionListener;
    /**
     * academyId, syraLorId and syraLorType are filled in onActivityCreated from saved state or
     * arguments and sent with every fetch.
     */
    private int academyId;
    private int syraLorId;
    private SyraLorViewModel viewModel;
    /**
     * Rows of the latest response; hasMore and forceReload are worked out from it in the observer
     * and passed to the list page.
     */
    private List<ProgramSummary> members = new ArrayList<>();
    private boolean hasMore;
    private boolean forceReload;
    /**
     * The single pager page, set in getItem or instantiateItem; it stays null until the pager
     * builds the page, which is why each load method returns early on null.
     */
    private EmployeeListFragment currentFragment;
    /**
     * Changes only after typing pauses, and is sent by loadMembers and loadMoreMembers.
     */
    private String searchText;
    private List<ProgramSummary> employees;
    private int syraLorType;
    private OjtTrainingTabsFragment rootFragment;
    private LinearLayout filterBar;
    private RecyclerView recyclerView;
    /**
     * Rebuilt from scratch on every updateListView call.
     */
    private ArrayList selectedFilters;
    private SortIconAdapter adapter;
    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed, before it reaches CREATED, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> filterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        onFilterResult(result);
    });
    private ImageView filterIcon;
    /**
     * Registered in onAttach and removed in onDetach; each "update-ojt-members-list" broadcast
     * reloads page 0 with the current search text and filters.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMembers(currentFragment);
        }
    };

    /**
     * Acts only on RESULT_OK with extras. It copies the four ids and their labels into filters.
     * The icon is marked active when any id is not "0": job "12" with the rest "0" gives active,
     * and all four "0" gives inactive.
     */
    private void onFilterResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
            Bundle b = result.getData().getExtras();
            filters.setStyleType(b.getString("org_filter_type_id", ""));
            filters.setAboveUnit(b.getString("org_filter_above_unit_id", ""));
            filters.setUnit(b.getString("org_filter_unit_id", ""));
            filters.setJob(b.getString("org_filter_job_id", ""));

            filters.setTypeLabel(b.getString("org_filter_type_title", ""));
            filters.setAboveUnitLabel(b.getString("org_filter_above_unit_title", ""));
            filters.setUnitLabel(b.getString("org_filter_unit_title", ""));
            filters.setJobLabel(b.getString("org_filter_job_title", ""));
            if (!filters.getStyleType().equalsIgnoreCase("0") || !filters.getUnit().equalsIgnoreCase("0") || !filters.getAboveUnit().equalsIgnoreCase("0") || !filters.getJob().equalsIgnoreCase("0")) {
                filterIcon.setSelected(true);
                AppUtils.tintImage(filterIcon, Application_Schoox.getInstance().getSession().getThemeColor());
            } else {
                filterIcon.setSelected(false);
                filterIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.filter_inactive)));
            }
            // Reloads after the filters are updated, so the fetch reads the new values.
            loadMembers(currentFragment);
        }
    }

    /**
     * The keys "acadId", "jtId" and "jtType" match those read in onActivityCreated and written in
     * onSaveInstanceState; selectedTab is only checked for the value "members".
     */
    public static OjtTrainingTabsFragment newInstance(String selectedTab, int academyId, int jtId, int jtType, SelectionListener selectionListener) {
        Bundle args = new Bundle();
        OjtTrainingTabsFragment fragment = new OjtTrainingTabsFragment();
        args.putString("selectedTab", selectedTab);
        args.putInt("acadId", academyId);
        args.putInt("jtType", jtType);
        args.putInt("jtId", jtId);
        fragment.setArguments(args);
        fragment.selectionListener = selectionListener;
        return fragment;
    }

    /**
     * Fills a fresh list through bindFilterView and hides the bar when nothing comes back.
     * Otherwise it shows the entries in a horizontal RecyclerView.
     */
    private void updateListView() {
        selectedFilters = new ArrayList<>();
        if (filters != null) {
            filters.bindFilterView(selectedFilters, filterIcon);
        }

        if (selectedFilters == null || selectedFilters.isEmpty()) {
            filterBar.setVisibility(View.GONE);
        } else {
            // The adapter and layout manager are set up once; later calls only swap the items.
            if (adapter == null) {
                adapter = new SortIconAdapter();
                LinearLayoutManager layout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(layout);
                recyclerView.setAdapter(adapter);
            }
            adapter.setItems(selectedFilters);
            filterBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called by the list page when a row is picked, and passed straight on to selectionListener.
     */
    @Override
    public void onMemberSelected(ProgramSummary data) {
        selectionListener.onSelectionChanged(data);
    }

    /**
     * Runs after onCreateView, so viewPager already exists. Saved state takes priority over the
     * arguments, and a saved page index is applied only when it is nonzero, because 0 is already
     * the pager's default.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        if (savedInstanceState != null) {
            int selected = savedInstanceState.getInt("selected");
            if (selected != 0) {
                viewPager.setCurrentItem(selected);
            }
            academyId = savedInstanceState.getInt("acadId", 0);
            syraLorId = savedInstanceState.getInt("jtId", 0);
            syraLorType = savedInstanceState.getInt("jtType", 0);
        } else {
            if (getArguments() != null) {
                academyId = getArguments().getInt("acadId", 0);
                syraLorId = getArguments().getInt("jtId", 0);
                syraLorType = getArguments().getInt("jtType", 0);
                if (getArguments().getString("selectedTab") != null && getArguments().getString("selectedTab").equals("members")) {
                    viewPager.setCurrentItem(0);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.log("onAttach");
        // Registration here is paired with the unregister in onDetach, so broadcasts are received
        // only while the fragment is attached.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("update-ojt-members-list"));
        if(getActivity() instanceof SelectionListener) {
            selectionListener = (SelectionListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must stay the same as those read back in onActivityCreated.
        outState.putInt("selected", viewPager.getCurrentItem());
        outState.putInt("acadId", academyId);
        outState.putInt("jtId", syraLorId);
        outState.putInt("jtType", syraLorType);
    }

    /**
     * One fixed page. FragmentStatePagerAdapter can restore that page from saved state without
     * calling getItem.
     */
    private class TabsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public TabsPagerAdapter(FragmentManager fm) {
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
            }
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // The page shares the employees list and gets this fragment as its host, so
                    // its load and selection calls come back here.
                    fragment = EmployeeListFragment.newInstance(1, false, null, -1, employees, false, rootFragment);
                    currentFragment = (EmployeeListFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page restored from saved state skips getItem, so the reference is also taken here.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                currentFragment = (EmployeeListFragment) item;
            }
            return item;
        }
    }

    /**
     * Selecting page 0 asks the existing page to refresh; nothing happens before the page exists.
     */
    @Override
    public void onPageSelected(int position) {
        AppUtils.log("onPageSelected");
        if (position == 0 && currentFragment != null) currentFragment.refreshList();
    }

    /**
     * Both branches log whether the page's child back stack has entries and then call
     * removeFragment, so itemType 2 and every other value act the same.
     */
    @Override
    public void onHeaderPressed(EmployeeListFragment fragment, int itemType) {
        if(itemType == 2) {
            if(fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                AppUtils.log("has");
            } else {
                AppUtils.log("has not");
            }
            fragment.removeFragment();
        } else {
            if(fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                AppUtils.log("has");
            } else {
                AppUtils.log("has not");
            }
            fragment.removeFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds2.ojt_activity_member_selection, container, false);
        viewModel = new ViewModelProvider(this).get(SyraLorViewModel.class);
        viewPager = rootView.findViewById(ViewIds.view_pager);
        viewPager.addOnPageChangeListener(this);
        // Must be set before the pager builds its page, because getItem passes rootFragment as the
        // host.
        rootFragment = this;
        filterIcon  = rootView.findViewById(ViewIds.filter_icon);
        filterIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.ic_filter));
        filterIcon.setOnClickListener((v) -> { openFilters(v); });
        filterBar = rootView.findViewById(ViewIds.filters_bar);
        recyclerView = rootView.findViewById(ViewIds.filters_list);
        filters = Application_Schoox.getInstance().getSession().getFilters();
        employees = new ArrayList<>();
        searchInput = rootView.findViewById(ViewIds.search_input);
        searchInput.setHint(AppUtils.translate("Search"));
        searchInput.clearFocus();
        // Debounces the search box: each keystroke stamps lastEditTime and schedules a check 2000
        // ms later. The check loads only if no newer keystroke arrived in the last 2000 ms.
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                lastEditTime = System.currentTimeMillis();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Worked example: keys at t=0 and t=1000. The check from t=0 runs at
                        // t=2000, sees 1000 > 0 and returns. The check from t=1000 runs at t=3000,
                        // sees 1000 > 1000 is false, and loads once.
                        if (lastEditTime > System.currentTimeMillis() - 2000) {
                            return;
                        }
                        searchText = s.toString();
                        loadMembers(currentFragment);
                    }
                }, 2000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starts empty, so fetches before any typing send an empty query instead of null.
        searchText = "";
        return rootView;
    }

    /**
     * Sends the current four filter ids with page_type "ojt_assessment"; the chosen values come
     * back through filterLauncher to onFilterResult.
     */
    private void openFilters(View v) {
        Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);
        Bundle b = new Bundle();
        b.putString("page_type", "ojt_assessment");
        b.putString("org_filter_type_id", filters.getStyleType());
        b.putString("org_filter_above_unit_id", filters.getAboveUnit());
        b.putString("org_filter_unit_id", filters.getUnit());
        b.putString("org_filter_job_id", filters.getJob());
        intent.putExtras(b);
        filterLauncher.launch(intent);
    }

    private EditText searchInput;
    public double lastEditTime;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // usersLiveData is static on SyraLorViewModel. Tying the observer to the view lifecycle
        // removes it when the view is destroyed.
        SyraLorViewModel.usersLiveData.observe(getViewLifecycleOwner(), new Observer<UsersResponse>() {
            @Override
            public void onChanged(UsersResponse usersResponse) {
                members = usersResponse.getUsers();
                forceReload = usersResponse.isShowMessage();
                // A page counts as possibly followed by more only when its size is a non-zero
                // multiple of 10. For example, 20 rows gives true, and 13 or an empty result false.
                hasMore = members.size() > 0 && members.size() % 10 == 0;
                // A count of 0 replaces the page's rows and passes forceReload. Any other count
                // appends the rows to what is already shown.
                if (usersResponse.getCount() == 0) {
                    usersResponse.getTrainer().setResults(members, hasMore, forceReload);
                } else {
                    usersResponse.getTrainer().appendResults(members, hasMore);
                }
                updateListView();
            }
        });
    }

    @Override
    public void loadUnitMembers(EmployeeListFragment trainersListFragment, NamedOption well, int position) {
        if (trainersListFragment == null) {
            return;
        }
        trainersListFragment.showLoading();
        viewModel.fetchMembers(trainersListFragment, academyId, syraLorId, filters.getUnit(), filters.getJob(), filters.getStyleType(), filters.getAboveUnit(), 0, "", true, syraLorType);
    }

    @Override
    public void loadMoreMembers(EmployeeListFragment trainersListFragment, NamedOption well, int position, int pageNo) {
        if (trainersListFragment == null) {
            return;
        }
        viewModel.fetchMembers(trainersListFragment, academyId, syraLorId, filters.getUnit(), filters.getJob(), filters.getStyleType(), filters.getAboveUnit(), pageNo, searchText, true, syraLorType);
    }

    @Override
    public void loadMembers(EmployeeListFragment trainersListFragment) {
        if (trainersListFragment == null) {
            return;
        }
        trainersListFragment.showLoading();
        viewModel.fetchMembers(trainersListFragment, academyId, syraLorId, filters.getUnit(), filters.getJob(), filters.getStyleType(), filters.getAboveUnit(), 0, searchText, true, syraLorType);
    }
}
