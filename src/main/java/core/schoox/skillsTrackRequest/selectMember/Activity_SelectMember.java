/*
 * Shows a three-tab member picker (team members, units, jobs) and opens the assessment list for
 * the member the user taps. Every list load goes through LoadMembersTask, which posts one request
 * and fills the target MemberListFragment. On a reset load it also rebuilds the unit and job
 * dropdown lists shown by the two UnitPickerFragment panels. Typing in the search box reloads the
 * team tab once typing pauses. academyId, date and datesId come from the launching intent or from
 * saved state, and every request and the outgoing SelectionState use them.
 */
package core.schoox.skillsTrackRequest.selectMember;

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
import app.skills.model.RequestDates;
import app.skills.model.SelectionState;
import core.schoox.skillsManualAssessment.Activity_ManualAssessmentList;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import participants.Participant;
import training.NamedOption;
import training.TrainingRecord;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Receives callbacks from both the unit/job pickers and the member lists, and routes them into
 * loads or navigation.
 */
public class Activity_SelectMember extends SchooxActivity implements UnitPickerFragment.Listener, MemberListFragment.Listener
{

    private ImageView clearButton;
    private EditText searchEditText;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Assigned by the pager adapter, including when a fragment is restored after recreation.
     */
    private MemberListFragment teamFragment;
    /**
     * Set only in onUnitPicked, so it stays null until a unit has been picked on the units tab.
     */
    private MemberListFragment unitsFragment;
    /**
     * Set only in onUnitPicked for tab 2, so it stays null until a job has been picked.
     */
    private MemberListFragment jobsFragment;
    private String searchText;
    /**
     * Holds the last page parsed from a response; each load replaces it.
     */
    private ArrayList people = new ArrayList();
    /**
     * Unit dropdown entries from the last reset load; onUnitBack shows them again without a
     * request.
     */
    private ArrayList unitsPeople = new ArrayList();
    private ArrayList jobsPeople = new ArrayList();
    /**
     * Recomputed from each response's page size and passed to the list so it knows whether to
     * offer another page.
     */
    private boolean hasMore;
    /**
     * Time in milliseconds of the latest qualifying keystroke, used to drop stale delayed
     * searches.
     */
    public double lastSearchTime;
    private UnitPickerFragment jobsPanel;
    private UnitPickerFragment unitsPanel;
    /**
     * Passed to every fragment and saved across recreation.
     */
    private ArrayList selectedEmployees;
    private int selectedSize;
    /**
     * Read as milliseconds and converted to seconds when the request dates are built.
     */
    private long date;
    /**
     * Sent to the server as both datesId and id, and carried into RequestDates.
     */
    private int datesId;

    private long academyId;


    @Override
    public void onMemberBack(MemberListFragment fragment) {
        if(fragment == null){
            return;
        }
        // Reloads the first page with no unit or job filter and the current search text. resetList
        // is true, so the unit and job dropdowns are reloaded too.
        new LoadMembersTask(fragment, academyId, datesId, 0, 0, 0, searchText, true).execute();
    }

    @Override
    public void onMemberSelected(Participant member) {
        // Clears the selection in the pickers and in every member list that exists before opening
        // the next screen.
        jobsPanel.clearSelection();
        teamFragment.clearSelection();
        if(jobsFragment != null){
            jobsFragment.clearSelection();
        }
        if(unitsFragment != null){
            unitsFragment.clearSelection();
        }

        Intent i = new Intent(Activity_SelectMember.this, Activity_ManualAssessmentList.class);
        TrainingRecord record = new TrainingRecord();
        record.setId(member.getId());
        // The display name is first name and surname joined by a space.
        record.setName(member.getName()+" "+member.getSurname());
        // The photo value travels in the record's code field.
        record.setCode(member.getPhoto());


        RequestDates dates = new RequestDates();
        dates.setActive(true);
        // Converts milliseconds to seconds, e.g. a date of 90000 becomes a start date of 90.
        dates.setStartDate(date/1000);
        dates.setDatesId(datesId);
        SelectionState viewModel = new SelectionState();
        viewModel.setMember(record);
        viewModel.setRequest(dates);
        i.putExtra("viewModel", viewModel);
        startActivity(i);
    }

