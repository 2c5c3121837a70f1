/*
 * Lets the user pick a member for one skill or job performance item (mode 0 sends it as a skill,
 * other modes as a job) and opens that member's performance stats. A three-page ViewPager holds a
 * team-member list and two group tabs, units and jobs; the fragments call back into this activity
 * through SelectionCallbacks and OnMemberSelectListener. Every load goes through LoadMembersTask,
 * which posts to the organize members endpoint. A first page replaces the target list and
 * refreshes the unit and job option lists kept in unitMembers and teamMembers, while later pages
 * are appended. Typed searches are debounced and reload the team tab through onShowUnits.
 */
package core.schoox.skillsAndJobsPerformance.selectMember;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.skillsUserPerformance.Activity_UserPerformanceStats;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.PagingCursor;
import app.resources2.ViewIds;

import skills2.PerformanceItem;
import academy.AcademyMember;
import reports.ListItemBase;
import training.NamedOption;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Activity_SelectMember extends SchooxActivity implements UnitSelectFragment.SelectionCallbacks, MemberSelectFragment.OnMemberSelectListener {

    /**
     * Millisecond stamp of the newest keystroke that qualified for a search; each delayed search
     * runnable compares against it to decide whether it is still the newest.
     */
    public double lastSearchTime;
    /**
     * Last count reported by onMembersCountChanged; it lives only in this field and in the saved
     * bundle.
     */
    private int selectedSize;
    private ArrayList selectedEmployees;
    /**
     * Current query with spaces turned into "+", or empty when there is no search; it is sent only
     * with team-level loads.
     */
    private String searchString;
    private long academyId;
    /**
     * 0 makes LoadMembersTask send the item id as skillId; any other value sends it as jobId.
     */
    private int mode;
    private PerformanceItem performanceInfo;
    private TabLayout tabLayout;
    private MemberSelectFragment teamListFragment;
    private UnitSelectFragment unitsGroupFragment;
    private UnitSelectFragment jobsGroupFragment;
    private MemberSelectFragment unitsListFragment;
    private MemberSelectFragment jobsListFragment;
    /**
     * Shared by all tasks and overwritten by whichever response arrives last.
     */
    private boolean hasNextPage;
    private EditText searchField;
    private ViewPager viewPager;
    /**
     * Holds the job option list from the last first-page response and feeds the jobs tab;
     * unitMembers holds the unit options for the units tab.
     */
    private ArrayList teamMembers = new ArrayList();
    private ArrayList unitMembers = new ArrayList();
    private ArrayList loadedMembers = new ArrayList();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_select_member_jobs);

        this.searchString = "";

        // On first launch the intent extras must be present with acadId, mode and performanceInfo;
        // on recreation the same keys come back from onSaveInstanceState.
        if (savedInstanceState == null) {
            this.academyId = getIntent().getExtras().getLong("acadId");
            this.mode = getIntent().getExtras().getInt("mode");
            this.selectedEmployees = new ArrayList();
            performanceInfo = (PerformanceItem) getIntent().getExtras().getSerializable("performanceInfo");
        } else {
            selectedSize = savedInstanceState.getInt("selectedSize");
            searchString = savedInstanceState.getString("searchString", "");
            this.academyId = savedInstanceState.getLong("acadId");
            this.mode = savedInstanceState.getInt("mode");
            this.selectedEmployees = (ArrayList) savedInstanceState.getSerializable("selectedEmployees");
            performanceInfo = (PerformanceItem) savedInstanceState.getSerializable("performanceInfo");



        }

        clearButton = findViewById(ViewIds.clearSearch);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchField.setText("");
                searchString = "";
                onShowUnits(teamListFragment);
            }
        });



        this.searchField = findViewById(ViewIds.searchField);
        this.searchField.setHint(AppUtils.translate("Search"));
        this.searchField.clearFocus();
        // Tapping the search field closes any open job or unit member list and resets that tab's
        // selection, so the search works at the top level.
        this.searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jobsListFragment != null)
                    onHeaderClick(jobsListFragment, 2);
                if (unitsListFragment != null)
                    onHeaderClick(unitsListFragment, 1);
            }
        });
        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Only texts longer than 3 characters, or an empty one, trigger a search: "abc" is
                // ignored, "abcd" searches, and clearing reloads the unfiltered list.
                if (text.length() > 3 || text.length() == 0) {
                    searchString = text.toString().trim();
                    try {
                        // For example "ann lee" becomes "ann+lee"; handleResponse turns "+" back
                        // into spaces for local filtering.
                        searchString = searchString.replace(" ", "+");
                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                        return;
                    }
                    lastSearchTime = System.currentTimeMillis();
                    // Captures this keystroke's query so the delayed runnable restores exactly
                    // this text even if searchString changed meanwhile.
                    final String query = searchString;
                    // Search only once typing has paused for two seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Every qualifying keystroke posts its own runnable; one typed 1 s
                            // after another sees the newer stamp and returns, so only the last
                            // keystroke of a burst loads.
                            if (lastSearchTime > System.currentTimeMillis() - 2000)
                                return;
                            // This uses the trimmed text with the "+" replacement done above.
                            searchString = query;
                            onShowUnits(teamListFragment);
                        }
                    }, 2000);


                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        this.viewPager = this.findViewById(ViewIds.viewPager);
        // With only three pages, an offscreen limit of 3 keeps every page alive, so the field
        // references below stay pointed at live fragments.
        this.viewPager.setAdapter(new MemberPagerAdapter(getSupportFragmentManager()));
        this.tabLayout = this.findViewById(ViewIds.tabLayout);
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AppUtils.log("onpage selected " + position);
                if (position == 1) {
                    if (unitsListFragment != null)
                        unitsListFragment.refreshAdapter();
                } else if (position == 2) {
                    if (jobsListFragment != null)
                        jobsListFragment.refreshAdapter();
                } else {
                    if (teamListFragment != null)
                        teamListFragment.refreshAdapter();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // performanceInfo must be non-null here, from the intent or the bundle.
        setActivityTitle(performanceInfo.name);


    }




    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedEmployees", selectedEmployees);
        outState.putSerializable("performanceInfo", performanceInfo);

        outState.putLong("acadId", this.academyId);
        outState.putString("searchString", searchString);
        outState.putInt("selectedSize", selectedSize);
        outState.putInt("mode", this.mode);


    }

    private ImageView clearButton;


    /**
     * Fixed three-page adapter whose getItem records each new fragment in the activity's fields.
     */
    private class MemberPagerAdapter extends FragmentStatePagerAdapter {
        public MemberPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            // After recreation the pager can hand back a restored fragment without calling
            // getItem, so the team fragment is captured again here; the group fragments are
            // captured again through onFragmentReady.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                teamListFragment = (MemberSelectFragment) item;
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

        @Override
        public Fragment getItem(int position) {
            Fragment frg;
            switch (position) {

                case 0:
                    // The team tab receives the shared selectedEmployees list itself.
                    frg = MemberSelectFragment.newInstance(1, false, null, -1, selectedEmployees, true);
                    teamListFragment = (MemberSelectFragment) frg;
                    return teamListFragment;
                case 1:
                    // The units and jobs tabs differ only in the second argument, 1 and 2, the
                    // values this class uses as groupId and level for units and jobs.
                    frg = UnitSelectFragment.newInstance(1, 1, true);
                    unitsGroupFragment = (UnitSelectFragment) frg;
                    return unitsGroupFragment;
                case 2:
                    frg = UnitSelectFragment.newInstance(1, 2, true);
                    jobsGroupFragment = (UnitSelectFragment) frg;
                    return jobsGroupFragment;

            }
            return null;
        }
    }

    @Override
    public void onFragmentReady(UnitSelectFragment targetFragment, int level) {
        if (level == 2) {
            this.jobsGroupFragment = targetFragment;

            this.jobsGroupFragment.showResults(teamMembers, selectedEmployees, false);
        } else {
            this.unitsGroupFragment = targetFragment;
            this.unitsGroupFragment.showResults(unitMembers, selectedEmployees, false);
        }

    }

    @Override
    public void onMemberClick(AcademyMember member) {
        // Open the member's performance stats
        Intent intent = new Intent(this, Activity_UserPerformanceStats.class);
        // Newlines in the name become spaces, and the score is truncated to an int, so 87.9
        // becomes 87.
        intent.putExtra("academyMember", new Activity_UserPerformanceStats.Member(member.id, member.name.replace("\n", " "), member.photo));
        intent.putExtra("performanceInfo", new ListItemBase(performanceInfo.id, performanceInfo.name, (int) member.getScore(), performanceInfo.isJob, performanceInfo.isPercentage));
        intent.putExtra("mode", "emptyMode");
        intent.putExtra("userPerformanceTimeline", member.timeline);
        startActivity(intent);
    }

    @Override
    public void loadMoreMembers(MemberSelectFragment fragment, NamedOption item, int groupId, int page) {
        if (fragment == null)
            AppUtils.log("fragment is null");

        int actualUnitId = 0;
        int jobId = 0;
        if (groupId == 2)
            jobId = item.getId();

        else if (groupId == 1)
            actualUnitId = item.getId();

        // A null fragment is only logged here, and the task later fails with an exception that
        // shows the error message.
        // A unit's or job's later pages load without the search, as its first page does.
        this.trackTask(new LoadMembersTask(fragment, this.academyId, this.performanceInfo.id, actualUnitId, jobId, page, (groupId == 1 || groupId == 2) ? "" : this.searchString, true).execute(new String[0]));
    }

    @Override
    public void openUnit(MemberSelectFragment fragment, NamedOption item, int groupId) {

        if (fragment == null)
            return;

        int actualUnitId = 0;
        int jobId = 0;
        if (groupId == 2) {
            jobId = item.getId();
        }
        else if (groupId == 1) {
            actualUnitId = item.getId();

        }


       this.trackTask(new LoadMembersTask(fragment, this.academyId, this.performanceInfo.id, actualUnitId, jobId, 0, "", true).execute(new String[0]));
    }

    @Override
    public void onHeaderClick(MemberSelectFragment fragment, int groupId) {

        if (groupId == 2) {

            fragment.dismissFragment();
            jobsGroupFragment.resetSelection();
        }

        else {

            fragment.dismissFragment();
            unitsGroupFragment.resetSelection();
        }
    }

    /**
     * One members request per execution; its settings are fixed at construction, but it reads the
     * activity's mode, searchString and group fragments when it runs.
     */
    private class LoadMembersTask extends AsyncTask {

        private final MemberSelectFragment fragment;
        private final long itemId;
        private final int jobId;
        private final int unitId;
        /**
         * Page number: 0 is a first load that replaces lists and shows loading indicators,
         * anything above 0 appends quietly.
         */
        private final int allFlag;
        private final String searchText;
        private final long academyId;
        private final boolean updateLists;

        LoadMembersTask(MemberSelectFragment fragment, long academyId, long itemId, int unitId, int jobId, int allFlag, String searchText, boolean updateLists) {
            this.fragment = fragment;
            this.academyId = academyId;
            this.itemId = itemId;
            this.unitId = unitId;
            this.jobId = jobId;
            this.allFlag = allFlag;
            this.updateLists = updateLists;
            this.searchText = searchText;
        }

        protected String fetchMembers(String... params) {
            // Only unit, job, search, page and the item id vary between calls; every other
            // parameter is constant.
            String reqUrl = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getMain&page=members&skillsRating=true";
            HashMap<String, Object> postParameters = new HashMap<>();
            postParameters.put("academyId", String.valueOf(academyId));
            postParameters.put("membersType", "3");
            postParameters.put("order", "1");
            postParameters.put("returnDropDowns", "true");

            postParameters.put("sDropDowns[sType]", "0");
            postParameters.put("sDropDowns[sAboveUnit]", "0");
            postParameters.put("sDropDowns[sUnit]", String.valueOf(unitId));
            postParameters.put("sDropDowns[sJob]", String.valueOf(jobId));


            postParameters.put("search", searchText);
            postParameters.put("all", String.valueOf(allFlag));

            if (mode == 0)
                postParameters.put("skillId", String.valueOf(itemId));
            else
                postParameters.put("jobId", String.valueOf(itemId));



            // Runs on the background thread through doInBackground; a null result leads to the
            // error message in handleResponse.
            String data = ApiService.INSTANCE.doPostRequest(reqUrl, 1, postParameters, null, true);

            AppUtils.log(data);

            return data;
        }


        /**
         * Runs on the UI thread through onPostExecute; a null body or any parsing exception ends
         * in the error message.
         */
        protected void handleResponse(String json) {
            super.onPostExecute(json);
            try {
                if (json != null) {
                    // This count also drives hasNextPage: 10 or 20 members give true, 7 or 0 give
                    // false.
                    loadedMembers = AcademyMember.parseList(new JSONObject(json));

                    boolean hideEyes = false;

                    try {
                        // The optional showMessage flag becomes hideEyes for every list shown;
                        // without the key it stays false.
                        hideEyes = new JSONObject(json).getBoolean("showMessage");
                    } catch (Exception e) {
                        // no messages
                    }

                    // a full page of 10 means more may follow
                    hasNextPage = loadedMembers.size() > 0 && loadedMembers.size() % 10 == 0;


                    // A response without score.ratingType throws here, before any list is shown,
                    // and ends in the error message.
                    fragment.setDisplayMode(PagingCursor.findBy(new JSONObject(json).getJSONObject("score").getInt("ratingType")));



                    // A first page replaces the target list, and a later page is appended to it.
                    if (allFlag == 0) {
                        fragment.showMembers(loadedMembers, hasNextPage, hideEyes);

                        // Every call site in this class passes updateLists as true, so each first
                        // page also refreshes both group tabs.
                        if (updateLists) {
                            teamMembers = ApiJsonParser.parseJobDropdownList(json);
                            unitMembers = ApiJsonParser.parseUnitDropdown(json);

                        // With a search active, the group lists are filtered by the search text,
                        // with its spaces back in place of "+", instead of shown whole.
                        if (searchString.length() > 0) {
                            if (unitsGroupFragment != null)
                                unitsGroupFragment. filterMembers(unitMembers, selectedEmployees, searchString.replace("+", " "), hideEyes);
                            if (jobsGroupFragment != null)
                                jobsGroupFragment.filterMembers(teamMembers, selectedEmployees, searchString.replace("+", " "), hideEyes);
                        } else {
                            if (unitsGroupFragment != null)
                                unitsGroupFragment.showResults(unitMembers, selectedEmployees, hideEyes);
                            if (jobsGroupFragment != null)
                                jobsGroupFragment.showResults(teamMembers, selectedEmployees, hideEyes);
                        }
                        }
                    } else {
                        loadedMembers = AcademyMember.parseList(new JSONObject(json));
                        fragment.appendMembers(loadedMembers, hasNextPage);
                    }




                } else {
                    AppUtils.showErrorMessage(Activity_SelectMember.this);
                }
            } catch (Exception ex) {
                AppUtils.logException(ex);
                AppUtils.showErrorMessage(Activity_SelectMember.this);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The String[] copy only satisfies fetchMembers' signature; the request uses the
            // task's fields, and execute is given an empty array.
            return fetchMembers(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            String json = (String) result;

            handleResponse(json);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (allFlag > 0)
                return;

            if (jobsGroupFragment != null && updateLists)
                jobsGroupFragment.showLoading();

            if (unitsGroupFragment != null && updateLists)
                unitsGroupFragment.showLoading();

            if (fragment != null)
                fragment.showLoading();
        }
    }


    @Override
    public void onShowUnits(MemberSelectFragment fragment) {

        if (fragment == null)
            return;


        this.trackTask(new LoadMembersTask(fragment, this.academyId, this.performanceInfo.id, 0, 0, 0, this.searchString, true).execute(new String[0]));
    }

    @Override
    public void onMembersCountChanged(int size) {
        this.selectedSize = size;
    }

    @Override
    public void openMembers(NamedOption item, int groupId, MemberSelectFragment fragment) {

        if (groupId == 2)
            jobsListFragment = fragment;
        else
            unitsListFragment = fragment;
    }


}
