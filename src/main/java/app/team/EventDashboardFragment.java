/*
 * Shows one event's attendee list for an academy. The screen has a header with the event photo,
 * the event name and a button into the event's own screen, a single-page pager holding an
 * EmployeeListFragment, a debounced search box, and an organization filter picker launched as
 * another activity. onActivityCreated loads the event identity from saved state or newInstance
 * arguments, so it must run after onCreateView has found the views. Every list load goes through
 * the EmployeeListCallbacks methods into SubmitViewModel.submitRequest with the current filters
 * and search text. Results return through the view model's static LiveData observers, which push
 * members into the list page and rebuild the sort bar.
 */
package app.team;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import resources.LayoutIds;
import app.resources2.ViewIds;

import com.squareup.picasso.Picasso;

import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.events.eventBundle.Activity_EventBundle;
import core.schoox.events.eventCard.Activity_EventCard;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CircleImageView;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;

import training.NamedOption;

import org.json.JSONObject;

public class EventDashboardFragment extends Fragment implements ViewPager.OnPageChangeListener, EmployeeListFragment.EmployeeListCallbacks {

    private ViewPager viewPager;
    private RecyclerView sortRecycler;
    private LinearLayout sortLayout;
    private FilterSelection organizeFilters;
    private SubmitViewModel viewModel;
    /**
     * Holds the members parsed from the latest response. Each result replaces it with a new list
     * and never appends to it.
     */
    private List members = new ArrayList();
    private boolean hasMore;
    private int academyId;
    private long eventId;
    private int eventType;
    /**
     * Sort definitions read by updateSortList. initSortings sets this to an empty list.
     */
    private List sortings;
    private SortIconAdapter sortAdapter;
    private ArrayList sortItems;
    private ImageView headerIcon;
    private ImageView filterIcon;
    /**
     * Self-reference set in onCreateView and handed to the list page as its callbacks receiver.
     */
    private EventDashboardFragment dashboardFragment;
    /**
     * Empty list created in onCreateView and passed to the list page when the pager creates it.
     */
    private List allMembers;
    /**
     * Search string sent with every request. It starts empty and changes only when the search
     * box's delayed check fires.
     */
    private String searchText;
    private EditText searchInput;
    /**
     * Wall-clock milliseconds of the latest edit to the search box, compared by the delayed search
     * runnables.
     */
    public double lastTypedTime;
    private String eventPhoto;
    private String eventName;
    private View rootView;
    private boolean eventBundle;
    /**
     * The live list page, which stays null until the pager creates or restores it. Load paths
     * given a null fragment return without a request.
     */
    private EmployeeListFragment membersFragment;

