package core.schoox.exams;

import static fgu.schoox.FromLauncher.confirm;
import static fgu.schoox.FromLauncher.fragment;
import static fgu.schoox.FromLauncher.listOf;
import static fgu.schoox.FromLauncher.online;
import static fgu.schoox.FromLauncher.row;
import static fgu.schoox.FromLauncher.tap;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.comments.AttemptsFragment;
import app.data.local.ExamDataSource;
import app.data.local.OfflineSyncManager;
import app.exam.unlock.UnlockExamFragment;
import app.resources2.Ids;
import app.resources2.ViewIds;

import core.schoox.dashboard.employees.tools.exam.Activity_DashboardExamTools;
import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part exams against stubs/server, each job from the launcher: learner@example.com (user 1001, open
 * attempt 9101 and finished 9102 of exam 71) takes exam 72 from course 3001's card to the score;
 * Opens the attempt history from home's My Dashboard (exams card, exam 71's tools, Attempts), an
 * attempt's results and a question's details, and the best attempt's results from the exam's info
 * screen on the course card; sam.manager@example.com manages member 1101's attempts of exam 71
 * from the Employees Dashboard (create, edit points, restore, delete, grant one more); exam 72
 * answered offline, its answer sent by the app's sync once online and gone from the local queue; the video
 * exam 6955 on course 3001's card, its video first.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamsJobsTest {

    private StubServer server;
    private Application_Schoox app;
    private core.schoox.Activity_Home home;

    @Before
    public void setUp() throws Exception {
        newProcess();
        online(true); // the sync runs only online
        server = StubServer.start(0);
        OpenScreens.track();
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
    }

    /** The seeded user signed in from the launcher: home. */
    private core.schoox.Activity_Home signIn(String email) {
        home = fgu.schoox.FromLauncher.signIn(email, "Passw0rd!");
        assertTrue(AppUtils.isLoggedIn(app));
        return home;
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    /**
     * Robolectric keeps static fields from test to test, while each test is a fresh install in a new
     * process: as a new process would, the app opens its offline database and sync manager anew, not
     * an earlier test's (with its rows and a sync it left unfinished).
     */
    public static void newProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[] {Database_Offline.class, OfflineSyncManager.class,
                core.schoox.utils.S3TransferManager.class, core.schoox.offline.course_card.OfflineDownloadTracker.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        OfflineSyncManager.getInstance(); // as the new process's Application opens it in onCreate
    }

    /**
     * The connection drops during exam 72 (the course card opens steps only online); the answer
     * and the finished attempt stay in the device's queue until, back online, the learner opens the
     * exam again and the app's sync sends them.
     */
    @Test
    public void answerKeptOfflineIsSentLater() {
        signIn("learner@example.com");
        core.schoox.course_card.Activity_CourseCard card = core.schoox.players.PlayersJobsTest.enrolInStoreWalkthrough(home, server);
        Activity_ExamInfoView2 info = examStep(card);
        waitUntil(() -> info.findViewById(Ids.btn_start) != null && info.findViewById(Ids.btn_start).getVisibility() == View.VISIBLE);
        tap(info.findViewById(Ids.btn_start));
        Activity_ExamView exam = (Activity_ExamView) after(info);
        waitUntil(() -> exam.findViewById(ViewIds.button_b) != null);
        online(false);
        tap(exam.findViewById(ViewIds.button_b));
        tap(exam.submitButton);
        waitUntil(() -> exam.findViewById(ViewIds.submitExamButton) != null);
        tap(exam.findViewById(ViewIds.submitExamButton));
        waitUntil(() -> exam.findViewById(ViewIds.yourPercent) != null);
        ExamDataSource dao = Database_Offline.getInstance(app).getOfflineDao();
        waitUntil(() -> pending(dao, 0) == 1);
        assertNull(server.store().first("examAnswers", "questionId", 7201L));
        assertNull(finishedAttempt(72));

        online(true);
        examStep(card); // opened again: its info screen starts the sync
        waitUntil(() -> finishedAttempt(72) != null && server.store().first("examAnswers", "questionId", 7201L) != null);
        assertEquals(1, server.store().first("examAnswers", "questionId", 7201L).optInt("points"));
        waitUntil(() -> pending(dao, 0) == 0 && pending(dao, 1) == 0);
    }

    /** From home's course list: course 3001's exam step, its info screen's Start, the answer, the score. */
    @Test
    public void takeExamSubmitsAnswersAndScore() {
        signIn("learner@example.com");
        Activity_ExamInfoView2 info = examStep(core.schoox.players.PlayersJobsTest.enrolInStoreWalkthrough(home, server));
        waitUntil(() -> info.findViewById(Ids.btn_start) != null && info.findViewById(Ids.btn_start).getVisibility() == View.VISIBLE);
        Button start = info.findViewById(Ids.btn_start);
        assertEquals("Start", start.getText().toString());
        tap(start);
        Activity_ExamView exam = (Activity_ExamView) after(info);
        waitUntil(() -> exam.findViewById(ViewIds.button_b) != null);
        assertEquals("False", ((Button) exam.findViewById(ViewIds.button_b)).getText().toString());
        tap(exam.findViewById(ViewIds.button_b)); // the right answer
        // its row shows it checked beside the answer
        assertEquals(fgu.schoox.R.drawable.checkbox_checked, shadowOf(fgu.schoox.FromLauncher.reachable(exam.findViewById(ViewIds.checkbox_b)).getBackground()).getCreatedFromResId());
        tap(exam.submitButton);
        waitUntil(() -> exam.findViewById(ViewIds.submitExamButton) != null);
        tap(exam.findViewById(ViewIds.submitExamButton));
        waitUntil(() -> exam.findViewById(ViewIds.yourPercent) != null);
        assertEquals("100%", ((TextView) exam.findViewById(ViewIds.yourPercent)).getText().toString());

        // The answer and the finished attempt reach the server through the offline queue.
        waitUntil(() -> finishedAttempt(72) != null && server.store().first("examAnswers", "questionId", 7201L) != null);
        JSONObject attempt = finishedAttempt(72);
        assertEquals(1, attempt.optInt("score"));
        assertTrue(attempt.optBoolean("pass"));
        assertEquals(1, server.store().first("examAnswers", "questionId", 7201L).optInt("points"));
    }

    /** The learner taps Start on the exam's info screen and goes back before the attempt is ready: the exam still opens. */
    @Test
    public void examStartedThenLeftStillOpens() {
        signIn("learner@example.com");
        Activity_ExamInfoView2 info = examStep(core.schoox.players.PlayersJobsTest.enrolInStoreWalkthrough(home, server));
        waitUntil(() -> info.findViewById(Ids.btn_start) != null && info.findViewById(Ids.btn_start).getVisibility() == View.VISIBLE);
        tap(info.findViewById(Ids.btn_start));
        info.getOnBackPressedDispatcher().onBackPressed();
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(info);
        system.callActivityOnStop(info);
        system.callActivityOnDestroy(info);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity_ExamView exam = (Activity_ExamView) fgu.schoox.FromLauncher.start(shadowOf(app).getNextStartedActivity());
        waitUntil(() -> exam.findViewById(ViewIds.button_b) != null);
        assertEquals("False", ((Button) exam.findViewById(ViewIds.button_b)).getText().toString());
    }

    /**
     * Every kind of question: course 3102's exam step, its single choice answered right, its multiple choice
     * half (wrong), its gap filled, its pairs matched, its free text written; the stand-in grades each stored
     * answer and scores the attempt from them (free text waits for a grader), as the result screen shows.
     */
    @Test
    public void mixedQuestionsScoredFromTheAnswers() {
        online(true); // the card opens steps online
        signIn("learner@example.com");
        fgu.schoox.FromLauncher.openMenu(home, "Training");
        fgu.schoox.FromLauncher.openMenu(home, "Courses");
        waitUntil(() -> fgu.schoox.FromLauncher.courseTitles(home).contains("Customer Service Essentials"));
        fgu.schoox.FromLauncher.tapRow(home.findViewById(ViewIds.courseList), "Customer Service Essentials");
        core.schoox.course_card.Activity_CourseCard card = (core.schoox.course_card.Activity_CourseCard) fgu.schoox.FromLauncher.next(home);
        waitUntil(() -> card.findViewById(android.R.id.list) != null && fgu.schoox.FromLauncher.reveal(card.findViewById(android.R.id.list), "Service skills check"));
        while (shadowOf(card).getNextStartedActivity() != null) ; // what the card started before
        tapStep(card.findViewById(android.R.id.list), "Service skills check");
        Activity_ExamInfoView2 info = (Activity_ExamInfoView2) fgu.schoox.FromLauncher.next(card);
        waitUntil(() -> info.findViewById(Ids.btn_start) != null && info.findViewById(Ids.btn_start).getVisibility() == View.VISIBLE);
        tap(info.findViewById(Ids.btn_start));
        Activity_ExamView exam = (Activity_ExamView) after(info);

        choose(exam, FormFragment.class, "Within ten seconds"); // single choice, right
        tap(exam.submitButton);
        choose(exam, ManageFragment.class, "Repeating the request back"); // one of the two right ones only
        tap(exam.submitButton);
        android.widget.EditText gap = fgu.schoox.FromLauncher.find(page(exam, ExamFillBlankFragment.class).findViewById(ViewIds.blanksContainer), android.widget.EditText.class);
        fgu.schoox.FromLauncher.type(gap, "Thank");
        tap(exam.submitButton);
        android.widget.ExpandableListView pairs = page(exam, ExamAnswersFragment.class).findViewById(ViewIds.answerList);
        match(pairs, "Refund", "Returns desk");
        match(pairs, "Gift wrap", "Service desk");
        tap(exam.submitButton);
        fgu.schoox.FromLauncher.type(page(exam, NotesFragment.class).findViewById(ViewIds.answer_input), "Listen, apologise, then offer a fix.");
        tap(exam.submitButton);
        waitUntil(() -> exam.findViewById(ViewIds.submitExamButton) != null);
        tap(exam.findViewById(ViewIds.submitExamButton));
        waitUntil(() -> exam.findViewById(ViewIds.yourPercent) != null);

        // Each answer as the stand-in graded it, then the attempt that it scored from them.
        waitUntil(() -> finishedAttempt(6910) != null);
        List<Integer> points = new ArrayList<>();
        for (long question = 6911; question <= 6915; question++) points.add(server.store().first("examAnswers", "questionId", question).optInt("points"));
        assertEquals(List.of(2, 0, 2, 2, 0), points);
        JSONObject attempt = finishedAttempt(6910);
        assertEquals(6, attempt.optInt("score"));
        assertTrue(attempt.optBoolean("pass")); // 6 of 12, the exam's 50 %
        assertEquals("Listen, apologise, then offer a fix.", server.store().first("examAnswers", "questionId", 6915L).optString("youranswer"));
        assertEquals("50%", fgu.schoox.FromLauncher.read(exam.findViewById(ViewIds.yourPercent)));

        // Its results: the wrong answer's icon on the multiple choice, not on the free text, which waits for a grader.
        tap(exam.findViewById(ViewIds.viewResultsButton));
        Activity_QuestionResults results = (Activity_QuestionResults) after(exam);
        RecyclerView sections = (RecyclerView) ((ViewGroup) results.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(fgu.schoox.R.drawable.ic_question_type_2, icon(row(sections, 0), 1));
        assertNotEquals(fgu.schoox.R.drawable.ic_question_type_2, icon(row(sections, 0), 4));
    }

    /** The picture of the type icon that the section's question row at this position shows. */
    private static int icon(View section, int position) {
        View icon = fgu.schoox.FromLauncher.reachable(row((RecyclerView) section.findViewById(ViewIds.sectionQuestionList), position).findViewById(ViewIds.question_type_icon));
        return shadowOf(((android.widget.ImageView) icon).getDrawable()).getCreatedFromResId();
    }

    /** The exam's page of this kind, once it shows the current question. */
    private static View page(Activity_ExamView exam, Class<? extends androidx.fragment.app.Fragment> kind) {
        View[] shown = {null};
        waitUntil(() -> {
            androidx.fragment.app.Fragment f = fragment(exam, kind);
            shown[0] = f == null || f.getView() == null || !f.getView().isShown() ? null : f.getView();
            return shown[0] != null;
        });
        return shown[0];
    }

    /** On the exam's page of this kind, the Select button of the answer with this text tapped. */
    private static void choose(Activity_ExamView exam, Class<? extends androidx.fragment.app.Fragment> kind, String answer) {
        android.widget.ListView answers = page(exam, kind).findViewById(android.R.id.list);
        assertTrue("no answer " + answer, fgu.schoox.FromLauncher.reveal(answers, answer));
        View row = fgu.schoox.FromLauncher.findShown(answers, answer);
        while (row.getParent() != answers) row = (View) row.getParent();
        tap(row.findViewById(ViewIds.select_button));
    }

    /** The matching list's item with this text opened (its toggle), and the choice with that text picked for it. */
    private static void match(android.widget.ExpandableListView pairs, String item, String choice) {
        assertTrue("no item " + item, fgu.schoox.FromLauncher.reveal(pairs, item));
        View row = fgu.schoox.FromLauncher.findShown(pairs, item);
        while (row.getParent() != pairs) row = (View) row.getParent();
        tap(row.findViewById(ViewIds.toggleButton));
        waitUntil(() -> fgu.schoox.FromLauncher.reveal(pairs, choice));
        fgu.schoox.FromLauncher.clickText(pairs, choice);
    }

    /** From home's My Dashboard: its exams card, exam 71, the Attempts tab of its tools; a finished attempt's results and a question's details. */
    @Test
    public void attemptHistoryOpensResultsAndQuestionDetails() {
        // The member's row of home's side menu opens the member's entries.
        fgu.schoox.FromLauncher.openAccountEntries(signIn("learner@example.com"));
        assertEquals(null, fgu.schoox.FromLauncher.openMenu(home, "My Dashboard"));
        Activity_DashboardExamTools tools = examToolsFromDashboard(home, "Safety basics");
        RecyclerView attempts = listOf(tools, ViewIds.attempts_list, 2); // 9102 finished, 9101 open
        // The Info tab: the best attempt failed; the last one (9101) began on 1 December.
        assertEquals("Failed", ((TextView) tools.findViewById(ViewIds.r30)).getText().toString());
        assertTrue(((TextView) tools.findViewById(ViewIds.m30)).getText().toString().contains("2026"));
        View finished = row(attempts, 0);
        assertEquals("Score: 60% (6/10) Failed", ((TextView) finished.findViewById(ViewIds.attemptScore)).getText().toString());
        // One's own attempts are not managed: no add, edit or delete.
        assertFalse(tools.findViewById(ViewIds.add_button).isShown());
        assertFalse(finished.findViewById(ViewIds.actionRow).isShown());
        tap(finished.findViewById(ViewIds.attemptContainer));
        Activity_QuestionResults results = (Activity_QuestionResults) after(tools);
        RecyclerView sections = (RecyclerView) ((ViewGroup) results.findViewById(android.R.id.content)).getChildAt(0);
        View section = row(sections, 0);
        assertEquals("Score: 60%", ((TextView) section.findViewById(ViewIds.sectionScore)).getText().toString()); // 6 of 10 points
        tap(row((RecyclerView) section.findViewById(ViewIds.sectionQuestionList), 0).findViewById(ViewIds.question_row));
        Activity_QuestionResultDetails details = (Activity_QuestionResultDetails) after(results);
        assertEquals("Where is the first-aid kit kept?", ((TextView) details.findViewById(ViewIds.questionText)).getText().toString());
    }

    /** The manager's Employees Dashboard, its Members card, Maria Brooks (1101), then her exams card and exam 71's tools. */
    @Test
    public void manageMemberAttemptsCreateEditRestoreDeleteGrant() {
        signIn("sam.manager@example.com");
        Activity general = fgu.schoox.FromLauncher.start(fgu.schoox.FromLauncher.openAdministration(home, "Employees Dashboard"));
        waitUntil(() -> general.findViewById(ViewIds.members_card) != null && general.findViewById(ViewIds.members_card).isShown());
        tap(general.findViewById(ViewIds.members_card));
        Activity members = fgu.schoox.FromLauncher.next(general);
        waitUntil(() -> {
            RecyclerView list = members.findViewById(ViewIds.membersRecycler);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
        fgu.schoox.FromLauncher.tapRow(members.findViewById(ViewIds.membersRecycler), "Maria Brooks");
        Activity_DashboardExamTools tools = examToolsFromDashboard(members, "Safety basics");
        RecyclerView attempts = listOf(tools, ViewIds.attempts_list, 3); // 9105, 9104 (edited by an admin), 9103
        assertTrue(tools.findViewById(ViewIds.nameText).isShown());
        assertEquals("Maria Brooks", ((TextView) tools.findViewById(ViewIds.nameText)).getText().toString());
        AttemptsFragment attemptsTab = fragment(tools, AttemptsFragment.class);

        // Create: the form opens with full marks; 7 of 10 points are saved with a comment and a date ten days back,
        // picked from the form's date field, and the list shows the new attempt with the comment.
        tap(tools.findViewById(ViewIds.add_button));
        java.time.LocalDate taken = java.time.LocalDate.now().minusDays(10);
        Activity_CreateEditAttempt form = (Activity_CreateEditAttempt) after(tools);
        // A score with more digits than a number holds is cleared, as one above the total is.
        fgu.schoox.FromLauncher.type(form.findViewById(ViewIds.score_input), "12345678901");
        assertEquals("", ((TextView) form.findViewById(ViewIds.score_input)).getText().toString());
        pickDate(form, taken);
        saveScore(tools, form, "7", "Paper exam on site");
        listOf(tools, ViewIds.attempts_list, 4);
        JSONObject created = attemptsOf1101().get(0);
        assertEquals(7, created.optInt("score"));
        assertTrue(created.optBoolean("pass"));
        assertTrue(created.optString("date_end"), created.optString("date_end").startsWith(taken.toString()));
        assertEquals("Paper exam on site", ((TextView) row(attempts, 0).findViewById(ViewIds.commentText)).getText().toString());
        // An attempt an admin created has no answers to show: a notice instead of its results.
        tap(row(attempts, 0).findViewById(ViewIds.attemptContainer));
        confirm(attemptsTab.getChildFragmentManager(), "dialogCreatedByAdmin");

        // Edit points of 9103: 4 becomes 9, with a comment that its row then shows.
        assertEquals(9103, attemptsOf1101().get(3).optLong("id"));
        tap(row(attempts, 3).findViewById(ViewIds.editContainer));
        saveScore(tools, (Activity_CreateEditAttempt) after(tools), "9", "Marked again by hand");
        assertEquals(9, server.store().byId("examAttemptsTaken", 9103L).optInt("score"));
        waitUntil(() -> "Marked again by hand".equals(((TextView) row(attempts, 3).findViewById(ViewIds.commentText)).getText().toString()));

        // Restore 9104: the score it was taken with (5) comes back; an attempt no admin edited (9105) has no Restore.
        assertTrue(row(attempts, 2).findViewById(ViewIds.restoreContainer).isShown());
        assertFalse(row(attempts, 1).findViewById(ViewIds.restoreContainer).isShown());
        tap(row(attempts, 2).findViewById(ViewIds.restoreContainer));
        waitUntil(() -> server.store().byId("examAttemptsTaken", 9104L).optInt("score") == 5);

        // Delete 9105 after confirming: it leaves the list and the server.
        tap(row(attempts, 1).findViewById(ViewIds.deleteContainer));
        confirm(attemptsTab.getChildFragmentManager(), "dialogDeleteAttempt");
        listOf(tools, ViewIds.attempts_list, 3);
        assertTrue(server.store().byId("examAttemptsTaken", 9105L).optBoolean("deleted"));

        // Grant: the member, at the retake limit, gets one more attempt.
        tab(tools, "Actions");
        UnlockExamFragment actionsTab = fragment(tools, UnlockExamFragment.class);
        tap(actionsTab.getView().findViewById(ViewIds.actionButton));
        confirm(actionsTab.getChildFragmentManager(), "unlockExam");
        waitUntil(() -> server.store().first("examGrants", "userId", 1101L) != null
                && tools.getSupportFragmentManager().findFragmentByTag("newAttempt") != null
                && ((DialogFragment) tools.getSupportFragmentManager().findFragmentByTag("newAttempt")).getDialog() != null);
        assertEquals(1, server.store().first("examGrants", "userId", 1101L).optInt("number"));
        assertEquals("Unlock was successful Maria Brooks has one more attempt.", ((TextView) ((DialogFragment) tools.getSupportFragmentManager()
                .findFragmentByTag("newAttempt")).getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    private List<JSONObject> attemptsOf1101() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : server.store().where("examAttemptsTaken", "userId", 1101L)) {
            if (a.optLong("examId") == 71 && !a.optBoolean("deleted")) out.add(0, a);
        }
        return out;
    }

    /** The attempt form that the tools opened: the points and comment entered and saved; its result goes back to the tools. */
    private static void saveScore(Activity_DashboardExamTools tools, Activity_CreateEditAttempt form, String points, String comment) {
        fgu.schoox.FromLauncher.type(form.findViewById(ViewIds.score_input), points);
        fgu.schoox.FromLauncher.type(form.findViewById(ViewIds.comment_input), comment);
        tap(form.findViewById(ViewIds.save_button));
        waitUntil(form::isFinishing);
        shadowOf(tools).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /** On the attempt form, its date field tapped and this day set in the picker it opens, then OK; the field shows the day. */
    private static void pickDate(Activity_CreateEditAttempt form, java.time.LocalDate day) {
        String before = ((TextView) form.findViewById(ViewIds.date_text)).getText().toString();
        tap(form.findViewById(ViewIds.date_text));
        waitUntil(() -> form.getSupportFragmentManager().findFragmentByTag("datePicker1") != null
                && ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("datePicker1")).getDialog() != null);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("datePicker1")).getDialog();
        picker.getDatePicker().updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        tap(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertFalse(before.equals(((TextView) fgu.schoox.FromLauncher.reachable(form.findViewById(ViewIds.date_text))).getText().toString()));
    }

    /** The learner's own best attempt of exam 72 opens from its info screen, reached from its course card; its results group the questions by the exam's sections. */
    @Test
    public void bestAttemptResultsFromExamInfo() throws Exception {
        // The learner finished exam 72 once before, answering "True": 0 of 1 point.
        JSONObject attempt = server.store().insert("examAttemptsTaken", new JSONObject().put("examId", 72).put("userId", 1001)
                .put("date_start", "2026-11-20 10:00:00").put("date_end", "2026-11-20 10:05:00").put("time_spent", 300)
                .put("score", 0).put("pass", false).put("finished", true));
        server.store().insert("examAnswers", new JSONObject().put("key", attempt.optLong("id") + ":7201").put("attemptId", attempt.optLong("id"))
                .put("questionId", 7201).put("userId", 1001).put("points", 0).put("status", 2).put("realstatus", 2).put("youranswer", 0));
        Activity_ExamInfoView2 info = examStep(core.schoox.players.PlayersJobsTest.enrolInStoreWalkthrough(signIn("learner@example.com"), server));
        waitUntil(() -> info.findViewById(Ids.btn_results) != null && info.findViewById(Ids.btn_results).getVisibility() == View.VISIBLE);
        String last = ((TextView) info.findViewById(Ids.tv_last_attempt)).getText().toString();
        assertTrue(last, !last.isEmpty() && !last.contains("1970"));
        tap(info.findViewById(Ids.btn_results));
        Activity_QuestionResults results = (Activity_QuestionResults) after(info);
        RecyclerView sections = (RecyclerView) ((ViewGroup) results.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Score: 0%", ((TextView) row(sections, 0).findViewById(ViewIds.sectionScore)).getText().toString());
    }

    /** Back from the best attempt's results to exam 72's info screen, View Results opens them again. */
    @Test
    public void bestAttemptResultsOpenAgain() throws Exception {
        server.store().insert("examAttemptsTaken", new JSONObject().put("examId", 72).put("userId", 1001)
                .put("date_start", "2026-11-20 10:00:00").put("date_end", "2026-11-20 10:05:00").put("time_spent", 300)
                .put("score", 0).put("pass", false).put("finished", true));
        Activity_ExamInfoView2 info = examStep(core.schoox.players.PlayersJobsTest.enrolInStoreWalkthrough(signIn("learner@example.com"), server));
        waitUntil(() -> info.findViewById(Ids.btn_results) != null && info.findViewById(Ids.btn_results).getVisibility() == View.VISIBLE);
        tap(info.findViewById(Ids.btn_results));
        after(info).finish();
        tap(info.findViewById(Ids.btn_results));
        assertEquals(Activity_QuestionResults.class, after(info).getClass());
    }

    /**
     * A video exam: course 3001's "Forklift video quiz" step starts as a video exam; its video (the
     * exam's videoData on the server) plays first and, closed, gives way to the question, answered to the score.
     */
    @Test
    public void videoExamPlaysItsVideoBeforeTheQuestion() throws Exception {
        signIn("learner@example.com");
        Activity_ExamInfoView2 info = examStep(core.schoox.players.PlayersJobsTest.enrolInStoreWalkthrough(home, server), "Forklift video quiz");
        waitUntil(() -> info.findViewById(Ids.btn_start) != null && info.findViewById(Ids.btn_start).getVisibility() == View.VISIBLE);
        tap(info.findViewById(Ids.btn_start));
        Activity_ExamView exam = (Activity_ExamView) after(info);
        assertEquals(Activity_VideoExamView.class, exam.getClass());
        waitUntil(() -> video(exam) != null && video(exam).getDialog() != null);
        android.app.Dialog dialog = video(exam).getDialog();
        String url = server.store().byId("exams", 6955L).getJSONObject("videoData").getString("url");
        assertEquals(url.replace("{server}", server.url()), shadowOf((android.webkit.WebView) dialog.findViewById(fgu.schoox.R.id.wv)).getLastLoadedUrl());
        // Its close button leaves it for the question beneath.
        tap(dialog.findViewById(fgu.schoox.R.id.close));
        waitUntil(() -> !dialog.isShowing() && exam.findViewById(ViewIds.button_a) != null);
        assertEquals("True", ((Button) exam.findViewById(ViewIds.button_a)).getText().toString());
        tap(exam.findViewById(ViewIds.button_a));
        tap(exam.submitButton);
        waitUntil(() -> exam.findViewById(ViewIds.submitExamButton) != null);
        tap(exam.findViewById(ViewIds.submitExamButton));
        waitUntil(() -> exam.findViewById(ViewIds.yourPercent) != null);
        assertEquals("100%", ((TextView) exam.findViewById(ViewIds.yourPercent)).getText().toString());
        waitUntil(() -> finishedAttempt(6955) != null);
        assertTrue(finishedAttempt(6955).optBoolean("pass"));
    }

    /** The video dialog the video exam shows, or null. */
    private static app.resources2.IntroVideoDialog video(Activity_ExamView exam) {
        for (androidx.fragment.app.Fragment f : exam.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.resources2.IntroVideoDialog) return (app.resources2.IntroVideoDialog) f;
        }
        return null;
    }

    /** Course 3001's exam step "Forklift check" tapped on the card: the exam's info screen. */
    private static Activity_ExamInfoView2 examStep(core.schoox.course_card.Activity_CourseCard card) {
        return examStep(card, "Forklift check");
    }

    /** Course 3001's exam step with this title tapped on the card: the exam's info screen. */
    private static Activity_ExamInfoView2 examStep(core.schoox.course_card.Activity_CourseCard card, String title) {
        android.widget.ListView steps = card.findViewById(android.R.id.list);
        while (shadowOf(card).getNextStartedActivity() != null) ; // what the sign-in started
        tapStep(steps, title);
        return (Activity_ExamInfoView2) fgu.schoox.FromLauncher.next(card);
    }

    /** The card's step list scrolled as a finger does until the step with this title shows; that step tapped. */
    public static void tapStep(android.widget.ListView steps, String title) {
        assertTrue("no step " + title, fgu.schoox.FromLauncher.reveal(steps, title));
        fgu.schoox.FromLauncher.clickText(steps, title);
    }

    /**
     * On a member's dashboard shown in this screen: the exams card, the exam's row on the member's
     * exams, then the Attempts tab of the exam tools that the row opens.
     */
    private static Activity_DashboardExamTools examToolsFromDashboard(Activity screen, String exam) {
        waitUntil(() -> {
            RecyclerView cards = screen.findViewById(ViewIds.dashboardList);
            return cards != null && cards.getAdapter() != null && cards.getAdapter().getItemCount() >= 2;
        });
        fgu.schoox.FromLauncher.tapRow(screen.findViewById(ViewIds.dashboardList), "Exams");
        Activity exams = fgu.schoox.FromLauncher.next(screen);
        waitUntil(() -> {
            RecyclerView list = exams.findViewById(ViewIds.examsList);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        fgu.schoox.FromLauncher.tapRow(exams.findViewById(ViewIds.examsList), exam);
        Activity_DashboardExamTools tools = (Activity_DashboardExamTools) fgu.schoox.FromLauncher.next(exams);
        tab(tools, "Attempts");
        return tools;
    }

    /** Taps the tools' tab with this title, once the tabs are set up. */
    private static void tab(Activity_DashboardExamTools tools, String title) {
        fgu.schoox.FromLauncher.tapTab(tools.findViewById(ViewIds.tabLayout), title);
    }

    /** The screen that this one starts next, once it has started it (after its requests), started in turn. */
    private static Activity after(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return fgu.schoox.FromLauncher.next(from);
    }

    /** The signed-in learner's finished attempt of the exam on the server, or null. */
    private JSONObject finishedAttempt(long examId) {
        for (JSONObject a : server.store().where("examAttemptsTaken", "examId", examId)) {
            if (a.optLong("userId") == app.getUserId() && a.optBoolean("finished")) return a;
        }
        return null;
    }

    // Room refuses queries on the main thread; the app reads the queue from its sync thread too.
    private int pending(ExamDataSource dao, int isLocked) {
        try {
            return java.util.concurrent.CompletableFuture.supplyAsync(() -> dao.getPagedAnswers(app.getUserId(), isLocked, 50).size()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
