/*
 * Signs users in through the launcher against a fresh stub server and checks what each menu tap
 * opens: an activity, or a fragment placed in the home screen's frame. Setup starts the server,
 * tracks screens, points the app at the server and sets the device id. Teardown closes the tracked
 * screens before the server stops, so late answers still reach a running server. One test also
 * runs the application start a second time, to show that it reloads data the server changed after
 * sign-in.
 */
package fgu.schoox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import java.util.LinkedHashMap;
import java.util.Map;
import app.resources2.ViewIds;
import core.schoox.Activity_Home;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.schoox.NotificationHelper;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import ok.OkIntentFactory;
import server.StubServer;

/**
 * Robolectric creates the Application that the manifest names; its start completes, and again
 * with the user that the app's own sign-in leaves, against stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so data one test changes is not seen by the next.
        server = StubServer.start(0);
        // Tracking begins before any screen exists, so that OpenScreens.close can later destroy
        // every screen the test opened.
        OpenScreens.track();
        AppUtils.setCustomDomain(server.url());
        // the device's id, which every device has and the sign-in sends
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void tearDown() {
        // Screens close and their requests finish first, while the server can still answer them.
        OpenScreens.close();
        server.stop();
    }

    @Test
    public void applicationFromManifestStartsSignedOutThenSignedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Application_FGU);
        assertSame(app, Application_Schoox.getInstance());
        assertTrue(NotificationHelper.intentFactory instanceof OkIntentFactory);
        // Before any sign-in the application reports user id 0.
        assertEquals(0, Application_Schoox.getInstance().getUserId());

        FromLauncher.signIn("learner@example.com", "Passw0rd!");
        assertTrue(AppUtils.isLoggedIn(app));

        // Meanwhile the user chose another date format on the web: the start loads it.
        server.store().update("users", 1001, new org.json.JSONObject().put("dateFormatId", 3));
        // Calling onCreate again replays the application's start with the session that the sign-in
        // left behind.
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1001, Application_Schoox.getInstance().getUserId());
        assertEquals("Example Academy", Application_Schoox.getInstance().getAcademy().getName());
        // The date format comes from a request, so the test waits for it before checking the
        // client pattern for format 3.
        FromLauncher.waitUntil(() -> Application_Schoox.getInstance().getDateFormat().getId() == 3);
        assertEquals("MM/dd/yyyy", Application_Schoox.getInstance().getDateFormat().getFormatClient());
    }

    /**
     * Each side-menu entry and each entry of the menu's footer opens its screen, for the learner
     * and for the manager (who also has the Administration entry), from the launcher's sign-in.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void sideMenuEntriesOpenTheirScreens() throws Exception {
        // A LinkedHashMap keeps the listed order, so the menu is tapped in that order.
        Map<String, String> learner = new LinkedHashMap<>();
        String[] entries = {
                "My Profile", "Activity_Profile", "Leaderboard", "Activity_LeaderboardDashboard",
                "My Skills Assessments", "SkillsPerformanceFragment", "My Dashboard", "MemberDashboardFragment",
                "My Onboarding", "OnboardingProfilesFragment", "Inbox", "Activity_Inbox",
                "Friend Requests", "Activity_FriendRequests", "Select Language", "Activity_ChangeLanguage",
                "Date Format", "Activity_ChangeDateFormat", "My Settings", "Activity_MySettings",
                "Home", "HomePageFragment", "Announcements", "Activity_Announcements",
                "My Training", "MyLearningFragment", "Courses", "CourseListFragment",
                "Learning paths", "CurriculaFragment", "Events", "EventsFragment",
                "On-the-Job Training", "SyraLorListFragment", "Career Paths", "EvleDorFragment",
                "Coaching Sessions", "CoachingSessionsFragment", "Library", "LibraryFragment",
                "Wall", "WallFragment", "Groups", "GroupsFragment",
                "My Goals", "GoalListingFragment"};
        // Even indexes hold the menu label and odd indexes the expected class name; for example,
        // "My Profile" maps to "Activity_Profile". That gives 23 learner entries.
        for (int i = 0; i < entries.length; i += 2) learner.put(entries[i], entries[i + 1]);
        // The manager has two entries fewer and gains Administration, leaving 22 entries.
        Map<String, String> manager = new LinkedHashMap<>(learner);
        manager.remove("My Profile");
        manager.remove("Career Paths");
        manager.put("Administration", "MenuFragment");

        // Map.of has no defined iteration order, so either user may run first; each pass signs in
        // on its own.
        for (Map.Entry<String, Map<String, String>> user : Map.of("learner@example.com", learner, "sam.manager@example.com", manager).entrySet()) {
            Activity_Home home = FromLauncher.signIn(user.getKey(), "Passw0rd!");
            // The member's row opens the account entries; Training and Goals open their entries.
            FromLauncher.openAccountEntries(home);
            // Training and Goals start no activity (hence null); each one opens the entries under
            // it.
            assertNull(FromLauncher.openMenu(home, "Training"));
            assertNull(FromLauncher.openMenu(home, "Goals"));
            for (Map.Entry<String, String> entry : user.getValue().entrySet()) {
                Activity started = FromLauncher.openMenu(home, entry.getKey());
                // A null result means the entry swapped a fragment into the home frame, so the
                // fragment is checked instead.
                Object screen = started != null ? started
                        : home.getSupportFragmentManager().findFragmentById(ViewIds.schooxFrame);
                // The label is the failure message, so a mismatch names the entry that opened the
                // wrong screen.
                assertEquals(entry.getKey(), entry.getValue(), screen.getClass().getSimpleName());
                // Requests from this entry finish before the next tap, so their answers cannot
                // reach the next screen.
                OpenScreens.awaitRequests();
            }
            // The academy row's Change, and the footer's Settings, Notifications and Help.
            RecyclerView menu = home.findViewById(ViewIds.listLibraries);
            int row = 0;
            while (menu.getAdapter().getItemViewType(row) != 3) row++;
            FromLauncher.openDrawer(home);
            FromLauncher.tap(FromLauncher.row(menu, row).findViewById(ViewIds.change_academy));
            assertEquals("Activity_ChangeAcademy", FromLauncher.next(home).getClass().getSimpleName());
            // Each pair is a footer view id and that footer entry's index into the expected names
            // below.
            for (int[] footer : new int[][]{{ViewIds.settingsLayout, 0}, {ViewIds.notificationsLayout, 1}, {ViewIds.helpLayout, 2}}) {
                FromLauncher.openDrawer(home);
                FromLauncher.tap(home.findViewById(footer[0]));
                assertEquals(new String[]{"Activity_NewSettings", "Activity_Notifications", "Activity_Help"}[footer[1]],
                        FromLauncher.next(home).getClass().getSimpleName());
            }
            // Closing, tracking again and clearing the session gives the second user a signed-out
            // start with no screens left over from the first.
            OpenScreens.close();
            OpenScreens.track();
            AppUtils.clearSession(home);
        }
    }

    /** The courses section's search, a term with three course results or more, See All Course Results: home opens again on the course list, signed in. */
    @Test
    public void searchSeeAllCoursesOpensTheCourseList() throws Exception {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        FromLauncher.openMenu(home, "Training");
        FromLauncher.openMenu(home, "Courses");
        FromLauncher.tap(home.findViewById(ViewIds.filterButton));
        // The filter button starts the search screen from home.
        Activity search = FromLauncher.next(home);
        ((android.widget.EditText) search.findViewById(ViewIds.search_input)).setText("and");
        // The screen searches once a second has passed since the last keystroke, by the wall clock.
        FromLauncher.pause(1100);
        android.view.View seeAll = search.findViewById(ViewIds.courses_see_all);
        // The results arrive by request, so the test waits until See All is actually on screen.
        FromLauncher.waitUntil(seeAll::isShown);
        FromLauncher.tap(seeAll);
        // See All starts home again from the search screen.
        Activity_Home courses = (Activity_Home) FromLauncher.next(search);
        // The search screen finishes itself, so back does not return to it.
        assertTrue(search.isFinishing());
        assertTrue(!courses.isFinishing() && AppUtils.isLoggedIn(courses));
        assertEquals("CourseListFragment", courses.getSupportFragmentManager().findFragmentById(ViewIds.schooxFrame).getClass().getSimpleName());
    }

    /** The manager's Administration: each section's entries open their manager screens. */
    @Test
    public void administrationEntriesOpenTheManagersScreens() throws Exception {
        Activity_Home home = FromLauncher.signIn("sam.manager@example.com", "Passw0rd!");
        // Administration fills the home frame instead of starting an activity.
        assertNull(FromLauncher.openMenu(home, "Administration"));
        RecyclerView menu = home.getSupportFragmentManager().findFragmentById(ViewIds.schooxFrame).getView().findViewById(ViewIds.recyclerView);
        // The menu's adapter is set and filled only after a request, so the test waits for its
        // first rows.
        FromLauncher.waitUntil(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0);
        // The sections open expanded: six sections and the fourteen entries under them.
        assertEquals(20, menu.getAdapter().getItemCount());
        // Several labels share a screen: four open Activity_SelectMember, and Assign and Unassign
        // Skills both open Activity_Assignments.
        String[] entries = {
                "Track Requests", "Activity_TrackRequests", "Assessments by Skills and Jobs", "Activity_SkillsAndJobsPerformance",
                "Assessments by Team Members", "Activity_SelectMember", "Perform Assessment", "Activity_SelectMember",
                "Request Assessment", "Activity_SelectMember", "Assign Skills", "Activity_Assignments",
                "Unassign Skills", "Activity_Assignments", "Employees Dashboard", "Activity_GeneralDashboard",
                "Compliance Dashboard", "Activity_ComplianceDashboard", "Credits Dashboard", "Activity_CreditsDashboard",
                "Onboarding Dashboard", "Activity_OnBoardingDashboard", "Pending Requests", "Activity_SelectMember",
                "Award Badges", "Activity_AwardBadges", "Review by: Cycles", "Activity_PerformanceReviewsByCycles",
                "Review by: Employees", "Activity_PerformanceReviewsByEmployees"};
        for (int i = 0; i < entries.length; i += 2) {
            fgu.schoox.FromLauncher.tapRow(menu, entries[i]);
            // Reading the next started intent removes it from the queue, so each tap is checked
            // only against the intent it started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertNotNull(entries[i], started);
            // Matching on "." plus the name keeps a class such as XActivity_Assignments from
            // passing for Activity_Assignments.
            assertTrue(entries[i] + " opened " + started.getComponent(), started.getComponent().getClassName().endsWith("." + entries[i + 1]));
        }
    }
}
