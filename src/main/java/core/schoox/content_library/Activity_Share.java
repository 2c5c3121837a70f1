/*
 * Lets the user choose recipients for one library element and posts a share request in one of
 * three modes held in shareType: 256 shares within the academy, 512 to academy friends and 1024 to
 * friends. onCreate reads the element and mode from the intent extras or from saved state, then
 * builds a tab pager whose set of tabs depends on the mode. The tab fragments call back through
 * the listener methods here, which build form requests and run them with LoadListTask, and the
 * parsed results are pushed back into those fragments. The tabs report selections through
 * onCountChanged and onSelectionChanged, and the send button posts selectedEmployees and
 * selectedAcademies with PostShareTask, closing the screen when a response arrives. shareType and
 * searchText decide the URL and parameters of most requests.
 */
package core.schoox.content_library;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;
import java.util.HashMap;

import training.NamedOption;
import training.TrainingRecord;

import app.catalog.Category;
import app.catalog.LibraryItem;

import org.json.JSONObject;

import app.resources2.Academy;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * Acts as the single callback target for every fragment in the pager, so the fragment fields below
 * are filled in only as those fragments are created or report themselves.
 */
public class Activity_Share extends SchooxActivity implements ContentLibraryPickerFragment.SelectionListener, TeamMembersFragment.TeamMembersListener, AddMessageDialog.MessageListener, AcademyListFragment.FragmentListener {
    private ImageButton messageButton, sendButton;
    private EditText searchBox;
    private ImageView clearSearchButton;
    private Category selectedCategory;
    private LibraryItem selectedElement;
    /**
     * Raw lists whose element types are fixed by their casts: selectedEmployees holds
     * TrainingRecord and selectedAcademies holds Academy, both cast in the send handler. jobList
     * and unitsList hold dropdown entries parsed from responses, and loadedList holds the most
     * recently parsed page of members.
     */
    private ArrayList selectedEmployees, jobList = new ArrayList(), unitsList = new ArrayList(), loadedList = new ArrayList(), academies, selectedAcademies;
    /**
     * selectedCount mirrors the count reported by the member tabs and decides whether sending is
     * enabled. academiesCount mirrors the academies tab's count, and elementId and academyId go
     * into nearly every request.
     */
    private int selectedCount, elementId, academyId, shareType, academiesCount;
    private boolean hasMore;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView shareToLabel, employeesLabel, selectedCountLabel, academiesLabel, academiesCountLabel;
    private TeamMembersFragment jobsTabFragment;
    private TeamMembersFragment unitsTabFragment;
    private TeamMembersFragment employeesTabFragment;
    private ContentLibraryPickerFragment jobsFragment;
    private ContentLibraryPickerFragment unitsFragment;
    private AcademyListFragment academiesFragment;
    private String searchText, message = "";
    /**
     * Time in milliseconds of the latest keystroke in the search box, which the delayed search
     * runnable compares against to debounce typing.
     */
    public double lastInputTime;
    private RelativeLayout bottomBar;
    /**
     * Points at this activity so the inner tasks have a context for their error dialogs.
     */
    private Activity_Share activityRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_share);
        activityRef = this;
        selectedAcademies = new ArrayList<>();
        searchText = "";

        // A fresh start reads the element from the intent and takes the academy from the current
        // user. A restore reads the keys written by onSaveInstanceState and also brings back the
        // search text, the message and both selection counts.
        if (savedInstanceState == null) {
            // getExtras() is dereferenced directly, so the launching intent must carry extras with
            // these keys.
            selectedCategory = (Category) getIntent().getExtras().getSerializable("category");
            selectedElement = (LibraryItem) getIntent().getExtras().getSerializable("element");
            elementId = getIntent().getExtras().getInt("elementId");
            shareType = getIntent().getExtras().getInt("share_type");
            academyId = ((Application_Schoox) getApplication()).getCurrentUser().getAcademyId();
        } else {
            selectedCount = savedInstanceState.getInt("selectedSize");
            shareType = savedInstanceState.getInt("share_type");
            selectedCategory = (Category) savedInstanceState.getSerializable("category");
            selectedElement = (LibraryItem) savedInstanceState.getSerializable("element");
            elementId = savedInstanceState.getInt("elementId");
            searchText = savedInstanceState.getString("searchString", "");
            message = savedInstanceState.getString("message", "");
            academyId = savedInstanceState.getInt("acadId");
            selectedAcademies = (ArrayList) savedInstanceState.getSerializable("selectedAcademies");
            academiesCount = savedInstanceState.getInt("academies_size");
        }
        setScreenTitle(AppUtils.translate("Share"));
        initToolbar();
        // Starts empty on every creation. It is filled only when a response for a search-call
        // request reaches the academies tab.
        academies = new ArrayList();
        messageButton = findViewById(ViewIds.add_message);
        messageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Seeds the dialog with the current message; onMessageAdded stores whatever the
                // user confirms.
                AddMessageDialog dialog = AddMessageDialog.newInstance(message);
                dialog.show(getSupportFragmentManager(), AddMessageDialog.TAG);
            }
        });

        clearSearchButton = findViewById(ViewIds.clear_search);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing resets searchText and reloads the first tab at once. setText also fires
                // the text watcher below, which schedules its own delayed reload with the same
                // empty text.
                searchBox.setText("");
                searchText = "";
                onSetupWithoutHeader(employeesTabFragment);
            }
        });
        searchBox = findViewById(ViewIds.search_box);
        searchBox.setHint(AppUtils.translate("Search"));
        searchBox.clearFocus();
        // Tapping the search box closes any open job or unit detail: type 2 is the jobs tab and
        // type 1 the units tab, each only if onUnitSelected has recorded it.
        searchBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (jobsTabFragment != null)
                    onAddPressed(jobsTabFragment, 2);
                if (unitsTabFragment != null)
                    onAddPressed(unitsTabFragment, 1);
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Every keystroke posts its own runnable, and only one whose keystroke is still
                // the latest after 2 s goes on to search. For keys at t=0 and t=1500, the first
                // runnable runs near t=2000, sees 1500 > 0 and returns. The second runs near
                // t=3500, where 1500 > 1500 is false, so it searches.
                lastInputTime = System.currentTimeMillis();
                // Search only once the text has not changed for 2 seconds
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (lastInputTime > System.currentTimeMillis() - 2000L)
                            return;
                        searchText = s.toString();
                        // Only the first tab is reloaded. In mode 256 that request runs with
                        // editMode set, so the units and jobs pickers are refiltered from the same
                        // response.
                        onSetupWithoutHeader(employeesTabFragment);
                    }
                }, 2000L);
            }
        });

        shareToLabel = findViewById(ViewIds.share_to_label);
        shareToLabel.setText(AppUtils.translate("Share to"));
        shareToLabel.setTypeface(AppUtils.defaultTypeface);
        employeesLabel = findViewById(ViewIds.employees_label);
        employeesLabel.setText(AppUtils.translate("Employees"));
        employeesLabel.setTypeface(AppUtils.defaultTypeface);
        selectedCountLabel = findViewById(ViewIds.selected_count);
        selectedCountLabel.setTypeface(AppUtils.defaultTypeface);
        selectedCountLabel.setText(Integer.toString(selectedCount));
        sendButton = findViewById(ViewIds.send_button);
        sendButton.requestFocus();
        sendButton.setOnClickListener(sendClickListener);
        // Sending starts disabled unless a restored selection count is above zero; onCountChanged
        // keeps the button in step afterwards.
        sendButton.setEnabled(false);
        if (selectedCount > 0) {
            sendButton.setEnabled(true);
        }
        bottomBar = findViewById(ViewIds.bottom_bar);

        academiesCountLabel = findViewById(ViewIds.academies_count);
        academiesCountLabel.setTypeface(AppUtils.defaultTypeface);
        academiesCountLabel.setText(Integer.toString(academiesCount));

        academiesLabel = findViewById(ViewIds.academies_label);
        academiesLabel.setText(AppUtils.translate("Academies"));
        academiesLabel.setTypeface(AppUtils.defaultTypeface);

        // The academies count is shown only in mode 1024, the one mode whose pager puts an
        // AcademyListFragment at position 1.
        if (shareType == 1024) {
            academiesCountLabel.setVisibility(View.VISIBLE);
            academiesLabel.setVisibility(View.VISIBLE);
        } else {
            academiesCountLabel.setVisibility(View.GONE);
            academiesLabel.setVisibility(View.GONE);
        }
        if (shareType == 512 || shareType == 1024) {
            employeesLabel.setText(AppUtils.translate("Friends"));
        } else {
            employeesLabel.setText(AppUtils.translate("Employees"));
        }
        // Assigned before the adapter is attached, because getItem passes this list to the first
        // tab's fragment and onFragmentReady passes it to the pickers.
        if (savedInstanceState != null) {
            selectedEmployees = (ArrayList) savedInstanceState.getSerializable("selectedEmployees");
        } else {
            selectedEmployees = new ArrayList();
        }
        viewPager = findViewById(ViewIds.view_pager);
        viewPager.setAdapter(new ShareTabsAdapter(getSupportFragmentManager()));
        tabLayout = findViewById(ViewIds.tab_layout);
        // The pager has at most three tabs, so a limit of 3 keeps every tab's fragment attached
        // while swiping and the fragment fields stay usable.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                AppUtils.log("onpage selected " + position);
                if (position == 1) {
                    if(unitsTabFragment != null)
                        unitsTabFragment.refreshAdapter();
                } else if (position == 2) {
                    if(jobsTabFragment != null)
                        jobsTabFragment.refreshAdapter();
                } else {
                    if(employeesTabFragment != null)
                        employeesTabFragment.refreshAdapter();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys are the ones read in onCreate's restore branch. The two counts are saved so
        // the labels and the send button come back in the same state.
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedEmployees", selectedEmployees);
        outState.putInt("elementId", elementId);
        outState.putInt("acadId", academyId);
        outState.putString("searchString", searchText);
        outState.putInt("selectedSize", selectedCount);
        outState.putString("message", message);
        outState.putSerializable("academies", academies);
        outState.putInt("share_type", shareType);
        outState.putInt("academies_size", academiesCount);
        outState.putSerializable("selectedAcademies", selectedAcademies);
    }

    @Override
    public void onAddPressed(TeamMembersFragment fragment, int type) {
        if (type == 2) {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                AppUtils.log("has");
            } else
                AppUtils.log("has not");
            fragment.close();
            jobsFragment.hideDetail();
        } else {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                AppUtils.log("has");
            } else
                AppUtils.log("has not");
            fragment.close();
            unitsFragment.hideDetail();
        }
    }

    @Override
    public void onLoadMore(TeamMembersFragment fragment, NamedOption unit, int type, int lastId) {
        String url, key = searchText;
        if (fragment == null) {
            AppUtils.log("fragment is null");
        }
        HashMap params;
        if (shareType == 256) { // Share within the academy
            url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getMain&page=individual";
            params = new HashMap();
            // The three academy branches differ only in the dropdown filters. A unit with type 2
            // sets sJob to its id, so a job with id 42 gives sJob=42 and sUnit=0. Any other
            // non-null unit sets sUnit instead, and a null unit leaves both at 0.
            if (unit != null && type == 2) { // Job
                params.put("academyId", String.valueOf(academyId));
                params.put("id", String.valueOf(elementId));
                params.put("sorting", "name");
                params.put("sorting_type", "1");
                params.put("returnDropDowns", "true");
                params.put("type", "share");
                params.put("sDropDowns[sType]", "0");
                params.put("sDropDowns[sAboveUnit]", "0");
                params.put("sDropDowns[sUnit]", "0");
                params.put("sDropDowns[sJob]", String.valueOf(unit.getId()));
                params.put("search", key);
                params.put("all", String.valueOf(lastId));
            } else if (unit != null) { // Unit
                params.put("academyId", String.valueOf(academyId));
                params.put("id", String.valueOf(elementId));
                params.put("sorting", "name");
                params.put("sorting_type", "1");
                params.put("returnDropDowns", "true");
                params.put("type", "share");
                params.put("sDropDowns[sType]", "0");
                params.put("sDropDowns[sAboveUnit]", "0");
                params.put("sDropDowns[sUnit]", String.valueOf(unit.getId()));
                params.put("sDropDowns[sJob]", "0");
                params.put("search", key);
                params.put("all", String.valueOf(lastId));
            } else { // No specific filter (ALL)
                params.put("academyId", String.valueOf(academyId));
                params.put("id", String.valueOf(elementId));
                params.put("sorting", "name");
                params.put("sorting_type", "1");
                params.put("returnDropDowns", "true");
                params.put("type", "share");
                params.put("sDropDowns[sType]", "0");
                params.put("sDropDowns[sAboveUnit]", "0");
                params.put("sDropDowns[sUnit]", "0");
                params.put("sDropDowns[sJob]", "0");
                params.put("search", key);
                params.put("all", String.valueOf(lastId));
            }
            // editMode and searchCall are false, so a further page only appends members and leaves
            // the dropdowns and academies alone.
            new LoadListTask("loadmore", fragment, false, false, params).execute(url);
        } else if (shareType == 1024) { // Share to friends
            // The friends mode sends data1 as 0, while the academy-friends branch below sends the
            // academy id in data1 and type academyFriends.
            url = AppUtils.baseUrl + "tools/selection/actions.php?action=getMore";
            params = new HashMap();
            params.put("data1", "0");
            params.put("data2", "0");
            params.put("data3", "0");
            params.put("id", String.valueOf(elementId));
            params.put("offset", String.valueOf(lastId));
            params.put("key", key);
            params.put("type", "friends");

            new LoadListTask("loadmore", fragment, false, false, params).execute(url);
        } else if (shareType == 512) {   // Share to academy friends
            url = AppUtils.baseUrl + "tools/selection/actions.php?action=getMore";
            params = new HashMap();
            params.put("data1", String.valueOf(academyId));
            params.put("data2", "0");
            params.put("data3", "0");
            params.put("id", String.valueOf(elementId));
            params.put("offset", String.valueOf(lastId));
            params.put("key", key);
            params.put("type", "academyFriends");
            new LoadListTask("loadmore", fragment, false, false, params).execute(url);
        }
    }

    @Override
    public void registerFragment(AcademyListFragment fragment) {
        // The academies tab registers itself and immediately receives the current lists. academies
        // may still be empty until a search-call response fills it.
        academiesFragment = fragment;
        academiesFragment.setItems(academies, selectedAcademies);
    }

    @Override
    public void onSetupHeader(TeamMembersFragment fragment, NamedOption option, int filter) {
        String url;

        if (fragment == null)
            return;
        url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getMain&page=individual";
        HashMap params = new HashMap();
        if (filter == 2) {
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(elementId));
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            params.put("type", "share");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", "0");
            params.put("sDropDowns[sJob]", option.getId() + "");
            params.put("search", "");
            params.put("all", "0");
        } else {
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(elementId));
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            params.put("type", "share");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", option.getId() + "");
            params.put("sDropDowns[sJob]", "");
            params.put("search", "");
            params.put("all", "0");
        }
        // Runs as "first" with editMode off, so the fragment's list is replaced and the dropdown
        // pickers are left untouched.
        new LoadListTask("first", fragment, false, false, params).execute(url);
    }

    @Override
    public void onSetupWithoutHeader(TeamMembersFragment fragment) {
        String url, key = searchText;
        HashMap params;
        if (fragment == null)
            return;
        if (shareType == 256) { // Share within the academy
            url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getMain&page=individual";
            params = new HashMap();
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(elementId));
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            params.put("type", "share");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", "0");
            params.put("sDropDowns[sJob]", "0");
            params.put("search", key);
            params.put("all", "0");
            new LoadListTask("first", fragment, true, false, params).execute(url);
        } else if (shareType == 512) { // Share to academy friends
            url = AppUtils.baseUrl + "tools/selection/actions.php?action=getList";
            params = new HashMap();
            params.put("data1", String.valueOf(academyId));
            params.put("data2", "0");
            params.put("data3", "0");
            params.put("id", String.valueOf(elementId));
            params.put("offset", "0");
            params.put("key", key);
            params.put("type", "share");
            new LoadListTask("first", fragment, false, false, params).execute(url);
        } else if (shareType == 1024) { // Share to friends
            // searchText starts as an empty string and is restored with an empty default, so it is
            // non-null here. An empty search lists with getList and type share, while a non-empty
            // one queries getMore with type friends from offset 0.
            if (key.length() == 0) {
                url = AppUtils.baseUrl + "tools/selection/actions.php?action=getList";
                params = new HashMap();
                params.put("data1", "0");
                params.put("data2", "0");
                params.put("data3", "0");
                params.put("id", String.valueOf(elementId));
                params.put("offset", "0");
                params.put("key", key);
                params.put("type", "share");
                new LoadListTask("first", fragment, false, true, params).execute(url);
            } else {
                url = AppUtils.baseUrl + "tools/selection/actions.php?action=getMore";
                params = new HashMap();
                params.put("data1", "0");
                params.put("data2", "0");
                params.put("data3", "0");
                params.put("id", String.valueOf(elementId));
                params.put("offset", "0");
                params.put("key", key);
                params.put("type", "friends");
                new LoadListTask("first", fragment, false, true, params).execute(url);
            }
        }
    }

    @Override
    public void onCountChanged(int count) {
        selectedCount = count;
        selectedCountLabel.setText(Integer.toString(count));
        if (selectedCount > 0) {
            sendButton.setEnabled(true);
        } else
            sendButton.setEnabled(false);
    }

    @Override
    public void onUnitSelected(NamedOption unit, int filter, TeamMembersFragment fragment) {
        if (filter == 2)
            jobsTabFragment = fragment;
        else
            unitsTabFragment = fragment;
    }

    @Override
    public void onMemberSelected(TrainingRecord member) {
    }

    @Override
    public void onSelectionChanged(int count, ArrayList academies) {
        academiesCount = count;
        academiesCountLabel.setText(Integer.toString(count));
    }

    @Override
    public void onFragmentReady(ContentLibraryPickerFragment fragment, int type) {
        if (type == 2) {
            jobsFragment = fragment;
            jobsFragment.showUnits(jobList, selectedEmployees,false);
        } else {
            unitsFragment = fragment;
            unitsFragment.showUnits(unitsList, selectedEmployees,false);
        }
    }

    @Override
    public void onMessageAdded(String message) {
        this.message = message;
    }

    /**
     * Creates the tab fragments on demand and stores them in the activity's fields as a side
     * effect, which is how the callbacks above find them.
     */
    private class ShareTabsAdapter extends FragmentStatePagerAdapter {
        SparseArray fragmentCache = new SparseArray();

        public ShareTabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The tab count must match the positions handled in getItem() and getPageTitle(): one tab for 512,
            // three for 256 and two for 1024.
            if (shareType == 512) { // Only the academy friends tab
                return 1;
            } else if (shareType == 256) { // Employees, units and jobs tabs
                return 3;
            }
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: // employees or friends
                    employeesTabFragment = TeamMembersFragment.newInstance(1, false, null, -1, selectedEmployees, false);
                    return employeesTabFragment;
                case 1: // units or academies
                    if (shareType == 256) {
                        unitsFragment = ContentLibraryPickerFragment.newInstance(1, 1, false);
                        return unitsFragment;
                    } else {
                        academiesFragment = AcademyListFragment.newInstance(true);
                        return academiesFragment;
                    }
                case 2: // jobs
                    jobsFragment = ContentLibraryPickerFragment.newInstance(1, 2, false);
                    return jobsFragment;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof TeamMembersFragment)
                employeesTabFragment = (TeamMembersFragment) item;
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    if (shareType == 512)
                        return AppUtils.translate("Your academy friends");
                    else if (shareType == 256) {
                        return AppUtils.translate("Employees");
                    }
                    return AppUtils.translate("Friends");
                case 1:
                    if (shareType == 256) {
                        return AppUtils.translate("Units");
                    } else return AppUtils.translate("Academies");
                case 2:
                    return AppUtils.translate("Jobs");
            }
            return "";
        }
    }

    /**
     * Builds the share post from the current selection according to shareType. Mode 256 sends
     * member ids as members[i], so ids 7 and 9 give members[0]=7 and members[1]=9. Modes 1024 and
     * 512 send friends as lists[friends][i] with id, photo (from getCode) and name. Only mode 1024
     * adds the selected academies.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String url;
            HashMap params;
            // Reads the message at click time so a message added after the screen opened is
            // included.
            String message = Activity_Share.this.message;
            if (shareType == 256) {
                url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=postAssign&page=individual";
                params = new HashMap();
                for (int i = 0; i < selectedEmployees.size(); i++) {
                    // Each selected entry is cast to TrainingRecord, so the list must hold only
                    // that type.
                    params.put("members[" + i + "]", String.valueOf(((TrainingRecord) selectedEmployees.get(i)).getId()));
                }
                params.put("academyId", String.valueOf(academyId));
                params.put("type", "share");
                params.put("message", message);
                params.put("id", String.valueOf(elementId));
                new PostShareTask(params).execute(url);
            } else if (shareType == 1024) {
                // Element and scope ids travel in the query string, while the recipient lists go
                // in the form body.
                url = AppUtils.baseUrl + "sharing/share2.php?data1=0&data2=0&data3=0&id=" + elementId;
                params = new HashMap();
                for (int i = 0; i < selectedEmployees.size(); i++) {
                    params.put("lists[friends][" + i + "][id]", String.valueOf(((TrainingRecord) selectedEmployees.get(i)).getId()));
                    params.put("lists[friends][" + i + "][photo]", (((TrainingRecord) selectedEmployees.get(i)).getCode()));
                    params.put("lists[friends][" + i + "][name]", (((TrainingRecord) selectedEmployees.get(i)).getName()));
                }
                for (int i = 0; i < selectedAcademies.size(); i++) {
                    params.put("lists[academiesShareAccess][" + i + "][id]", String.valueOf(((Academy) selectedAcademies.get(i)).getId()));
                    params.put("lists[academiesShareAccess][" + i + "][photo]", (((Academy) selectedAcademies.get(i)).getLogo()));
                    params.put("lists[academiesShareAccess][" + i + "][name]", (((Academy) selectedAcademies.get(i)).getName()));
                }
                // A null message is sent as an empty string in this mode; mode 512 below passes
                // the value as it is.
                if (message == null)
                    params.put("lists[message]", "");
                else
                    params.put("lists[message]", message);
                new PostShareTask(params).execute(url);
            } else if (shareType == 512) {
                url = AppUtils.baseUrl + "sharing/share2.php?data1=" + academyId + "&data2=0&data3=0&id=" + elementId;
                params = new HashMap();
                for (int i = 0; i < selectedEmployees.size(); i++) {
                    params.put("lists[friends][" + i + "][id]", String.valueOf(((TrainingRecord) selectedEmployees.get(i)).getId()));
                    params.put("lists[friends][" + i + "][photo]", (((TrainingRecord) selectedEmployees.get(i)).getCode()));
                    params.put("lists[friends][" + i + "][name]", (((TrainingRecord) selectedEmployees.get(i)).getName()));
                }
                params.put("lists[message]", message);
                new PostShareTask(params).execute(url);
            }

        }
    };

    /**
     * Sends the share as a form POST on a background thread through the shared ApiService. Any
     * non-null response closes the activity and a null one shows an error dialog.
     */
    private class PostShareTask extends AsyncTask {
        private final HashMap params;

        PostShareTask(HashMap params) {
            this.params = params;
        }

        protected String doRequest(String... urls) {
            return ApiService.INSTANCE.doPostRequest(urls[0], ApiService.TYPE_FORM, this.params, null, true);
        }

        protected void handleResponse(String result) {
            super.onPostExecute(result);
            AppUtils.log("RETURN:" + result);
            // Any non-null body counts as success; its content is only logged.
            if (result != null) {
                Activity_Share.this.finish();
            } else {
                AppUtils.showError(activityRef);
            }
        }

        protected Object doInBackground(Object[] objects) {
            // Copies the raw Object varargs into a String[], so execute must be given strings;
            // only the first URL is used.
            return doRequest(java.util.Arrays.copyOf(objects, objects.length, String[].class));
        }

        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }
    }

    /**
     * Fetches one page of members for a fragment. action "first" replaces the list and shows
     * loading first, and any other action appends. editMode also refreshes the job and unit
     * pickers, and searchCall also refreshes the academies tab.
     */
    private class LoadListTask extends AsyncTask {
        private final String action;
        private final TeamMembersFragment fragment;
        private final boolean editMode;
        private final boolean searchCall;
        private final HashMap params;

        LoadListTask(String action, TeamMembersFragment fragment, boolean editMode, boolean searchCall, HashMap params) {
            this.action = action;
            this.fragment = fragment;
            this.editMode = editMode;
            this.searchCall = searchCall;
            this.params = params;
        }

        protected String doRequest(String... urls) {
            return ApiService.INSTANCE.doPostRequest(urls[0], ApiService.TYPE_FORM, this.params, null, true);
        }

        protected void handleResponse(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    loadedList = ApiJsonParser.parseMemberSearch(result);
                    boolean showMessage = false;
                    try {
                        // Defaults to false when the key is missing or the body is not a JSON
                        // object.
                        showMessage = new JSONObject(result).getBoolean("showMessage");
                    } catch (Exception e) {
                    }
                    // A full page is taken to mean more may follow: 10 or 20 parsed members gives
                    // true, 7 gives false. An empty result (0 members) gives false.
                    hasMore = loadedList.size() > 0 && loadedList.size() % 10 == 0 ? true : false;
                    // For a further page, members are appended and the method returns early, so
                    // the dropdowns and academies are not touched.
                    if (!this.action.equals("first")) {
                        loadedList = ApiJsonParser.parseMemberSearch(result);
                        this.fragment.appendMembers(loadedList, hasMore);
                        return;
                    }
                    this.fragment.setMembers(loadedList, hasMore, showMessage);
                    if (this.editMode) {
                        // Replaces both dropdown lists; pickers created later receive them through
                        // onFragmentReady.
                        jobList = ApiJsonParser.parseJobDropdownList(result);
                        unitsList = ApiJsonParser.parseUnitDropdown(result);
                        // With an active search the pickers filter the new lists by the text,
                        // otherwise they show the lists whole.
                        if (searchText.length() > 0) {
                            if (unitsFragment != null)
                                unitsFragment.filterUnits(unitsList, selectedEmployees, searchText, showMessage);
                            if (jobsFragment != null)
                                jobsFragment.filterUnits(jobList, selectedEmployees, searchText, showMessage);
                        } else {
                            if (unitsFragment != null)
                                unitsFragment.showUnits(unitsList, selectedEmployees, showMessage);
                            if (jobsFragment != null)
                                jobsFragment.showUnits(jobList, selectedEmployees, showMessage);
                        }
                    }
                    if (searchCall && academiesFragment != null) {
                        // Takes the third entry of the response's lists array as the academies. If
                        // that entry or its list is missing, the exception goes to the outer
                        // catch, which logs it and shows an error.
                        academies = ApiJsonParser.parseNamedPhotoList(new JSONObject(result).getJSONArray("lists").optJSONObject(2).optJSONArray("list"));
                        if (searchText.length() > 0) {
                            academiesFragment.filterItems(academies, searchText);
                        } else {
                            academiesFragment.setItems(academies, selectedAcademies);
                        }
                    }
                    return;
                }
                // Reached only for a null response, meaning the request failed.
                AppUtils.showError(activityRef);
            } catch (Exception e2) {
                // Any parsing or JSON failure is logged and shown as an error, and the fragment
                // keeps its previous content.
                AppUtils.logException(e2);
                AppUtils.showError(activityRef);
            }
        }

        protected Object doInBackground(Object[] objects) {
            return doRequest(java.util.Arrays.copyOf(objects, objects.length, String[].class));
        }

        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        protected void onPreExecute() {
            // Loading indicators appear only for first loads, in the target fragment, in the
            // pickers when editMode is set and in the academies tab for search calls. A further
            // page shows none.
            super.onPreExecute();
            if (this.action.equals("first")) {
                if (jobsFragment != null && editMode)
                    jobsFragment.showLoading();
                if (unitsFragment != null && editMode)
                    unitsFragment.showLoading();
                if (academiesFragment != null && searchCall)
                    academiesFragment.showLoading();
                if (this.fragment != null)
                    fragment.showLoading();
            }
        }
    }
}
