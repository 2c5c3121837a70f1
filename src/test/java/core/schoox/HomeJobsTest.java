package core.schoox;

import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.resources2.ViewIds;
import core.schoox.emails.Activity_EmailCurriculum;
import core.schoox.push_notifications.Activity_Notifications;
import core.schoox.quick_tour.Activity_QuickTour;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.FromLauncher;
import fgu.schoox.OpenScreens;
import server.StubServer;

/** Part home against stubs/server, signed in from the launcher as learner@example.com (user 1001, academy 501); the side menu also as the manager. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private StubServer server;
    private Application_Schoox app;

    private Activity_Home home;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    /** The learner's side menu lists the member's sections, and each entry opens its screen. */
    @Test
    public void sideMenuEntriesOpenTheirScreens() throws Exception {
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        java.util.List<String> titles = openEveryMenuEntry();
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("My Profile", "Leaderboard", "Inbox", "Home", "Courses", "Library", "Wall")));
    }

    /** The manager's side menu adds the manager's sections (administration among them); each opens its screen. */
    @Test
    public void managerSideMenuEntriesOpenTheirScreens() throws Exception {
        home = FromLauncher.signIn("sam.manager@example.com", "Passw0rd!");
        java.util.List<String> titles = openEveryMenuEntry();
        assertTrue(titles.toString(), titles.size() > 15);
    }

    /** Opens the member's own section and Training, then taps every entry of the side menu in turn; returns their titles. */
    private java.util.List<String> openEveryMenuEntry() throws Exception {
        androidx.recyclerview.widget.RecyclerView menu = home.findViewById(ViewIds.listLibraries);
        FromLauncher.openDrawer(home);
        assertEquals(AppUtils.getUserName(home), ((TextView) FromLauncher.row(menu, 0).findViewById(ViewIds.user_name)).getText().toString());
        // The member's own section and Training open as groups.
        FromLauncher.openAccountEntries(home);
        FromLauncher.openMenu(home, "Training");
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            android.view.View entry = FromLauncher.row(menu, i).findViewById(ViewIds.menu_button);
            if (entry != null && !"Training".contentEquals(((TextView) entry).getText()) && !"Sign out".contentEquals(((TextView) entry).getText())) {
                titles.add(((TextView) entry).getText().toString());
            }
        }
        for (String title : titles) {
            android.app.Activity screen = FromLauncher.openMenu(home, title);
            // A section either opens its own screen or replaces home's content.
            assertTrue(title, screen != null || home.getSupportFragmentManager().findFragmentById(ViewIds.schooxFrame) != null);
            if (screen != null) screen.finish();
            // The member waits for the section to load before the next tap.
            OpenScreens.awaitRequests();
        }
        return titles;
    }

    /** The home page lays out the academy's blocks in order (training stats, quick links, leaderboard and games cards); the stats open My Dashboard, which shows the same figures; a quick link opens its section, where a course enrolled in joins home's figures. */
    @Test
    public void homePageBlocksAndQuickLink() throws Exception {
        // An HTML block not filled in yet: the other blocks still show.
        server.store().insert("homeBlocks", new org.json.JSONObject().put("academyId", 501).put("type", 25).put("title", "News").put("icon", "html"));
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView links = home.findViewById(ViewIds.links_recycler);
            return links != null && links.getAdapter() != null && links.getAdapter().getItemCount() == 4
                    && home.findViewById(ViewIds.meRank) != null;
        });
        android.view.ViewGroup sections = home.findViewById(ViewIds.sections_container);
        // Each block is a section with its type as id, in the order of the academy's blocks (other parts add theirs).
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (int i = 0; i < sections.getChildCount(); i++) ids.add(sections.getChildAt(i).getId());
        java.util.List<Integer> mine = new java.util.ArrayList<>(ids);
        mine.retainAll(java.util.Arrays.asList(9, 20, 30, 31));
        assertEquals(java.util.Arrays.asList(9, 20, 30, 31), mine);
        // This month, learners: Maria 160, Daniel 150, Alex 90: third.
        assertEquals("3rd", ((TextView) home.findViewById(ViewIds.meRank)).getText().toString());
        // The learner's two courses, one completed; tapping the stats opens My Dashboard, whose courses card agrees.
        assertEquals("2 | 50", ((TextView) home.findViewById(ViewIds.totalCoursesValue)).getText() + " | "
                + ((TextView) home.findViewById(ViewIds.completionRateValue)).getText());
        // Overdue: the one unfinished course past its due date (Customer Service Essentials), as the Overdue courses block lists it.
        assertEquals("1", FromLauncher.read(home.findViewById(ViewIds.overdueValue)));
        FromLauncher.tap(home.findViewById(ViewIds.statsContainer));
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView cards = home.findViewById(ViewIds.dashboardList);
            return cards != null && cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0;
        });
        android.view.View courseCard = FromLauncher.bind(home.findViewById(ViewIds.dashboardList), 0).itemView;
        assertEquals("2 | 50%", ((TextView) courseCard.findViewById(ViewIds.progress_time_value)).getText() + " | "
                + ((TextView) courseCard.findViewById(ViewIds.progress_percent)).getText());

        FromLauncher.openMenu(home, "Home");
        // the home page shows its blocks once they have loaded
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView links = home.findViewById(ViewIds.links_recycler);
            return links != null && links.getAdapter() != null && links.getAdapter().getItemCount() == 4 && links.isShown();
        });
        android.view.View courses = FromLauncher.row(home.findViewById(ViewIds.links_recycler), 1);
        assertEquals("Courses", ((TextView) courses.findViewById(ViewIds.title)).getText().toString());
        FromLauncher.tap(courses);
        assertTrue(home.getSupportFragmentManager().findFragmentById(ViewIds.schooxFrame) instanceof app.courselist.CourseListFragment);

        // Enrolled in one more course from that list, the learner finds it counted on home: three courses, one completed.
        waitUntil(() -> FromLauncher.courseTitles(home).contains("Fire Drill Procedures"));
        FromLauncher.tapRow(home.findViewById(ViewIds.courseList), "Fire Drill Procedures");
        android.app.Activity card = FromLauncher.next(home);
        android.view.View action = card.findViewById(fgu.schoox.R.id.course_card_layout_action);
        waitUntil(() -> action.getVisibility() == android.view.View.VISIBLE
                && "Enroll".contentEquals(((TextView) card.findViewById(fgu.schoox.R.id.course_card_button_enroll)).getText()));
        FromLauncher.tap(card.findViewById(fgu.schoox.R.id.course_card_button_enroll));
        waitUntil(() -> action.getVisibility() == android.view.View.GONE);
        card.finish();
        FromLauncher.openMenu(home, "Home");
        waitUntil(() -> home.findViewById(ViewIds.totalCoursesValue) != null
                && "3".contentEquals(((TextView) home.findViewById(ViewIds.totalCoursesValue)).getText()));
        assertEquals("3 | 33", ((TextView) home.findViewById(ViewIds.totalCoursesValue)).getText() + " | "
                + ((TextView) home.findViewById(ViewIds.completionRateValue)).getText());
    }

    /** Global search: a term of three letters or more, after the pause, lists the academy's matches by kind; a course result opens its card. */
    @Test
    public void globalSearchListsAndOpensCourse() throws Exception {
        android.app.Activity search = search("customer");

        androidx.recyclerview.widget.RecyclerView courses = search.findViewById(ViewIds.courses_recycler);
        assertEquals(1, courses.getAdapter().getItemCount());
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) search.findViewById(ViewIds.content_recycler)).getAdapter().getItemCount());
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) search.findViewById(ViewIds.events_recycler)).getAdapter().getItemCount());
        assertEquals(android.view.View.VISIBLE, search.findViewById(ViewIds.no_learning_paths_text).getVisibility());
        assertTrue(core.schoox.utils.RecentSearches.getRecentSearches().contains("customer"));

        android.view.View course = FromLauncher.row(courses, 0);
        assertEquals("Customer Service Essentials", ((TextView) course.findViewById(ViewIds.result_title)).getText().toString());
        FromLauncher.tap(course);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(core.schoox.course_card.Activity_CourseCard.class.getName(), open.getComponent().getClassName());
        assertEquals(3102, open.getIntExtra("courseId", 0));
    }

    /** See All: a term that the courses' descriptions hold finds all four; See All opens the course list with them. */
    @Test
    public void globalSearchSeeAllListsTheSameCourses() throws Exception {
        android.app.Activity search = search("and");
        waitUntil(() -> search.findViewById(ViewIds.courses_see_all).isShown());
        assertEquals(4, ((androidx.recyclerview.widget.RecyclerView) search.findViewById(ViewIds.courses_recycler)).getAdapter().getItemCount());
        FromLauncher.tap(search.findViewById(ViewIds.courses_see_all));
        Activity_Home all = (Activity_Home) FromLauncher.next(search);
        waitUntil(() -> FromLauncher.courseTitles(all).size() == 4 && all.findViewById(ViewIds.courseList).isShown());
        assertEquals("and", ((TextView) all.findViewById(ViewIds.searchKeywordText)).getText().toString());
    }

    /** Signs the learner in and types the term into the header's search of the courses section; returns the search screen with its results shown. */
    private android.app.Activity search(String term) throws Exception {
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        // The header's search button, which the courses section shows.
        FromLauncher.openMenu(home, "Training");
        FromLauncher.openMenu(home, "Courses");
        FromLauncher.tap(home.findViewById(ViewIds.filterButton));
        android.app.Activity search = FromLauncher.next(home);
        ((android.widget.EditText) search.findViewById(ViewIds.search_input)).setText(term);
        // The screen searches once a second has passed since the last keystroke, by the wall clock.
        FromLauncher.pause(1100);
        waitUntil(() -> search.findViewById(ViewIds.results_scroll_view).getVisibility() == android.view.View.VISIBLE);
        return search;
    }

    /** The notifications list, newest first; opening one marks it read and opens its learning path. */
    @Test
    public void notificationsListOpensAndMarksRead() throws Exception {
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        // The side bar's notifications row.
        FromLauncher.openDrawer(home);
        FromLauncher.tap(home.findViewById(ViewIds.notificationsLayout));
        Activity_Notifications screen = (Activity_Notifications) FromLauncher.next(home);
        waitUntil(() -> {
            ListView list = screen.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() >= 2;
        });
        ListView list = screen.findViewById(android.R.id.list);
        FromLauncher.layOut(list.getRootView());
        android.view.View first = list.getChildAt(0);
        assertEquals("added you to a learning path", ((TextView) first.findViewById(ViewIds.notificationTitle)).getText().toString());

        FromLauncher.clickText(first, "added you to a learning path");
        Activity_EmailCurriculum link = (Activity_EmailCurriculum) FromLauncher.next(screen);
        waitUntil(() -> server.store().byId("notifications", "9001").optBoolean("notified"));
        // It opens the learning path's card: the path it names.
        waitUntil(link::isFinishing);
        android.app.Activity card = FromLauncher.next(link);
        waitUntil(() -> "New Hire Onboarding Path".equals(FromLauncher.shownText(card, fgu.schoox.R.id.title)));
    }

    /** A learning-path push while signed in posts a notification; tapping it opens the learning path's card. */
    @Test
    public void pushNotificationOpensLearningPath() throws Exception {
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Intent push = new Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        push.putExtra("type", "tp_assignment");
        push.putExtra("alert", "Maria Brooks added you to a learning path");
        push.putExtra("acadId", "501");
        push.putExtra("tpId", "4101");
        push.putExtra("notificationId", "9001");
        org.robolectric.android.controller.ServiceController<core.schoox.push_notifications.MyFcmListenerService> service =
                Robolectric.buildService(core.schoox.push_notifications.MyFcmListenerService.class, push).create().startCommand(0, 1);
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(notifications).size() == 1);
        android.app.Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Maria Brooks added you to a learning path", shadowOf(posted).getContentText().toString());
        service.destroy();

        // Tapping it: the system starts the screen of its content intent.
        Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
        Activity_EmailCurriculum link = (Activity_EmailCurriculum) FromLauncher.start(tapped);
        waitUntil(link::isFinishing);
        android.app.Activity card = FromLauncher.next(link);
        assertEquals(core.schoox.curricula.Activity_CurriculumCardNew.class, card.getClass());
        waitUntil(() -> "New Hire Onboarding Path".equals(FromLauncher.shownText(card, fgu.schoox.R.id.title)));
    }

    /** A notice that notifications were missed while offline: expanded, it shows its explanation, not a bare title. */
    @Test
    public void missedNotificationsNoticeExplainsWhenExpanded() throws Exception {
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Intent missed = new Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("message_type", "deleted_messages");
        org.robolectric.android.controller.ServiceController<core.schoox.push_notifications.MyFcmListenerService> service =
                Robolectric.buildService(core.schoox.push_notifications.MyFcmListenerService.class, missed).create().startCommand(0, 1);
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(notifications).size() == 1);
        android.app.Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        String explanation = shadowOf(posted).getContentText().toString();
        assertTrue(explanation, explanation.contains("While you were offline"));
        assertEquals(explanation, posted.extras.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT).toString());
        service.destroy();
    }

    /** A learning-path link from an e-mail opens the learning path's card for the signed-in user. */
    @Test
    public void emailLinkOpensLearningPath() throws Exception {
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        android.app.Activity link = FromLauncher.openLink("https://app.learning.example/curriculum?source=email&acadId=501&tpId=4101");
        assertEquals(Activity_EmailCurriculum.class, link.getClass());
        waitUntil(link::isFinishing);
        android.app.Activity card = FromLauncher.next(link);
        assertEquals(core.schoox.curricula.Activity_CurriculumCardNew.class, card.getClass());
        // The card shows the path the link names.
        waitUntil(() -> "New Hire Onboarding Path".equals(FromLauncher.shownText(card, fgu.schoox.R.id.title)));
        assertTrue(AppUtils.isLoggedIn(link));
    }

    /** A learning-path link opened signed out leads to the sign-in; once signed in, the app opens the path's card. */
    @Test
    public void emailLinkOpenedSignedOutOpensItsItemAfterSignIn() throws Exception {
        android.app.Activity link = FromLauncher.openLink("https://app.learning.example/curriculum?source=email&acadId=501&tpId=4101");
        waitUntil(link::isFinishing);
        assertEquals(fgu.schoox.Activity_FGULogin.class, FromLauncher.next(link).getClass());
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        android.app.Activity again = FromLauncher.next(home);
        assertEquals(Activity_EmailCurriculum.class, again.getClass());
        waitUntil(again::isFinishing);
        android.app.Activity card = FromLauncher.next(again);
        assertEquals(core.schoox.curricula.Activity_CurriculumCardNew.class, card.getClass());
        waitUntil(() -> "New Hire Onboarding Path".equals(FromLauncher.shownText(card, fgu.schoox.R.id.title)));
        // A course card's link keeps only its course id (the app closed and signed out first).
        fgu.schoox.OpenScreens.close();
        AppUtils.clearCredentials(card);
        link = FromLauncher.openLink("https://app.learning.example/course?cid=3001");
        waitUntil(link::isFinishing);
        android.app.Activity courseLink = FromLauncher.next(FromLauncher.signIn("learner@example.com", "Passw0rd!"));
        waitUntil(courseLink::isFinishing);
        assertEquals(core.schoox.course_card.Activity_CourseCard.class, FromLauncher.next(courseLink).getClass());
    }

    /**
     * The e-mail links whose screens ask the server first, each to the screen it names, read as
     * the learner (announcement, poll, profile, confirmation, the academy-domain form of the coaching,
     * learning-path and courses links) and, signed out by its link and in as the manager, as the manager (the course,
     * exam and learning-path dashboards, pending credit requests).
     */
    @Test
    public void emailLinksThatAskTheServerOpenTheirScreens() throws Exception {
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        String site = "https://app.learning.example/";
        reads(target(site + "announcement?acadId=501&announcementId=401"), "Safety week starts Monday: please finish the fire drill course.");
        reads(target(site + "poll?pollId=601&acadId=501"), "Help us pick the new menu");
        reads(target(site + "profile?user=1503&acadId=501"), "Nora Peer");
        reads(target(site + "confirm?hash=c6601&email=learner@example.com&userId=1001&acadId=501"), "Your e-mail address has been confirmed");
        assertTrue(server.store().byId("emailConfirmations", 6601).optBoolean("confirmed"));
        // The academy named by its domain in the link's path.
        reads(target(site + "coaching-session?s=/academy/example-academy/card/61"), "Greeting at the counter");
        reads(target(site + "curriculum?s=/academy/example-academy/card/4101"), "New Hire Onboarding Path");
        Activity_Home courses = (Activity_Home) target(site + "courses?s=/academy/example-academy");
        waitUntil(() -> FromLauncher.courseTitles(courses).contains("Workplace Safety Basics"));

        android.app.Activity out = FromLauncher.openLink(site + "logout");
        FromLauncher.next(out);
        home = FromLauncher.signIn("sam.manager@example.com", "Passw0rd!");
        android.app.Activity course = target(site + "course-dashboard?course_id=3101&acadId=501");
        reads(course, "Workplace Safety Basics");
        reads(course, "Alex Learner");
        reads(target(site + "course-dashboard?exam_id=4201&acadId=501"), "Workplace Safety Exam");
        reads(target(site + "course-dashboard?curriculumId=4101&acadId=501"), "New Hire Onboarding Path");
        android.app.Activity credits = target(site + "credits-requests?acadId=501");
        assertEquals(core.schoox.credits.admin_user_list_requests.Activity_SelectMember.class, credits.getClass());
        reads(credits, "Alex Learner");
    }

    /** The screen that the link's screen opens once the server has answered. */
    private static android.app.Activity target(String link) {
        android.app.Activity email = FromLauncher.openLink(link);
        waitUntil(email::isFinishing);
        return FromLauncher.next(email);
    }

    /** Waits until the screen shows this text (its lists scrolled as a finger would), and reads it there. */
    private static void reads(android.app.Activity screen, String text) {
        android.view.View root = screen.getWindow().getDecorView();
        try {
            waitUntil(() -> FromLauncher.reveal(root, text));
        } catch (AssertionError e) {
            StringBuilder seen = new StringBuilder(screen.getClass().getSimpleName());
            shownTexts(root, seen);
            throw new AssertionError("no " + text + " on " + seen);
        }
        assertEquals(text, FromLauncher.read(FromLauncher.findShown(root, text)));
    }

    /** The texts that the view shows, each in brackets (what a failed read tells of the screen). */
    private static void shownTexts(android.view.View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) out.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) shownTexts(((android.view.ViewGroup) view).getChildAt(i), out);
    }

    /**
     * The learner's notifications of every other kind, each tapped in turn, open the screen they
     * tell of: announcement, message, library item, group, event, discussion, poll, wall post,
     * on-the-job training, coaching session and the coaching section.
     */
    @Test
    public void notificationsOfEachKindOpenTheirScreens() throws Exception {
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        FromLauncher.openDrawer(home);
        FromLauncher.tap(home.findViewById(ViewIds.notificationsLayout));
        Activity_Notifications screen = (Activity_Notifications) FromLauncher.next(home);
        String[][] rows = {
                {"sent you an announcement", "Safety week starts Monday: please finish the fire drill course."},
                {"sent you a message", "Safety course deadline"},
                {"shared a library item with you", "Fire Safety Basics"},
                {"invited you to a group", "Safety Champions"},
                {"invited you to an event", "Welcome Workshop"},
                {"replied in a discussion", "Does the hazard list cover night shifts?"},
                {"asked you to take a poll", "Help us pick the new menu"},
                {"commented on your post", "Thanks, very useful."},
                {"assigned you an on-the-job training", "Barista on-the-job training"},
                {"scheduled a coaching session with you", "Greeting at the counter"},
                {"updated your coaching", "Jordan Reyes"}};
        for (String[] row : rows) {
            ListView list = screen.findViewById(android.R.id.list);
            waitUntil(() -> list.getAdapter() != null && FromLauncher.reveal(list, row[0]));
            FromLauncher.clickText(list, row[0]);
            android.app.Activity opened = FromLauncher.next(screen);
            if (!(opened instanceof Activity_Home)) {
                waitUntil(opened::isFinishing);
                opened = FromLauncher.next(opened);
            }
            reads(opened, row[1]);
            opened.finish();
        }
    }

    /** The in-app ways to a group, a poll and a library item: the cards of posts on a group's wall, and a quick link of home. */
    @Test
    public void wallCardsAndQuickLinkOpenGroupPollAndContent() throws Exception {
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        android.app.Activity card = core.schoox.groups.GroupsJobsTest.openGroup(home, "New Managers");
        waitUntil(() -> card.findViewById(ViewIds.feeds_see_all) != null && card.findViewById(ViewIds.feeds_see_all).isShown());
        FromLauncher.clickText(card.findViewById(ViewIds.feeds_row), "see all");
        android.app.Activity wall = FromLauncher.next(card);
        ListView posts = wall.findViewById(android.R.id.list);
        for (String[] shared : new String[][] {{"Safety Champions", "Safety Champions"}, {"Lunch options", "Help us pick the new menu"}}) {
            waitUntil(() -> posts.getAdapter() != null && FromLauncher.reveal(posts, shared[0]));
            FromLauncher.clickText(posts, shared[0]);
            android.app.Activity email = FromLauncher.next(wall);
            waitUntil(email::isFinishing);
            android.app.Activity opened = FromLauncher.next(email);
            reads(opened, shared[1]);
            opened.finish();
        }
        wall.finish();
        card.finish();

        FromLauncher.openMenu(home, "Home");
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView links = home.findViewById(ViewIds.links_recycler);
            return links != null && links.getAdapter() != null && links.getAdapter().getItemCount() == 4 && links.isShown();
        });
        FromLauncher.tap(FromLauncher.row(home.findViewById(ViewIds.links_recycler), 3));
        android.app.Activity email = FromLauncher.next(home);
        waitUntil(email::isFinishing);
        reads(FromLauncher.next(email), "Fire Safety Basics");
    }

    /** The quick tour from the settings' Quick Tour row pages through; its done button records it as seen and goes home, still signed in. */
    @Test
    public void quickTourSeenThenHome() throws Exception {
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        FromLauncher.openDrawer(home);
        FromLauncher.tap(home.findViewById(ViewIds.settingsLayout));
        android.app.Activity settings = FromLauncher.next(home);
        FromLauncher.tapRow(settings.findViewById(ViewIds.recyclerView), "Quick Tour");
        Activity_QuickTour tour = (Activity_QuickTour) FromLauncher.next(settings);
        ViewPager pager = tour.findViewById(ViewIds.quick_tour_pager);
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<androidx.fragment.app.Fragment> pages = tour.getSupportFragmentManager().getFragments();
        FromLauncher.tap(pages.get(pages.size() - 1).getView().findViewById(ViewIds.tourDoneButton));
        assertTrue(app.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE).getBoolean("HasSeenTour", false));
        assertTrue(tour.isFinishing());
        Activity_Home again = (Activity_Home) FromLauncher.next(tour);
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView menu = again.findViewById(ViewIds.listLibraries);
            return menu != null && menu.getAdapter() != null && menu.getAdapter().getItemCount() > 1;
        });
        assertTrue(AppUtils.isLoggedIn(app));
        assertTrue(!again.isFinishing());
    }

    /**
     * The learner changes to Second Academy: its home page first welcomes them (the academy asks for it), and
     * Continue takes them to their profile; back home, a block of each other kind shows its rows, listed from the
     * store as its title says, and a row of each kind of block opens its screen.
     */
    @Test
    public void secondAcademyWelcomesThenItsBlocksOpenTheirScreens() throws Exception {
        // The learner has answered Lunch options.
        server.store().insert("pollAnswers", new org.json.JSONObject().put("pollId", 601).put("questionId", 711).put("userId", 1001).put("optionId", 3).put("text", ""));
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        home = changeAcademy("Second Academy");
        // The welcome, which cannot be cancelled: Continue goes on to the member's profile.
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        androidx.appcompat.app.AlertDialog welcome = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Welcome to Second Academy", FromLauncher.read(welcome.findViewById(fgu.schoox.R.id.alertTitle)));
        assertEquals("Start by completing your profile.", FromLauncher.read(welcome.findViewById(android.R.id.message)));
        welcome.onBackPressed();
        assertTrue(welcome.isShowing());
        FromLauncher.tap(welcome.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertTrue(!welcome.isShowing());
        android.app.Activity profile = FromLauncher.next(home);
        assertEquals(core.schoox.profile.Activity_Profile.class, profile.getClass());
        profile.finish();
        waitUntil(() -> {
            android.view.ViewGroup sections = home.findViewById(ViewIds.sections_container);
            return sections != null && sections.getChildCount() == 22;
        });
        // Each block, by type, and a row that it shows.
        Object[][] rows = {{24, "Second Academy: allergen check before opening."}, {1, "Second Academy: menu tasting on Saturday."},
                {12, "Customer Service Essentials"}, {33, "Customer Service Essentials"}, {2, "Fire Drill Procedures"}, {3, "Store Walkthrough"},
                {11, "New Hire Onboarding Path"}, {29, "Shift Lead Skills"}, {4, "Customer Greeting"}, {15, "Fire Safety Basics"},
                {16, "Customer Greeting"}, {17, "First Aid Guide"}, {27, "Fire Safety Basics"}, {5, "Customer Service Stars"},
                {32, "New Managers"}, {8, "Lunch options"}, {10, "New Hire Onboarding Path"}, {13, "Safety course deadline"},
                {14, "Reminder: team meeting on Friday."}, {18, "0h 35m"}, {28, "Days: 14"}};
        for (Object[] row : rows) {
            android.view.View section = home.findViewById((Integer) row[0]);
            assertTrue(row[0] + " shows no " + row[1], FromLauncher.reveal(section, (String) row[1]));
            assertEquals(row[1], FromLauncher.read(FromLauncher.findShown(section, (String) row[1])));
        }
        // The answered poll shows as completed, its results on offer.
        assertEquals("Completed \u2022 View Results", FromLauncher.read(home.findViewById(8).findViewById(ViewIds.poll_status)));
        // The announcement blocks list this academy's only: none of the first academy's.
        for (int block : new int[]{24, 1}) assertTrue(!FromLauncher.reveal(home.findViewById(block), "Safety week starts Monday: please finish the fire drill course."));
        // The HTML block's page.
        assertTrue(new String(android.util.Base64.decode(shadowOf((android.webkit.WebView) home.findViewById(25).findViewById(ViewIds.web_view)).getLastLoadData().data, 0)).contains("Second Academy news"));
        // The team stats: the academy's two members, as its dashboard counts them.
        assertEquals("2 | 25%", FromLauncher.read(home.findViewById(18).findViewById(ViewIds.team_members_value)) + " | "
                + FromLauncher.read(home.findViewById(18).findViewById(ViewIds.completion_rate_value)));

        // A row of each kind of block, tapped: the screen that it opens.
        Object[][] taps = {{1, "Second Academy: menu tasting on Saturday.", core.schoox.announcements.Activity_Announcements.class, "Second Academy: menu tasting on Saturday."},
                {12, "Customer Service Essentials", core.schoox.course_card.Activity_CourseCard.class, "Customer Service Essentials"},
                {4, "More info", core.schoox.content_library.content_card.Activity_ElementCard.class, "Customer Greeting"},
                {32, "New Managers", core.schoox.groups.Activity_GroupCard.class, "New Managers"},
                {8, "Lunch options", core.schoox.polls.Activity_Poll.class, "Lunch options"},
                {11, "New Hire Onboarding Path", core.schoox.curricula.Activity_CurriculumCardNew.class, "New Hire Onboarding Path"},
                {29, "Shift Lead Skills", core.schoox.curricula.Activity_CurriculumCardNew.class, "Shift Lead Skills"},
                {13, "Safety course deadline", core.schoox.inbox.Activity_SingleThread.class, "Great, tell me if you need help with the exam."},
                {14, "Safety refresher is now in the library.", core.schoox.wall.Activity_Comments.class, "Thanks, very useful."},
                {18, "Dashboard", core.schoox.dashboard.employees.general.Activity_GeneralDashboard.class, "00:35:00"}};
        for (Object[] tap : taps) {
            android.view.View section = home.findViewById((Integer) tap[0]);
            FromLauncher.reveal(section, (String) tap[1]);
            FromLauncher.clickText(section, (String) tap[1]);
            waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
            android.app.Activity screen = FromLauncher.next(home);
            assertEquals(tap[2], screen.getClass());
            // The screen shows the item of the row.
            try {
                waitUntil(() -> {
                    FromLauncher.layOut(screen.getWindow().getDecorView());
                    return FromLauncher.reveal(screen.getWindow().getDecorView(), (String) tap[3]);
                });
            } catch (AssertionError e) {
                StringBuilder b = new StringBuilder();
                texts(screen.getWindow().getDecorView(), b);
                throw new AssertionError(tap[2] + " shows no " + tap[3] + ": " + b);
            }
            screen.finish();
        }
        // A certification, tapped: the system's downloads list its certificate.
        FromLauncher.clickText(home.findViewById(10), "New Hire Onboarding Path");
        android.database.Cursor listed = ((android.app.DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE)).query(new android.app.DownloadManager.Query());
        assertTrue("no download listed", listed.moveToFirst());
        assertEquals("New Hire Onboarding Path.pdf", listed.getString(listed.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_TITLE)));
        assertEquals(server.url() + "/images/picture.png", listed.getString(listed.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_URI)));
        // The onboarding card opens My Onboarding in home.
        FromLauncher.tap(home.findViewById(28).findViewById(ViewIds.cardLayout));
        waitUntil(() -> FromLauncher.reveal(home.findViewById(ViewIds.schooxFrame), "Second Academy welcome weeks"));
    }

    private static void texts(android.view.View v, StringBuilder b) {
        if (v instanceof TextView && v.isShown()) b.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), b);
    }

    /** The side menu's academy row, Change, then the academy with this name: home of that academy once signed in to it. */
    private Activity_Home changeAcademy(String name) {
        androidx.recyclerview.widget.RecyclerView menu = home.findViewById(ViewIds.listLibraries);
        FromLauncher.openDrawer(home);
        int row = 0;
        while (menu.getAdapter().getItemViewType(row) != 3) row++;
        FromLauncher.tap(FromLauncher.row(menu, row).findViewById(ViewIds.change_academy));
        android.app.Activity change = FromLauncher.next(home);
        androidx.recyclerview.widget.RecyclerView academies = change.findViewById(ViewIds.recyclerView);
        waitUntil(() -> academies.getAdapter() != null && academies.getAdapter().getItemCount() == 2);
        FromLauncher.tapRow(academies, name);
        waitUntil(change::isFinishing);
        android.app.Activity signingIn = FromLauncher.next(change);
        waitUntil(signingIn::isFinishing);
        return (Activity_Home) FromLauncher.next(signingIn);
    }
}