    /**
     * Do-nothing click handler for the header icon, which starts hidden and disabled.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private void initSortings() {
        sortings = new ArrayList();
    }

    /**
     * Registered in a field initializer so registration happens during construction, before the
     * fragment is started, as the Activity Result API requires.
     */
    ActivityResultLauncher filterLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onFilterResult
    );

    /**
     * Copies the picker's ids and labels into the session filter object, updates the filter icon
     * and reloads the list. A cancelled result, or one without extras, leaves the filters
     * untouched.
     */
    private void onFilterResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK &&
                result.getData() != null &&
                result.getData().getExtras() != null) {

            Bundle b = result.getData().getExtras();
            // A missing key falls back to an empty string, not to "0".
            organizeFilters.setStyleType(b.getString("org_filter_type_id", ""));
            organizeFilters.setAboveUnit(b.getString("org_filter_above_unit_id", ""));
            organizeFilters.setUnit(b.getString("org_filter_unit_id", ""));
            organizeFilters.setJob(b.getString("org_filter_job_id", ""));
            organizeFilters.setTypeLabel(b.getString("org_filter_type_title", ""));
            organizeFilters.setAboveUnitLabel(b.getString("org_filter_above_unit_title", ""));
            organizeFilters.setUnitLabel(b.getString("org_filter_unit_title", ""));
            organizeFilters.setJobLabel(b.getString("org_filter_job_title", ""));

            // The icon shows as inactive only when all four ids are exactly "0". An empty id from
            // a missing key counts as active. Example: type "0", unit "12", above unit "0" and job
            // "0" select and tint the icon.
            if (organizeFilters.getStyleType().equalsIgnoreCase("0") &&
                    organizeFilters.getUnit().equalsIgnoreCase("0") &&
                    organizeFilters.getAboveUnit().equalsIgnoreCase("0") &&
                    organizeFilters.getJob().equalsIgnoreCase("0")) {
                filterIcon.setSelected(false);
                filterIcon.setBackgroundTintList(ColorStateList.valueOf(
                        ContextCompat.getColor(getContext(), ColorRes.iconDefault)
                ));
            } else {
                filterIcon.setSelected(true);
                AppUtils.applyTint(filterIcon, Application_Schoox.getInstance().getSession().getThemeColor());
            }

            // Reloads with the new filters. onCloseRequested does nothing if the list page does
            // not exist yet.
            onCloseRequested(membersFragment);

        }
    }

    /**
     * Sends only the current ids, so the picker opens with them selected. The labels are read back
     * in onFilterResult.
     */
    private void openFilters(View v) {
        Intent i = new Intent(getActivity(), Activity_OrganizeFilters.class);
        Bundle b = new Bundle();
        b.putString("page_type", "dashboard");
        b.putString("org_filter_type_id", organizeFilters.getStyleType());
        b.putString("org_filter_above_unit_id", organizeFilters.getAboveUnit());
        b.putString("org_filter_unit_id", organizeFilters.getUnit());
        b.putString("org_filter_job_id", organizeFilters.getJob());
        i.putExtras(b);
        filterLauncher.launch(i);
    }

    /**
     * A bundle opens the bundle screen keyed by master_id at sequential index 0, and a single
     * event opens the event card. Both paths map eventType 2 to 1 and any other value to 0, so 2
     * gives 1 and 1 gives 0.
     */
    private void openEventDetails(View view) {
        Intent intent = null;
        Bundle b = new Bundle();

        if (eventBundle) {
            b.putLong("master_id", eventId);
            b.putInt("sequential_index", 0);
            b.putInt("type", eventType == 2 ? 1 : 0);
            intent = new Intent(getActivity(), Activity_EventBundle.class);
        } else {
            b.putLong("eventId", eventId);
            b.putInt("eventType", eventType == 2 ? 1 : 0);
            intent = new Intent(getActivity(), Activity_EventCard.class);
        }

        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * onActivityCreated reads these values only when there is no saved state. Of the selectedTab
     * values, only "members" has an effect.
     */
    public static EventDashboardFragment newInstance(String selectedTab, int academyId, String photo, String name, long eventId, int eventType, boolean eventBundle) {
        Bundle args = new Bundle();
        EventDashboardFragment fragment = new EventDashboardFragment();
        args.putString("selectedTab", selectedTab);
        args.putInt("academyId", academyId);
        args.putLong("eventId", eventId);
        args.putInt("eventType", eventType);
        args.putString("eventPhoto", photo);
        args.putString("eventName", name);
        args.putBoolean("eventBundle", eventBundle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs rootView from onCreateView and the event photo and name already loaded, so it runs at
     * the end of onActivityCreated. A failed photo load shows the placeholder.
     */
    private void setupEventHeader() {
        CircleImageView userImage = rootView.findViewById(ViewIds.eventPhoto);
        Picasso.get().load(eventPhoto).placeholder(DrawableRes.eventPlaceholder).error(DrawableRes.eventPlaceholder).into(userImage);
        ((TextView)rootView.findViewById(ViewIds.eventName)).setText(eventName);
        Button goToEvent = rootView.findViewById(ViewIds.goToEventButton);
        goToEvent.setText(AppUtils.translate("Go to Event"));
        goToEvent.setOnClickListener(v -> openEventDetails(v));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager is found in onCreateView, which runs before this callback. Using the child
        // fragment manager ties the list page's lifecycle to this fragment.
        TabsAdapter tabs = new TabsAdapter(this.getChildFragmentManager());
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(tabs);

        // Saved state takes priority over arguments; onSaveInstanceState stores the tab index and
        // the event fields, so recreation keeps the original event.
        if (savedInstanceState != null) {
            // A saved index of 0 needs no call, because the pager already starts on page 0.
            int selectedTab = savedInstanceState.getInt("selected");

            if (selectedTab != 0) {
                viewPager.setCurrentItem(selectedTab);
            }

            academyId = savedInstanceState.getInt("academyId", 0);
            eventId = savedInstanceState.getLong("eventId", 0);
            eventType = savedInstanceState.getInt("eventType", 0);
            eventPhoto = savedInstanceState.getString("eventPhoto");
            eventName = savedInstanceState.getString("eventName");
            eventBundle = savedInstanceState.getBoolean("eventBundle", false);
        } else {
            if (getArguments() != null) {
                academyId = getArguments().getInt("academyId", 0);
                eventId = getArguments().getLong("eventId", 0);
                eventType = getArguments().getInt("eventType", 0);
                eventPhoto = getArguments().getString("eventPhoto");
                eventName = getArguments().getString("eventName");
                eventBundle = getArguments().getBoolean("eventBundle", false);

                // Selecting page 0 picks the pager's only page.
                if (getArguments().getString("selectedTab") != null) {
                    if (getArguments().getString("selectedTab").equals("members")) {
                        viewPager.setCurrentItem(0);
                    }
                }
            }
        }

        setupEventHeader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Finds the views and wires their listeners. The header icon stays hidden, disabled and
        // without action here, and the event fields are filled later in onActivityCreated.
        rootView = inflater.inflate(LayoutIds.fragmentEventDashboard, container, false);

        this.viewModel = new ViewModelProvider(this).get(SubmitViewModel.class);
        this.viewPager = rootView.findViewById(ViewIds.viewPager);
        this.viewPager.addOnPageChangeListener(this);
        headerIcon = rootView.findViewById(ViewIds.headerIcon);
        headerIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.iconBackground));
        headerIcon.setOnClickListener(this.emptyClickListener);
        headerIcon.setEnabled(false);
        headerIcon.setVisibility(View.GONE);
        dashboardFragment = this;
        allMembers = new ArrayList();
        searchInput = rootView.findViewById(ViewIds.searchInput);
        initSortings();
        filterIcon = rootView.findViewById(ViewIds.filterIcon);
        filterIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.iconBackground));
        filterIcon.setOnClickListener(v -> openFilters(v));
        sortLayout = rootView.findViewById(ViewIds.sortLayout);
        sortRecycler = rootView.findViewById(ViewIds.sortRecycler);
        // onFilterResult changes this object through its setters.
        organizeFilters = Application_Schoox.getInstance().getSession().getOrganizeFilters();
        searchInput.setHint(AppUtils.translate("Search"));
        searchInput.clearFocus();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence sequence, int start, int before, int count) {
                lastTypedTime = System.currentTimeMillis(); // toda vez, que o campo de texto muda o valor, alterar o tempo da ultima digita
                // Each edit posts its own check two seconds later on the calling thread's looper.
                // Only the check from the last edit in a burst finds no newer timestamp and runs
                // the search. Example: with edits at 0 and 500 ms, the check at 2000 ms sees 500
                // newer than 0 and stops, while the check at 2500 ms sees 500 not newer than 500
                // and searches.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lastTypedTime > (System.currentTimeMillis() - 2000))
                            return; // verificar o ultimo horario digitado. Se ele mudou, ele nao esperou o tempo necessario, entao voce nao deve fazer nada
                        searchText = sequence.toString();
                        // Reuses the refresh path, which requests page 0 with autoRefresh true.
                        onCloseRequested(membersFragment);
                    }
                }, 2000); // pausa por 2 segundos para verificar o texto digitado
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        // Set here so that requests the list page makes later carry an empty search instead of
        // null.
        searchText = "";

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The tab index and the event fields are saved.
        state.putInt("selected", viewPager.getCurrentItem());
        state.putInt("academyId", academyId);
        state.putLong("eventId", eventId);
        state.putInt("eventType", eventType);
        state.putString("eventPhoto", eventPhoto);
        state.putString("eventName", eventName);
        state.putBoolean("eventBundle", eventBundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // itemLive is a static field of SubmitViewModel. Observing it with the view lifecycle
        // owner detaches the observer when the view is destroyed.
        SubmitViewModel.itemLive.observe(this.getViewLifecycleOwner(), new Observer() {
            public void handleItem(EmployeesResult result) {
                // Later pages, where includeAll carries a page number above zero, do not switch
                // the list into its loading state.
                if (result.getIncludeAll() > 0)
                    return;

                if (result.getFragment() != null)
                    result.getFragment().showLoading(true);
            }

            @Override
            public void onChanged(Object o) {
                if (o != null) handleItem((EmployeesResult) o);
            }
        });

        SubmitViewModel.resultLive.observe(getViewLifecycleOwner(), new Observer() {
            public void handleMembers(EmployeesResult result) {
                // The list page receives only this response's members, whichever page the response
                // is for.
                members = Member.fromJsonList(result.getResponse());

                boolean showMessage = false;

                // showMessage stays false when the response is not a JSON object or has no boolean
                // showMessage key. The parse exception is dropped, so the members still show.
                try {
                    JSONObject root = new JSONObject(result.getResponse());
                    showMessage = root.getBoolean("showMessage");
                } catch (Exception ex) {
                }

                // The icon is disabled in onCreateView and enabled once a result arrives.
                headerIcon.setEnabled(true);

                // Assumes pages of 10: a non-empty result size that is a multiple of 10 is
                // treated as possibly having more; an empty result reports none.
                hasMore = members.size() > 0 && members.size() % 10 == 0;

                // includeAll is handed back together with the members, the more flag and the
                // message flag.
                result.getFragment().showEmployees(members, hasMore, showMessage, result.getIncludeAll());

                result.getFragment().showLoading(false);

                updateSortList();
            }

            @Override
            public void onChanged(Object o) {
                if (o != null) handleMembers((EmployeesResult) o);
            }
        });
    }

    /**
     * Reloads from page 0 with autoRefresh true. Besides the list page, the filter result and the
     * search debounce also use this path.
     */
    @Override
    public void onCloseRequested(EmployeeListFragment fragment) {
        if (fragment == null) {
            return;
        }

        // The fixed arguments are order 1, sorting "name", sortingType 1 and membersType 3. The
        // unit passed to the callbacks is not used by any of them.
        this.viewModel.submitRequest(fragment, academyId, organizeFilters.getStyleType(), organizeFilters.getAboveUnit(), organizeFilters.getUnit(), organizeFilters.getJob(), 0, searchText, 1, "name", 1, eventId, eventType, 3, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * page is sent in the includeAll position, so the server's "all" parameter receives the
     * page number; the type argument itself is ignored.
     */
    @Override
    public void onLoadMore(EmployeeListFragment fragment, NamedOption unit, int type, int page) {
        if (fragment == null) {
            return;
        }

        this.viewModel.submitRequest(fragment, academyId, organizeFilters.getStyleType(), organizeFilters.getAboveUnit(), organizeFilters.getUnit(), organizeFilters.getJob(), page, searchText, 1, "name", 1, eventId, eventType, 3, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Same request as onCloseRequested, except that autoRefresh is false.
     */
    @Override
    public void onLoadInitial(EmployeeListFragment fragment, NamedOption unit, int type) {
        if (fragment == null) {
            return;
        }

        this.viewModel.submitRequest(fragment, this.academyId, organizeFilters.getStyleType(), organizeFilters.getAboveUnit(), organizeFilters.getUnit(), organizeFilters.getJob(), 0, searchText, 1, "name", 1, eventId, eventType, 3, false);
    }

    @Override
    public void onEmployeeSelected(Member member) {

    }

    @Override
    public void onPageSelected(int position) {
        AppUtils.log("onPageSelected");

        // Returning to page 0 re-fetches the list. membersFragment can still be null before the
        // pager has created the page.
        if (position == 0)
            if (membersFragment != null)
                membersFragment.refreshList();
    }

    /**
     * Both branches behave the same: they log whether the child back stack has entries and then
     * close the fragment whatever the group.
     */
    @Override
    public void onHeaderButtonClicked(EmployeeListFragment fragment, int group) {
        if (group == 2) {
            if(fragment.getChildFragmentManager().getBackStackEntryCount() > 0){
                AppUtils.log("has");
            }else {
                AppUtils.log("has not");
            }
            fragment.closeFragment();
        } else {
            if(fragment.getChildFragmentManager().getBackStackEntryCount() > 0){
                AppUtils.log("has");
            }else {
                AppUtils.log("has not");
            }
            fragment.closeFragment();
        }
    }

    /**
     * Turns each sorting with a non-empty name into a FilterOption. A direction is attached only
     * when getDirectionAvailable() is 0, with direction 1 giving ASC and any other value giving
     * DESC. The header icon is tinted once for each kept entry.
     */
    private void updateSortList() {
        sortItems = new ArrayList<>();
        if (sortings != null && !sortings.isEmpty()) {
            for (Object o : sortings) {
                S_Sorting s = (S_Sorting) o;
                if (AppUtils.nullIfEmpty(s.getName()) == null) {
                    continue;
                }
                FilterOption filterOption = new FilterOption();
                filterOption.setName(s.getName());
                if (s.getDirectionAvailable() == 0) {
                    filterOption.setOrder(s.getDirection() == 1 ? "ASC" : "DESC");
                }
                sortItems.add(filterOption);
                AppUtils.applyTint(headerIcon, Application_Schoox.getInstance().getSession().getThemeColor());
            }
        }

        // bindFilterView receives the rebuilt list even when it is empty.
        if (organizeFilters != null) {
            organizeFilters.bindFilterView(sortItems, filterIcon);
        }

        // The sort bar shows only when at least one option was built. Its adapter and horizontal
        // layout manager are created on first use and reused afterwards.
        if (sortItems != null && !sortItems.isEmpty()) {
            if (sortAdapter == null) {
                sortAdapter = new SortIconAdapter();
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                sortRecycler.setNestedScrollingEnabled(false);
                sortRecycler.setLayoutManager(mLayoutManager);

                sortRecycler.setAdapter(sortAdapter);
            }

            sortAdapter.setItems(sortItems);
            sortLayout.setVisibility(View.VISIBLE);
        } else {
            sortLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pager adapter with a single page, the employee list. Positions other than 0 get an empty
     * title and a null item.
     */
    private class TabsAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public TabsAdapter(FragmentManager fm) {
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
            switch (position) {
                case 0:
                    // A page the fragment manager restores itself is picked up in instantiateItem.
                    membersFragment = EmployeeListFragment.newInstance(1, false, null, -1, allMembers, false, EventDashboardFragment.this.dashboardFragment);
                    return membersFragment;
            }
            return null;
        }

        /**
         * super.instantiateItem returns the restored fragment when the manager has one and
         * otherwise calls getItem. Assigning here keeps membersFragment pointing at the attached
         * page in both cases.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                membersFragment = (EmployeeListFragment) item;
            }
            return item;
        }
    }


}
