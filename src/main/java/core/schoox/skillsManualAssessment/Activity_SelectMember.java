/*
 * Lets the user pick a team member for manual assessment from three tabs: a searchable, sortable
 * member list, and Units and Jobs pickers that each open a member list for the chosen unit or job.
 * Every member load goes through LoadMembersTask, which posts the academy, unit, job, page value,
 * search text and active sort field to the server and hands the parsed members to the fragment
 * that asked. A first-page load also refreshes the unit and job dropdown lists in the two picker
 * fragments. Typing is debounced by two seconds before a reload, and the sort fields, search text,
 * academy id and selection survive recreation. Picking a member opens
 * Activity_ManualAssessmentList with a SelectionState.
 */
package core.schoox.skillsManualAssessment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.skills.model.SelectionState;
import core.schoox.content_library.ContentLibraryPickerFragment;
import core.schoox.content_library.TeamMembersFragment;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import sorting.SortDialogFragment;
import sorting.SortingField;

import training.NamedOption;
import training.TrainingRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class Activity_SelectMember extends SchooxActivity implements ContentLibraryPickerFragment.SelectionListener, TeamMembersFragment.TeamMembersListener, SortDialogFragment.SortingListener {
    /**
     * Last count reported through onCountChanged, saved and restored with the instance state.
     */
    private int selectedSize;
    private EditText searchEditText;
    private ImageView clearButton;
    private String searchString;
    private ImageButton sortButton;
    /**
     * Holds SortingField entries; the active one is the first whose order is not -1, and
     * onSortingChanged sets every non-matching entry to -1.
     */
    private ArrayList sortingFields;
    private int academyId;
    private boolean hasMoreResults;
    private TeamMembersFragment teamMembersFragment;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ContentLibraryPickerFragment unitsFragment;
    private ContentLibraryPickerFragment jobsFragment;
    /**
     * Reference to this activity, used by LoadMembersTask to show its error message.
     */
    private Activity_SelectMember activity;
    /**
     * Job and unit dropdown lists parsed from the latest first-page response; they are empty until
     * that response arrives and are handed to a picker fragment when it reports ready.
     */
    private ArrayList jobsList = new ArrayList();
    private ArrayList unitsList = new ArrayList();
    private ArrayList teamMembers = new ArrayList();
    /**
     * Restored from saved state or started empty, and passed to every member and picker fragment.
     */
    private ArrayList selectedEmployees;
    /**
     * Member lists opened inside the Units and Jobs tabs, recorded by onUnitSelected; they stay
     * null until a unit or job is chosen.
     */
    private TeamMembersFragment unitsMembersFragment;
    private TeamMembersFragment jobsMembersFragment;
    /**
     * Wall-clock milliseconds of the latest keystroke, compared by the delayed search check in
     * onCreate.
     */
    public double lastTypedTime;

    @Override
    public void onCountChanged(int count) {
        selectedSize = count;
    }

    @Override
    public void onMemberSelected(TrainingRecord member) {
        SelectionState state = new SelectionState();
        state.setMember(member);
        // The flag is set only when the chosen member's id equals the current user's id.
        state.setFlagged(member.getId() == Application_Schoox.getCurrentUser().getId());
        Intent intent = new Intent(Activity_SelectMember.this, Activity_ManualAssessmentList.class);
        intent.putExtra("viewModel", state);
        startActivity(intent);
    }

    @Override
    public void onFragmentReady(ContentLibraryPickerFragment fragment, int category) {
        // Category 2 is the Jobs tab and any other value the Units tab, matching the second
        // argument given to ContentLibraryPickerFragment.newInstance in SectionsPagerAdapter. The
        // ready fragment replaces the stored reference and at once gets the lists loaded so far.
        if (category == 2) {
            jobsFragment = fragment;
            jobsFragment.showUnits(jobsList, selectedEmployees, false);
        } else {
            unitsFragment = fragment;
            unitsFragment.showUnits(unitsList, selectedEmployees, false);
        }
    }

    @Override
    public void onUnitSelected(NamedOption option, int category, TeamMembersFragment fragment) {
        // Keeps the opened member list per category, so a tab switch can refresh it and a tap on
        // the search field can close it.
        if (category == 2) {
            jobsMembersFragment = fragment;
        } else {
            unitsMembersFragment = fragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_select_member_manual);
        setToolbarTitle(AppUtils.translate("Select team member"));
        activity = this;
        searchString = "";
        // A fresh start takes the academy from the application. On recreation the academy, search
        // text and count come from the bundle, so later loads rebuild the same query.
        if (savedInstanceState == null) {
            academyId = ((Application_Schoox) getApplication()).getCurrentAcademy().getId();
        } else {
            selectedSize = savedInstanceState.getInt("selectedSize");
            searchString = savedInstanceState.getString("searchString", "");
            academyId = savedInstanceState.getInt("acadId");
        }
        clearButton = findViewById(ViewIds.clear_search);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the search and reloads page 0 of the top-level list, which also
                // refreshes the unit and job lists.
                searchEditText.setText("");
                searchString = "";
                onSetupWithoutHeader(teamMembersFragment);
            }
        });
        searchEditText = findViewById(ViewIds.search_field);
        searchEditText.setHint(AppUtils.translate("Search"));
        searchEditText.clearFocus();
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the search field closes any open unit or job member list, through
                // onAddPressed, returning those tabs to their picker lists.
                if (jobsMembersFragment != null) {
                    onAddPressed(jobsMembersFragment, 2);
                }
                if (unitsMembersFragment != null) {
                    onAddPressed(unitsMembersFragment, 1);
                }

            }
        });
        sortButton = findViewById(ViewIds.sort_button);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                // Debounce: each keystroke stores its time and posts a check 2000 ms later. The
                // check returns early if any key came within the last 2 s. For example, with keys
                // at t=0 and t=1500, the check at 2000 sees 1500 > 0 and returns, while the check
                // at 3500 sees 1500 > 1500 false and runs the search.
                lastTypedTime = System.currentTimeMillis();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (lastTypedTime
                                > (System.currentTimeMillis() - 2000)) {
                            // There was some key event in last 2 seconds
                            return;
                        }
                        searchString = text.toString();
                        onSetupWithoutHeader(teamMembersFragment);
                    }
                }, 2000);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Without saved state there is a single "name" field with order 1, which makes it the
        // active sort.
        if (savedInstanceState != null) {
            selectedEmployees = (ArrayList) savedInstanceState.getSerializable("selectedEmployees");
            sortingFields = (ArrayList) savedInstanceState.getSerializable("sortingFields");
        } else {
            selectedEmployees = new ArrayList();
            sortingFields = new ArrayList();
            sortingFields.add(new SortingField("name", 1, AppUtils.translate("Name")));
        }
        viewPager = findViewById(ViewIds.view_pager);
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        tabLayout = findViewById(ViewIds.tabs);
        // With only three pages, a limit of 3 keeps every page alive while swiping, so the stored
        // fragment references stay attached.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AppUtils.log("onpage selected " + position);
                // Positions follow getPageTitle: 0 is Team Members, 1 is Units and 2 is Jobs. Each
                // refreshes the member list shown in that tab, if one exists.
                if (position == 1) {
                    if (unitsMembersFragment != null) {
                        unitsMembersFragment.refreshAdapter();
                    }
                } else if (position == 2) {
                    if (jobsMembersFragment != null) {
                        jobsMembersFragment.refreshAdapter();
                    }
                } else {
                    if (teamMembersFragment != null) {
                        teamMembersFragment.refreshAdapter();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Because getActiveSortingField falls back to a "name" field, the button is also activated
        // when no field is active.
        sortButton.setActivated(Objects.equals(getActiveSortingField().key, "name"));
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySorting();
            }
        });
    }

    private void applySorting() {
        SortDialogFragment dialog = SortDialogFragment.newInstance(sortingFields);
        showDialogFragment(dialog);
    }

    /**
     * Returns the first field whose order is not -1. If the list is empty or every order is -1, it
     * returns a new "name" field with order 1 and an empty title.
     */
    private SortingField getActiveSortingField() {
        for (SortingField field : (ArrayList<SortingField>) sortingFields) {
            if (field.order != -1) {
                return field;
            }
        }
        return new SortingField("name", 1, "");
    }

    @Override
    public void onSortingChanged(String field, int direction) {
        // Entries are replaced with new SortingField objects: fields whose key equals the chosen
        // one get the new direction and all others get -1. The top-level list is then reloaded
        // from page 0 with the new sort.
        for (int i = 0; i < sortingFields.size(); i++) {
            SortingField currentField = (SortingField) sortingFields.get(i);
            String label = currentField.key;
            if (Objects.equals(label, field)) {
                sortingFields.set(i, new SortingField(currentField.key, direction, currentField.title));
            } else {
                sortingFields.set(i, new SortingField(currentField.key, -1, currentField.title));
            }
        }
        sortButton.setActivated(Objects.equals(getActiveSortingField().key, "name"));
        onSetupWithoutHeader(teamMembersFragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate.
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedEmployees", selectedEmployees);
        outState.putSerializable("sortingFields", sortingFields);
        outState.putInt("acadId", academyId);
        outState.putString("searchString", searchString);
        outState.putInt("selectedSize", selectedSize);
    }

    @Override
    public void onAddPressed(TeamMembersFragment fragment, int category) {
        // The back stack check only logs. Either branch closes the given member list and hides the
        // detail of the matching picker, so jobsFragment or unitsFragment must already be set.
        if (category == 2) {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                AppUtils.log("has");
            } else {
                AppUtils.log("has not");
            }
            fragment.close();
            jobsFragment.hideDetail();
        } else {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                AppUtils.log("has");
            } else {
                AppUtils.log("has not");
            }
            fragment.close();
            unitsFragment.hideDetail();
        }
    }

    @Override
    public void onLoadMore(TeamMembersFragment fragment, NamedOption option, int category, int load) {
        // A null fragment is only logged; the task is still started.
        if (fragment == null) {
            AppUtils.log("fragment is null");
        }
        // Category 1 fills the unit id and category 2 the job id; any other category sends 0 for
        // both.
        int unitId = 0;
        int jobId = 0;
        if (category == 2) {
            jobId = option.getId();
        } else if (category == 1) {
            unitId = option.getId();

        }
        // The current search text is kept while paging the unfiltered list. A unit's or job's
        // pages load without it, as onSetupHeader below starts its page 0.
        new LoadMembersTask(fragment, academyId, unitId, jobId, load, (category == 1 || category == 2) ? "" : searchString, true, getActiveSortingField()).execute(new String[0]);
    }

    @Override
    public void onSetupHeader(TeamMembersFragment fragment, NamedOption option, int category) {
        // Loads page 0 of the chosen unit or job with an empty search. Because the page value is
        // 0, handleResult replaces the list and also refreshes the dropdown lists. A null fragment
        // returns without loading.
        if (fragment == null) {
            return;
        }
        int unitId = 0;
        int jobId = 0;
        if (category == 2) {
            jobId = option.getId();
        } else if (category == 1) {
            unitId = option.getId();

        }
        (new LoadMembersTask(fragment, academyId, unitId, jobId, 0, "", true, getActiveSortingField())).execute(new String[0]);
    }

    @Override
    public void onSetupWithoutHeader(TeamMembersFragment fragment) {
        if (fragment == null) {
            return;
        }

        (new LoadMembersTask(fragment, academyId, 0, 0, 0, searchString, true, getActiveSortingField())).execute(new String[0]);
    }

    /**
     * Three tabs. getItem stores each fragment it creates in the activity's fields.
     * instantiateItem also captures page 0, because a fragment restored by
     * FragmentStatePagerAdapter comes back without a getItem call; the pickers are re-captured
     * through onFragmentReady instead.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    TeamMembersFragment fragment = TeamMembersFragment.newInstance(1, false, null, -1, selectedEmployees, true);
                    teamMembersFragment = fragment;
                    return fragment;
                case 1:
                    ContentLibraryPickerFragment fragment1 = ContentLibraryPickerFragment.newInstance(1, 1, true);
                    unitsFragment = fragment1;
                    return fragment1;
                case 2:
                    ContentLibraryPickerFragment fragment2 = ContentLibraryPickerFragment.newInstance(1, 2, true);
                    jobsFragment = fragment2;
                    return fragment2;
            }
            // Positions outside 0–2 give null; getCount keeps the pager within that range.
            return null;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                teamMembersFragment = (TeamMembersFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return AppUtils.translate("Team Members");
                case 1:
                    return AppUtils.translate("Units");
                case 2:
                    return AppUtils.translate("Jobs");
            }
            return "";
        }
    }

    /**
     * One request per instance. The constructor fixes the search text and sort field, so changes
     * made while a request runs do not alter it. allFlag carries the page value: 0 replaces the
     * list, and any larger value appends to it.
     */
    private class LoadMembersTask extends AsyncTask {
        private final int allFlag;
        private final int academyId;
        private final int unitId;
        private final int jobId;
        private final TeamMembersFragment fragment;
        private final boolean showProgress;
        private final String search;
        private final SortingField sorting;

        LoadMembersTask(TeamMembersFragment fragment, int academyId, int unitId, int jobId, int all, String search, boolean showProgress, SortingField sorting) {
            this.fragment = fragment;
            this.academyId = academyId;
            this.unitId = unitId;
            this.jobId = jobId;
            allFlag = all;
            this.showProgress = showProgress;
            this.sorting = sorting;
            this.search = search;
        }

        protected String fetchMembers(String... args) {
            // Form parameters: the sort order and key come from the fixed sort field, the unit and
            // job ids go into the dropdown filters, and "all" carries the page value.
            String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getMain&page=members";

            HashMap<String, Object> params = new HashMap();
            params.put("academyId", String.valueOf(academyId));
            params.put("membersType", "3");

            params.put("order", String.valueOf(sorting.order));
            params.put("sorting_type", String.valueOf(sorting.key));
            params.put("returnDropDowns", "true");
            params.put("type", "skills");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", String.valueOf(unitId));
            params.put("sDropDowns[sJob]", String.valueOf(jobId));
            params.put("search", search);
            params.put("all", String.valueOf(allFlag));
            params.put("fetchSkills", "2");
            // Runs on the AsyncTask background thread; a null result is handled in handleResult.
            String res =  ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
            AppUtils.log(res);
            return res;
        }

        protected void handleResult(String response) {
            // Calls AsyncTask's own onPostExecute directly, not the override below, so this method
            // is not re-entered.
            super.onPostExecute(response);

            try {
                if (response != null) {
                    teamMembers = ApiJsonParser.parseMemberSearch(response);
                    boolean showMessage = false;
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // showMessage stays false when the key is missing or the JSON cannot be
                        // read.
                        showMessage = jObj.getBoolean("showMessage");
                    } catch (Exception e) {
                    }
                    // A page that holds an exact multiple of ten members counts as having more. An
                    // empty response sets hasMoreResults to false.
                    hasMoreResults = (!teamMembers.isEmpty() && teamMembers.size() % 10 == 0);
                    // Page-0 loads, including unit and job loads from onSetupHeader, replace the
                    // list and refresh both dropdowns. With a non-empty search, the pickers filter
                    // by the activity's current searchString, not by this task's search.
                    if (allFlag == 0) {
                        fragment.setMembers(teamMembers, hasMoreResults, showMessage);
                        if (showProgress) {
                            jobsList = ApiJsonParser.parseJobDropdownList(response);
                            unitsList = ApiJsonParser.parseUnitDropdown(response);
                            if (searchString.length() > 0) {
                                if (unitsFragment != null) {
                                    unitsFragment.filterUnits(unitsList, selectedEmployees, searchString, showMessage);
                                }
                                if (jobsFragment != null) {
                                    jobsFragment.filterUnits(jobsList, selectedEmployees, searchString, showMessage);
                                }
                            } else {
                                if (unitsFragment != null) {
                                    unitsFragment.showUnits(unitsList, selectedEmployees, showMessage);
                                }
                                if (jobsFragment != null) {
                                    jobsFragment.showUnits(jobsList, selectedEmployees, showMessage);
                                }
                            }
                        }
                    } else {
                        // Parses the same response again and appends the result, so paging keeps
                        // the rows already shown.
                        teamMembers = ApiJsonParser.parseMemberSearch(response);
                        fragment.appendMembers(teamMembers, hasMoreResults);
                    }
                } else {
                    // A null response shows the error message; any exception thrown while parsing
                    // or updating fragments is logged and shows it too.
                    AppUtils.showErrorMessage(activity);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showErrorMessage(activity);
            }

        }

        @Override
        protected Object doInBackground(Object[] args) {
            // The raw AsyncTask passes Object[]; copyOf turns it into the String[] that
            // fetchMembers declares. Every call here executes with an empty array, and
            // fetchMembers does not read it.
            return fetchMembers(java.util.Arrays.copyOf(args, args.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object response) {
            handleResult((String) response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paging loads show no indicator, so the list already on screen stays. First-page
            // loads show loading on both pickers when showProgress is set, and on the requesting
            // fragment.
            if (allFlag > 0) {
                return;
            }
            if (jobsFragment != null && showProgress) {
                jobsFragment.showLoading();
            }
            if (unitsFragment != null && showProgress) {
                unitsFragment.showLoading();
            }
            if (fragment != null) {
                fragment.showLoading();
            }
        }
    }

}
