/*
 * Lists a course's pending enrollment requests in three tabs (employees, units, jobs), lets the
 * user approve or decline a request from an action sheet, and reloads the employees list after a
 * paused search. Each list load goes through LoadMembersTask, which posts the wait-enroll list
 * request and the unit/job dropdown request in one background run. It gives the rows to the
 * fragment it was handed and, on a first page, refills the unit and job pickers. The fragments
 * call back into the listener methods here, which fill the fragment fields that the tasks and the
 * page listener later use. Approve and decline go through EnrollActionTask, which on success
 * removes the member from the employees list, while the ids, search text and selection survive
 * recreation through the saved-instance bundle.
 */
package core.schoox.course_card.enrollRequests;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;
import core.schoox.utils.OptionItem;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import training.NamedOption;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import members.Member;

public class Activity_SelectMember extends SchooxActivity implements UnitListFragment.UnitListListener, EnrollRequestsListFragment.EnrollRequestsListener, ActionSheetFragment.ActionCallback {
    private long academyId;
    /**
     * Set from the "hasMore" flag of each list response and handed to the list fragment to tell it
     * whether another page exists.
     */
    private boolean hasMore;
    private EditText searchBox;
    private ViewPager viewPager;
    /**
     * The Employees tab list, set by the pager adapter, both when it creates the page and when the
     * fragment manager restores it.
     */
    private EnrollRequestsListFragment employeesList;
    /**
     * Unit and job pickers; set when the adapter creates them and again when a picker reports
     * itself through onUnitsOpened.
     */
    private UnitListFragment unitsPanel;
    private UnitListFragment jobsPanel;
    /**
     * Request lists opened from a picked unit or job; set by onItemSelected and closed again by
     * onBackToSelector.
     */
    private EnrollRequestsListFragment unitsList;
    private EnrollRequestsListFragment jobsList;
    /**
     * Count reported by onSelectedCountChanged; kept only so it can be saved and restored with the
     * instance state.
     */
    private int selectedSize;
    /**
     * jobItems and unitItems hold the dropdown entries parsed on the last first-page load, so a
     * picker opened later through onUnitsOpened is filled without a new request; both start empty.
     */
    private ArrayList selectedEmployees,jobItems=new ArrayList(), unitItems=new ArrayList(),searchResults=new ArrayList();
    private String searchText;
    private ImageView clearButton;
    /**
     * Time in milliseconds of the latest keystroke that qualified for a search; each delayed
     * search run compares against it to drop itself when newer typing followed.
     */
    public double lastSearchTime;
    private TabLayout tabLayout;
    private int courseId;


    /**
     * Type 2 means the jobs tab and any other value the units tab; the opened request list is
     * closed and the matching picker's header dismissed.
     */
    @Override
    public void onBackToSelector(EnrollRequestsListFragment updatedFragment, int type) {
        if (type==2) {
            updatedFragment.closeFragment();
            jobsPanel.dismissHeader();
        } else {
            updatedFragment.closeFragment();
            unitsPanel.dismissHeader();
        }
    }

    @Override
    public void showUnitHeader(EnrollRequestsListFragment employeesFragment, NamedOption selectedItem, int type) {
        if(employeesFragment==null) {
            return;
        }
        // The unused id stays 0, so a job pick sends unitId 0 and a unit pick sends jobId 0.
        int unitId=0,jobId = 0;
        if(type==2) {
            jobId=selectedItem.getId();
        }
        else {
            unitId=selectedItem.getId();
        }
        // Always starts at offset 0 without the search: the search box picks the unit or job by
        // its name, so it does not filter the unit's or job's requests.
        LoadMembersTask task=new LoadMembersTask(employeesFragment,academyId,courseId,unitId,jobId,0,"",true);
        addTask( task.execute());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_select_member);

