package core.schoox.course_card;

import static fgu.schoox.FromLauncher.bind;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.resources2.ViewIds;
import core.schoox.Activity_Home;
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

/**
 * Part courses against stubs/server, each job from the launcher screen's sign-in and home's side menu
 * (Training, then Courses or My Training), as learner@example.com (user 1001, academy 501) or the course's
 * manager sam.manager@example.com (user 1502): C1 browse, search and filter the academy's courses, my
 * training; C2 open the card of course 3101 (as nora.peer@example.com, not enrolled), enrol, the card reloads enrolled, its
 * supplemental materials; C3 edit a course and its steps from the card's options; C4 accept and
 * decline enrolment requests from the card's options; C5 download a course and open it offline; C6 course discussion topics and comments.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesJobsTest {

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        // The app's S3 transfers go to the server's object store.
        System.setProperty("s3.endpoint", server.url());
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
    }

    @After
    public void stop() {
        System.clearProperty("s3.endpoint");
        OpenScreens.close();
        server.stop();
    }

    /** C2: a course the member is not enrolled in, opened from the list, shows Enroll; enrolling stores it and the card reloads enrolled. */
    @Test
    public void courseCardShowsCourseAndEnrols() throws Exception {
        Activity_CourseCard card = openCourse(courses("nora.peer@example.com"), "Workplace Safety Basics");
        android.view.View action = card.findViewById(R.id.course_card_layout_action);
        waitUntil(() -> action.getVisibility() == android.view.View.VISIBLE);
        assertEquals("Enroll", ((Button) card.findViewById(R.id.course_card_button_enroll)).getText().toString());
        // Not archived: the status label is hidden with its layout.
        assertEquals(android.view.View.GONE, card.findViewById(R.id.course_card_status_layout).getVisibility());

        card.findViewById(R.id.course_card_button_enroll).performClick();
        waitUntil(() -> {
            for (org.json.JSONObject e : server.store().where("teamCourseProgress", "courseId", 3101L)) {
                if (e.optLong("userId") == 1503) return true;
            }
            return false;
        });
        // The enrol result reloads the card from the server.
        waitUntil(() -> server.calls().stream().filter(c -> c.contains("course_card.php")).count() >= 2);
        // The card's follow-up request goes to the enrol link the server gave, on the same server.
        assertEquals(2, server.calls().stream().filter(c -> c.contains("actions.php?action=enroll")).count());
        // Enrolled, the card hides the enrol button with its action row; the steps list its two lectures.
        waitUntil(() -> action.getVisibility() == android.view.View.GONE);
        android.widget.ListView steps = card.findViewById(android.R.id.list);
        waitUntil(() -> steps.getAdapter() != null && steps.getAdapter().getCount() >= 2);
        java.util.List<String> lectures = new java.util.ArrayList<>();
        for (int i = 0; i < steps.getAdapter().getCount(); i++) {
            android.view.View step = steps.getAdapter().getView(i, null, steps);
            android.view.View title = fgu.schoox.FromLauncher.findText(step, "Spotting hazards");
            if (title == null) title = fgu.schoox.FromLauncher.findText(step, "Protective equipment");
            if (title != null) lectures.add(((TextView) title).getText().toString());
        }
        assertEquals(java.util.Arrays.asList("Spotting hazards", "Protective equipment"), lectures);

        // The supplemental materials tab lists the course's materials.
        androidx.viewpager.widget.ViewPager pager = card.findViewById(R.id.course_card_pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        pager.setCurrentItem(3);
        waitUntil(() -> {
            RecyclerView materials = card.findViewById(ViewIds.materialsList);
            return materials != null && materials.getAdapter() != null && materials.getAdapter().getItemCount() == 2;
        });
        assertEquals(android.view.View.GONE, card.findViewById(ViewIds.emptyView).getVisibility());
    }

    /** C2, prerequisites: a course with prerequisites shows them above its steps; they open with their courses, pictures included; the completed one offers the learner's certificate. */
    @Test
    public void prerequisitesOpenFromTheSteps() throws Exception {
        Activity_CourseCard card = openCourse(courses("learner@example.com"), "Customer Service Essentials");
        waitUntil(() -> card.findViewById(R.id.prerequisites_layout) != null && card.findViewById(R.id.prerequisites_layout).isShown());
        card.findViewById(R.id.prerequisites_layout).performClick();
        android.app.Activity prerequisites = FromLauncher.next(card);
        RecyclerView list = prerequisites.findViewById(ViewIds.prerequisites_list);
        waitUntil(() -> list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Workplace Safety Basics", ((TextView) bind(list, 0).itemView.findViewById(ViewIds.title)).getText().toString());
        FromLauncher.tapRow(list, "Workplace Safety Basics");
        Activity_CourseCard prerequisite = (Activity_CourseCard) FromLauncher.next(prerequisites);
        // The learner completed it: the card lists its steps and offers no Enroll.
        waitUntil(() -> "Workplace Safety Basics".contentEquals(((TextView) prerequisite.findViewById(R.id.course_card_title)).getText()));
        waitUntil(() -> {
            android.widget.ListView steps = prerequisite.findViewById(android.R.id.list);
            return steps != null && steps.getAdapter() != null && steps.getAdapter().getCount() >= 2;
        });
        assertEquals(android.view.View.GONE, prerequisite.findViewById(R.id.course_card_layout_action).getVisibility());
        // The card's options show the learner's certificate of that completion, now expired.
        prerequisite.findViewById(R.id.profile_fab_frame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View view = fgu.schoox.FromLauncher.findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "View Certificate");
        ((android.view.View) view.getParent()).performClick();
        waitUntil(() -> {
            for (androidx.fragment.app.Fragment f : prerequisite.getSupportFragmentManager().getFragments()) {
                if (f instanceof certificates.CertificatesDialog && ((certificates.CertificatesDialog) f).getDialog() != null) {
                    RecyclerView shown = ((certificates.CertificatesDialog) f).getDialog().findViewById(ViewIds.certificatesList);
                    // The list shows once the certificates have come.
                    if (shown.getVisibility() != android.view.View.VISIBLE || shown.getAdapter().getItemCount() != 1) return false;
                    RecyclerView.ViewHolder row = bind(shown, 0);
                    return row.itemView.findViewById(ViewIds.expiredText).getVisibility() == android.view.View.VISIBLE;
                }
            }
            return false;
        });
    }

    /** C5: the card's downloads screen fetches the lecture's file from S3; the lecture then opens from the offline store. */
    @Test
    public void courseDownloadedAndOpenedOffline() throws Exception {
        Activity_CourseCard card = openCourse(courses("learner@example.com"), "Customer Service Essentials");
        androidx.viewpager.widget.ViewPager pager = card.findViewById(R.id.course_card_pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        shadowOf(card).clickMenuItem(R.id.menu_downloads);
        Intent open = shadowOf(card).getNextStartedActivity();
        assertEquals(core.schoox.offline.course_card.Activity_CourseCardDownloads.class.getName(), open.getComponent().getClassName());
        core.schoox.offline.course_card.Activity_CourseCardDownloads downloads = Robolectric.buildActivity(
                core.schoox.offline.course_card.Activity_CourseCardDownloads.class, open).setup().get();
        RecyclerView list = downloads.findViewById(ViewIds.recyclerView);
        // The course row, then its one downloadable lecture.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Downloads run only online; a device on a network reports an internet capability.
        FromLauncher.online(true);
        shadowOf(downloads).clickMenuItem(ViewIds.actionDownload);
        // A lecture opens only once its file is complete.
        Intent[] played = new Intent[1];
        waitUntil(() -> {
            bind(list, 1).itemView.performClick();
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

    /** C1: Courses from home's side menu lists the academy's courses; a tag narrows the list, the filter sheet's level too. */
    @Test
    public void courseListBrowsesAndSearchesByTag() throws Exception {
        Activity_Home home = courses("learner@example.com");
        assertEquals(java.util.Arrays.asList("Workplace Safety Basics", "Customer Service Essentials", "Fire Drill Procedures", "Store Walkthrough"), FromLauncher.courseTitles(home));

        RecyclerView list = home.findViewById(ViewIds.courseList);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 1);
        android.widget.LinearLayout tags = row.itemView.findViewById(ViewIds.tagsLayout);
        assertEquals("service", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        waitUntil(() -> FromLauncher.courseTitles(home).equals(java.util.Collections.singletonList("Customer Service Essentials")));
        assertEquals("tag:service", ((TextView) home.findViewById(ViewIds.searchKeywordText)).getText().toString());
        assertEquals(android.view.View.VISIBLE, home.findViewById(ViewIds.searchLayout).getVisibility());
        home.findViewById(ViewIds.clearSearchButton).performClick();
        waitUntil(() -> FromLauncher.courseTitles(home).size() == 4);
        assertEquals(android.view.View.GONE, home.findViewById(ViewIds.searchLayout).getVisibility());

        // The filter sheet offers the academy's course levels; Beginner leaves the one beginner course.
        home.findViewById(ViewIds.shareButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RecyclerView sections = sheet.findViewById(ViewIds.recyclerView);
        android.view.View beginner = null;
        for (int i = 0; beginner == null && i < sections.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = fgu.schoox.FromLauncher.bind(sections, i);
            beginner = fgu.schoox.FromLauncher.findText(h.itemView, "Beginner");
        }
        assertTrue(beginner != null);
        beginner.performClick();
        sheet.findViewById(ViewIds.applyButton).performClick();
        waitUntil(() -> FromLauncher.courseTitles(home).equals(java.util.Collections.singletonList("Workplace Safety Basics")));
    }

    /** C1, my training: My Training from home's side menu lists only the courses the learner is enrolled in. */
    @Test
    public void myTrainingListsEnrolledCourses() throws Exception {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        FromLauncher.openMenu(home, "Training");
        FromLauncher.openMenu(home, "My Training");
        waitUntil(() -> !FromLauncher.courseTitles(home).isEmpty());
        assertEquals(java.util.Arrays.asList("Workplace Safety Basics", "Customer Service Essentials"), FromLauncher.courseTitles(home));
    }


    /** Signs the user in from the launcher and opens Training, then Courses, from home's side menu. */
    private static Activity_Home courses(String email) {
        Activity_Home home = FromLauncher.signIn(email, "Passw0rd!");
        FromLauncher.openMenu(home, "Training");
        FromLauncher.openMenu(home, "Courses");
        waitUntil(() -> FromLauncher.courseTitles(home).size() == 4);
        return home;
    }

    /** Taps the course's row in the list and returns the card it opens. */
    private static Activity_CourseCard openCourse(Activity_Home home, String title) {
        FromLauncher.tapRow(home.findViewById(ViewIds.courseList), title);
        Activity_CourseCard card = (Activity_CourseCard) FromLauncher.next(home);
        waitUntil(() -> title.equals(((TextView) card.findViewById(R.id.course_card_title)).getText().toString()));
        return card;
    }

    /** Taps the card's options button and the option with this label in the sheet it shows; returns the screen it starts. */
    private static android.app.Activity courseOption(Activity_CourseCard card, String label) {
        waitUntil(() -> card.findViewById(R.id.profile_fab_frame).getVisibility() == android.view.View.VISIBLE);
        card.findViewById(R.id.profile_fab_frame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View option = fgu.schoox.FromLauncher.findText(sheet.getWindow().getDecorView(), label);
        assertTrue(label + " is offered", option != null && ((android.view.View) option.getParent()).getVisibility() == android.view.View.VISIBLE);
        ((android.view.View) option.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return FromLauncher.next(card);
    }

    /** C6: an enrolled course's discussions list its topics; a comment posted in a topic shows there and the topic's post count follows. */
    @Test
    public void discussionTopicTakesAComment() throws Exception {
        Activity_CourseCard card = openCourse(courses("learner@example.com"), "Customer Service Essentials");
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
        core.schoox.discussion.Activity_Comments comments = (core.schoox.discussion.Activity_Comments) FromLauncher.next(card);
        assertEquals(802, comments.getIntent().getIntExtra("discussionId", 0));
        waitUntil(() -> {
            RecyclerView list = comments.findViewById(ViewIds.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 1;
        });
        ((android.widget.EditText) comments.findViewById(ViewIds.comment_input)).setText("Let them finish, then summarise.");
        comments.findViewById(ViewIds.post_button).performClick();
        waitUntil(() -> server.store().where("discussionComments", "discussionId", 802L).size() == 2);

        // Back on the card, the opened topic is fetched again.
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(card);
        system.callActivityOnStop(card);
        system.callActivityOnRestart(card);
        system.callActivityOnStart(card);
        system.callActivityOnResume(card);
        waitUntil(() -> "2".equals(topicRow(topics, 1).posts));
    }

    private static final class TopicRow {
        android.view.View view;
        String title;
        String posts;
    }

    private static TopicRow topicRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = fgu.schoox.FromLauncher.bind(list, position);
        TopicRow row = new TopicRow();
        row.view = h.itemView;
        row.title = ((TextView) h.itemView.findViewById(ViewIds.title)).getText().toString();
        row.posts = ((TextView) h.itemView.findViewById(ViewIds.posts_count)).getText().toString();
        return row;
    }

    /** C4: the course's pending enrolment requests; accepting one enrols that member, declining the other empties the list. */
    @Test
    public void enrolmentRequestsAcceptAndDecline() throws Exception {
        // The course's manager opens its pending requests from the card's options.
        Activity_CourseCard card = openCourse(courses("sam.manager@example.com"), "Workplace Safety Basics");
        android.app.Activity screen = courseOption(card, "Pending Enrollment Requests");
        RecyclerView list = screen.findViewById(ViewIds.requests_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder maria = bind(list, 0);
        assertEquals("Maria Trainer", ((TextView) maria.itemView.findViewById(ViewIds.name_text)).getText().toString());

        maria.itemView.findViewById(ViewIds.approve_button).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(server.store().where("teamCourseProgress", "courseId", 3101L).stream().anyMatch(e -> e.optLong("userId") == 1501));

        RecyclerView.ViewHolder nora = bind(list, 0);
        assertEquals("Nora Peer", ((TextView) nora.itemView.findViewById(ViewIds.name_text)).getText().toString());
        nora.itemView.findViewById(ViewIds.decline_button).performClick();
        waitUntil(() -> screen.findViewById(ViewIds.empty_layout).getVisibility() == android.view.View.VISIBLE);
        assertTrue(server.store().where("courseEnrollRequests", "courseId", 3101L).isEmpty());
        assertTrue(server.store().where("teamCourseProgress", "courseId", 3101L).stream().noneMatch(e -> e.optLong("userId") == 1503));
    }

    /** C3: a course's title edited and saved reaches the course; its steps get the scheduler with the second step a day later. */
    @Test
    public void courseEditedAndStepsScheduled() throws Exception {
        // The course's manager edits it from the card's options.
        Activity_CourseCard card = openCourse(courses("sam.manager@example.com"), "Workplace Safety Basics");
        Activity_EditCourse editor = (Activity_EditCourse) courseOption(card, "Edit Course Info");
        waitUntil(() -> {
            android.widget.EditText title = editor.findViewById(ViewIds.title_edit);
            return title != null && "Workplace Safety Basics".equals(title.getText().toString());
        });
        ((android.widget.EditText) editor.findViewById(ViewIds.title_edit)).setText("Workplace Safety Essentials");
        Button save = editor.findViewById(ViewIds.saveButton);
        assertEquals("Add to Category", save.getText().toString());
        save.performClick(); // the category list, the course's own category chosen
        shadowOf(Looper.getMainLooper()).idle();
        save.performClick();
        waitUntil(editor::isFinishing);
        org.json.JSONObject stored = server.store().byId("courseCards", 3101L);
        assertEquals("Workplace Safety Essentials", stored.optString("title"));
        assertEquals(41, stored.optJSONObject("category").optInt("id"));

        Activity_StepsConfigurator configurator = (Activity_StepsConfigurator) courseOption(card, "Step Management");
        RecyclerView list = configurator.findViewById(ViewIds.recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        ((android.widget.CompoundButton) configurator.findViewById(ViewIds.scheduler_switch)).setChecked(true);
        RecyclerView.ViewHolder second = bind(list, 1);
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

}
