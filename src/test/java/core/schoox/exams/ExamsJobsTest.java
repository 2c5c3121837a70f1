package core.schoox.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.comments.AttemptsFragment;
import app.data.local.ExamAnswer;
import app.data.local.ExamDataSource;
import app.data.local.OfflineContentManager;
import app.data.local.OfflineSyncManager;
import app.exam.unlock.UnlockExamFragment;
import app.exams.ExamTab;
import app.resources2.Ids;
import app.resources2.ViewIds;

import core.schoox.dashboard.employees.tools.exam.Activity_DashboardExamTools;
import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part exams against stubs/server, signed in as learner@example.com (user 1001, open attempt 9101 and
 * finished 9102 of exam 71): E1 take exam 72 from its info screen to the score; E2 the attempt
 * history, an attempt's results and a question's details; E3 manage member 1101's attempts of exam
 * 71 (create, edit points, restore, delete, grant one more), and the results of the learner's best
 * attempt from the exam screen; E4 an answer kept offline is sent by
 * the sync and leaves the local queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamsJobsTest {

    private StubServer server;
    private Application_Schoox app;
    private core.schoox.Activity_Home home;

    @Before
    public void signIn() throws Exception {
        newProcess();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The sync runs only online; a device on a network reports an internet capability.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        ((ShadowNetworkCapabilities) Shadow.extract(capabilities)).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        ((ShadowConnectivityManager) Shadow.extract(connectivity)).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // The app's screens load pictures through Picasso, which a device starts from its content provider.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        server = StubServer.start(0);
        OpenScreens.track();
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        home = fgu.schoox.FromLauncher.signIn("learner@example.com", "Passw0rd!");
        assertTrue(AppUtils.isLoggedIn(app));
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

    @Test
    public void answerKeptOfflineIsSentLater() {
        ExamDataSource dao = Database_Offline.getInstance(app).getOfflineDao();
        ExamAnswer answer = new ExamAnswer();
        answer.setExamId(71);
        answer.setAttemptId(9101);
        answer.setAnswerId(7101);
        answer.setQuestionId(app.getUserId());
        answer.setAnswerType(1);
        answer.setChoiceIndex(0);
        answer.setStatus(1);
        answer.setRealStatus(1);
        answer.setPoints(2);
        new OfflineContentManager(dao).updateEntry(answer);
        waitUntil(() -> pending(dao, 0) == 1);

        OfflineSyncManager.getInstance().setPendingCount(1);
        OfflineSyncManager.getInstance().startSync(true, true, true);

        waitUntil(() -> server.store().first("examAnswers", "key", "9101:7101") != null);
        JSONObject stored = server.store().first("examAnswers", "key", "9101:7101");
        assertEquals(2, stored.optInt("points"));
        assertEquals(0, stored.optInt("youranswer"));
        waitUntil(() -> pending(dao, 0) == 0 && pending(dao, 1) == 0);
    }

    @Test
    public void takeExamSubmitsAnswersAndScore() {
        // Course 3001's last step, its exam, from home's course list.
        core.schoox.course_card.Activity_CourseCard card = core.schoox.players.PlayersJobsTest.enrolInStoreWalkthrough(home, server);
        android.widget.ListView steps = card.findViewById(android.R.id.list);
        while (shadowOf(card).getNextStartedActivity() != null) ; // what the sign-in started
        steps.performItemClick(steps.getAdapter().getView(5, null, steps), 5, steps.getAdapter().getItemId(5));
        shadowOf(Looper.getMainLooper()).idle();
        Activity_ExamInfoView2 info = (Activity_ExamInfoView2) fgu.schoox.FromLauncher.next(card);
        waitUntil(() -> info.findViewById(Ids.btn_start) != null && info.findViewById(Ids.btn_start).getVisibility() == View.VISIBLE);
        Button start = info.findViewById(Ids.btn_start);
        assertEquals("Start", start.getText().toString());
        start.performClick();
        waitUntil(info::isFinishing);
        Intent started = started(Activity_ExamView.class);

        Activity_ExamView exam = Robolectric.buildActivity(Activity_ExamView.class, started).setup().get();
        waitUntil(() -> exam.findViewById(ViewIds.button_b) != null);
        assertEquals("False", ((Button) exam.findViewById(ViewIds.button_b)).getText().toString());
        ((Button) exam.findViewById(ViewIds.button_b)).performClick(); // the right answer
        exam.submitButton.performClick();
        waitUntil(() -> exam.findViewById(ViewIds.submitExamButton) != null);
        exam.findViewById(ViewIds.submitExamButton).performClick();
        waitUntil(() -> exam.findViewById(ViewIds.yourPercent) != null);
        assertEquals("100%", ((TextView) exam.findViewById(ViewIds.yourPercent)).getText().toString());

        // The answer and the finished attempt reach the server through the offline queue.
        waitUntil(() -> finishedAttempt(72) != null && server.store().first("examAnswers", "questionId", 7201L) != null);
        JSONObject attempt = finishedAttempt(72);
        assertEquals(1, attempt.optInt("score"));
        assertTrue(attempt.optBoolean("pass"));
        assertEquals(1, server.store().first("examAnswers", "questionId", 7201L).optInt("points"));
    }

    @Test
    public void attemptHistoryOpensResultsAndQuestionDetails() {
        Activity_DashboardExamTools tools = openAttempts(app.getUserId(), true);
        RecyclerView attempts = waitForRows(tools, ViewIds.attempts_list, 2); // 9102 finished, 9101 open
        View finished = row(attempts, 0);
        assertEquals("Score: 60% (6/10) Failed", ((TextView) finished.findViewById(ViewIds.attemptScore)).getText().toString());
        finished.findViewById(ViewIds.attemptContainer).performClick();
        Intent resultsIntent = started(Activity_QuestionResults.class);

        Activity_QuestionResults results = Robolectric.buildActivity(Activity_QuestionResults.class, resultsIntent).setup().get();
        RecyclerView sections = (RecyclerView) ((ViewGroup) results.findViewById(android.R.id.content)).getChildAt(0);
        View section = row(sections, 0);
        assertEquals("Score: 60%", ((TextView) section.findViewById(ViewIds.sectionScore)).getText().toString()); // 6 of 10 points
        row((RecyclerView) section.findViewById(ViewIds.sectionQuestionList), 0).findViewById(ViewIds.question_row).performClick();
        Intent detailsIntent = started(Activity_QuestionResultDetails.class);

        Activity_QuestionResultDetails details = Robolectric.buildActivity(Activity_QuestionResultDetails.class, detailsIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Where is the first-aid kit kept?", ((TextView) details.findViewById(ViewIds.questionText)).getText().toString());
    }

    @Test
    public void manageMemberAttemptsCreateEditRestoreDeleteGrant() {
        Activity_DashboardExamTools tools = openAttempts(1101, false);
        RecyclerView attempts = waitForRows(tools, ViewIds.attempts_list, 3); // 9105, 9104 (edited by an admin), 9103
        AttemptsFragment attemptsTab = fragmentOf(tools, AttemptsFragment.class);

        // Create: the form opens with full marks; 7 of 10 points are saved and the list shows the new attempt.
        tools.findViewById(ViewIds.add_button).performClick();
        Intent createIntent = started(Activity_CreateEditAttempt.class);
        saveScore(createIntent, "7");
        shadowOf(tools).receiveResult(createIntent, Activity.RESULT_OK, null);
        waitForRows(tools, ViewIds.attempts_list, 4);
        JSONObject created = attemptsOf1101().get(0);
        assertEquals(7, created.optInt("score"));
        assertTrue(created.optBoolean("pass"));

        // Edit points of 9103: 4 becomes 9.
        assertEquals(9103, attemptsOf1101().get(3).optLong("id"));
        row(attempts, 3).findViewById(ViewIds.editContainer).performClick();
        saveScore(started(Activity_CreateEditAttempt.class), "9");
        assertEquals(9, server.store().byId("examAttemptsTaken", 9103L).optInt("score"));

        // Restore 9104: the score it was taken with (5) comes back.
        row(attempts, 2).findViewById(ViewIds.restoreContainer).performClick();
        waitUntil(() -> server.store().byId("examAttemptsTaken", 9104L).optInt("score") == 5);

        // Delete 9105 after confirming: it leaves the list and the server.
        row(attempts, 1).findViewById(ViewIds.deleteContainer).performClick();
        confirm(attemptsTab.getChildFragmentManager(), "dialogDeleteAttempt");
        waitForRows(tools, ViewIds.attempts_list, 3);
        assertTrue(server.store().byId("examAttemptsTaken", 9105L).optBoolean("deleted"));

        // Grant: the member, at the retake limit, gets one more attempt.
        UnlockExamFragment actionsTab = fragmentOf(tools, UnlockExamFragment.class);
        actionsTab.getView().findViewById(ViewIds.actionButton).performClick();
        confirm(actionsTab.getChildFragmentManager(), "unlockExam");
        waitUntil(() -> tools.getSupportFragmentManager().findFragmentByTag("newAttempt") != null);
        assertEquals(1, server.store().first("examGrants", "userId", 1101L).optInt("number"));
    }

    private List<JSONObject> attemptsOf1101() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : server.store().where("examAttemptsTaken", "userId", 1101L)) {
            if (a.optLong("examId") == 71 && !a.optBoolean("deleted")) out.add(0, a);
        }
        return out;
    }

    /** Opens the attempt form with the intent its caller built, enters the points and saves; waits until the screen closes. */
    private void saveScore(Intent intent, String points) {
        Activity_CreateEditAttempt form = Robolectric.buildActivity(Activity_CreateEditAttempt.class, intent).setup().get();
        ((EditText) form.findViewById(ViewIds.score_input)).setText(points);
        form.findViewById(ViewIds.save_button).performClick();
        waitUntil(form::isFinishing);
    }

    private static <T extends Fragment> T fragmentOf(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the positive button of the dialog shown under this tag. */
    private static void confirm(FragmentManager fragments, String tag) {
        waitUntil(() -> fragments.findFragmentByTag(tag) != null && ((DialogFragment) fragments.findFragmentByTag(tag)).getDialog() != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragments.findFragmentByTag(tag)).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The learner's own best attempt opens from the exam screen; its results group the questions by the exam's sections. */
    @Test
    public void bestAttemptResultsFromExamInfo() {
        Intent intent = new Intent(app, Activity_ExamInfoView2.class);
        Bundle bundle = new Bundle();
        bundle.putInt("examid", 71);
        bundle.putString("academy", "Exam 1");
        intent.putExtras(bundle);
        Activity_ExamInfoView2 info = Robolectric.buildActivity(Activity_ExamInfoView2.class, intent).setup().get();
        waitUntil(() -> info.findViewById(Ids.btn_results) != null && info.findViewById(Ids.btn_results).getVisibility() == View.VISIBLE);
        // The last finished attempt ended on 20 November 2026.
        String last = ((TextView) info.findViewById(Ids.tv_last_attempt)).getText().toString();
        assertTrue(last, !last.isEmpty() && !last.contains("1970"));
        info.findViewById(Ids.btn_results).performClick();
        Intent resultsIntent = started(Activity_QuestionResults.class);
        Activity_QuestionResults results = Robolectric.buildActivity(Activity_QuestionResults.class, resultsIntent).setup().get();
        RecyclerView sections = (RecyclerView) ((ViewGroup) results.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Score: 60%", ((TextView) row(sections, 0).findViewById(ViewIds.sectionScore)).getText().toString());
    }

    /** The exam tools of exam 71 for a member, opened on the attempts tab as ExamScoreAdapter opens it. */
    private Activity_DashboardExamTools openAttempts(long userId, boolean myDashboard) {
        Intent intent = new Intent(app, Activity_DashboardExamTools.class);
        intent.putExtra("examId", 71L);
        intent.putExtra("userId", userId);
        intent.putExtra("myDashboard", myDashboard);
        intent.putExtra("preselectedTab", ExamTab.ATTEMPTS.getId());
        return Robolectric.buildActivity(Activity_DashboardExamTools.class, intent).setup().get();
    }

    /** The intent of the next screen started, once it is one of this class (screens started before are passed over). */
    private Intent started(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private RecyclerView waitForRows(Activity activity, int listId, int rows) {
        waitUntil(() -> {
            RecyclerView list = activity.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
        });
        return activity.findViewById(listId);
    }

    /** The bound view of a row, after a layout pass of the list. */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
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