        // Set before the restore branch so it is never null: LoadMembersTask.onPostExecute calls
        // searchText.length().
        searchText="";
        // A fresh launch requires "acadId" and "courseId" intent extras; getExtras() returning
        // null would throw here.
        if(savedInstanceState==null) {
            academyId=getIntent().getExtras().getLong("acadId");
            selectedEmployees=new ArrayList();
            courseId=getIntent().getExtras().getInt("courseId");
        }
        else {
            selectedSize=savedInstanceState.getInt("selectedSize");
            searchText=savedInstanceState.getString("searchString","");
            academyId=savedInstanceState.getLong("acadId");
            // The restored selection list is the same object later handed to the employees
            // fragment and to both pickers.
            selectedEmployees=(ArrayList)savedInstanceState.getSerializable("selectedEmployees");
            // courseId was stored with putSerializable as a boxed Integer; Bundle.getInt still
            // reads it back.
            courseId=savedInstanceState.getInt("courseId");
        }

        clearButton=((ImageView)findViewById(ViewIds.clear_search));

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires onTextChanged with length 0, which schedules a
                // second, delayed reload on top of the immediate one below.
                searchBox.setText("");
                searchText="";

                showAllRequests(employeesList);
            }
        });


        searchBox=findViewById(ViewIds.search_field);
        searchBox.setHint(AppUtils.localize("Search"));
        searchBox.clearFocus();
        // Tapping the box closes any open unit or job request list, returning those tabs to their
        // pickers, where the search text is used to filter names.
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jobsList!=null) {
                    onBackToSelector(jobsList,2);
                }
                if(unitsList!=null) {
                    onBackToSelector(unitsList,1);
                }
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                // Only an empty box or more than three characters counts: "abc" does nothing,
                // "abcd" schedules a search, and clearing the box schedules an unfiltered reload.
                if (text.length() > 3 || text.length() == 0) {
                    searchText = text.toString().trim();

                    try {
                        // Spaces become plus signs, e.g. "john smith" becomes "john+smith".
                        searchText=searchText.replace(" ", "+");
                    }catch (Exception e){
                        AppUtils.logException(e);
                        return;
                    }
                    lastSearchTime = System.currentTimeMillis();
                    // Search only once typing has paused for two seconds.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Skips when a newer keystroke came within the last two seconds: keys
                            // at t=0 and t=1500 post runs at 2000 and 3500; at 2000, 1500 > 0 so
                            // it returns, and at 3500, 1500 > 1500 is false so only that run
                            // searches.
                            if (lastSearchTime > (System.currentTimeMillis() - 2000)) {
                                return;
                            }

                            // Takes the text this change carried, untrimmed and as typed,
                            // replacing the plus-joined form set above.
                            searchText = text.toString();

                            // Reloads only the employees tab; showAllRequests returns at once
                            // while employeesList is still null.
                            showAllRequests(employeesList);
                        }
                    }, 2000);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        viewPager = findViewById(ViewIds.view_pager);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));


        tabLayout = findViewById(ViewIds.tab_layout);
        // With three pages a limit of 3 keeps every tab instantiated, so the fragment fields above
        // stay attached while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                AppUtils.log("onpage selected "+position);
                if(position==1) {
                   if(unitsList!=null) {
                      unitsList.updateEmptyState();
                   }
                }
                else if(position==2) {
                    if(jobsList!=null) {
                       jobsList.updateEmptyState();
                    }
                }
               else {
                    if(employeesList!=null) {
                        employeesList.updateEmptyState();

                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });

        setScreenTitle(AppUtils.localize("Pending Enrollment Requests"));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("selectedEmployees",selectedEmployees);
        // Stored as a boxed Integer; onCreate reads it back with getInt.
        outState.putSerializable("courseId",courseId);
        outState.putLong("acadId",academyId);
        outState.putString("searchString",searchText);
        outState.putInt("selectedSize",selectedSize);
    }



    /**
     * Three fixed pages: 0 employees, 1 units, 2 jobs; titles are localized and any other position
     * gets an empty title.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return AppUtils.localize("Employees");
                case 1:
                    return AppUtils.localize("Units");
                case 2:
                    return AppUtils.localize("Jobs");
            }
            return "";
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * After recreation the fragment manager restores saved pages without calling getItem, so
         * the employees list is caught here; without this, employeesList would stay null and
         * searches and approvals would not reach it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object frg = super.instantiateItem(container, position);
            if (position == 0 && frg instanceof EnrollRequestsListFragment) {
                employeesList = (EnrollRequestsListFragment) frg;
            }
            return frg;
        }

        /**
         * Creates each page the first time it is needed and stores it in the matching field; the
         * employees list gets the shared selection list.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment frg=null;
            switch (i) {
                case 2:
                    jobsPanel=UnitListFragment.newInstance(1,2,true);
                    frg=jobsPanel;
                    break;
                case 1:
                    unitsPanel=UnitListFragment.newInstance(1,1,true);
                    frg=unitsPanel;
                    break;
                case 0:
                    employeesList=EnrollRequestsListFragment.newInstance(1,false,null,-1,selectedEmployees,true);
                    frg=employeesList;
                    break;
                default:
                    break;
            }
            return frg;
        }
    }



    /**
     * Opens an approve/decline sheet for the member; the member id goes in as the sheet's id and
     * comes back in onActionSelected.
     */
    @Override
    public void onRequestAdded(Member emp) {
        // mutate() gives this drawable its own state, so the grey tint does not change other users
        // of the same icon resource.
        Drawable drawable = ContextCompat.getDrawable(this, DrawableRes.ic_approve).mutate();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(DrawableCompat.unwrap(drawable), Color.parseColor("#a3acb1"));
        List<OptionItem> actionsList = Arrays.asList(
                new OptionItem(drawable, AppUtils.localize("Approve"), "approveTag"),
                new OptionItem(DrawableRes.ic_decline, AppUtils.localize("Decline"), "declineTag")
        );

        ArrayList<OptionItem> actions = new ArrayList<>(actionsList);
        ActionSheetFragment optionsSheet = ActionSheetFragment.newInstance(actions, String.valueOf(emp.id));
        showDialogFragment(optionsSheet);
    }

    @Override
    public void onActionSelected(String tag, String id, Serializable data) {
        // The id is the member id string given to the sheet in onRequestAdded; tags other than the
        // two handled here do nothing.
        long userId = Long.parseLong(id);
        switch (tag) {
            case "declineTag":
                new EnrollActionTask(userId, courseId, false).execute();
                break;
            case "approveTag":
                new EnrollActionTask(userId, courseId, true).execute();
                break;
        }
    }

    /**
     * Posts an accept or reject for one user's request; the academy id sent is the application's
     * current academy, not this activity's academyId field.
     */
    private class EnrollActionTask extends AsyncTask<String, Void, String> {
        private final long userId;
        private final int courseId;
        private final String action;

        public EnrollActionTask(long userId, int courseId, boolean approve) {
            this.userId = userId;
            this.courseId = courseId;
            this.action = approve ? "acceptUserEnrollRequest" : "rejectUserEnrollRequest";
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "academies/panel/organize/actions.php";
            int selectedAcademyID = Application_Schoox.getInstance().getAcademy().getId();

            HashMap<String, Object> params = new HashMap<>();
            params.put("action", action);
            params.put("academyId", String.valueOf(selectedAcademyID));
            params.put("userId", String.valueOf(userId));
            params.put("courseId", String.valueOf(courseId));
            params.put("page", "courseWaitEnrollList");

            String response = HttpClient.INSTANCE.doPostRequest(
                    url,
                    1,
                    params,
                    null,
                    true
            );

            AppUtils.log(response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONObject json = new JSONObject(result);

                int status = json.optInt("status", -1);

                // Status 0 counts as success and removes the member from the employees tab only;
                // any other status, including a missing one read as -1, or an unparseable reply
                // shows the error message.
                if (status == 0) {
                    employeesList.removeRequest(userId);
                } else {

                    AppUtils.showErrorMessage(Activity_SelectMember.this);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showErrorMessage(Activity_SelectMember.this);
            }
        }
    }

    /**
     * Loads one page of requests, plus the unit and job dropdowns, in a single background run.
     * offset is the paging offset: 0 means a fresh list and more than 0 means the page is
     * appended.
     */
    private class LoadMembersTask extends AsyncTask<String, Void, Pair<String,String>> {
        private final EnrollRequestsListFragment listFragment;
        private final long academyId;
        private final long courseId;
        private final int unitId;
        private final  int jobId;
        private final  int offset;
        private final  boolean initialLoad;
        private final String search;

        LoadMembersTask(EnrollRequestsListFragment requestsListFragment, long acadId, long courseId, int unitId, int jobId, int offset,String search, boolean initialLoad) {
            this.listFragment = requestsListFragment;
            this.academyId = acadId;
            this.courseId = courseId;
            this.unitId = unitId;
            this.jobId = jobId;
            this.offset = offset;
            this.initialLoad = initialLoad;
            this.search=search;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Later pages skip every loading indicator, so rows already shown stay visible while
            // more load.
            if (offset > 0) return;

            // The pickers show loading only on an initial load, since only that refills them.
            if (jobsPanel != null && initialLoad) {
                jobsPanel.showLoading();
            }
            if (unitsPanel!=null && initialLoad) {
                unitsPanel.showLoading();
            }

           if(listFragment!=null) {
               listFragment.showLoading();
           }

        }


        @Override
        protected Pair<String,String> doInBackground(String... strings) {
            String employeesUrl = AppUtils.baseUrl + "mobile/course_card.php ";

            HashMap<String, Object> map = new HashMap<>();
            map.put("action", "get_wait_enroll_list");
            // An empty string is sent when a unit or job list is loading, so those lists are not
            // narrowed by the search box.
            map.put("search",search);
            map.put("unitId", String.valueOf(unitId));
            map.put("jobId", String.valueOf(jobId));
            map.put("offset", String.valueOf(offset));
            map.put("courseId", String.valueOf(courseId));

            HttpClient httpClient = HttpClient.INSTANCE;
            String result = httpClient.doPostRequest(employeesUrl,1,map, null, true);
            AppUtils.log(result);

            // Fetched on every run; onPostExecute reads it only on a first page with initialLoad
            // set.
            String dropdownUrl = AppUtils.baseUrl + "academies/panel/organize/dropdowns.php";

            HashMap<String, Object> ddmap = new HashMap<>();
            ddmap.put("academyId", String.valueOf(academyId));
            ddmap.put("page", "course_approve_enrollment");
            ddmap.put("membersType",String.valueOf(3));
            ddmap.put("sDropDowns[sType]", String.valueOf(0));
            ddmap.put("sDropDowns[sAboveUnit]", String.valueOf(0));
            ddmap.put("sDropDowns[sUnit]", String.valueOf(0));
            ddmap.put("sDropDowns[sJob]", String.valueOf(0));
            ddmap.put("init", "true");

            String ddResult = httpClient.doPostRequest(dropdownUrl, ApiService.TYPE_FORM, ddmap, null, true);
            AppUtils.log(ddResult);

            // first holds the requests reply and second the dropdown reply.
            return new Pair<>(result,ddResult);
        }

        @Override
        protected void onPostExecute(Pair<String,String> responses) {
            super.onPostExecute(responses);
            try {
                if (responses != null) {

                    // Needs a "data" object holding "hasMore"; missing either throws into the
                    // catch below, which logs and shows the error message.
                    JSONObject data = new JSONObject(responses.first).getJSONObject("data");


                    searchResults = Member.fromJson(data);
                    boolean isError=false;
                    try {
                        // "error" is optional: when it is absent or not a boolean, isError stays
                        // false.
                        isError = data.getBoolean("error");
                    }catch (Exception e) {

                    }
                    hasMore = data.getBoolean("hasMore");


                    // Offset 0 replaces the fragment's rows; a later offset appends the page.
                    if (offset == 0) {

                        listFragment.showRequests(searchResults,hasMore,isError);
                            // Every caller shown passes initialLoad as true, so each first-page
                            // load, even for a single unit or job, also refills both pickers.
                            if(initialLoad) {

                                    jobItems = ApiJsonParser.parseJobDropdownList(responses.second);
                                    unitItems = ApiJsonParser.parseUnitDropdown(responses.second);
                                    // With search text the pickers are filtered by it, otherwise
                                    // they show every entry; a picker not yet created is skipped
                                    // and gets the cached items when onUnitsOpened runs.
                                    if(searchText.length()>0) {
                                        if(unitsPanel!=null) {
                                            unitsPanel.filterItems(unitItems,selectedEmployees,searchText,isError);
                                        }
                                        if(jobsPanel!=null) {
                                            jobsPanel.filterItems(jobItems,selectedEmployees,searchText,isError);
                                        }
                                   }
                                    else {
                                       if(unitsPanel!=null) {
                                           unitsPanel.showItems(unitItems,selectedEmployees,isError);
                                       }
                                       if(jobsPanel!=null) {
                                           jobsPanel.showItems(jobItems,selectedEmployees,isError);
                                       }

                                    }
                                }

                    } else {

                        searchResults = Member.fromJson(data);
                        listFragment.appendRequests(searchResults,hasMore);
                    }
                } else {
                    AppUtils.showErrorMessage(Activity_SelectMember.this);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showErrorMessage(Activity_SelectMember.this);
            }
        }
    }





    /**
     * Loads the page at the given offset; selectedItem is read for every type, so it must not be
     * null, and types 1 and 2 drop the search text while any other type keeps it.
     */
    @Override
    public void loadMoreRequests(EnrollRequestsListFragment updatedFragment, NamedOption selectedItem, int type, int offset) {
        if(updatedFragment==null) {
            AppUtils.log("fragment is null");
        }
        int unitId=0,jobId = 0;
        if(type==2) {
            jobId=selectedItem.getId();
        }
        else {
            unitId=selectedItem.getId();
        }
        // A unit's or job's later pages load without the search, as its first page does.
        LoadMembersTask task=new LoadMembersTask(updatedFragment,academyId,courseId,unitId,jobId,offset,(type==1||type==2)?"":searchText,true);
        addTask( task.execute());


    }

    /**
     * First page for the whole course: unit and job ids 0 with the current search text.
     */
    @Override
    public void showAllRequests(EnrollRequestsListFragment frg) {
        if(frg==null) {
            return;
        }
        LoadMembersTask task=new LoadMembersTask(frg,academyId,courseId,0,0,0,searchText,true);
        addTask(task.execute());


    }



    /**
     * Remembers the request list opened for a picked unit (type other than 2) or job (type 2), so
     * onBackToSelector and the page listener can reach it.
     */
    @Override
    public void onItemSelected(NamedOption option, int type, EnrollRequestsListFragment frg) {
        if (type==2) {
            jobsList=frg;
        }
        else {
            unitsList=frg;
        }

    }

    /**
     * Fills the picker from the cached dropdown lists, which are still empty if no first page has
     * loaded yet; a later first page refills it.
     */
    @Override
    public void onUnitsOpened(UnitListFragment unitListFragment, int type) {
        if(type==2) {
            jobsPanel=unitListFragment;
            jobsPanel.showItems(jobItems,selectedEmployees,false);
        }
        else {
            unitsPanel=unitListFragment;
            unitsPanel.showItems(unitItems,selectedEmployees,false);
        }
    }

    @Override
    public void onSelectedCountChanged(int selectedCount) {
        selectedSize=selectedCount;
    }

}
