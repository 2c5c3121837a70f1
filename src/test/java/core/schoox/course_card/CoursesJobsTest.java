package core.schoox.course_card;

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
 * manager sam.manager@example.com (user 1502): browse, search and filter the academy's courses, my
 * training; open the card of course 3101 (as nora.peer@example.com, not enrolled), enrol, the card reloads enrolled,
 * rate it, its supplemental materials and a lecture's, the prerequisites of 3102, the learning paths of 3102; create a course from the list, edit a course and
 * its steps from the card's options; accept and decline enrolment requests from the card's options; download a
 * course and open it offline; course discussion topics and comments. Every view is tapped as a finger does
 * (FromLauncher.tap).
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

    /**
     * A course the member is not enrolled in, opened from the list, shows Enroll, and a lecture's materials notice
     * tells why it doesn't open; enrolling stores it and the card reloads enrolled; four stars tapped on its details
     * rate it; a review posted is deleted from its row; its supplemental materials list.
     */
    @Test
    public void courseCardShowsCourseAndEnrols() throws Exception {
        Activity_CourseCard card = openCourse(courses("nora.peer@example.com"), "Workplace Safety Basics");
        android.view.View action = card.findViewById(R.id.course_card_layout_action);
        waitUntil(() -> action.getVisibility() == android.view.View.VISIBLE);
        assertEquals("Enroll", ((Button) card.findViewById(R.id.course_card_button_enroll)).getText().toString());
        // Not archived: the status label is hidden with its layout.
        assertEquals(android.view.View.GONE, card.findViewById(R.id.course_card_status_layout).getVisibility());
        // Not enrolled, the notice of "Protective equipment"'s material tells why it doesn't open.
        FromLauncher.tap(materialsNotice(card));
        LectureListFragment stepsTab = FromLauncher.fragment(card, LectureListFragment.class);
        waitUntil(() -> stepsTab.getChildFragmentManager().findFragmentByTag("SchooxAlertDialogFragment") != null);
        assertEquals("Enroll in the course to open its lectures and their materials.", FromLauncher.read(((androidx.fragment.app.DialogFragment)
                stepsTab.getChildFragmentManager().findFragmentByTag("SchooxAlertDialogFragment")).getDialog().findViewById(android.R.id.message)));
        FromLauncher.confirm(stepsTab.getChildFragmentManager(), "SchooxAlertDialogFragment");

        FromLauncher.tap(card.findViewById(R.id.course_card_button_enroll));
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
        FromLauncher.layOut(card.getWindow().getDecorView());
        assertTrue(FromLauncher.reveal(steps, "Spotting hazards") && FromLauncher.reveal(steps, "Protective equipment"));

        // The details tab: four of the five stars rate the course; the ratings show the member's.
        androidx.viewpager.widget.ViewPager pager = card.findViewById(R.id.course_card_pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        tab(card, 1);
        FromLauncher.shown(card, ViewIds.progress_80_button);
        FromLauncher.tap(card.findViewById(ViewIds.progress_80_button));
        FromLauncher.pause(1100); // the stars send the last one tapped a second later
        waitUntil(() -> "4".equals(FromLauncher.shownText(card, ViewIds.average_rating)));
        assertEquals("1 Rating, 0 Reviews", FromLauncher.shownText(card, ViewIds.ratings_summary));
        assertEquals(4, server.store().first("courseRatings", "userId", 1503L).optInt("rating"));
        // A review posted, then deleted from its row's delete icon and the confirmation: the rating stays.
        FromLauncher.tap(FromLauncher.shown(card, ViewIds.post_review_button));
        Fragment_CourseDetail details = FromLauncher.fragment(card, Fragment_CourseDetail.class);
        waitUntil(() -> details.getChildFragmentManager().findFragmentByTag(ReviewEditDialog.TAG) != null);
        android.app.Dialog editor = ((ReviewEditDialog) details.getChildFragmentManager().findFragmentByTag(ReviewEditDialog.TAG)).getDialog();
        FromLauncher.type(editor.findViewById(ViewIds.dialogInput), "Clear and short.");
        FromLauncher.tap(editor.findViewById(ViewIds.dialogSubmitButton));
        waitUntil(() -> "1 Rating, 1 Review".equals(FromLauncher.shownText(card, ViewIds.ratings_summary)));
        RecyclerView reviews = card.findViewById(ViewIds.reviews_recycler);
        FromLauncher.tap(FromLauncher.row(reviews, 0).findViewById(ViewIds.reviewStarIcon));
        FromLauncher.confirm(details.getChildFragmentManager(), "SchooxAlertDialogFragment");
        waitUntil(() -> "1 Rating, 0 Reviews".equals(FromLauncher.shownText(card, ViewIds.ratings_summary)));
        assertEquals("", server.store().first("courseRatings", "userId", 1503L).optString("review"));
        assertEquals(4, server.store().first("courseRatings", "userId", 1503L).optInt("rating"));

        // The supplemental materials tab lists the course's materials.
        tab(card, 3);
        waitUntil(() -> {
            RecyclerView materials = card.findViewById(ViewIds.materialsList);
            return materials != null && materials.getAdapter() != null && materials.getAdapter().getItemCount() == 2;
        });
        assertEquals(android.view.View.GONE, card.findViewById(ViewIds.emptyView).getVisibility());

        // Back on the steps, "Protective equipment" shows the notice of its one material, which opens the lecture's materials.
        tab(card, 0);
        android.view.View notice = materialsNotice(card);
        assertEquals(1, server.store().where("courseMaterials", "lectureId", 5102).size());
        assertEquals("1", FromLauncher.read(notice.findViewById(ViewIds.supplemental_count)));
        FromLauncher.tap(notice);
        android.app.Activity lecture = FromLauncher.next(card);
        assertEquals(core.schoox.supplemental_materials.Activity_Supplemental.class, lecture.getClass());
        waitUntil(() -> {
            RecyclerView materials = lecture.findViewById(ViewIds.materialsList);
            return materials != null && materials.getAdapter() != null && materials.getAdapter().getItemCount() == 1;
        });
        assertTrue(FromLauncher.reveal(lecture.findViewById(ViewIds.materialsList), "Protective equipment poster"));
    }

    /** A course with more supplemental materials than one page: scrolling its materials tab loads the next page. */
    @Test
    public void supplementalMaterialsLoadOnScroll() throws Exception {
        for (int i = 3; i <= 12; i++)
            server.store().insert("courseMaterials", new org.json.JSONObject().put("courseId", 3101).put("lectureId", 0).put("langId", 1)
                    .put("name", "Handout " + i).put("description", "").put("courseName", "Workplace Safety Basics").put("lectureName", ""));
        Activity_CourseCard card = openCourse(courses("learner@example.com"), "Workplace Safety Basics");
        androidx.viewpager.widget.ViewPager pager = card.findViewById(R.id.course_card_pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        tab(card, 3);
        waitUntil(() -> FromLauncher.reveal(card.findViewById(ViewIds.materialsList), "Handout 12"));
        assertEquals(12, ((RecyclerView) card.findViewById(ViewIds.materialsList)).getAdapter().getItemCount());
    }

    /**
     * Learning paths: Customer Service Essentials sits in two of the academy's paths; its card's "Go to Learning
     * path" lists both, and the one chosen opens its card.
     */
    @Test
    public void learningPathOfTheCourseOpensFromTheCard() throws Exception {
        Activity_CourseCard card = openCourse(courses("learner@example.com"), "Customer Service Essentials");
        Button paths = card.findViewById(R.id.course_card_learning_path);
        waitUntil(paths::isShown);
        assertEquals("Go to Learning path", paths.getText().toString());
        FromLauncher.tap(paths);
        waitUntil(() -> card.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof app.curricula.CurriculaDialog));
        app.curricula.CurriculaDialog dialog = (app.curricula.CurriculaDialog) card.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.curricula.CurriculaDialog).findFirst().get();
        RecyclerView list = dialog.getDialog().findViewById(ViewIds.recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        FromLauncher.layOut(dialog.getDialog().getWindow().getDecorView());
        for (long path : new long[]{4101, 4102}) { // the two paths whose steps hold the course
            assertTrue(FromLauncher.reveal(list, server.store().byId("curricula", path).optString("title")));
        }
        FromLauncher.tapRow(list, "Shift Lead Skills");
        core.schoox.curricula.Activity_CurriculumCardNew path = (core.schoox.curricula.Activity_CurriculumCardNew) FromLauncher.next(card);
        assertEquals(4102L, path.getIntent().getLongExtra("id", 0));
        waitUntil(() -> "Shift Lead Skills".equals(FromLauncher.text(path.getWindow().getDecorView(), fgu.schoox.R.id.title)));
    }

    /**
     * Prerequisites: a course whose prerequisites the member has not completed shows them above its steps; they
     * open with their courses, and a prerequisite opens its card, offering Enroll.
     */
    @Test
    public void prerequisitesOpenFromTheSteps() throws Exception {
        Activity_CourseCard card = openCourse(courses("nora.peer@example.com"), "Customer Service Essentials");
        FromLauncher.tap(FromLauncher.shown(card, R.id.prerequisites_layout));
        android.app.Activity prerequisites = FromLauncher.next(card);
        RecyclerView list = prerequisites.findViewById(ViewIds.prerequisites_list);
        waitUntil(() -> list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        FromLauncher.layOut(prerequisites.getWindow().getDecorView());
        // The row as tall as its content, not the whole list: a second prerequisite would show under it.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertTrue("the prerequisite fills the list", first != null && first.itemView.getBottom() < list.getHeight());
        assertEquals("Prerequisites Remaining", FromLauncher.shownText(prerequisites, ViewIds.status_title));
        FromLauncher.tapRow(list, "Workplace Safety Basics");
        Activity_CourseCard prerequisite = (Activity_CourseCard) FromLauncher.next(prerequisites);
        waitUntil(() -> "Workplace Safety Basics".contentEquals(((TextView) prerequisite.findViewById(R.id.course_card_title)).getText()));
        FromLauncher.shown(prerequisite, R.id.course_card_layout_action);
        assertEquals("Enroll", FromLauncher.shownText(prerequisite, R.id.course_card_button_enroll));
    }

    /**
     * Prerequisites completed: the learner completed 3101, whose card's options show the certificate of that
     * completion, now expired; 3102, which needs it, shows no prerequisites and Continue opens its first step.
     */
    @Test
    public void completedPrerequisitesOpenTheSteps() throws Exception {
        FromLauncher.online(true); // a step opens online
        Activity_Home home = courses("learner@example.com");
        Activity_CourseCard card = openCourse(home, "Customer Service Essentials");
        android.view.View next = FromLauncher.shown(card, R.id.course_card_continue_frame);
        assertEquals("Continue with Step 1", FromLauncher.shownText(card, R.id.course_card_continue_text));
        assertEquals(android.view.View.GONE, card.findViewById(R.id.prerequisites_layout).getVisibility());
        while (shadowOf(card).getNextStartedActivity() != null) ; // what the card started before
        FromLauncher.tap(next);
        Intent step = shadowOf(card).getNextStartedActivity();
        assertTrue("Continue opened no step", step != null);
        assertEquals("Listening first", step.getStringExtra("lecture_title"));
        card.finish();
        FromLauncher.returnTo(home);

        Activity_CourseCard completed = openCourse(home, "Workplace Safety Basics");
        // The learner completed it: the card lists its steps and offers no Enroll.
        waitUntil(() -> {
            android.widget.ListView steps = completed.findViewById(android.R.id.list);
            return steps != null && steps.getAdapter() != null && steps.getAdapter().getCount() >= 2;
        });
        assertEquals(android.view.View.GONE, completed.findViewById(R.id.course_card_layout_action).getVisibility());
        // The card's options show the learner's certificate of that completion, now expired.
        chooseOption(completed, "View Certificate");
        waitUntil(() -> {
            for (androidx.fragment.app.Fragment f : completed.getSupportFragmentManager().getFragments()) {
                if (f instanceof certificates.CertificatesDialog && ((certificates.CertificatesDialog) f).getDialog() != null) {
                    RecyclerView shown = ((certificates.CertificatesDialog) f).getDialog().findViewById(ViewIds.certificatesList);
                    // The list shows once the certificates have come.
                    if (!shown.isShown() || shown.getAdapter().getItemCount() != 1) return false;
                    return FromLauncher.row(shown, 0).findViewById(ViewIds.expiredText).isShown();
                }
            }
            return false;
        });
    }

    /** The card's downloads screen fetches the lecture's file from S3; the lecture then opens from the offline store. */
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
            FromLauncher.tap(FromLauncher.row(list, 1));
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

    /**
     * Document lectures: the course's manager enrols, chooses Download Document Lectures from the card's options
     * and taps the handbook; the system's downloads list it, fetched from the lecture's file into Downloads.
     */
    @Test
    public void documentLectureDownloadedFromTheOptions() throws Exception {
        Activity_CourseCard card = openCourse(courses("sam.manager@example.com"), "Store Walkthrough");
        TextView enroll = (TextView) FromLauncher.shown(card, R.id.course_card_button_enroll);
        FromLauncher.tap(enroll);
        waitUntil(() -> !"Enroll".contentEquals(enroll.getText()));
        chooseOption(card, "Download Document Lectures");
        DownloadLecturesDialog dialog = FromLauncher.fragment(card, DownloadLecturesDialog.class);
        FromLauncher.tapRow(dialog.getDialog().findViewById(ViewIds.lecturesList), "Safety handbook");
        android.database.Cursor listed = ((android.app.DownloadManager) card.getSystemService(android.content.Context.DOWNLOAD_SERVICE))
                .query(new android.app.DownloadManager.Query());
        assertTrue("no download listed", listed.moveToFirst());
        assertEquals("Safety handbook.pdf", listed.getString(listed.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_TITLE)));
        assertEquals(server.url() + "/lecture/7002.pdf", listed.getString(listed.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_URI)));
        assertTrue(listed.getString(listed.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_LOCAL_URI)).endsWith("/Download/Safety handbook.pdf"));
        assertEquals("Downloading...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** A SCORM step's notice, the phone turned while it shows, still starts that step from Start step. */
    @Test
    public void scormNoticeStartsTheStepAfterATurn() throws Exception {
        FromLauncher.online(true); // a step opens online
        Activity_CourseCard card = openCourse(courses("sam.manager@example.com"), "Store Walkthrough");
        TextView enroll = (TextView) FromLauncher.shown(card, R.id.course_card_button_enroll);
        FromLauncher.tap(enroll);
        waitUntil(() -> !"Enroll".contentEquals(enroll.getText()));
        android.widget.ListView steps = card.findViewById(android.R.id.list);
        FromLauncher.layOut(card.getWindow().getDecorView());
        assertTrue(FromLauncher.reveal(steps, "Greeting customers"));
        FromLauncher.clickText(steps, "Greeting customers");
        waitUntil(() -> FromLauncher.fragment(card, ScormNoticeDialog.class) != null);
        Activity_CourseCard turned = FromLauncher.turned(card);
        ScormNoticeDialog notice = FromLauncher.fragment(turned, ScormNoticeDialog.class);
        FromLauncher.tap(notice.getDialog().findViewById(ViewIds.START_BUTTON));
        Intent step = shadowOf(turned).getNextStartedActivity();
        assertTrue("Start step opened no step", step != null);
        assertEquals(7004, step.getIntExtra("lecture_id", 0));
    }

    /** A course enrolled through its enrol link: after Enroll the card shows the member enrolled, without reopening. */
    @Test
    public void enrolmentShowsOnTheOpenCard() throws Exception {
        Activity_CourseCard card = openCourse(courses("maria.trainer@example.com"), "Customer Service Essentials");
        android.view.View enroll = FromLauncher.shown(card, R.id.course_card_button_enroll);
        assertEquals("Enroll", FromLauncher.read(enroll));
        FromLauncher.tap(enroll);
        waitUntil(() -> !enroll.isShown());
        assertTrue(server.store().where("teamCourseProgress", "courseId", 3102L).stream().anyMatch(e -> e.optLong("userId") == 1501));
    }

    /** Courses from home's side menu lists the academy's courses; a tag narrows the list, the filter sheet's level too. */
    @Test
    public void courseListBrowsesAndSearchesByTag() throws Exception {
        Activity_Home home = courses("learner@example.com");
        assertEquals(java.util.Arrays.asList("Workplace Safety Basics", "Customer Service Essentials", "Fire Drill Procedures", "Store Walkthrough"), FromLauncher.courseTitles(home));

        RecyclerView list = home.findViewById(ViewIds.courseList);
        android.widget.LinearLayout tags = FromLauncher.row(list, 1).findViewById(ViewIds.tagsLayout);
        assertEquals("service", ((TextView) tags.getChildAt(0)).getText().toString());
        FromLauncher.tap(tags.getChildAt(0));
        waitUntil(() -> FromLauncher.courseTitles(home).equals(java.util.Collections.singletonList("Customer Service Essentials")));
        assertEquals("tag:service", ((TextView) home.findViewById(ViewIds.searchKeywordText)).getText().toString());
        assertEquals(android.view.View.VISIBLE, home.findViewById(ViewIds.searchLayout).getVisibility());
        FromLauncher.tap(home.findViewById(ViewIds.clearSearchButton));
        waitUntil(() -> FromLauncher.courseTitles(home).size() == 4);
        assertEquals(android.view.View.GONE, home.findViewById(ViewIds.searchLayout).getVisibility());

        // The filter sheet offers the academy's course levels; Beginner leaves the one beginner course.
        FromLauncher.tap(home.findViewById(ViewIds.shareButton));
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RecyclerView sections = sheet.findViewById(ViewIds.recyclerView);
        android.view.View beginner = null;
        for (int i = 0; beginner == null && i < sections.getAdapter().getItemCount(); i++) {
            beginner = FromLauncher.findText(FromLauncher.row(sections, i), "Beginner");
        }
        assertTrue(beginner != null);
        FromLauncher.tap(beginner);
        FromLauncher.tap(sheet.findViewById(ViewIds.applyButton));
        waitUntil(() -> FromLauncher.courseTitles(home).equals(java.util.Collections.singletonList("Workplace Safety Basics")));
    }

    /** My training: My Training from home's side menu lists only the courses the learner is enrolled in. */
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

    /** Taps the card's options button, once it shows, and the option with this label in the sheet it shows. */
    private static void chooseOption(Activity_CourseCard card, String label) {
        FromLauncher.tap(FromLauncher.shown(card, R.id.profile_fab_frame));
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        FromLauncher.clickText(sheet.getWindow().getDecorView(), label);
    }

    /** The card's option with this label chosen (chooseOption): the screen it starts. */
    private static android.app.Activity courseOption(Activity_CourseCard card, String label) {
        chooseOption(card, label);
        return FromLauncher.next(card);
    }

    /** The notice of "Protective equipment"'s materials in the card's steps, the list scrolled to it. */
    private static android.view.View materialsNotice(Activity_CourseCard card) {
        waitUntil(() -> card.findViewById(android.R.id.list) != null && ((android.widget.ListView) card.findViewById(android.R.id.list)).getCount() >= 2);
        android.widget.ListView steps = card.findViewById(android.R.id.list);
        FromLauncher.layOut(card.getWindow().getDecorView());
        assertTrue(FromLauncher.reveal(steps, "Protective equipment"));
        for (int i = 0; i < steps.getChildCount(); i++) {
            if (FromLauncher.findShown(steps.getChildAt(i), "Protective equipment") != null) return steps.getChildAt(i).findViewById(ViewIds.supplemental_layout);
        }
        throw new AssertionError("no step Protective equipment");
    }

    /** Taps the card's tab at this place, as a finger moves between the card's pages. */
    private static void tab(Activity_CourseCard card, int position) {
        FromLauncher.tap(((com.google.android.material.tabs.TabLayout) card.findViewById(R.id.course_card_tabLayout)).getTabAt(position).view);
    }

    /** An enrolled course's discussions list its topics; a comment posted in a topic shows there and the topic's post count follows. */
    @Test
    public void discussionTopicTakesAComment() throws Exception {
        Activity_CourseCard card = openCourse(courses("learner@example.com"), "Customer Service Essentials");
        androidx.viewpager.widget.ViewPager pager = card.findViewById(R.id.course_card_pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        tab(card, 2);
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

        FromLauncher.tap(FromLauncher.row(topics, 1));
        core.schoox.discussion.Activity_Comments comments = (core.schoox.discussion.Activity_Comments) FromLauncher.next(card);
        assertEquals(802, comments.getIntent().getIntExtra("discussionId", 0));
        waitUntil(() -> {
            RecyclerView list = comments.findViewById(ViewIds.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 1;
        });
        ((android.widget.EditText) comments.findViewById(ViewIds.comment_input)).setText("Let them finish, then summarise.");
        FromLauncher.tap(comments.findViewById(ViewIds.post_button));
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
        String title;
        String posts;
    }

    private static TopicRow topicRow(RecyclerView list, int position) {
        android.view.View shown = FromLauncher.row(list, position);
        TopicRow row = new TopicRow();
        row.title = ((TextView) shown.findViewById(ViewIds.title)).getText().toString();
        row.posts = ((TextView) shown.findViewById(ViewIds.posts_count)).getText().toString();
        return row;
    }

    /** The course's pending enrolment requests; accepting one enrols that member, declining the other empties the list. */
    @Test
    public void enrolmentRequestsAcceptAndDecline() throws Exception {
        // The course's manager opens its pending requests from the card's options.
        Activity_CourseCard card = openCourse(courses("sam.manager@example.com"), "Workplace Safety Basics");
        android.app.Activity screen = courseOption(card, "Pending Enrollment Requests");
        RecyclerView list = screen.findViewById(ViewIds.requests_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        android.view.View maria = FromLauncher.row(list, 0);
        assertEquals("Maria Trainer", ((TextView) maria.findViewById(ViewIds.name_text)).getText().toString());

        FromLauncher.tap(maria.findViewById(ViewIds.approve_button));
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(server.store().where("teamCourseProgress", "courseId", 3101L).stream().anyMatch(e -> e.optLong("userId") == 1501));

        android.view.View nora = FromLauncher.row(list, 0);
        assertEquals("Nora Peer", ((TextView) nora.findViewById(ViewIds.name_text)).getText().toString());
        FromLauncher.tap(nora.findViewById(ViewIds.decline_button));
        waitUntil(() -> screen.findViewById(ViewIds.empty_layout).getVisibility() == android.view.View.VISIBLE);
        assertTrue(server.store().where("courseEnrollRequests", "courseId", 3101L).isEmpty());
        assertTrue(server.store().where("teamCourseProgress", "courseId", 3101L).stream().noneMatch(e -> e.optLong("userId") == 1503));
    }

    /**
     * A course's title edited and saved reaches the course; its steps get the scheduler with the second step a day
     * later; a course created from the list's add button opens its card and shows in the list.
     */
    @Test
    public void courseEditedAndStepsScheduled() throws Exception {
        // The course's manager edits it from the card's options.
        Activity_Home home = courses("sam.manager@example.com");
        Activity_CourseCard card = openCourse(home, "Workplace Safety Basics");
        Activity_EditCourse editor = (Activity_EditCourse) courseOption(card, "Edit Course Info");
        waitUntil(() -> {
            android.widget.EditText title = editor.findViewById(ViewIds.title_edit);
            return title != null && "Workplace Safety Basics".equals(title.getText().toString());
        });
        ((android.widget.EditText) editor.findViewById(ViewIds.title_edit)).setText("Workplace Safety Essentials");
        Button save = editor.findViewById(ViewIds.saveButton);
        assertEquals("Add to Category", save.getText().toString());
        FromLauncher.tap(save); // the category list, the course's own category chosen
        FromLauncher.tap(save);
        waitUntil(editor::isFinishing);
        org.json.JSONObject stored = server.store().byId("courseCards", 3101L);
        assertEquals("Workplace Safety Essentials", stored.optString("title"));
        assertEquals(41, stored.optJSONObject("category").optInt("id"));

        Activity_StepsConfigurator configurator = (Activity_StepsConfigurator) courseOption(card, "Step Management");
        RecyclerView list = configurator.findViewById(ViewIds.recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        FromLauncher.tap(configurator.findViewById(ViewIds.scheduler_switch));
        android.view.View second = FromLauncher.row(list, 1);
        assertEquals("Protective equipment", ((TextView) second.findViewById(ViewIds.step_subtitle)).getText().toString());
        FromLauncher.tap(second.findViewById(ViewIds.increment_button));
        shadowOf(configurator).clickMenuItem(ViewIds.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        FromLauncher.tap(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitUntil(configurator::isFinishing);
        stored = server.store().byId("courseCards", 3101L);
        assertEquals(2, stored.optInt("scheduler"));
        assertEquals(1, stored.getJSONArray("elements").getJSONObject(1).optInt("unlockDays"));

        // Back on the list, the manager creates a course with its add button: a title, then a category.
        card.finish();
        FromLauncher.returnTo(home);
        FromLauncher.tap(FromLauncher.shown(home, ViewIds.addButton));
        Activity_EditCourse creator = (Activity_EditCourse) FromLauncher.next(home);
        android.widget.EditText title = (android.widget.EditText) FromLauncher.shown(creator, ViewIds.title_edit);
        title.setText("Night Shift Safety");
        Button create = creator.findViewById(ViewIds.saveButton);
        FromLauncher.tap(create);
        waitUntil(() -> creator.findViewById(ViewIds.categories_recycler) != null);
        FromLauncher.tapRow(creator.findViewById(ViewIds.categories_recycler), "Soft skills");
        assertEquals("Create Course", create.getText().toString());
        FromLauncher.tap(create);
        waitUntil(creator::isFinishing);
        // The new course's card opens.
        Activity_CourseCard created = (Activity_CourseCard) FromLauncher.next(creator);
        waitUntil(() -> "Night Shift Safety".equals(((TextView) created.findViewById(R.id.course_card_title)).getText().toString()));
        assertEquals(42, server.store().first("courseCards", "title", "Night Shift Safety").optJSONObject("category").optInt("id"));
        // The course list, opened again, shows it; its row opens its card.
        created.finish();
        FromLauncher.returnTo(home);
        FromLauncher.openMenu(home, "Courses");
        waitUntil(() -> FromLauncher.courseTitles(home).contains("Night Shift Safety"));
        openCourse(home, "Night Shift Safety");
    }

    /**
     * A course whose category the academy no longer lists opens the category list with none chosen; the list,
     * left with back twice, opens again from the button, and the category chosen there is saved.
     */
    @Test
    public void courseOfAnUnlistedCategoryGetsOne() throws Exception {
        server.store().update("courseCards", 3101L, new org.json.JSONObject().put("category", new org.json.JSONObject().put("id", 43).put("name", "Retail")));
        Activity_CourseCard card = openCourse(courses("sam.manager@example.com"), "Workplace Safety Basics");
        Activity_EditCourse editor = (Activity_EditCourse) courseOption(card, "Edit Course Info");
        waitUntil(() -> "Workplace Safety Basics".equals(FromLauncher.text(editor, ViewIds.title_edit)));
        Button save = editor.findViewById(ViewIds.saveButton);
        for (int i = 0; i < 3; i++) {
            FromLauncher.tap(save);
            waitUntil(() -> editor.findViewById(ViewIds.categories_recycler) != null);
            if (i == 2) break;
            editor.getOnBackPressedDispatcher().onBackPressed();
            waitUntil(() -> editor.findViewById(ViewIds.categories_recycler) == null);
        }
        FromLauncher.tapRow(editor.findViewById(ViewIds.categories_recycler), "Compliance");
        FromLauncher.tap(save);
        waitUntil(editor::isFinishing);
        assertEquals(41, server.store().byId("courseCards", 3101L).optJSONObject("category").optInt("id"));
    }

    /** Back on a course's card from its Downloads screen, the card's action bar shows one Downloads button. */
    @Test
    public void cardShowsOneDownloadsButtonAfterItsDownloads() throws Exception {
        Activity_CourseCard card = openCourse(courses("learner@example.com"), "Customer Service Essentials");
        androidx.viewpager.widget.ViewPager pager = card.findViewById(R.id.course_card_pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        FromLauncher.tap(downloadsButtons(card).get(0));
        FromLauncher.next(card).finish();
        FromLauncher.returnTo(card);
        assertEquals(1, downloadsButtons(card).size());
    }

    /** The Downloads buttons that the card's action bar shows. */
    private static java.util.List<android.view.View> downloadsButtons(Activity_CourseCard card) {
        FromLauncher.layOut(card.getWindow().getDecorView());
        java.util.ArrayList<android.view.View> buttons = new java.util.ArrayList<>();
        card.getWindow().getDecorView().findViewsWithText(buttons, "Downloads", android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.removeIf(button -> !button.isShown());
        return buttons;
    }

}
