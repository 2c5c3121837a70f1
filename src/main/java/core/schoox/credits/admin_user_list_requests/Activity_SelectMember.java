/*
 * Shows an academy's members who have pending credit requests, split across three pager tabs, and
 * loads the data from the server in background tasks. loadAllMembers starts two tasks together.
 * LoadPendingUsersTask fills a MemberListFragment with members, replacing the list at offset 0 and
 * appending for later pages. LoadDropdownsTask fetches the jobs and units lists that feed the
 * Units and Jobs tabs. The pager adapter and the fragments' callbacks keep the live fragment
 * instances in fields, and both tasks read those fields on the UI thread. Tapping a member opens
 * the accept/decline screen, and an OK result reloads the Team Members list.
 */
package core.schoox.credits.admin_user_list_requests;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.task.TaskSummaries;

import core.schoox.credits.accept_decline_pending_requests.Activity_AcceptDeclinePendingRequests;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import training.NamedOption;

/**
 * Screen listing pending credit requests per member, with Team Members, Units and Jobs tabs. Tab
 * code passes type == 2 for jobs and any other value for units. Fragment fields stay null until the
 * matching page or callback supplies them, so every use checks for null.
 */
public class Activity_SelectMember extends SchooxActivity implements UnitListFragment.UnitListListener, MemberListFragment.MemberListListener {
    /**
     * Set by onMemberCountChanged; here it is only saved to and restored from the instance state.
     */
    private int selectedSize;
    /**
     * Read from the "acadId" extra on first launch or from the saved bundle; every request built
     * here sends it.
     */
    private long acadId;
    /**
     * Replaced by each LoadPendingUsersTask response with the page it just parsed, not a running
     * total.
     */
    private ArrayList members = new ArrayList();
    /**
     * Jobs and units start as empty lists so onUnitListReady can hand a tab something before any
     * download finishes; later responses replace them.
     */
    private ArrayList jobs = new ArrayList();
    private ArrayList units = new ArrayList();
    /**
     * Shared with every fragment this screen creates; created empty on first launch and restored
     * from the bundle after recreation.
     */
    private ArrayList selectedEmployees;
    private ImageView clearButton;
    /**
     * Time in ms of the last keystroke that scheduled a search; each delayed search compares
     * against it.
     */
    public double lastSearchTime;
    private EditText searchInput;
    /**
     * Current search key; an empty string means no filter and picks setUnits over filterUnits when
     * the unit and job lists arrive.
     */
    private String searchString;
    /**
     * The "more" flag from the latest pending-users response.
     */
    private boolean more;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Member lists opened inside the Jobs and Units tabs for one chosen job or unit, recorded by
     * onUnitSelected; both stay null until one is opened.
     */
    private MemberListFragment jobsListFragment;
    private MemberListFragment unitsListFragment;
    /**
     * The Units and Jobs tab fragments, set both in getItem and through onUnitListReady.
     */
    private UnitListFragment jobsFragment;
    private UnitListFragment unitsFragment;
    private MemberListFragment teamMembersFragment;

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * registerForActivityResult requires.
     */
    ActivityResultLauncher resultLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            result -> onSelectionResult(result));

    private void onSelectionResult(ActivityResult result) {
        // Only RESULT_OK reloads; a cancelled accept/decline screen leaves the list as it is.
        if (result.getResultCode() == RESULT_OK) {
            loadAllMembers(teamMembersFragment);
        }
    }

    @Override
    public void loadAllMembers(MemberListFragment fragment) {
        // Null until the pager has instantiated page 0, in which case nothing is loaded.
        if (fragment == null) {
            return;
        }

        // Offset 0 replaces the whole Team Members list using the current key; refresh false means
        // the response is not parsed for units or jobs.
        LoadPendingUsersTask loadPendingUsersTask = new LoadPendingUsersTask(fragment, acadId, 0, 0, 0, searchString, false);
        trackTask(loadPendingUsersTask.execute(new String[0]));

        // Runs alongside the members request so the Units and Jobs tabs get fresh lists on every
        // full reload, filtered when a key is set.
        LoadDropdownsTask loadDropdownsTask = new LoadDropdownsTask(acadId, "creditsRequests", 0, 0, 0, 0, 3, true);
        trackTask(loadDropdownsTask.execute(new String[0]));
    }

    @Override
    public void onMemberCountChanged(int count) {
        selectedSize = count;
    }

    @Override
    public void onUnitSelected(NamedOption unit, int type, MemberListFragment unitListFragment) {
        if (type == 2) {
            jobsListFragment = unitListFragment;
        } else {
            unitsListFragment = unitListFragment;
        }
    }

    @Override
    public void onSelectUnit(MemberListFragment unitListFragment, int type) {
        if (type == 2) {
            unitListFragment.close();
            jobsFragment.closeMemberFragment();
        } else {
            unitListFragment.close();
            unitsFragment.closeMemberFragment();
        }
    }

    @Override
    public void onMemberAdded(model.TeamMember member) {
        Intent intent = new Intent(this, Activity_AcceptDeclinePendingRequests.class);
        // The accept/decline screen receives the signed-in user's id, the academy and the tapped
        // member's id, image and name in one "state" extra; launching through resultLauncher
        // routes its result to onSelectionResult.
        intent.putExtra("state", new Activity_AcceptDeclinePendingRequests.PendingRequestState(Application_Schoox.getInstance().getUserId(), acadId, member.userId, member.imageUrl, member.name));
        resultLauncher.launch(intent);
    }

    @Override
    public void onUnitListReady(UnitListFragment fragment, int type) {
        if (type == 2) {
            jobsFragment = fragment;
            fragment.setUnits(jobs, selectedEmployees, false);
        } else {
            unitsFragment = fragment;
            fragment.setUnits(units, selectedEmployees, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_select_member_credits);
        searchString = "";
        // On first launch the extras must be present (getExtras is dereferenced directly); after
        // recreation every value comes from onSaveInstanceState.
        if (savedInstanceState == null) {
            acadId = getIntent().getExtras().getLong("acadId");
            selectedEmployees = new ArrayList();
            searchString = getIntent().getExtras().getString("searchString", "");
        } else {
            selectedSize = savedInstanceState.getInt("selectedSize");
            acadId = savedInstanceState.getLong("acadId");
            selectedEmployees = (ArrayList) savedInstanceState.getSerializable("selectedEmployees");
            searchString = savedInstanceState.getString("searchString", "");
        }

        clearButton = findViewById(ViewIds.clear_search);
        // Clearing reloads at once, with no delay. setText("") also fires onTextChanged with
        // length 0, which schedules one more delayed reload.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                searchString = "";
                loadAllMembers(teamMembersFragment);
            }
        });
        searchInput = findViewById(ViewIds.search_input);
        searchInput.setHint(AppUtils.translate("Search"));
        searchInput.clearFocus();

        // Tapping the search box closes any member list open in the Jobs (type 2) or Units (type
        // 1) tab, so the search works on the top-level lists.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jobsListFragment != null) {
                    onSelectUnit(jobsListFragment, 2);
                }
                if (unitsListFragment != null) {
                    onSelectUnit(unitsListFragment, 1);
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence text, final int start,
                                      final int before, final int count) {
                // Only keys longer than three characters, or an empty box, start a search. For
                // example, "abc" does nothing, "abcd" schedules a search and clearing schedules a
                // full reload.
                if (text.length() > 3 || text.length() == 0) {
                    searchString = text.toString().trim();
                    try {
                        // Spaces are sent as "+", e.g. "john smith" becomes "john+smith".
                        searchString = searchString.replace(" ", "+");
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        return;
                    }
                    // Each qualifying keystroke stamps this shared time and posts its own delayed
                    // check, so only the last one in a burst loads.
                    lastSearchTime = System.currentTimeMillis();
                    Handler handler = new Handler();
                    handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Example: keys typed at t=0 and t=500 ms. The first check
                                    // runs at about t=2000, sees 500 > 0 and returns. The second
                                    // runs at about t=2500, sees 500 is not greater than 500 and
                                    // loads.
                                    if (lastSearchTime > System.currentTimeMillis() - 2000) {
                                        return;
                                    }
                                    // The key is reset here from the captured text as typed, so
                                    // the value loaded is the untrimmed text, not the "+"-joined
                                    // value set above.
                                    searchString = text.toString();
                                    loadAllMembers(teamMembersFragment);
                                }
                            }, 2000
                    );
                }
            }
        });

        viewPager = findViewById(ViewIds.view_pager);
        MembersPagerAdapter membersPagerAdapter = new MembersPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(membersPagerAdapter);
        tabLayout = findViewById(ViewIds.tab_layout);
        // A limit of 3 covers both neighbours of every page, so all three tabs stay alive and keep
        // their lists while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);

        // Tab titles come from the adapter's getPageTitle, in page order.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                AppUtils.log("onpage selected " + position);
                // Page 1 is Units and page 2 is Jobs; any other position is Team Members. Each
                // refreshes only the member list open on that page, if there is one.
                if (position == 1) {
                    if (unitsListFragment != null) {
                        unitsListFragment.refreshAdapter();
                    }
                } else if (position == 2) {
                    if (jobsListFragment != null) {
                        jobsListFragment.refreshAdapter();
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
        setToolbarTitle(AppUtils.translate("Credits Pending Requests"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves exactly what onCreate restores. selectedEmployees goes in as a Serializable, so
        // its elements must be serializable too.
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedEmployees", selectedEmployees);
        outState.putLong("acadId", acadId);
        outState.putInt("selectedSize", selectedSize);
        outState.putString("searchString", searchString);
    }

    /**
     * Loads the given page of a unit's or job's members, without the search like their first
     * page. type == 2 filters by job, otherwise by unit.
     */
    @Override
    public void onLoadMore(MemberListFragment fragment, NamedOption unit, int type, int page) {
        if (fragment == null) {
            AppUtils.log("fragment is null");
        }
        int unitId = 0;
        int jobId = 0;
        if (type == 2) {
            jobId = unit.getId();
        } else {
            unitId = unit.getId();
        }
        // The page number is passed as the offset, so for any page above 0 onPreExecute shows no
        // loader and applyPendingUsers appends. Types other than 1 and 2 keep the current search
        // key.
        LoadPendingUsersTask loadPendingUsersTask = new LoadPendingUsersTask(fragment, acadId, unitId, jobId, page, (type == 1 || type == 2) ? "" : searchString, false);
        trackTask(loadPendingUsersTask.execute(new String[0]));
    }

    @Override
    public void onLoadUnitMembers(MemberListFragment fragment, NamedOption unit, int type) {
        if (fragment == null) {
            return;
        }
        int unitId = 0;
        int jobId = 0;
        if (type == 2) {
            jobId = unit.getId();
        } else {
            unitId = unit.getId();
        }

        LoadPendingUsersTask loadPendingUsersTask = new LoadPendingUsersTask(fragment, acadId, unitId, jobId, 0, "", false);
        trackTask(loadPendingUsersTask.execute(new String[0]));
    }

    /**
     * Three fixed pages: Team Members, Units and Jobs. The fragment fields are filled both here
     * and by the fragment callbacks.
     */
    private class MembersPagerAdapter extends FragmentStatePagerAdapter {
        public MembersPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            // instantiateItem can return a fragment restored by the fragment manager without
            // calling getItem. Capturing the returned item keeps teamMembersFragment pointing at
            // the page on screen.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                teamMembersFragment = (MemberListFragment) item;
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
            // Positions outside 0..2 get an empty title; getCount never produces them.
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // The Team Members page gets the same selectedEmployees list this activity
                    // saves and restores.
                    teamMembersFragment = MemberListFragment.newInstance(1, false, null, -1, selectedEmployees, true);
                    return teamMembersFragment;
                case 1:
                    unitsFragment = UnitListFragment.newInstance(1, 1, true);
                    return unitsFragment;
                case 2:
                    jobsFragment = UnitListFragment.newInstance(1, 2, true);
                    return jobsFragment;
            }
            // Unreachable for positions 0..2, the only ones getCount allows.
            return null;
        }
    }

    /**
     * Fetches one page of pending users for one fragment. Offset 0 replaces the fragment's list
     * and later offsets append; results are written into the activity's members and more fields.
     */
    private class LoadPendingUsersTask extends AsyncTask {
        private final MemberListFragment fragment;
        private final int offset;
        private final int unitId;
        private final String key;
        private final long academyId;
        private final boolean refresh;
        private final int jobId;


        /**
         * silent becomes refresh.
         */
        LoadPendingUsersTask(MemberListFragment fragment, long academyId, int unitId, int jobId, int offset, String key, boolean silent) {
            this.fragment = fragment;
            this.academyId = academyId;
            this.unitId = unitId;
            this.jobId = jobId;
            this.offset = offset;
            // Every construction in this file passes false, so the refresh-only steps in
            // onPreExecute and applyPendingUsers are not reached from here.
            this.refresh = silent;
            this.key = key;
        }

        protected String fetchPendingUsers(String... param) {
            String url = AppUtils.baseUrl + "academies/panel/ajax/actions.php?action=getPendingUsersByAcademy";
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("academyId", String.valueOf(academyId));
            params.put("dropdowns[sType]", "0");
            params.put("dropdowns[sAboveUnit]", "0");
            params.put("dropdowns[sUnit]", String.valueOf(unitId));
            params.put("dropdowns[sJob]", String.valueOf(jobId));
            params.put("key", key);
            params.put("offset", String.valueOf(offset));
            params.put("status", "3");

            // Runs on the background thread through doInBackground; a null result is handled in
            // applyPendingUsers with an error message.
            String response = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
            AppUtils.log(response);
            return response;
        }

        protected void applyPendingUsers(String response) {
            // Calls AsyncTask's own onPostExecute directly; the subclass override is bypassed, so
            // this does not recurse.
            super.onPostExecute(response);
            try {
                if (response != null) {
                    // Members are read from data.users.data. A missing key throws, which lands in
                    // the outer catch and shows the error message.
                    members = new ArrayList(model.TeamMember.parseList(new JSONObject(response).getJSONObject("data").getJSONObject("users").getJSONArray("data")));
                    boolean showMessage = false;
                    try {
                        // showMessage is an optional top-level flag; if it is missing or not a
                        // boolean it stays false.
                        showMessage = new JSONObject(response).getBoolean("showMessage");
                    } catch (Exception e) {
                    }
                    // optBoolean gives false when "more" is absent, so the fragment then treats
                    // the list as complete.
                    more = new JSONObject(response).getJSONObject("data").getJSONObject("users").optBoolean("more");

                    if (offset == 0) {
                        fragment.setMembers(members, more, showMessage);
                        if (refresh) {
                            // The same response is parsed for job and unit lists only when refresh
                            // is set; otherwise those lists come from LoadDropdownsTask.
                            jobs = ApiJsonParser.parseJobDropdownList(response);
                            units = ApiJsonParser.parseUnitDropdown(response);
                            if (searchString.length() > 0) {
                                if (unitsFragment != null) {
                                    unitsFragment.filterUnits(units, selectedEmployees, searchString, showMessage);
                                }
                                if (jobsFragment != null) {
                                    jobsFragment.filterUnits(jobs, selectedEmployees, searchString, showMessage);
                                }
                            } else {
                                if (unitsFragment != null) {
                                    unitsFragment.setUnits(units, selectedEmployees, showMessage);
                                }

                                if (jobsFragment != null) {
                                    jobsFragment.setUnits(jobs, selectedEmployees, showMessage);
                                }
                            }
                        }
                    } else {
                        // Later pages re-parse the same array and append it to the fragment's
                        // existing list.
                        members = new ArrayList(model.TeamMember.parseList(new JSONObject(response).getJSONObject("data").getJSONObject("users").getJSONArray("data")));
                        fragment.addMembers(members, more);

                    }
                } else {
                    // A null response counts as a failed request.
                    AppUtils.showErrorMessage(Activity_SelectMember.this);
                }
            } catch (Exception e) {
                // Any parse or fragment error is logged and reported the same way as a null
                // response.
                AppUtils.logException(e);
                AppUtils.showErrorMessage(Activity_SelectMember.this);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Converts the Object[] that AsyncTask passes into String[]. Callers execute with an
            // empty array, so the arguments are empty and unused.
            return fetchPendingUsers(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            applyPendingUsers((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Later pages skip every loading indicator so the current list stays visible while
            // more rows are appended.
            if (offset > 0) {
                return;
            }
            // Tab progress is shown only for refresh loads, which also refill the unit and job
            // lists.
            if (jobsFragment != null && refresh) {
                jobsFragment.showProgress();
            }
            if (unitsFragment != null && refresh) {
                unitsFragment.showProgress();
            }

            if (fragment != null) {
                fragment.showLoading();
            }
        }
    }

    /**
     * Fetches the jobs and units lists and pushes them into the Units and Jobs tabs, filtered by
     * the current key when one is set.
     */
    public class LoadDropdownsTask extends AsyncTask {

        private int typeId;
        private boolean init;
        private long academyId;
        private String page;
        private int membersType;
        /**
         * Filled in onPreExecute, on the UI thread, before doInBackground sends it; calling
         * fetchDropdowns without execute would post an empty map.
         */
        private HashMap params = new HashMap();
        private int aboveUnitId;
        private int unitIdFilter;
        private int jobIdFilter;

        public LoadDropdownsTask(long academyId, String page, int typeId, int aboveUnitId, int unitId, int jobId, int membersType, boolean init) {
            this.academyId = academyId;
            this.page = page;
            this.typeId = typeId;
            this.aboveUnitId = aboveUnitId;
            unitIdFilter = unitId;
            jobIdFilter = jobId;
            this.membersType = membersType;
            this.init = init;
        }

        protected TaskSummaries fetchDropdowns(String... params) {
            String url = AppUtils.baseUrl + "academies/panel/organize/dropdowns.php";
            // The method's varargs are ignored; only this.params is posted.
            String result = ApiService.INSTANCE.doPostRequest(url, 1, this.params, null, true);
            return TaskSummaries.parse(result);
        }

        protected void applyDropdowns(TaskSummaries taskSummaries) {
            // Jobs come from getTasks and units from getCompletions. Both overwrite the activity's
            // lists, which later onUnitListReady calls also use.
            jobs = taskSummaries.getTasks();
            units = taskSummaries.getCompletions();
            // With a key set, the tabs get filterUnits so they show only matches; otherwise
            // setUnits shows the full lists. showMessage is always false here.
            if (searchString.length() > 0) {
                if (unitsFragment != null) {
                    unitsFragment.filterUnits(units, selectedEmployees, searchString, false);
                }
                if (jobsFragment != null) {
                    jobsFragment.filterUnits(jobs, selectedEmployees, searchString, false);
                }
            } else {
                if (unitsFragment != null) {
                    unitsFragment.setUnits(units, selectedEmployees, false);
                }

                if (jobsFragment != null) {
                    jobsFragment.setUnits(jobs, selectedEmployees, false);
                }
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchDropdowns(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            applyDropdowns((TaskSummaries) result);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("academyId", String.valueOf(academyId));
            params.put("page", page);
            params.put("membersType", String.valueOf(membersType));
            params.put("sDropDowns[sType]", String.valueOf(typeId));
            params.put("sDropDowns[sAboveUnit]", String.valueOf(aboveUnitId));
            params.put("sDropDowns[sUnit]", String.valueOf(unitIdFilter));
            params.put("sDropDowns[sJob]", String.valueOf(jobIdFilter));
            // The boolean is sent as the text "true" or "false".
            params.put("init", String.valueOf(init));
        }
    }
}
