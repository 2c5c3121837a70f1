package core.schoox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.resources2.ViewIds;
import core.schoox.emails.Activity_EmailCurriculum;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.push_notifications.Activity_Notifications;
import core.schoox.quick_tour.Activity_QuickTour;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.OpenScreens;
import server.StubServer;

/** Part home against stubs/server, signed in as learner@example.com (user 1001, academy 501). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        AppUtils.getPrefs(app).edit().putString("email", "learner@example.com").putString("password", "Passw0rd!").apply();
        AppUtils.setLoginState(app, 0);
        Activity_LoggingIn signingIn = Robolectric.buildActivity(Activity_LoggingIn.class, new Intent(app, Activity_LoggingIn.class)).setup().get();
        waitUntil(signingIn::isFinishing);
        assertTrue(AppUtils.isLoggedIn(app));
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    /** H1: the home screen opens after sign-in and its side menu lists the member's sections. */
    @Test
    public void homeOpensWithSideMenu() throws Exception {
        Activity_Home home = Robolectric.buildActivity(Activity_Home.class, new Intent(app, Activity_Home.class)).setup().get();
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView menu = home.findViewById(ViewIds.listLibraries);
            return menu != null && menu.getAdapter() != null && menu.getAdapter().getItemCount() > 1;
        });
        // The menu opens with the signed-in member's row, then one row per section of the academy.
        androidx.recyclerview.widget.RecyclerView menu = home.findViewById(ViewIds.listLibraries);
        androidx.recyclerview.widget.RecyclerView.ViewHolder user = menu.getAdapter().createViewHolder(menu, menu.getAdapter().getItemViewType(0));
        menu.getAdapter().bindViewHolder(user, 0);
        assertEquals(AppUtils.getUserName(home), ((TextView) user.itemView.findViewById(ViewIds.user_name)).getText().toString());
        assertTrue(menu.getAdapter().getItemCount() > 5);
    }

    /** H2: the home page lays out the academy's blocks in order (events calendar, training stats, quick links, leaderboard and games cards); a quick link opens its section. */
    @Test
    public void homePageBlocksAndQuickLink() throws Exception {
        org.robolectric.android.controller.ActivityController<Activity_Home> screen = Robolectric.buildActivity(Activity_Home.class, new Intent(app, Activity_Home.class)).setup();
        Activity_Home home = screen.get();
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView links = home.findViewById(ViewIds.links_recycler);
            return links != null && links.getAdapter() != null && links.getAdapter().getItemCount() == 3
                    && home.findViewById(ViewIds.meRank) != null;
        });
        android.view.ViewGroup sections = home.findViewById(ViewIds.sections_container);
        assertEquals(5, sections.getChildCount());
        assertEquals(6, sections.getChildAt(0).getId()); // the events calendar (seed/events.json, read first)
        assertEquals(9, sections.getChildAt(1).getId());
        assertEquals(20, sections.getChildAt(2).getId());
        assertEquals(30, sections.getChildAt(3).getId());
        assertEquals(31, sections.getChildAt(4).getId());
        assertEquals("8", ((TextView) home.findViewById(ViewIds.totalCoursesValue)).getText().toString());
        assertEquals("62", ((TextView) home.findViewById(ViewIds.completionRateValue)).getText().toString());
        // This month, learners: Maria 160, Jon 150, Alex 90: third.
        assertEquals("3rd", ((TextView) home.findViewById(ViewIds.meRank)).getText().toString());

        androidx.recyclerview.widget.RecyclerView links = home.findViewById(ViewIds.links_recycler);
        links.measure(0, 0);
        links.layout(0, 0, 1000, 1000);
        android.view.View courses = links.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Courses", ((TextView) courses.findViewById(ViewIds.title)).getText().toString());
        courses.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(ViewIds.schooxFrame) instanceof app.courselist.CourseListFragment);
        // Leaving the screen drops the observers of the course list still loading, so its answer reaches no later test.
        screen.pause().stop().destroy();
    }

    /** H3: global search: a term of three letters or more, after the pause, lists the academy's matches by kind; a course result opens its card. */
    @Test
    public void globalSearchListsAndOpensCourse() throws Exception {
        core.schoox.globalSearch.Activity_NewGlobalSearch search = Robolectric.buildActivity(core.schoox.globalSearch.Activity_NewGlobalSearch.class,
                new Intent(app, core.schoox.globalSearch.Activity_NewGlobalSearch.class)).setup().get();
        ((android.widget.EditText) search.findViewById(ViewIds.search_input)).setText("customer");
        // The screen searches once a second has passed since the last keystroke, by the wall clock.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        waitUntil(() -> search.findViewById(ViewIds.results_scroll_view).getVisibility() == android.view.View.VISIBLE);

        androidx.recyclerview.widget.RecyclerView courses = search.findViewById(ViewIds.courses_recycler);
        assertEquals(1, courses.getAdapter().getItemCount());
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) search.findViewById(ViewIds.content_recycler)).getAdapter().getItemCount());
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) search.findViewById(ViewIds.events_recycler)).getAdapter().getItemCount());
        assertEquals(android.view.View.VISIBLE, search.findViewById(ViewIds.no_learning_paths_text).getVisibility());
        assertTrue(core.schoox.utils.RecentSearches.getRecentSearches().contains("customer"));

        courses.measure(0, 0);
        courses.layout(0, 0, 1000, 1000);
        android.view.View course = courses.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Customer Service Essentials", ((TextView) course.findViewById(ViewIds.result_title)).getText().toString());
        course.performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(core.schoox.course_card.Activity_CourseCard.class.getName(), open.getComponent().getClassName());
        assertEquals(3102, open.getIntExtra("courseId", 0));
    }

    /** H4: the notifications list, newest first; opening one marks it read and opens its learning path. */
    @Test
    public void notificationsListOpensAndMarksRead() throws Exception {
        Activity_Notifications screen = Robolectric.buildActivity(Activity_Notifications.class,
                new Intent(app, Activity_Notifications.class)).setup().get();
        waitUntil(() -> {
            ListView list = screen.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() >= 2;
        });
        ListView list = screen.findViewById(android.R.id.list);
        android.view.View first = list.getAdapter().getView(0, null, list);
        assertEquals("added you to a learning path", ((TextView) first.findViewById(ViewIds.notificationTitle)).getText().toString());

        list.performItemClick(first, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_EmailCurriculum.class.getName(), open.getComponent().getClassName());
        assertEquals(3301L, open.getLongExtra("tpId", 0));
        waitUntil(() -> server.store().byId("notifications", "9001").optBoolean("notified"));
    }

    /** H5: a learning-path link from an e-mail opens the curriculum card of the signed-in academy. */
    @Test
    public void emailLinkOpensLearningPath() throws Exception {
        // The member leaves the app for the mail client: backgrounding records the last active time.
        AppUtils.recordLastActiveTime();
        Intent link = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse(server.url() + "/curriculum?source=email&acadId=501&tpId=3301"), app, Activity_EmailCurriculum.class);
        Activity_EmailCurriculum screen = Robolectric.buildActivity(Activity_EmailCurriculum.class, link).setup().get();
        waitUntil(screen::isFinishing);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(core.schoox.curricula.Activity_CurriculumCardNew.class.getName(), open.getComponent().getClassName());
        assertEquals(3301L, open.getLongExtra("id", 0));
    }

    /** H6: the quick tour pages through, and back records it as seen and goes home. */
    @Test
    public void quickTourSeenThenHome() throws Exception {
        Intent start = new Intent(app, Activity_QuickTour.class);
        start.putExtra("fromLogin", false);
        Activity_QuickTour tour = Robolectric.buildActivity(Activity_QuickTour.class, start).setup().get();
        ViewPager pager = tour.findViewById(ViewIds.quick_tour_pager);
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        tour.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(app.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE).getBoolean("HasSeenTour", false));
        assertEquals(Activity_Home.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tour.isFinishing());
    }

    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
