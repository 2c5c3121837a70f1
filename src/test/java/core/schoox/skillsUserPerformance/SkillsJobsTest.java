package core.schoox.skillsUserPerformance;

import static org.junit.Assert.assertEquals;
import static fgu.schoox.FromLauncher.bind;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static fgu.schoox.FromLauncher.listOf;
import static fgu.schoox.FromLauncher.openAdministration;
import static fgu.schoox.FromLauncher.row;
import static fgu.schoox.FromLauncher.tap;
import static fgu.schoox.FromLauncher.text;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import core.schoox.skillsAndJobsPerformance.Activity_SkillsAndJobsPerformance;
import core.schoox.skillsRequestAssessment.Activity_RequestAssessment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.List;

import models.Employee;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.OpenScreens;
import server.StubServer;
import training.TrainingRecord;

/**
 * Part skills against stubs/server (seed/skills.json), signed in from the launcher (academy 501): as
 * sam.manager@example.com from home's Administration menu, the academy's skills and jobs, a member's
 * performance and its timeline, a new assessment request and the tracked requests, manual assessment
 * (select a member, a manager's assessment, which the member's Career Paths shows), skill assignment; as
 * learner@example.com (user 1001), a self assessment, ranking levels, a metric's assessments and My Skills Assessments.
 */
@RunWith(RobolectricTestRunner.class)
public class SkillsJobsTest {

