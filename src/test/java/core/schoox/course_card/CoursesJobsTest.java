package core.schoox.course_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.resources2.NavigationTarget;
import app.resources2.ViewIds;
import core.schoox.Activity_Home;
import core.schoox.login.Activity_LoggingIn;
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

/**
 * Part courses against stubs/server, signed in as learner@example.com (user 1001, academy 501):
 * C1 browse and search the academy's courses, my training; C2 open the card of course 3101 (not
 * enrolled), enrol, and the card reloads enrolled; C3 edit a course and its steps; C4 accept and
 * decline enrolment requests; C5 download a course and open it offline; C6 course discussion topics and comments.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesJobsTest {

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        // The app's S3 transfers go to the server's object store.
        System.setProperty("s3.endpoint", server.url());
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
        System.clearProperty("s3.endpoint");
        OpenScreens.close();
        server.stop();
    }

    @Test
    public void courseCardShowsCourseAndEnrols() throws Exception {
        // As CourseListFragment starts it for a course the learner is not enrolled in.
        Intent start = new Intent(app, Activity_CourseCard.class);
        start.putExtra("courseId", 3101);
        start.putExtra("mode", 2);
        start.putExtra("courseTitle", "Workplace Safety Basics");
        Activity_CourseCard card = Robolectric.buildActivity(Activity_CourseCard.class, start).setup().get();
        waitUntil(() -> "Enroll".equals(((Button) card.findViewById(R.id.course_card_button_enroll)).getText().toString()));
        assertEquals("Workplace Safety Basics", ((TextView) card.findViewById(R.id.course_card_title)).getText().toString());

        card.findViewById(R.id.course_card_button_enroll).performClick();
        waitUntil(() -> {
            for (org.json.JSONObject e : server.store().where("courseEnrollments", "courseId", 3101L)) {
                if (e.optLong("userId") == 1001) return true;
            }
            return false;
        });
        // The enrol result reloads the card from the server.
        waitUntil(() -> server.calls().stream().filter(c -> c.contains("course_card.php")).count() >= 2);
        // The card's follow-up request goes to the enrol link the server gave, on the same server.
        assertEquals(2, server.calls().stream().filter(c -> c.contains("actions.php?action=enroll")).count());
    }

    /** C5: the card's downloads screen fetches the lecture's file from S3; the lecture then opens from the offline store. */
    @Test
    public void courseDownloadedAndOpenedOffline() throws Exception {
        Intent start = new Intent(app, Activity_CourseCard.class);
        start.putExtra("courseId", 3102);
        start.putExtra("courseTitle", "Customer Service Essentials");
        Activity_CourseCard card = Robolectric.buildActivity(Activity_CourseCard.class, start).setup().get();
        androidx.viewpager.widget.ViewPager pager = card.findViewById(R.id.course_card_pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        while (shadowOf(card).getNextStartedActivity() != null) ; // what the sign-in started
        shadowOf(card).clickMenuItem(R.id.menu_downloads);
        Intent open = shadowOf(card).getNextStartedActivity();
        assertEquals(core.schoox.offline.course_card.Activity_CourseCardDownloads.class.getName(), open.getComponent().getClassName());
        core.schoox.offline.course_card.Activity_CourseCardDownloads downloads = Robolectric.buildActivity(
                core.schoox.offline.course_card.Activity_CourseCardDownloads.class, open).setup().get();
        RecyclerView list = downloads.findViewById(ViewIds.recyclerView);
        // The course row, then its one downloadable lecture.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Downloads run only online; a device on a network reports an internet capability.
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        ((org.robolectric.shadows.ShadowNetworkCapabilities) org.robolectric.shadow.api.Shadow.extract(capabilities)).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        ((org.robolectric.shadows.ShadowConnectivityManager) org.robolectric.shadow.api.Shadow.extract(connectivity)).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        shadowOf(downloads).clickMenuItem(ViewIds.actionDownload);
        // A lecture opens only once its file is complete.
        Intent[] played = new Intent[1];
        waitUntil(() -> {
            requestRow(list, 1).itemView.performClick();
            played[0] = shadowOf(downloads).getNextStartedActivity();
            return played[0] != null;
        });
        assertEquals(core.schoox.players.Player.class.getName(), played[0].getComponent().getClassName());
        assertTrue(played[0].getBooleanExtra("isOffline", false));
        java.io.File file = new java.io.File(played[0].getStringExtra("path"));
        org.json.JSONObject object = server.store().first("s3Objects", "key", "courses/3102/5201-listening-first.mp4");
        assertTrue(java.util.Arrays.equals(java.util.Base64.getDecoder().decode(object.optString("data")),
                java.nio.file.Files.readAllBytes(file.toPath())));
    }

    /** C1: All courses from the home screen lists the academy's courses; a tag narrows the list to that tag. */
    @Test
    public void courseListBrowsesAndSearchesByTag() throws Exception {
        // As Activity_EmailCourses opens the academy's courses.
        Intent start = new Intent(app, Activity_Home.class);
        start.putExtra("initialScreen", NavigationTarget.COURSES.value);
        org.robolectric.android.controller.ActivityController<Activity_Home> screen = Robolectric.buildActivity(Activity_Home.class, start).setup();
        Activity_Home home = screen.get();
        waitUntil(() -> titles(home).size() == 4);
        assertEquals(java.util.Arrays.asList("Workplace Safety Basics", "Customer Service Essentials", "Fire Drill Procedures", "Store Walkthrough"), titles(home));

        RecyclerView list = home.findViewById(ViewIds.courseList);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 1);
        android.widget.LinearLayout tags = row.itemView.findViewById(ViewIds.tagsLayout);
        assertEquals("service", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        waitUntil(() -> titles(home).equals(java.util.Collections.singletonList("Customer Service Essentials")));
        assertEquals("tag:service", ((TextView) home.findViewById(ViewIds.searchKeywordText)).getText().toString());
        // Leaving the screen drops the observers of the lists still loading, so their answers reach no later test.
        screen.pause().stop().destroy();
    }

    /** C1, my training: the My Courses tab lists only the courses the learner is enrolled in. */
    @Test
    public void myTrainingListsEnrolledCourses() throws Exception {
        Intent start = new Intent(app, Activity_Home.class);
        start.putExtra("initialScreen", NavigationTarget.TRAINING_COURSES.value);
        org.robolectric.android.controller.ActivityController<Activity_Home> screen = Robolectric.buildActivity(Activity_Home.class, start).setup();
        Activity_Home home = screen.get();
        waitUntil(() -> !titles(home).isEmpty());
        assertEquals(java.util.Collections.singletonList("Customer Service Essentials"), titles(home));
        // Leaving the screen drops the observers of the lists still loading (events), so their answers reach no later test.
        screen.pause().stop().destroy();
    }

    private static java.util.List<String> titles(android.app.Activity screen) {
        java.util.List<String> out = new java.util.ArrayList<>();
        RecyclerView list = screen.findViewById(ViewIds.courseList);
        if (list == null || list.getAdapter() == null) return out;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) != 0) continue;
            RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(h, i);
            out.add(((TextView) h.itemView.findViewById(ViewIds.title)).getText().toString());
        }
        return out;
    }

    /** C6: an enrolled course's discussions list its topics; a comment posted in a topic shows there and the topic's post count follows. */
    @Test
    public void discussionTopicTakesAComment() throws Exception {
        Intent start = new Intent(app, Activity_CourseCard.class);
        start.putExtra("courseId", 3102);
        start.putExtra("courseTitle", "Customer Service Essentials");
        org.robolectric.android.controller.ActivityController<Activity_CourseCard> cardController = Robolectric.buildActivity(Activity_CourseCard.class, start).setup();
        Activity_CourseCard card = cardController.get();
        androidx.viewpager.widget.ViewPager pager = card.findViewById(R.id.course_card_pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(2);
        waitUntil(() -> {
            RecyclerView topics = card.findViewById(ViewIds.topics_recycler);
            return topics != null && topics.getAdapter() != null && topics.getAdapter().getItemCount() == 2;
        });
        RecyclerView topics = card.findViewById(ViewIds.topics_recycler);
        // The lecture's topic comes first, then the general ones.
        assertEquals("Listening first", topicRow(topics, 0).title);
        TopicRow complaints = topicRow(topics, 1);
        assertEquals("Handling complaints", complaints.title);
        assertEquals("1", complaints.posts);

        complaints.view.performClick();
        Intent open = shadowOf(card).getNextStartedActivity();
        assertEquals(core.schoox.discussion.Activity_Comments.class.getName(), open.getComponent().getClassName());
        assertEquals(802, open.getIntExtra("discussionId", 0));
        core.schoox.discussion.Activity_Comments comments = Robolectric.buildActivity(core.schoox.discussion.Activity_Comments.class, open).setup().get();
        waitUntil(() -> {
            RecyclerView list = comments.findViewById(ViewIds.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 1;
        });
        ((android.widget.EditText) comments.findViewById(ViewIds.comment_input)).setText("Let them finish, then summarise.");
        comments.findViewById(ViewIds.post_button).performClick();
        waitUntil(() -> server.store().where("discussionComments", "discussionId", 802L).size() == 2);

        // Back on the card, the opened topic is fetched again.
        cardController.pause().stop().restart().resume();
        waitUntil(() -> "2".equals(topicRow(topics, 1).posts));
    }

    private static final class TopicRow {
        android.view.View view;
        String title;
        String posts;
    }

    private static TopicRow topicRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(h, position);
        TopicRow row = new TopicRow();
        row.view = h.itemView;
        row.title = ((TextView) h.itemView.findViewById(ViewIds.title)).getText().toString();
        row.posts = ((TextView) h.itemView.findViewById(ViewIds.posts_count)).getText().toString();
        return row;
    }

    /** C4: the course's pending enrolment requests; accepting one enrols that member, declining the other empties the list. */
    @Test
    public void enrolmentRequestsAcceptAndDecline() throws Exception {
        // As Activity_CourseCard.onPendingRequests starts it.
        Intent start = new Intent(app, core.schoox.pending_enrollment_request.Activity_PendingEnrollmentRequest.class);
        start.putExtra("course_id", 3101L);
        android.app.Activity screen = Robolectric.buildActivity(core.schoox.pending_enrollment_request.Activity_PendingEnrollmentRequest.class, start).setup().get();
        RecyclerView list = screen.findViewById(ViewIds.requests_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder maria = requestRow(list, 0);
        assertEquals("Maria Trainer", ((TextView) maria.itemView.findViewById(ViewIds.name_text)).getText().toString());

        maria.itemView.findViewById(ViewIds.approve_button).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(server.store().where("courseEnrollments", "courseId", 3101L).stream().anyMatch(e -> e.optLong("userId") == 1501));

        RecyclerView.ViewHolder sam = requestRow(list, 0);
        assertEquals("Sam Manager", ((TextView) sam.itemView.findViewById(ViewIds.name_text)).getText().toString());
        sam.itemView.findViewById(ViewIds.decline_button).performClick();
        waitUntil(() -> screen.findViewById(ViewIds.empty_layout).getVisibility() == android.view.View.VISIBLE);
        assertTrue(server.store().where("courseEnrollRequests", "courseId", 3101L).isEmpty());
        assertTrue(server.store().where("courseEnrollments", "courseId", 3101L).stream().noneMatch(e -> e.optLong("userId") == 1502));
    }

    /** C3: a course's title edited and saved reaches the course; its steps get the scheduler with the second step a day later. */
    @Test
    public void courseEditedAndStepsScheduled() throws Exception {
        // As Activity_CourseCard.onEditCourseInfo starts it.
        Intent edit = new Intent(app, Activity_EditCourse.class);
        edit.putExtra("courseId", 3101);
        edit.putExtra("isCreate", false);
        Activity_EditCourse editor = Robolectric.buildActivity(Activity_EditCourse.class, edit).setup().get();
        waitUntil(() -> {
            android.widget.EditText title = editor.findViewById(ViewIds.title_edit);
            return title != null && "Workplace Safety Basics".equals(title.getText().toString());
        });
        ((android.widget.EditText) editor.findViewById(ViewIds.title_edit)).setText("Workplace Safety Essentials");
        Button save = editor.findViewById(ViewIds.saveButton);
        save.performClick(); // the category list, the course's own category chosen
        shadowOf(Looper.getMainLooper()).idle();
        save.performClick();
        waitUntil(editor::isFinishing);
        org.json.JSONObject stored = server.store().byId("courseCards", 3101L);
        assertEquals("Workplace Safety Essentials", stored.optString("title"));
        assertEquals(41, stored.optJSONObject("category").optInt("id"));

        // As Activity_CourseCard.onStepManagement starts it.
        Intent steps = new Intent(app, Activity_StepsConfigurator.class);
        steps.putExtra("courseId", 3101);
        Activity_StepsConfigurator configurator = Robolectric.buildActivity(Activity_StepsConfigurator.class, steps).setup().get();
        RecyclerView list = configurator.findViewById(ViewIds.recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        ((android.widget.CompoundButton) configurator.findViewById(ViewIds.scheduler_switch)).setChecked(true);
        RecyclerView.ViewHolder second = requestRow(list, 1);
        assertEquals("Protective equipment", ((TextView) second.itemView.findViewById(ViewIds.step_subtitle)).getText().toString());
        second.itemView.findViewById(ViewIds.increment_button).performClick();
        shadowOf(configurator).clickMenuItem(ViewIds.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(configurator::isFinishing);
        stored = server.store().byId("courseCards", 3101L);
        assertEquals(2, stored.optInt("scheduler"));
        assertEquals(1, stored.getJSONArray("elements").getJSONObject(1).optInt("unlockDays"));
    }

    private static RecyclerView.ViewHolder requestRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(h, position);
        return h;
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