    @Override
    public void onAddMembers(MemberListFragment targetFragment, int tab) {
        // Tab 2 is jobs; any other tab value is treated as units. In both cases the open member
        // list is dismissed and its picker is animated back.
        if(tab == 2){
            targetFragment.dismiss();

            jobsPanel.animateBack();

        }else {
            targetFragment.dismiss();

            unitsPanel.animateBack();
        }
    }

    @Override
    public void onUnitBack(UnitPickerFragment targetFragment, int tab) {
        // Keeps the returned panel as the current one and redraws it from the cached dropdown
        // list, with no request and with showMessage false.
        if(tab == 2)
        {
            jobsPanel = targetFragment;
            jobsPanel.showItems(jobsPeople, selectedEmployees, false);
        }else {
            unitsPanel = targetFragment;
            unitsPanel.showItems(unitsPeople, selectedEmployees, false);
        }

    }

    @Override
    public void onCountChanged(int selectedSize) {
        // Only stored here; it is kept across recreation through onSaveInstanceState.
        this.selectedSize = selectedSize;
    }

    @Override
    public void onLoadMoreMembers(MemberListFragment fragment, NamedOption unit, int tab, int all) {
        if(fragment == null){
            AppUtils.log("fragment is null");
        }
        // On tab 2 the picked option's id is sent as the job id and the unit is 0; on any other
        // tab it is sent as the unit id with job 0.
        int job = 0, unitId;
        if(tab==2) {
            job = unit.getId();
            unitId = 0;
        }
        else
            unitId = unit.getId();
        // A unit's or job's later pages load without the search, as its first page does.
        new LoadMembersTask(fragment, academyId, datesId, unitId, job, all, (tab == 1 || tab == 2) ? "" : searchText, true).execute();
    }