    private StubServer server;
    private core.schoox.Activity_Home home;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
    }

    private void signIn(String email) {
        home = fgu.schoox.FromLauncher.signIn(email, "Passw0rd!");
    }

    /** Signed in as the manager, home's Administration entry, then the row with this title: the screen it starts. */
    private Activity fromAdministration(String entry) {
        signIn("sam.manager@example.com");
        return fgu.schoox.FromLauncher.start(openAdministration(home, entry));
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    @Test
    public void skillsAndJobsOfTheAcademyAreListed() {
        Activity_SkillsAndJobsPerformance screen = (Activity_SkillsAndJobsPerformance) fromAdministration("Assessments by Skills and Jobs");
        RecyclerView skills = listOf(screen, ViewIds.recycler_view, 3);
        assertEquals("Customer Service", text(bind(skills, 0).itemView, ViewIds.item_title));
    }

    /** A skill's members are listed by full name (two share the first name Sam); its units tab lists the units, and a unit opens its members under the unit's header. */
    @Test
    public void skillDrillsDownToAUnitsMembers() {
        Activity_SkillsAndJobsPerformance screen = (Activity_SkillsAndJobsPerformance) fromAdministration("Assessments by Skills and Jobs");
        RecyclerView skills = listOf(screen, ViewIds.recycler_view, 3);
        tap(row(skills, 0));
        core.schoox.skillsAndJobsPerformance.selectMember.Activity_SelectMember members =
                (core.schoox.skillsAndJobsPerformance.selectMember.Activity_SelectMember) fgu.schoox.FromLauncher.next(screen);
        View page = members.getWindow().getDecorView();
        for (String sam : new String[] {"Sam Manager", "Sam Secure"}) {
            waitUntil(() -> fgu.schoox.FromLauncher.reveal(page, sam));
            assertEquals(sam, fgu.schoox.FromLauncher.read(fgu.schoox.FromLauncher.findShown(page, sam)));
        }
        // The second tab: the units.
        com.google.android.material.tabs.TabLayout tabs = members.findViewById(ViewIds.tabLayout);
        waitUntil(() -> tabs.getTabCount() > 1);
        tap(tabs.getTabAt(1).view);
        waitUntil(() -> unitsOf(members) != null && unitsOf(members).getAdapter() != null && unitsOf(members).getAdapter().getItemCount() > 0);
        RecyclerView units = unitsOf(members);
        assertFalse(text(row(units, 0), ViewIds.nameText).isEmpty()); // the unit's name
        tap(row(units, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.view.View unitPage = ((View) units.getParent());
        assertTrue(unitPage.findViewById(ViewIds.header) != null);
        waitUntil(() -> ((android.view.ViewGroup) unitPage.findViewById(ViewIds.members_container)).getChildCount() > 0);
    }

    /** A skill's member picker, a two-word search typed and paused on: the units tab keeps the unit of that name. */
    @Test
    public void twoWordSearchKeepsTheUnitOfThatName() {
        Activity_SkillsAndJobsPerformance screen = (Activity_SkillsAndJobsPerformance) fromAdministration("Assessments by Skills and Jobs");
        tap(row(listOf(screen, ViewIds.recycler_view, 3), 0));
        core.schoox.skillsAndJobsPerformance.selectMember.Activity_SelectMember members =
                (core.schoox.skillsAndJobsPerformance.selectMember.Activity_SelectMember) fgu.schoox.FromLauncher.next(screen);
        waitUntil(() -> unitsOf(members) != null && unitsOf(members).getAdapter() != null && unitsOf(members).getAdapter().getItemCount() > 1);
        OpenScreens.awaitRequests();
        fgu.schoox.FromLauncher.type(members.findViewById(ViewIds.searchField), "Human Resources");
        fgu.schoox.FromLauncher.pause(2100);
        OpenScreens.awaitRequests();
        fgu.schoox.FromLauncher.tapTab(members.findViewById(ViewIds.tabLayout), "Units");
        RecyclerView units = unitsOf(members);
        waitUntil(() -> units.isShown() && units.getAdapter().getItemCount() == 1);
        assertEquals("Human Resources", text(row(units, 0), ViewIds.nameText));
    }

    private static RecyclerView unitsOf(core.schoox.skillsAndJobsPerformance.selectMember.Activity_SelectMember screen) {
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof core.schoox.skillsAndJobsPerformance.selectMember.UnitSelectFragment && f.getView() != null
                    && f.getArguments().getInt("type") == 1) {
                return f.getView().findViewById(ViewIds.list);
            }
        }
        return null;
    }

    /** My Skills Assessments, from the account rows of home's side menu, lists the user's assessed skills with score and place. */
    @Test
    public void mySkillsAssessmentsFromTheSideMenu() {
        RecyclerView list = mySkillsAssessments();
        View service = row(list, 0);
        assertEquals("Customer Service", text(service, ViewIds.dateText));
        assertEquals("65%", text(service, ViewIds.scoreValue));
        // Sam Manager (85) and Maria Trainer (95) scored higher in Customer Service.
        assertEquals("3rd", text(service, ViewIds.rankText));
    }

    /** Signed in as the learner, My Skills Assessments from the account rows of home's side menu: its list, loaded. */
    private RecyclerView mySkillsAssessments() {
        signIn("learner@example.com");
        fgu.schoox.FromLauncher.openAccountEntries(home);
        fgu.schoox.FromLauncher.openMenu(home, "My Skills Assessments");
        waitUntil(() -> home.findViewById(ViewIds.performanceList) != null);
        RecyclerView list = home.findViewById(ViewIds.performanceList);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        return list;
    }

    /** Track Requests lists the academy's requests, each with its member and date, its rows shown one below another. */
    @Test
    public void trackedRequestsAreTitledWithTheirDate() {
        Activity screen = fromAdministration("Track Requests");
        waitUntil(() -> {
            RecyclerView list = screen.findViewById(ViewIds.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        // The seeded manager tracks requests as the academy's admin: each row names the member and the request's date.
        RecyclerView list = screen.findViewById(ViewIds.recycler_view);
        View first = row(list, 0);
        // As the list opens, its second row shows below the first, inside the list.
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertTrue("second row is not inside the list", second != null && second.itemView.getTop() < list.getHeight());
        assertEquals("Maria Trainer", text(first, ViewIds.userName));
        assertTrue(text(first, ViewIds.dateText), text(first, ViewIds.dateText).contains("2026"));
    }

    /**
     * As a trainer who tracks requests as no admin (maria.trainer@, Administration's Track Requests): a
     * request's date row opens the member picker; its team tab lists the members with a request due that day,
     * its units tab the academy's units (one that lists nobody opened and closed), and the member picked opens
     * their manual assessment.
     */
    @Test
    public void trackedRequestDateOpensItsMemberPicker() {
        signIn("maria.trainer@example.com");
        Activity screen = fgu.schoox.FromLauncher.start(openAdministration(home, "Track Requests"));
        waitUntil(() -> {
            RecyclerView list = screen.findViewById(ViewIds.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        RecyclerView requests = screen.findViewById(ViewIds.recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 2; i++) titles.add(text(bind(requests, i).itemView, ViewIds.request_title));
        assertTrue(titles.toString(), titles.contains("Request Dec 20, 2026"));
        tap(row(requests, titles.indexOf("Request Dec 20, 2026")));
        Activity picker = fgu.schoox.FromLauncher.next(screen);
        assertEquals(core.schoox.skillsTrackRequest.selectMember.Activity_SelectMember.class, picker.getClass());
        // Sam Manager's request is the one due on Dec 20, 2026.
        android.widget.ListView team = picker.findViewById(ViewIds.view_pager).findViewById(ViewIds.list);
        waitUntil(() -> fgu.schoox.FromLauncher.reveal(team, "Sam Manager"));
        assertEquals(1, ((core.schoox.skillsTrackRequest.selectMember.MemberArrayAdapter) ((android.widget.HeaderViewListAdapter) team.getAdapter()).getWrappedAdapter()).getCount());
        // The units tab: the academy's units.
        com.google.android.material.tabs.TabLayout tabs = picker.findViewById(ViewIds.tab_layout);
        fgu.schoox.FromLauncher.tapTab(tabs, "Units");
        RecyclerView units = null;
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) picker).getSupportFragmentManager().getFragments())
            if (f instanceof core.schoox.skillsTrackRequest.selectMember.UnitPickerFragment && f.getArguments().getInt("type") == 1)
                units = f.getView().findViewById(ViewIds.list);
        RecyclerView unitList = units;
        waitUntil(() -> unitList.getAdapter() != null && unitList.getAdapter().getItemCount() > 0);
        assertFalse(fgu.schoox.FromLauncher.read(row(unitList, 0).findViewById(ViewIds.option_label)).isEmpty());
        // Human Resources lists nobody with a request that day; its list closed again from its header.
        fgu.schoox.FromLauncher.tapRow(unitList, "Human Resources");
        View unitPage = (View) unitList.getParent();
        waitUntil(() -> unitPage.findViewById(ViewIds.emptyButton) != null && unitPage.findViewById(ViewIds.emptyButton).isShown());
        assertEquals("No Team Members found", fgu.schoox.FromLauncher.read(unitPage.findViewById(ViewIds.emptyButton)));
        tap(unitPage.findViewById(ViewIds.closeButton));
        fgu.schoox.FromLauncher.tapTab(tabs, "Team Members");
        tap(fgu.schoox.FromLauncher.listRow(team, 0));
        Activity assessment = fgu.schoox.FromLauncher.next(picker);
        assertEquals(core.schoox.skillsManualAssessment.Activity_ManualAssessmentList.class, assessment.getClass());
        assertEquals("Perform Assessment", assessment.getTitle().toString());
        waitUntil(() -> assessment.findViewById(ViewIds.userName) != null);
        assertEquals("Sam Manager", fgu.schoox.FromLauncher.read(assessment.findViewById(ViewIds.userName)));
    }

    @Test
    public void memberPerformanceAndTimelineComeFromTheScores() {
        Activity members = fromAdministration("Assessments by Team Members");
        waitUntil(() -> {
            RecyclerView list = members.findViewById(ViewIds.membersRecycler);
            return list.getAdapter() != null && list.getAdapter().getItemCount() >= 3;
        });
        RecyclerView list = members.findViewById(ViewIds.membersRecycler);
        int sam = 0;
        while (!text(bind(list, sam).itemView, ViewIds.member_name).contains("Sam Manager")) sam++;
        tap(row(list, sam));
        Activity screen = fgu.schoox.FromLauncher.next(members);
        // Page 0 lists the job scores: Store Manager, assessed 75.
        RecyclerView jobs = listOf(screen, ViewIds.performanceRecycler, 1);
        View job = row(jobs, 0);
        assertEquals("Store Manager", text(job, ViewIds.itemTitle));
        assertEquals("75", text(job, ViewIds.itemScore));

        tap(job);
        Activity_UserPerformanceStats stats = (Activity_UserPerformanceStats) fgu.schoox.FromLauncher.next(screen);
        waitUntil(() -> stats.findViewById(ViewIds.progressBar).getVisibility() == View.GONE
                && ((com.github.mikephil.charting.charts.LineChart) stats.findViewById(ViewIds.lineChart)).getLineData() != null);
        assertEquals(1, ((com.github.mikephil.charting.charts.LineChart) stats.findViewById(ViewIds.lineChart)).getLineData().getEntryCount());
        assertEquals("Store Manager", text(stats.findViewById(android.R.id.content), ViewIds.performanceTitle));
    }

    /**
     * One request for Sam Secure (Recruiter) and Nora Peer (Sales Associate) is one row of Track Requests, beside
     * the two seeded ones; its Group View sorted by Job lists the jobs by name.
     */
    @Test
    public void requestedAssessmentIsListedAfterwards() throws Exception {
        Activity picker = fromAdministration("Request Assessment");
        // The team tab's members: Sam Secure's and Nora Peer's rows checked, then Next.
        waitUntil(() -> teamList(picker) != null && teamList(picker).getAdapter() != null && teamList(picker).getAdapter().getCount() >= 3);
        android.widget.ListView team = teamList(picker);
        for (long member : new long[] {1002, 1503}) {
            int at = 0;
            while (((Employee) team.getAdapter().getItem(at)).id != member) at++;
            tap(clickable(fgu.schoox.FromLauncher.listRow(team, at)));
        }
        tap(picker.findViewById(ViewIds.nextButton));
        Activity screen = fgu.schoox.FromLauncher.next(picker);
        assertEquals(Activity_RequestAssessment.class, screen.getClass());
        tap(sendButton(screen));
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        List<JSONObject> requests = server.store().where("skillRequests", "userId", 1002);
        assertEquals(1, requests.size());
        assertEquals(0, requests.get(0).optInt("frequency"));

        // Home's Administration list, still shown: Track Requests.
        RecyclerView entries = home.getSupportFragmentManager().findFragmentById(fgu.schoox.R.id.schooxFrame).getView().findViewById(fgu.schoox.R.id.recyclerView);
        fgu.schoox.FromLauncher.tapRow(entries, "Track Requests");
        Activity tracking = fgu.schoox.FromLauncher.next(home);
        RecyclerView rows = tracking.findViewById(ViewIds.recycler_view);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        OpenScreens.awaitRequests();
        assertEquals(3, rows.getAdapter().getItemCount());
        fgu.schoox.FromLauncher.tapTab(tracking.findViewById(ViewIds.tabLayout), "Group View");
        tap(tracking.findViewById(ViewIds.sortButton));
        androidx.appcompat.app.AlertDialog sort = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        fgu.schoox.FromLauncher.clickText(sort.getListView(), "Job");
        OpenScreens.awaitRequests();
        RecyclerView groups = null;
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) tracking).getSupportFragmentManager().getFragments())
            if (f instanceof core.schoox.skillsTrackRequest.TrackRequestsListFragment) groups = f.getView().findViewById(ViewIds.recyclerView);
        RecyclerView jobs = groups;
        waitUntil(() -> jobs.getAdapter().getItemCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) names.add(text(row(jobs, i), ViewIds.nameText));
        assertEquals(java.util.Arrays.asList("Recruiter", "Sales Associate", "Store Manager"), names);
    }

    /** Request Assessment in an academy of twelve: the team list, flung to its end, adds the last two, each member once. */
    @Test
    public void requestPickerListsEachMemberOnce() throws Exception {
        for (long id = 7801; id <= 7804; id++)
            server.store().insert("users", new JSONObject().put("id", id).put("firstName", "Zed").put("lastName", "Member " + id)
                    .put("academyIds", new org.json.JSONArray().put(501)));
        Activity picker = fromAdministration("Request Assessment");
        waitUntil(() -> teamList(picker) != null && teamList(picker).getAdapter() != null && teamList(picker).getAdapter().getCount() >= 10);
        android.widget.ListView team = teamList(picker);
        team.fling(20000);
        waitUntil(() -> server.calls().stream().filter(call -> call.contains("getMain&page=individual")).count() >= 2, java.time.Duration.ofMillis(16), 15000);
        OpenScreens.awaitRequests();
        assertEquals(12, team.getCount() - team.getFooterViewsCount());
    }

    /** The member list of the request picker's team tab. */
    private static android.widget.ListView teamList(Activity picker) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) picker).getSupportFragmentManager().getFragments()) {
            if (f instanceof core.schoox.skillsRequestAssessment.selectMember.MemberListFragment && f.getView() != null) {
                return f.getView().findViewById(ViewIds.list);
            }
        }
        return null;
    }

    /** The first view, this one or inside it, that takes a tap. */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The request picker offers Next only while a member is checked: one checked and unchecked again, nothing to send. */
    @Test
    public void requestWithoutMembersIsNotSent() {
        Activity picker = fromAdministration("Request Assessment");
        waitUntil(() -> teamList(picker) != null && teamList(picker).getAdapter() != null && teamList(picker).getAdapter().getCount() >= 3);
        android.widget.ListView team = teamList(picker);
        tap(clickable(fgu.schoox.FromLauncher.listRow(team, 0)));
        assertEquals(View.VISIBLE, picker.findViewById(ViewIds.frameResultPanel).getVisibility());
        tap(clickable(fgu.schoox.FromLauncher.listRow(team, 0)));
        assertEquals(View.GONE, picker.findViewById(ViewIds.frameResultPanel).getVisibility());
        for (String call : server.calls()) assertFalse(call, call.contains("save_request"));
    }

    /** A member with an open request shows Already assigned in the request picker; a tap on that row checks nobody. */
    @Test
    public void alreadyAssignedMemberIsNotChecked() {
        Activity picker = fromAdministration("Request Assessment");
        waitUntil(() -> teamList(picker) != null && teamList(picker).getAdapter() != null && teamList(picker).getAdapter().getCount() >= 3);
        android.widget.ListView team = teamList(picker);
        int at = 0;
        while (!((Employee) team.getAdapter().getItem(at)).alreadyAssigned) at++;
        View row = fgu.schoox.FromLauncher.listRow(team, at);
        assertEquals("Already assigned", fgu.schoox.FromLauncher.read(row.findViewById(ViewIds.memberStatusText)));
        tap(row);
        assertEquals(View.GONE, picker.findViewById(ViewIds.frameResultPanel).getVisibility());
    }

    /**
     * Perform Assessment, Sam picks Alex, a member of the academy, and rates his Customer Service; signed in,
     * Alex's Career Paths shows that rating from his managers.
     */
    @Test
    public void managerAssessmentReachesTheMembersCareerPath() {
        Activity list = manualAssessment(1001, "menuAllSkills");
        assertFalse(text(((android.widget.Spinner) list.findViewById(ViewIds.menuSpinner)).getAdapter().getDropDownView(0, null, null), ViewIds.dropdown_title).isEmpty()); // the menu's first option
        RecyclerView skills = listOf(list, ViewIds.detailsList, 3);
        int service = 0;
        while (!"Customer Service".equals(text(bind(skills, service).itemView, ViewIds.title))) service++;
        tap(row(skills, service).findViewById(ViewIds.assess_button));
        Activity assessing = fgu.schoox.FromLauncher.next(list);
        waitUntil(() -> assessing.findViewById(ViewIds.score_input) != null);
        fgu.schoox.FromLauncher.type(assessing.findViewById(ViewIds.score_input), "90");
        tap(assessing.findViewById(ViewIds.save_button));
        waitUntil(assessing::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(assessing).getResultCode());

        OpenScreens.close();
        OpenScreens.track();
        AppUtils.clearSession(home);
        signIn("learner@example.com");
        fgu.schoox.FromLauncher.openMenu(home, "Training");
        fgu.schoox.FromLauncher.openMenu(home, "Career Paths");
        // Sales Associate's one skill, Customer Service: 90 from Sam, in place of Maria Trainer's 65.
        waitUntil(() -> home.findViewById(ViewIds.managersScoreValue) != null && home.findViewById(ViewIds.managersScoreValue).isShown());
        assertEquals("90%", fgu.schoox.FromLauncher.read(home.findViewById(ViewIds.managersScoreValue)));
    }

    /** Perform Assessment, Alex picked, who has a request due in 2099: his Required Skills list that request On time. */
    @Test
    public void requestNotYetDueIsOnTime() throws Exception {
        server.store().insert("skillRequests", new JSONObject().put("id", 7800).put("academyId", 501).put("requesterId", 1502)
                .put("userId", 1001).put("dateUTC", "2099-12-20 00:00:00").put("frequency", 0).put("status", 0));
        Activity list = manualAssessment(1001, "menuRequiredSkills");
        assertEquals("On time", text(row(listOf(list, ViewIds.skillsList, 1), 0), ViewIds.request_due_status));
    }

    /** Perform Assessment lists the members by name, A to Z as it opens, Z to A once its sort's Name is tapped. */
    @Test
    public void performAssessmentSortsTheMembersByName() {
        Activity screen = fromAdministration("Perform Assessment");
        waitUntil(() -> {
            android.widget.ListView list = screen.findViewById(ViewIds.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() >= 3;
        });
        List<String> names = memberNames(screen.findViewById(ViewIds.list));
        assertEquals(names.toString(), 8, names.size());
        List<String> byName = new ArrayList<>(names);
        byName.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(byName, names);
        tap(screen.findViewById(ViewIds.sort_button));
        androidx.appcompat.app.AlertDialog sort = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        fgu.schoox.FromLauncher.clickText(sort.getListView(), "Name \u2191");
        OpenScreens.awaitRequests();
        java.util.Collections.reverse(byName);
        waitUntil(() -> memberNames(screen.findViewById(ViewIds.list)).equals(byName));
    }

    /** The names that the member list's rows show, from the top down. */
    private static List<String> memberNames(android.widget.ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            names.add(fgu.schoox.FromLauncher.read(fgu.schoox.FromLauncher.listRow(list, i).findViewById(ViewIds.title)));
        }
        return names;
    }

    /** Signed in as the manager, Perform Assessment, this member picked: their manual assessment list under this menu entry. */
    private Activity manualAssessment(long member, String menuEntry) {
        Activity screen = fromAdministration("Perform Assessment");
        waitUntil(() -> {
            android.widget.ListView list = screen.findViewById(ViewIds.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() >= 3;
        });
        android.widget.ListView members = screen.findViewById(ViewIds.list);
        int picked = 0;
        while (((TrainingRecord) members.getAdapter().getItem(picked)).getId() != member) picked++;
        tap(clickable(fgu.schoox.FromLauncher.listRow(members, picked)));
        Activity list = fgu.schoox.FromLauncher.next(screen);
        assertEquals(core.schoox.skillsManualAssessment.Activity_ManualAssessmentList.class, list.getClass());
        waitUntil(() -> {
            android.widget.Spinner menu = list.findViewById(ViewIds.menuSpinner);
            return menu != null && menu.getAdapter() != null && menu.getAdapter().getCount() > 0;
        });
        android.widget.Spinner menu = (android.widget.Spinner) fgu.schoox.FromLauncher.reachable(list.findViewById(ViewIds.menuSpinner));
        menu.setSelection(((app.skills.model.OptionSpinnerAdapter) menu.getAdapter()).findPosition(menuEntry));
        return list;
    }

    /** A self assessment from the Assess button of My Skills Assessments is saved as the user's score of that skill. */
    @Test
    public void selfAssessmentIsSavedAsTheUsersScore() {
        fgu.schoox.FromLauncher.tapRow(mySkillsAssessments(), "Assess");
        Activity screen = fgu.schoox.FromLauncher.next(home);
        assertEquals(core.schoox.skillsManualAssessment.Activity_PerformAssessment.class, screen.getClass());
        fgu.schoox.FromLauncher.type(screen.findViewById(ViewIds.slider_rating_input), "80");
        tap(screen.findViewById(ViewIds.save_button));
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONObject saved = server.store().where("skillScores", "userId", 1001).stream()
                .filter(s -> s.optLong("itemId") == 11 && s.optInt("value") == 80).findFirst().orElse(null);
        assertTrue(server.store().where("skillScores", "userId", 1001).toString(), saved != null);
    }

    /** A self assessment whose save fails (the connection lost) keeps the screen open with Save enabled, to try again. */
    @Test
    public void failedSelfAssessmentCanBeSavedAgain() {
        fgu.schoox.FromLauncher.tapRow(mySkillsAssessments(), "Assess");
        Activity screen = fgu.schoox.FromLauncher.next(home);
        fgu.schoox.FromLauncher.type(screen.findViewById(ViewIds.slider_rating_input), "80");
        server.stop();
        tap(screen.findViewById(ViewIds.save_button));
        waitUntil(() -> screen.findViewById(ViewIds.progress_layout).getVisibility() == View.GONE);
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(ViewIds.save_button).isEnabled());
    }

    /**
     * Nora's job assessed: of the job's skills only Customer Service, which has level info, offers its
     * ranking levels, and they are listed.
     */
    @Test
    public void rankingLevelsAreListed() {
        Activity assessing = norasJobAssessment();
        RecyclerView reasons = listOf(assessing, resources.R.id.skills_list, 4);
        assertEquals(View.GONE, row(reasons, 2).findViewById(ViewIds.delete_button).getVisibility());
        View service = row(reasons, 1);
        assertEquals("Customer Service", text(service, ViewIds.rating_title));
        tap(service.findViewById(ViewIds.delete_button));
        Activity screen = fgu.schoox.FromLauncher.next(assessing);
        assertEquals(core.schoox.skillsManualAssessment.metricsAssessments.Activity_RankingLevelsInfo.class, screen.getClass());
        RecyclerView levels = listOf(screen, ViewIds.recyclerView, 4);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) titles.add(text(row(levels, i), ViewIds.itemTitle));
        assertEquals(java.util.Arrays.asList("Beginner", "Competent", "Proficient", "Expert"), titles);
    }

    /**
     * Nora's Sales Associate job assessed: its own row on top, its skills below; the skills rated, the job's
     * row shows their weighted score; saved, the skills' scores and the job's are stored.
     */
    @Test
    public void jobAssessmentSavesItsSkillsScores() {
        Activity assessing = norasJobAssessment();
        RecyclerView rows = listOf(assessing, resources.R.id.skills_list, 4);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) titles.add(text(topDown(rows).get(i), ViewIds.rating_title));
        assertEquals(java.util.Arrays.asList("Sales Associate", "Customer Service", "Cash Handling"), titles);
        fgu.schoox.FromLauncher.type(topDown(rows).get(1).findViewById(ViewIds.score_input), "80");
        fgu.schoox.FromLauncher.type(topDown(rows).get(2).findViewById(ViewIds.score_input), "60");
        // Customer Service weighs 2, Cash Handling 1: (2 * 80 + 60) / 3.
        assertEquals("73", text(topDown(rows).get(0), ViewIds.score_input));
        tap(assessing.findViewById(ViewIds.save_button));
        waitUntil(assessing::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(assessing).getResultCode());
        JSONObject job = server.store().where("skillScores", "itemId", 44).stream()
                .filter(s -> s.optLong("userId") == 1503).findFirst().orElseThrow(AssertionError::new);
        assertEquals(73, job.optInt("value"));
        List<JSONObject> skills = server.store().where("skillScores", "jobAssessmentId", job.optLong("id"));
        assertEquals(2, skills.size());
        for (JSONObject skill : skills) assertEquals(skill.optLong("itemId") == 11 ? 80 : 60, skill.optInt("value"));
    }

    /** The list's rows as the screen shows them, laid out, from the top down. */
    private static List<View> topDown(RecyclerView list) {
        fgu.schoox.FromLauncher.layOut(list.getRootView());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        rows.sort(java.util.Comparator.comparingInt(View::getTop));
        return rows;
    }

    /** Perform Assessment, Nora picked, her job list: the Sales Associate row's Assess opens its rating list. */
    private Activity norasJobAssessment() {
        Activity list = manualAssessment(1503, "menuJob");
        RecyclerView jobs = listOf(list, ViewIds.detailsList, 1);
        tap(row(jobs, 0).findViewById(ViewIds.assess_button));
        // Its rows: the header, Customer Service and Cash Handling, then the comment row.
        return fgu.schoox.FromLauncher.next(list);
    }

    /** A skill's row in My Skills Assessments opens its details: the user's assessments of it, charted. */
    @Test
    public void metricDetailsListTheUsersAssessments() {
        fgu.schoox.FromLauncher.tapRow(mySkillsAssessments(), "Customer Service");
        Activity screen = fgu.schoox.FromLauncher.next(home);
        assertEquals(core.schoox.skillsManualAssessment.metricsAssessments.Activity_MetricsAssessmentsDetails.class, screen.getClass());
        listOf(screen, ViewIds.recyclerView, 2);
        assertEquals(2, ((com.github.mikephil.charting.charts.LineChart) screen.findViewById(ViewIds.lineChart)).getLineData().getEntryCount());
    }

    /** Assign Skills, a member picked, the skills narrowed to a category, then a skill picked and assigned to the member. */
    @Test
    public void pickedSkillIsAssignedToTheSelectedMember() {
        core.schoox.assignments.metrics.Activity_SelectMetrics screen = skillsForSamSecure();
        // By name: Cash Handling, Customer Service, Food Safety; the filter's category Store operations keeps Cash Handling and Food Safety.
        tap(fgu.schoox.FromLauncher.fragment(screen, core.schoox.assignments.metrics.MetricsSkillsFragment.class).getView().findViewById(ViewIds.filterButton));
        Activity filters = fgu.schoox.FromLauncher.next(screen);
        tap(filters.findViewById(ViewIds.category_value));
        Activity categories = fgu.schoox.FromLauncher.next(filters);
        waitUntil(() -> ((RecyclerView) categories.findViewById(ViewIds.filters_recycler)).getAdapter() != null);
        fgu.schoox.FromLauncher.tapRow(categories.findViewById(ViewIds.filters_recycler), "Store operations");
        shadowOf(filters).receiveResult(categories.getIntent(), shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        tap(filters.findViewById(ViewIds.apply_button));
        shadowOf(screen).receiveResult(filters.getIntent(), shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        waitUntil(() -> skillList(screen).getAdapter().getItemCount() == 2);
        assertEquals("Food Safety", text(row(skillList(screen), 1), ViewIds.skillName));
        tap(row(skillList(screen), 0));
        tap(screen.findViewById(ViewIds.reviewButton));
        core.schoox.assignments.metrics.Activity_ReviewAssignment reviewing =
                (core.schoox.assignments.metrics.Activity_ReviewAssignment) fgu.schoox.FromLauncher.next(screen);
        tap(reviewing.findViewById(ViewIds.actionButton));
        waitUntil(() -> reviewing.getSupportFragmentManager().findFragmentByTag("dialogResponseMessage") != null);
        List<JSONObject> assigned = server.store().where("skillAssignments", "userId", 1002);
        assertEquals(1, assigned.size());
        assertEquals(13, assigned.get(0).optLong("skillId"));
    }

    /** Assign Skills, the filter's Type list of an academy with fourteen skill types, flung to its end: the second page follows the first, each type once. */
    @Test
    public void typeListFlungToItsEndListsEachTypeOnce() throws Exception {
        for (long id = 7857; id <= 7868; id++)
            server.store().insert("skillTypes", new JSONObject().put("id", id).put("title", "Type " + id));
        core.schoox.assignments.metrics.Activity_SelectMetrics screen = skillsForSamSecure();
        tap(fgu.schoox.FromLauncher.fragment(screen, core.schoox.assignments.metrics.MetricsSkillsFragment.class).getView().findViewById(ViewIds.filterButton));
        Activity filters = fgu.schoox.FromLauncher.next(screen);
        tap(filters.findViewById(ViewIds.type_value));
        Activity types = fgu.schoox.FromLauncher.next(filters);
        // The "Choose Type" prompt, the first ten types and the loading row.
        RecyclerView list = listOf(types, ViewIds.filters_recycler, 12);
        list.fling(0, 20000);
        waitUntil(() -> server.calls().stream().filter(call -> call.contains("/skill-types")).count() >= 2, java.time.Duration.ofMillis(16), 15000);
        OpenScreens.awaitRequests();
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("Type 7868", text(row(list, 14), ViewIds.optionTitle));
    }

    /** Assign Skills, Sam Secure picked among the academy's eight users, Next: the skills to pick, all three listed. */
    private core.schoox.assignments.metrics.Activity_SelectMetrics skillsForSamSecure() {
        Activity members = fromAdministration("Assign Skills");
        RecyclerView list = listOf(members, ViewIds.recyclerView, 8);
        int secure = 0;
        while (!text(bind(list, secure).itemView, ViewIds.userName).contains("Sam Secure")) secure++;
        tap(row(list, secure));
        tap(members.findViewById(ViewIds.activity_assignments_next_button));
        core.schoox.assignments.metrics.Activity_SelectMetrics screen = (core.schoox.assignments.metrics.Activity_SelectMetrics) fgu.schoox.FromLauncher.next(members);
        waitUntil(() -> skillList(screen) != null && skillList(screen).getAdapter().getItemCount() == 3);
        return screen;
    }

    /** A skill picked, the screen turned (made again from its saved state), a second one picked: both are assigned. */
    @Test
    public void skillsPickedBeforeAndAfterATurnAreAssigned() {
        core.schoox.assignments.metrics.Activity_SelectMetrics screen = skillsForSamSecure();
        tap(row(skillList(screen), 0));
        core.schoox.assignments.metrics.Activity_SelectMetrics turned = fgu.schoox.FromLauncher.turned(screen);
        waitUntil(() -> skillList(turned) != null && skillList(turned).getAdapter().getItemCount() == 3);
        tap(row(skillList(turned), 1));
        tap(turned.findViewById(ViewIds.reviewButton));
        core.schoox.assignments.metrics.Activity_ReviewAssignment reviewing =
                (core.schoox.assignments.metrics.Activity_ReviewAssignment) fgu.schoox.FromLauncher.next(turned);
        tap(reviewing.findViewById(ViewIds.actionButton));
        waitUntil(() -> reviewing.getSupportFragmentManager().findFragmentByTag("dialogResponseMessage") != null);
        assertEquals(2, server.store().where("skillAssignments", "userId", 1002).size());
    }

    private static RecyclerView skillList(core.schoox.assignments.metrics.Activity_SelectMetrics screen) {
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof core.schoox.assignments.metrics.MetricsSkillsFragment && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(ViewIds.recyclerView);
                return list.getAdapter() == null ? null : list;
            }
        }
        return null;
    }


    /** The screen's one button, found by its text. */
    private static View sendButton(Activity screen) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, AppUtils.translate("Send request"), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }
}
