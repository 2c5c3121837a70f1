/*
 * Lets the user pick academy members for an assessment request across three pager tabs: a
 * searchable team member list, plus unit and job lists that each open a member list for one item.
 * Every member fetch goes through MembersLoadTask, which posts filters to the academy server and
 * hands the parsed employees to a MemberListFragment. Page 0 replaces that fragment's list and
 * later pages append to it. A first-page load also reparses the unit and job dropdowns from the
 * same response and pushes them to the two SelectionFragments. The fragments call back through the
 * two callback interfaces, and selectedEmployees, which is handed to them, is sent on to the
 * request screen when Next is pressed.
 */
package core.schoox.skillsRequestAssessment.selectMember;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.skillsRequestAssessment.Activity_RequestAssessment;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import models.Employee;

import training.NamedOption;

import org.json.JSONObject;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

/**
 * Serves as the callback target for both fragment types. The picker and list fields are filled
 * only as fragments are created or report themselves, so each may still be null when a callback or
 * load arrives.
 */
public class Activity_SelectMember
        extends SchooxActivity
        implements SelectionFragment.SelectionCallbacks,
        MemberListFragment.MemberListCallbacks {

    private EditText searchBox;
    private ImageView clearButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private FrameLayout resultsContainer;
    private Button nextButton;

    private MemberListFragment teamPicker;
    private MemberListFragment unitsPicker;
    private SelectionFragment unitsList;
    private MemberListFragment jobsPicker;
    private SelectionFragment jobsList;

    /**
     * Read from the "acadId" extra or the saved state, and sent with every member request and to
     * the request screen.
     */
    private long academyId;
    /**
     * Given to the team picker and to every SelectionFragment, saved across recreation, and its
     * contents are what Next sends on.
     */
    private ArrayList selectedEmployees;

    /**
     * Despite its name, teamMembers holds the job dropdown and unitMembers the unit dropdown. Both
     * are parsed from a first-page response and stay empty until one arrives.
     */
    private ArrayList teamMembers = new ArrayList(); //jobs
    private ArrayList unitMembers = new ArrayList();
    private int selectedCount;
    /**
     * Time in milliseconds of the last edit that passed the length check; each delayed search
     * compares against it to skip itself when a newer edit exists.
     */
    public double lastSearchTime;
    private ArrayList searchResults = new ArrayList();
    /**
     * Set from the size of the latest page, and passed to the picker so it knows whether another
     * page may exist.
     */
    private boolean hasMore;
    private String searchString;

    /**
     * When the request screen returns RESULT_OK, the team list reloads with the current search so
     * it reflects the server's new state.
     */
    ActivityResultLauncher resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                onRequestResult(result);
            });

    private void onRequestResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            loadAllMembers(teamPicker);
        }
    }

    private void openRequestAssessment() {
        Intent intent = new Intent(this, Activity_RequestAssessment.class);
        intent.putExtra("employees",selectedEmployees);
        intent.putExtra("academyId",academyId);
        resultLauncher.launch(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activity_selectassigndialog_2);
        searchString = "";

        // A fresh start takes the academy id from the launching intent. A recreation restores
        // everything from the keys written in onSaveInstanceState, which must stay in step with
        // these reads.
        if (savedInstanceState == null) {
            academyId = getIntent().getExtras().getLong("acadId");
            this.selectedEmployees = new ArrayList();
        } else {
            selectedCount = savedInstanceState.getInt("selectedSize");
            searchString = savedInstanceState.getString("searchString", "");
            academyId = savedInstanceState.getLong("acadId");
            this.selectedEmployees = (ArrayList) savedInstanceState.getSerializable("selectedEmployees");
        }

        clearButton = findViewById(ViewIds.clearBtn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBox.setText("");
                searchString = "";
                // Clearing also resets searchString before reloading, so the team list comes back
                // unfiltered.
                loadAllMembers(teamPicker);
            }
        });

        searchBox = findViewById(ViewIds.searchET);
        searchBox.setHint(AppUtils.translate("Search"));
        searchBox.clearFocus();
        // A tap on the search box closes any member list open under the Units or Jobs tab,
        // returning those tabs to their item lists.
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jobsPicker != null) onHeaderClicked(jobsPicker, 2);
                if (unitsPicker != null) onHeaderClicked(unitsPicker, 1);
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Searches fire only for four or more characters or for an emptied box. For
                // example "ann" changes nothing, while "anna" schedules a search.
                if (s.length() > 3 || s.length() == 0) {
                    searchString = s.toString().trim();
                    try {
                        searchString = searchString.replace(" ", "+");
                    } catch (final Exception e) { AppUtils.logException(e);return;  }
                    // Acts as a debounce. An edit at t=0 posts a check for t=2000. If another edit
                    // lands at t=1500, then at t=2000 lastSearchTime 1500 > 0, so the first check
                    // returns and only the check posted by the last edit runs the search.
                    lastSearchTime = System.currentTimeMillis();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (lastSearchTime > System.currentTimeMillis() - 2000) {
                                return;
                            }
                            searchString = s.toString();
                            loadAllMembers(teamPicker);

                        }
                    }, 2000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        viewPager = findViewById(ViewIds.viewpager);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        tabLayout = findViewById(ViewIds.tabHost);
        // With three pages and a limit of three, every tab page stays alive, so the picker and
        // list fields are not lost when the user swipes away.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                AppUtils.log("onpage selected "+position);
                // Redraws the member list of the tab just shown, so selections made on another tab
                // appear; position 0 and anything else fall to the team picker.
                if (position == 1) {
                    if (unitsPicker != null) unitsPicker.refreshAdapter();
                } else if(position == 2) {
                    if (jobsPicker != null) jobsPicker.refreshAdapter();
                } else {
                    if (teamPicker != null) teamPicker.refreshAdapter();
                }
            }
        });

        //show results if something selected
        resultsContainer = findViewById(ViewIds.frameResultPanel);
        // Hidden until onSelectedCountChanged reports at least one selected member.
        resultsContainer.setVisibility(View.GONE);
        nextButton = findViewById(ViewIds.nextButton);
        nextButton.setText(AppUtils.translate("Next"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRequestAssessment();
            }
        });

        setToolbarTitle(AppUtils.translate("Request Assessment"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedEmployees",selectedEmployees);
        outState.putLong("acadId",academyId);
        outState.putString("searchString", searchString);
        outState.putInt("selectedSize",selectedCount);

    }

    /**
     * Fetches a later page for one member list. Tab 1 filters by unit id and tab 2 by job id, and
     * only those tabs read selectedOption; any other tab sends both ids as 0.
     */
    @Override
    public void loadMore(final MemberListFragment fragment, NamedOption selectedOption,
                         final int tab, final int page) {
        if (fragment == null) AppUtils.log("fragment is null");
        int unitId = 0;
        int jobId = 0;
        if (tab == 2) {
            jobId = selectedOption.getId();
            unitId = 0;
        } else if (tab == 1) {
            unitId = selectedOption.getId();
            jobId = 0;
        }

        // A unit's or job's later pages load without the search, as its first page does.
        MembersLoadTask task = new MembersLoadTask(fragment, academyId, unitId,
                jobId, page, (tab == 1 || tab == 2) ? "" : searchString, true);
        registerTask(task.execute(new String[0]));
    }

    /**
     * Loads page 0 of one unit's or job's members with no search, replacing whatever that list
     * held; a null fragment does nothing.
     */
    @Override
    public void loadUnitMembers(final MemberListFragment fragment, NamedOption selectedOption, int tab) {
        if (fragment == null) return;
        int unitId = 0;
        int jobId = 0;
        if (tab == 2) {
            jobId = selectedOption.getId();
            unitId = 0;
        } else if (tab == 1) {
            unitId = selectedOption.getId();
            jobId = 0;
        }
        MembersLoadTask task = new MembersLoadTask(fragment, academyId, unitId,
                jobId, 0, "", true);
        registerTask(task.execute(new String[0]));
    }

    /**
     * Builds the three tabs: position 0 is the team picker, and 1 and 2 are the unit and job
     * SelectionFragments.
     */
    private class TabsAdapter extends FragmentStatePagerAdapter
    {
        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                case 0:
                    teamPicker = MemberListFragment.newInstance(1, false, null, -1,
                            selectedEmployees, true);
                    return teamPicker;
                case 1:
                    unitsList = SelectionFragment.newInstance(1, 1, true);
                    return unitsList;
                case 2:
                    jobsList = SelectionFragment.newInstance(1, 2, true);
                    return jobsList;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * When the pager restores a saved fragment it returns it without calling getItem, so
         * teamPicker is reassigned here to keep it pointing at the live fragment.
         */
        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                teamPicker = (MemberListFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch(position)
            {
                case 0:
                    return AppUtils.translate("Team Members");
                case 1:
                    return AppUtils.translate("Units");
                case 2:
                    return AppUtils.translate("Jobs");
                default:
                    return "";
            }
        }
    }

    /**
     * Loads page 0 of the whole academy with the current search and no unit or job filter. It is
     * ignored while the team picker does not exist yet.
     */
    @Override
    public void loadAllMembers(MemberListFragment fragment) {
        if (fragment == null) return;
        MembersLoadTask task = new MembersLoadTask(fragment, academyId, 0,
                0, 0, searchString, true);
        registerTask(task.execute(new String[0]));
    }

    /**
     * Hands a SelectionFragment the dropdown from the most recent first-page load. Any tab other
     * than 2 is treated as Units.
     */
    @Override
    public void loadItems(SelectionFragment selectionFragment, int tab) {
        if (tab == 2) {
            jobsList = selectionFragment;
            jobsList.setResults(teamMembers, selectedEmployees, false);
        } else {
            unitsList = selectionFragment;
            unitsList.setResults(unitMembers, selectedEmployees, false);
        }
    }

    /**
     * Remembers the member list opened for a unit or job, so header clicks and search box taps can
     * close it later.
     */
    @Override
    public void showMembers(NamedOption item, int tab, MemberListFragment fragment) {
        if (tab == 2) {
            jobsPicker = fragment;
        } else {
            unitsPicker = fragment;
        }
    }

    @Override
    public void onMemberAdded(Employee employee) {
        //do nothing
    }

    /**
     * Closes the open member list and tells the tab's SelectionFragment to hide it. Expects
     * jobsList or unitsList to be set already.
     */
    @Override
    public void onHeaderClicked(MemberListFragment fragment, int tab) {
        if (tab == 2) {
            fragment.close();
            jobsList.hideMemberFragment();

        } else {
            fragment.close();
            unitsList.hideMemberFragment();
        }
    }

    /**
     * Stores the count for saving and fades the results panel in while at least one member is
     * selected.
     */
    @Override
    public void onSelectedCountChanged(int currentCount) {
        this.selectedCount = currentCount;

        TransitionManager.beginDelayedTransition(resultsContainer);
        resultsContainer.setVisibility(currentCount > 0 ? View.VISIBLE : View.GONE);
    }

    //Loads the academy members and passes the results to the list fragments
    private class MembersLoadTask extends AsyncTask
    {
        private final MemberListFragment picker;
        private final long academyId;
        private final int page;
        private final String search;
        private final int unitId;
        private final int jobId;
        /**
         * When true, a first-page response also refreshes the unit and job dropdowns; every caller
         * in this class passes true.
         */
        private final boolean updateLists;

        MembersLoadTask(MemberListFragment picker, long academyId, int unitId, int jobId,
                        int page, String search, boolean updateLists) {
            this.picker = picker;
            this.academyId = academyId;
            this.unitId = unitId;
            this.jobId = jobId;
            this.page = page;
            this.search = search;
            this.updateLists = updateLists;
        }

        /**
         * The params are not used; every request value comes from the fields set in the
         * constructor.
         */
        protected String requestEmployees(String...params) {
            //get root url
            String server = AppUtils.baseUrl;
            server += "academies/panel/organize/actions.php?action=getMain&page=individual";

            final HashMap<String, Object> postData = new HashMap<String, Object>();
            postData.put("search", search);
            // The page index is sent under "all"; 0 is the first page.
            postData.put("all", String.valueOf(page));
            postData.put("type", "request_assessment");
            postData.put("academyId", String.valueOf(academyId));
            postData.put("sDropDowns[sType]", "0");
            postData.put("sDropDowns[sAboveUnit]", "0");
            postData.put("sDropDowns[sUnit]", String.valueOf(unitId));
            postData.put("sDropDowns[sJob]", String.valueOf(jobId));
            postData.put("sorting", "name");
            postData.put("sorting_type", "1");
            postData.put("returnDropDowns", "true");
            postData.put("hasCompleted", "0");
            postData.put("onlyReg", "0");
            postData.put("id", "undefined");
            postData.put("billingId", "undefined");
            postData.put("roleId", "undefined");

            //Do the request and get the response
            String message = HttpClient.INSTANCE.doPostRequest(server, 1, postData, null, true);
            AppUtils.log(message);
            return message;

        }
        protected void handleResponse(String response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    // Writes to the activity's shared searchResults field, which the last finished
                    // task overwrites.
                    searchResults = Employee.parseList(new JSONObject(response));
                    boolean showMessage = false;
                    try {
                        // A missing or non-boolean "showMessage" leaves the flag false instead of
                        // failing the whole response.
                        showMessage = new JSONObject(response).getBoolean("showMessage");
                    } catch (Exception e){}
                    // Treats a page as full when its size is a multiple of ten: 10 or 20 results
                    // set hasMore, while 7 does not.
                    hasMore = searchResults.size()%10==0;
                    if (page == 0) {
                        picker.setMembers(searchResults, hasMore, showMessage);
                        if (updateLists) {
                            teamMembers = ApiJsonParser.parseJobDropdownList(response);
                            unitMembers = ApiJsonParser.parseUnitDropdown(response);

                            // Reads the activity's current searchString rather than this task's
                            // search, so the dropdowns filter by whatever the box holds when the
                            // response lands.
                            if (searchString.length()>0) {
                                if (unitsList != null) {
                                    unitsList.filterItems(unitMembers, selectedEmployees, searchString, showMessage);
                                }
                                if (jobsList != null) {
                                    jobsList.filterItems(teamMembers, selectedEmployees, searchString, showMessage);
                                }
                            } else {
                                if (unitsList != null) unitsList.setResults(unitMembers, selectedEmployees, showMessage);
                                if (jobsList != null) jobsList.setResults(teamMembers, selectedEmployees, showMessage);
                            }
                        }
                    } else {
                        searchResults = Employee.parseList(new JSONObject(response));
                        picker.appendMembers(searchResults, hasMore);
                    }

                } else {
                    // A null response, meaning the request failed, shows the generic error; a
                    // parse failure in the catch below does the same after logging.
                    AppUtils.showError(Activity_SelectMember.this);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showError(Activity_SelectMember.this);
            }
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // Copies the raw Object[] arguments into a String[] for requestEmployees. Callers pass
            // an empty array, so it is empty.
            return requestEmployees(java.util.Arrays.copyOf(args, args.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Only first-page loads show spinners; paging leaves the current list visible while
            // more rows load.
            if (page > 0) return;
            if (jobsList != null && updateLists) jobsList.showProgress();
            if (unitsList != null && updateLists) unitsList.showProgress();
            if (picker != null) picker.showLoading();
        }
    }

}