    @Override
    public void onUnitPicked(NamedOption unit, int tab, MemberListFragment fragment) {

        // Remembers the member list that now shows the picked unit or job, so that search clicks,
        // tab changes and selection clearing can reach it.
        if (tab == 2) {
            jobsFragment = fragment;

        } else {
            unitsFragment = fragment;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_select_member_track);
        setScreenTitle(AppUtils.translate("Track Requests"));
        searchText = "";
        // A fresh start reads the intent extras, each defaulting to -1. A restore reads the keys
        // written in onSaveInstanceState.
        if (savedInstanceState == null) {
            academyId = getIntent().getExtras().getLong("acadId", -1L);
            date = getIntent().getExtras().getLong("date", -1L);
            datesId = getIntent().getExtras().getInt("id", -1);
            selectedEmployees = new ArrayList();
        } else {
            selectedSize = savedInstanceState.getInt("selectedSize");
            searchText = savedInstanceState.getString("searchString", "");
            academyId = savedInstanceState.getLong("acadId");
            date = savedInstanceState.getLong("date");
            datesId = savedInstanceState.getInt("id");
            selectedEmployees = (ArrayList) savedInstanceState.getSerializable("selectedEmployees");
        }

        clearButton = findViewById(ViewIds.clear_search_button);
        // Clearing empties both the box and the stored search, then reloads the team tab
        // unfiltered.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
                searchText = "";
                onMemberBack(teamFragment);
            }
        });

        searchEditText = findViewById(ViewIds.search_edit_text);
        searchEditText.setHint(AppUtils.translate("Search"));
        searchEditText.clearFocus();
        // Tapping the search box closes any open unit or job member list and returns it to its
        // picker.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (jobsFragment != null) {
                    onAddMembers(jobsFragment, 2);
                }
                if (unitsFragment != null) {
                    onAddMembers(unitsFragment, 1);
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(final CharSequence sequence, int start, int before, int count) {
                // Texts of 1 to 3 characters never start a search. For example, "ab" does nothing,
                // "abcd" searches, and clearing the box to "" reloads everything.
                if (sequence.length() > 3 || sequence.length() == 0) {
                    searchText = sequence.toString().trim();
                    try {
                        // Spaces inside the trimmed text become plus signs.
                        searchText = searchText.replace(" ", "+");
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        return;
                    }
                    // Each qualifying keystroke moves this time forward, which invalidates the
                    // runnables posted by earlier keystrokes.
                    lastSearchTime = System.currentTimeMillis();
                    // search only once typing has paused for two seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the run if another keystroke came in less than 2000 ms ago.
                            // For example, keys at 0 ms and 1500 ms: the run at 2000 ms sees a
                            // stamp from 500 ms ago and returns, and only the run at 3500 ms
                            // searches.
                            if (lastSearchTime > System.currentTimeMillis() - 2000L) {
                                return;
                            }
                            // The text used here is the exact text captured for this keystroke.
                            searchText = sequence.toString();
                            onMemberBack(teamFragment);
                        }
                    }, 2000L);
                }
            }
        });

        viewPager = findViewById(ViewIds.view_pager);
        viewPager.setAdapter(new SelectPagerAdapter(getSupportFragmentManager()));
        tabLayout = findViewById(ViewIds.tab_layout);
        // Keeps all three pages alive, so the fields pointing to the fragments stay attached while
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            // Position 1 refreshes the units list and position 2 the jobs list; any other position
            // refreshes the team list. Each refresh happens only if that list exists.
            @Override
            public void onPageSelected(int position) {
                AppUtils.log("onpage selected " + position);
                if (position == 1) {
                    if (unitsFragment != null) {
                        unitsFragment.refreshAdapter();
                    }
                } else if (position == 2) {
                    if (jobsFragment != null) {
                        jobsFragment.refreshAdapter();
                    }
                } else if (teamFragment != null) {
                    teamFragment.refreshAdapter();
                }
            }
        });
        ((ImageButton) findViewById(ViewIds.action_button)).setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read back in onCreate when state is restored.
        outState.putSerializable("selectedEmployees", selectedEmployees);
        outState.putLong("acadId", academyId);
        outState.putLong("date", date);
        outState.putInt("id", datesId);
        outState.putString("searchString", searchText);
        outState.putInt("selectedSize", selectedSize);
    }

    @Override
    public void onShowUnit(MemberListFragment fragment, NamedOption unit, int tab) {
        if(fragment == null){
            return;
        }
        int job, unitId;
        // Tab 2 filters by job and tab 1 by unit; any other tab sends neither filter. The search
        // is always empty and only the first page is loaded.
        if(tab == 2) {
            job = unit.getId();
            unitId = 0;
        } else if(tab == 1) {
            unitId = unit.getId();
            job = 0;
        } else {
            unitId = 0;
            job = 0;
        }
        new LoadMembersTask(fragment, academyId, datesId, unitId, job, 0, "", true).execute();
    }

    //inner class containing the fragments
    private class SelectPagerAdapter extends FragmentStatePagerAdapter{


        /**
         * Page order is fixed: 0 is team members, 1 is units, 2 is jobs.
         */
        public SelectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return AppUtils.translate("Team Members");
                case 2:
                    return AppUtils.translate("Jobs");
                case 1:
                    return AppUtils.translate("Units");
                default:
                    return "";
            }
        }

        /**
         * Each call builds a new fragment and stores it in the matching activity field, so the
         * fields always point at the latest instance created.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    teamFragment = MemberListFragment.newInstance(1, false, null, -1, selectedEmployees, true);
                    return teamFragment;
                case 2:
                    jobsPanel = UnitPickerFragment.newInstance(1, 2, true);
                    return jobsPanel;
                case 1:
                    unitsPanel = UnitPickerFragment.newInstance(1, 1, true);
                    return unitsPanel;
            }

            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            // After recreation the state adapter can return a restored fragment without calling
            // getItem, so the team field is reassigned here to keep it valid.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                teamFragment = (MemberListFragment) item;
            }
            return item;
        }
    }


    /**
     * Posts one member/dropdown request off the main thread and applies the result to the target
     * list and the pickers. All parameters are copied at construction, so later changes to the
     * activity's fields do not affect a request already running.
     */
    private class LoadMembersTask extends AsyncTask<String, Void, String>{

        private final long academyId;
        private final MemberListFragment targetFragment;
        private final int unitId;
        private final int jobId;
        private final int allFlag;
        private final String searchText;
        private final int datesId;
        private final boolean resetList;

        LoadMembersTask(MemberListFragment targetFragment, long academyId, int datesId, int unitId, int jobId, int allFlag, String searchText, boolean resetList) {
            this.targetFragment = targetFragment;
            this.academyId = academyId;
            this.datesId = datesId;
            this.unitId = unitId;
            this.jobId = jobId;
            this.allFlag = allFlag;
            this.resetList = resetList;
            this.searchText = searchText;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Loading a further page shows no spinners; the list keeps its current rows while the
            // next page loads.
            if(allFlag>0)//load more members
                return;
            // Only reset loads put the two pickers into progress, because only those loads replace
            // their dropdown lists.
            if(jobsPanel!=null&&resetList)
                jobsPanel.showProgress();
            if(unitsPanel!=null&&resetList)
                unitsPanel.showProgress();

            if(targetFragment!=null)
                targetFragment.showLoading();
        }

        @Override
        protected String doInBackground(String... params) {
            //build api call for get other members
            String apicall = AppUtils.baseUrl+"academies/panel/organize/actions.php?action=getMain&page=assess_request";

            // Type and above-unit filters are always sent as 0; only unit and job vary.
            String returnDropDowns = "true";
            String sType = "0";
            String sAboveUnit = "0";
            String sUnit = String.valueOf(unitId);
            String sJob = String.valueOf(jobId);

            String search = searchText;
            String all = String.valueOf(allFlag);



            // The request is sent as form fields, with results sorted by name and sorting type 1.
            HashMap<String, Object> params2 = new HashMap<String, Object>();
            params2.put("academyId", String.valueOf(academyId));
            params2.put("returnDropDowns", returnDropDowns);
            params2.put("sDropDowns[sType]", sType);
            params2.put("sDropDowns[sAboveUnit]", sAboveUnit);
            params2.put("sDropDowns[sUnit]", sUnit);
            params2.put("sDropDowns[sJob]", sJob);
            params2.put("search", search);
            params2.put("all", all);
            params2.put("datesId", String.valueOf(datesId));
            params2.put("id", String.valueOf(datesId));

            params2.put("sorting", "name");
            params2.put("sorting_type", "1");
            String response = ApiService.INSTANCE.doPostRequest(apicall,1, params2, null, true);

            AppUtils.log(response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            //unpack response
            try {
                JSONObject res = new JSONObject(response);
                if(response != null){

                    //the response has the dropdowns
                    people = Participant.parseList(res.optJSONArray("people"));
                    boolean showMessage = false;
                    try{
                    // Defaults to false when the field is missing or is not a boolean.
                    showMessage = new JSONObject(response).getBoolean("showMessage");
                    }catch (Exception e){}

                    // Assumes pages of ten: a full page reports more to load. For example 20
                    // results means more, 7 or 0 means none.
                    if(people.size() > 0 && people.size() % 10 == 0)
                        hasMore = true;
                    else
                        hasMore = false;

                    // An all value of 0 means a first page, which replaces the list; otherwise the
                    // page is appended.
                    if(allFlag==0)
                    {
                        //this request fills the people list

                        targetFragment.setMembers(people, hasMore, showMessage);

                        // The dropdowns come from the same response as the people page.
                        if(resetList)
                        {
                            //update the units and jobs lists
                            jobsPeople = ApiJsonParser.parseJobDropdownList(response);
                            unitsPeople = ApiJsonParser.parseUnitDropdown(response);

                            // This uses the activity's current search text, not the text the task
                            // was built with. With text present, the pickers filter; without it,
                            // they show their full lists.
                            if(Activity_SelectMember.this.searchText.length()>0)
                            {
                                //filter both lists
                                if(unitsPanel != null)
                                    unitsPanel.filterItems(unitsPeople, selectedEmployees, Activity_SelectMember.this.searchText, showMessage);
                                if(jobsPanel != null)
                                    jobsPanel.filterItems(jobsPeople, selectedEmployees, Activity_SelectMember.this.searchText, showMessage);

                            }
                            else
                            {
                                if(unitsPanel != null)
                                    unitsPanel.showItems(unitsPeople, selectedEmployees, showMessage);
                                if(jobsPanel != null)
                                    jobsPanel.showItems(jobsPeople, selectedEmployees, showMessage);
                            }
                        }
                    }
                    else
                    {
                        // Parses the same array again and appends it after the rows already shown.
                        people = Participant.parseList(res.optJSONArray("people"));
                        targetFragment.appendMembers(people, hasMore);

                    }

                }
                else
                    AppUtils.showError(Activity_SelectMember.this);
            } catch (Exception e) {
                // Any parse or update failure is logged and shows the generic error.
                AppUtils.logException(e);
                AppUtils.showError(Activity_SelectMember.this);
            }
        }
    }

}
