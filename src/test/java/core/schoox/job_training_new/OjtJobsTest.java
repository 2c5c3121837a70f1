package core.schoox.job_training_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static fgu.schoox.FromLauncher.row;
import static fgu.schoox.FromLauncher.shown;
import static fgu.schoox.FromLauncher.tap;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import core.schoox.Activity_Home;
import fgu.schoox.FromLauncher;
import core.schoox.utils.AppUtils;
import core.schoox.utils.UploadManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part ojt against stubs/server, academy 501's job training 301 (seed/ojt.json), which
 * learner@example.com learns and maria.trainer@example.com trains: a learner's tasks are listed and
 * the learner signs one off, answers a task's question and uploads a home assignment; the trainer passes a
 * pass/fail task and the reloaded list shows the pass, and revokes a pass in the list;
 * picks a member from the training's members, signs a task off and resets its e-signature, uploads a
 * supporting document; opens a
 * learner's past completions from home's trainings to sign off; grades a task by a performance level
 * and reads the levels' descriptions.
 */
@RunWith(RobolectricTestRunner.class)
public class OjtJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        AppUtils.setCustomDomain(server.url());
        // Uploads go to the server's S3 store.
        System.setProperty("s3.endpoint", server.url());
    }

    /** Signs the user in from the launcher and opens the side menu's On-the-Job Training. */
    private Activity_Home openTrainings(String email) {
        Activity_Home home = FromLauncher.signIn(email, "Passw0rd!");
        FromLauncher.openMenu(home, "Training");
        FromLauncher.openMenu(home, "On-the-Job Training");
        return home;
    }

    /** Taps the training of the list; returns the screen it opens. */
    private static android.app.Activity openTraining(Activity_Home home) {
        RecyclerView list = home.findViewById(ViewIds.syraLorRecycler);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        FromLauncher.tapRow(list, "Barista on-the-job training");
        return FromLauncher.next(home);
    }

    /** Picks the card's Tasks tab once the card's header has brought the tabs; returns its list of the three tasks. */
    private static RecyclerView tasksTab(android.app.Activity card) {
        androidx.viewpager2.widget.ViewPager2 tabs = (androidx.viewpager2.widget.ViewPager2) shown(card, ViewIds.view_pager);
        waitUntil(() -> tabs.getAdapter() != null && tabs.getAdapter().getItemCount() > 1);
        tabs.setCurrentItem(1, false);
        RecyclerView rows = (RecyclerView) shown(card, ViewIds.TASKS_RECYCLER);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        return rows;
    }

    /** Answers the file picker that the screen opened (the system's, for any openable document) with a PDF of another app's documents. */
    private static void pickDocument(Activity screen, String name) throws Exception {
        if (MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf") == null) // as a device knows it
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        Uri uri = Uri.parse("content://com.example.files/docs/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
                new java.io.ByteArrayInputStream("%PDF-1.4 notes".getBytes("ISO-8859-1")));
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent asked = Intent.ACTION_CHOOSER.equals(picker.getAction()) ? picker.getParcelableExtra(Intent.EXTRA_INTENT) : picker;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @After
    public void stop() {
        System.clearProperty("s3.endpoint");
        OpenScreens.close();
        server.stop();
    }

    /**
     * The learner opens the training from the side menu, whose row names its course (and its card's
     * details say it is no standalone one and name that course), reads its tasks
     * and signs a task off on its screen, whose status line asks for the sign-off and then shows it.
     */
    @Test
    public void learnerSignsOffATask() {
        Activity_Home home = openTrainings("learner@example.com");
        android.app.Activity card = openTraining(home);
        View row = row(home.findViewById(ViewIds.syraLorRecycler), 0);
        assertEquals("For the course: Customer Service Essentials", ((TextView) row.findViewById(ViewIds.courseLabel)).getText()
                + " " + ((TextView) row.findViewById(ViewIds.courseName)).getText());
        TextView cover = (TextView) shown(card, ViewIds.cover_title);
        waitUntil(() -> "Barista on-the-job training".equals(cover.getText().toString()));
        // The card's Details agree with the row: a training for a course is no standalone one.
        TextView standalone = (TextView) shown(card, ViewIds.standalone_value);
        waitUntil(() -> "No".equals(standalone.getText().toString()));
        // Its connected course block names the course.
        assertEquals("Customer Service Essentials", ((TextView) shown(card, ViewIds.course_title)).getText().toString());
        FromLauncher.tapRow(tasksTab(card), "Grind the beans");
        android.app.Activity task = FromLauncher.next(card);
        assertEquals("Grind the beans", ((TextView) task.findViewById(ViewIds.titleText)).getText().toString());
        TextView status = (TextView) shown(task, ViewIds.statusText);
        assertEquals("Check this to sign off", status.getText().toString());
        // A task without a home assignment shows no revised-assignment section.
        assertFalse(task.findViewById(ViewIds.revisedDownloadButton).isShown());
        tap(task.findViewById(ViewIds.actionFrame));
        waitUntil(() -> status.getText().toString().startsWith("Signed off "));
        assertTrue(server.store().where("ojtCompletions", "userId", 1001).stream()
                .anyMatch(c -> c.optLong("taskId") == 1 && c.optBoolean("byStudent")));
    }

    /** The learner types an answer to a task's question and saves it; the task, opened again, shows it. */
    @Test
    public void learnerAnswersATasksQuestion() {
        android.app.Activity card = openTraining(openTrainings("learner@example.com"));
        RecyclerView tasks = tasksTab(card);
        FromLauncher.tapRow(tasks, "Steam milk");
        android.app.Activity task = FromLauncher.next(card);
        ((EditText) shown(task, ViewIds.answerEdit)).setText("Purge the wand, then stretch the milk.");
        tap(task.findViewById(ViewIds.answerButton));
        // The save, then the reload of the task list that it announces.
        OpenScreens.awaitRequests();
        task.finish();
        FromLauncher.tapRow(tasks, "Steam milk");
        EditText answer = (EditText) shown(FromLauncher.next(card), ViewIds.answerEdit);
        assertEquals("Purge the wand, then stretch the milk.", answer.getText().toString());
    }

    /**
     * The learner uploads a home assignment to a task that asks for one: the picked file goes up, the task shows
     * its name and that it came; the task, opened again, shows it from the server.
     */
    @Test
    public void learnerUploadsAHomeAssignment() throws Exception {
        android.app.Activity card = openTraining(openTrainings("learner@example.com"));
        RecyclerView tasks = tasksTab(card);
        FromLauncher.tapRow(tasks, "Steam milk");
        android.app.Activity task = FromLauncher.next(card);
        TextView status = (TextView) shown(task, ViewIds.statusText);
        TextView file = task.findViewById(ViewIds.fileNameText);
        assertEquals("Pending Upload", status.getText().toString());
        assertEquals("No file uploaded yet", file.getText().toString());
        tap(shown(task, ViewIds.uploadButton));
        pickDocument(task, "milk-notes.pdf");
        waitUntil(() -> "milk-notes.pdf".equals(file.getText().toString()) && status.getText().toString().startsWith("Uploaded at "));
        assertFalse(task.findViewById(ViewIds.uploadProgress).isShown());
        OpenScreens.awaitRequests();
        task.finish();
        FromLauncher.tapRow(tasks, "Steam milk");
        android.app.Activity again = FromLauncher.next(card);
        assertEquals("milk-notes.pdf", ((TextView) shown(again, ViewIds.fileNameText)).getText().toString());
        assertTrue(((TextView) again.findViewById(ViewIds.statusText)).getText().toString().startsWith("Uploaded at "));
    }

    /** As the trainer: Sam Secure picked from the training's members; returns the card opened for him. */
    private android.app.Activity openMembersCard() {
        Activity_SyraLorMembers screen = (Activity_SyraLorMembers) openTraining(openTrainings("maria.trainer@example.com"));
        ListView list = screen.findViewById(ViewIds.memberList);
        waitUntil(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        FromLauncher.layOut(screen.getWindow().getDecorView());
        View sam = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
        assertEquals("Sam Secure", ((TextView) sam.findViewById(ViewIds.title)).getText().toString());
        FromLauncher.clickText(sam, "Sam Secure");
        return FromLauncher.next(screen);
    }

    /**
     * The trainer's card of a learner has the Manage tab (assign, unassign, oblige to retake); its Assign lists the
     * academy's members; Nora Peer picked, Next, then Next and the confirmation's OK: she learns
     * the training.
     */
    @Test
    public void trainerAssignsATraineeFromManage() throws Exception {
        android.app.Activity card = openMembersCard();
        FromLauncher.tapTab(card.findViewById(ViewIds.tab_layout), "Manage");
        View page = card.getWindow().getDecorView();
        waitUntil(() -> FromLauncher.reveal(page, "Oblige to retake") && FromLauncher.reveal(page, "Unassign"));
        tap(card.findViewById(ViewIds.elementassign));
        androidx.fragment.app.FragmentActivity assign = (androidx.fragment.app.FragmentActivity) FromLauncher.next(card);
        RecyclerView members = assign.findViewById(ViewIds.recyclerView);
        waitUntil(() -> members != null && members.getAdapter() != null && FromLauncher.reveal(members, "Nora Peer"));
        FromLauncher.tapRow(members, "Nora Peer");
        tap(assign.findViewById(ViewIds.activity_assignments_next_button));
        waitUntil(() -> assign.getSupportFragmentManager().findFragmentByTag("attachments") != null);
        tap(assign.findViewById(ViewIds.activity_assignments_next_button));
        FromLauncher.confirm(assign.getSupportFragmentManager(), "SchooxAlertDialogFragment");
        waitUntil(assign::isFinishing);
        org.json.JSONArray learners = server.store().byId("ojtTrainings", 301).getJSONArray("learnerIds");
        assertEquals("[1001,1002,1503]", learners.toString());
    }

    /** Sam's card, its Tasks tab, the task's row tapped. */
    private Activity_SyraLorTaskTrainer openMembersTask(String title) {
        android.app.Activity card = openMembersCard();
        FromLauncher.tapRow(tasksTab(card), title);
        return (Activity_SyraLorTaskTrainer) FromLauncher.next(card);
    }

    /** The pass/fail line of the espresso task's row (the second) of the trainer's task list, as the list shows it. */
    private static TextView shotResult(RecyclerView rows) {
        View row = row(rows, 1);
        assertEquals("Pull an espresso shot", ((TextView) row.findViewById(ViewIds.task_title)).getText().toString());
        return row.findViewById(ViewIds.pass_fail_status_text);
    }

    /** The trainer opens a member's pass/fail task, taps Pass and reads the sign-off; the reloaded task list shows the pass. */
    @Test
    public void trainerPassesAPassFailTask() {
        android.app.Activity card = openMembersCard();
        RecyclerView rows = tasksTab(card);
        assertEquals("Choose to complete", shotResult(rows).getText().toString());
        FromLauncher.tapRow(rows, "Pull an espresso shot");
        Activity_SyraLorTaskTrainer task = (Activity_SyraLorTaskTrainer) FromLauncher.next(card);
        TextView pass = (TextView) shown(task, ViewIds.pass_button);
        tap(pass);
        waitUntil(() -> ((TextView) task.findViewById(ViewIds.trainerText)).getText().toString().startsWith("Signed by Maria Trainer"));
        assertTrue(pass.isSelected());
        task.finish();
        waitUntil(() -> shotResult(rows).getText().toString().startsWith("Passed by Maria Trainer"));
    }

    /** The sign-off line of the row at this position of the trainer's task list, as the list shows it. */
    private static String signOffLine(RecyclerView rows, int position) {
        return ((TextView) row(rows, position).findViewById(ViewIds.status_text)).getText().toString();
    }

    /**
     * In a member's task list the trainer taps a task's Pass, then Pass again to revoke it: the row drops the result;
     * the check of another task's row signs that task off in its own row (the others keep theirs), and a second tap undoes it.
     */
    @Test
    public void revokedTrainerSignOffDropsTheScore() {
        RecyclerView rows = tasksTab(openMembersCard());
        tap(row(rows, 1).findViewById(ViewIds.pass_button));
        waitUntil(() -> shotResult(rows).getText().toString().startsWith("Passed by Maria Trainer"));
        tap(row(rows, 1).findViewById(ViewIds.pass_button));
        waitUntil(() -> "Choose to complete".equals(shotResult(rows).getText().toString()));
        assertFalse(server.store().where("ojtCompletions", "userId", 1002).stream()
                .anyMatch(c -> c.optLong("taskId") == 2 && c.optBoolean("byTrainer")));

        assertEquals("Steam milk", ((TextView) row(rows, 2).findViewById(ViewIds.task_title)).getText().toString());
        assertEquals("Check this to sign off", signOffLine(rows, 2));
        String grind = signOffLine(rows, 0);
        tap(row(rows, 2).findViewById(ViewIds.checkbox_container));
        waitUntil(() -> signOffLine(rows, 2).startsWith("Signed by Maria Trainer"));
        assertTrue(server.store().byId("ojtCompletions", 2).optBoolean("byTrainer"));
        assertEquals(grind, signOffLine(rows, 0));
        assertEquals("Choose to complete", shotResult(rows).getText().toString());
        tap(row(rows, 2).findViewById(ViewIds.checkbox_container));
        waitUntil(() -> "Check this to sign off".equals(signOffLine(rows, 2)));
        assertFalse(server.store().byId("ojtCompletions", 2).optBoolean("byTrainer"));
        assertEquals(grind, signOffLine(rows, 0));
    }

    /** The trainer picks a member of the training, signs a task off and resets its e-signature. */
    @Test
    public void trainerSignsOffAMembersTaskAndResetsTheSignature() {
        Activity_SyraLorTaskTrainer task = openMembersTask("Steam milk");
        assertEquals("Steam milk", ((TextView) task.findViewById(ViewIds.titleText)).getText().toString());
        assertEquals(View.VISIBLE, task.findViewById(ViewIds.coachResetButton).getVisibility());

        tap(task.findViewById(ViewIds.checkbox_container));
        waitUntil(() -> ((TextView) task.findViewById(ViewIds.trainerText)).getText().toString().startsWith("Signed by Maria Trainer"));
        assertTrue(server.store().byId("ojtCompletions", 2).optBoolean("byTrainer"));

        tap(task.findViewById(ViewIds.coachResetButton));
        waitUntil(() -> task.findViewById(ViewIds.coachResetButton).getVisibility() == View.GONE);
        assertEquals("", server.store().byId("ojtCompletions", 2).optString("signatureFile"));
    }

    /**
     * The trainer uploads a supporting document to a member's task: no Cancel shows before, the count of
     * documents goes to 1; a second document, cancelled while it goes up, is not registered, nor a third, cancelled
     * once it went up but before the screen heard; the task, opened again, counts the one from the server.
     */
    @Test
    public void trainerUploadsASupportingDocument() throws Exception {
        android.app.Activity card = openMembersCard();
        RecyclerView rows = tasksTab(card);
        FromLauncher.tapRow(rows, "Steam milk");
        Activity_SyraLorTaskTrainer task = (Activity_SyraLorTaskTrainer) FromLauncher.next(card);
        TextView documents = task.findViewById(ViewIds.fileNameText);
        assertEquals("Supporting documents: 0", documents.getText().toString());
        assertFalse(task.findViewById(ViewIds.cancelButton).isShown());
        tap(shown(task, ViewIds.uploadButton));
        pickDocument(task, "steam-check.pdf");
        waitUntil(() -> "Supporting documents: 1".equals(documents.getText().toString()));
        assertFalse(task.findViewById(ViewIds.cancelButton).isShown());
        assertTrue(task.findViewById(ViewIds.uploadButton).isEnabled());

        OpenScreens.awaitRequests();
        int files = server.store().list("files").size();
        long puts = server.calls().stream().filter(c -> c.startsWith("PUT ")).count();
        Object first = task.findViewById(ViewIds.cancelButton).getTag(); // the first upload's, kept until the next starts
        tap(shown(task, ViewIds.uploadButton));
        // The server takes the file but answers only once the test lets go of its store: the upload is under way meanwhile.
        synchronized (server.store()) {
            pickDocument(task, "steam-draft.pdf");
            View cancel = shown(task, ViewIds.cancelButton);
            waitUntil(() -> cancel.getTag() instanceof app.catalog.ResourceDetails && cancel.getTag() != first
                    && ((app.catalog.ResourceDetails) cancel.getTag()).getLimit() == 100); // all of it sent, the answer pending
            tap(cancel);
        }
        waitUntil(() -> server.calls().stream().filter(c -> c.startsWith("PUT ")).count() == puts + 1);
        OpenScreens.awaitRequests();
        assertEquals(files, server.store().list("files").size());
        assertEquals("Supporting documents: 1", documents.getText().toString());
        assertFalse(task.findViewById(ViewIds.cancelButton).isShown());
        assertTrue(task.findViewById(ViewIds.uploadButton).isEnabled());

        // A third, cancelled late: all of it sent and the stand-in's answer in, before the screen hears of it.
        tap(shown(task, ViewIds.uploadButton));
        synchronized (server.store()) {
            pickDocument(task, "steam-late.pdf");
            View late = shown(task, ViewIds.cancelButton);
            waitUntil(() -> late.getTag() instanceof app.catalog.ResourceDetails && ((app.catalog.ResourceDetails) late.getTag()).getLimit() == 100);
            TransferObserver transfer = ((TransferUtility) FromLauncher.field(UploadManager.getInstance(), "transferUtility"))
                    .getTransferById(((app.catalog.ResourceDetails) late.getTag()).getOffset());
            synchronized (Looper.getMainLooper().getQueue()) { // what the transfer posts to the screen waits meanwhile
                for (int i = 0; i < 500 && transfer.getState() != TransferState.COMPLETED; i++) server.store().wait(20); // the server answers
                assertEquals(TransferState.COMPLETED, transfer.getState());
                tap(late);
            }
        }
        OpenScreens.awaitRequests();
        assertEquals("Supporting documents: 1", FromLauncher.read(documents));
        task.finish();
        FromLauncher.tapRow(rows, "Steam milk");
        android.app.Activity again = FromLauncher.next(card);
        assertEquals("Supporting documents: 1", ((TextView) shown(again, ViewIds.fileNameText)).getText().toString());
    }

    /**
     * The trainer opens a training of home's "to sign off" block, which names its course, picks a
     * learner with earlier completions, and the card's past-completions button lists them.
     */
    @Test
    public void pastCompletionsListTheEarlierSignOffs() {
        Activity_Home home = FromLauncher.signIn("maria.trainer@example.com", "Passw0rd!");
        // HomePageFragment gives each block's frame its block type as id: 26, trainings to sign off.
        RecyclerView block = (RecyclerView) shown(home, 26).findViewById(ViewIds.recyclerView);
        View row = row(block, 0);
        assertEquals("For the course: Customer Service Essentials", ((TextView) row.findViewById(ViewIds.courseLabel)).getText()
                + " " + ((TextView) row.findViewById(ViewIds.courseTitle)).getText());
        FromLauncher.tapRow(block, "Barista on-the-job training");
        android.app.Activity members = FromLauncher.next(home);
        RecyclerView learners = (RecyclerView) shown(members, ViewIds.member_list);
        waitUntil(() -> learners.getAdapter() != null && learners.getAdapter().getItemCount() == 2);
        FromLauncher.tapRow(learners, "Sam Secure");
        android.app.Activity card = FromLauncher.next(members);
        tap(shown(card, ViewIds.past_completions_button));
        android.app.Activity screen = FromLauncher.next(card);
        waitUntil(() -> {
            RecyclerView list = screen.findViewById(ViewIds.pastCompletionsList);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        View grind = row(screen.findViewById(ViewIds.pastCompletionsList), 0);
        assertEquals("Grind the beans", ((TextView) grind.findViewById(ViewIds.taskTitle)).getText().toString());
        assertEquals("Meets expectations", ((TextView) grind.findViewById(ViewIds.performanceValue)).getText().toString());
        assertEquals("grind-check-1002.pdf", ((TextView) grind.findViewById(ViewIds.uploadedFileName)).getText().toString());
    }

    /** The trainer grades a task by a performance level of the training and reads the levels' descriptions. */
    @Test
    public void trainerPicksAPerformanceLevelAndReadsTheLevels() {
        Activity_SyraLorTaskTrainer task = openMembersTask("Grind the beans");
        TextView level = task.findViewById(ViewIds.performanceDetailText);
        assertEquals(View.VISIBLE, task.findViewById(ViewIds.performanceLayout).getVisibility());
        assertEquals("--", level.getText().toString());

        tap(task.findViewById(ViewIds.performanceDetailMainLayout));
        ListView levels = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, levels.getAdapter().getCount());
        FromLauncher.layOut(levels.getRootView());
        FromLauncher.clickText(levels, "Meets expectations");
        waitUntil(() -> level.getText().toString().equals("Meets expectations"));
        assertEquals(12, server.store().byId("ojtCompletions", 1).optLong("performanceId"));

        tap(task.findViewById(ViewIds.infoIcon));
        android.app.Activity info = FromLauncher.next(task);
        RecyclerView list = info.findViewById(ViewIds.performanceLevelsList);
        assertEquals(3, list.getAdapter().getItemCount());
        View meets = row(list, 1);
        assertEquals("Level 2 - Meets expectations", ((TextView) meets.findViewById(ViewIds.level_title)).getText().toString());
        assertEquals("Finishes the task alone, to standard.", ((TextView) meets.findViewById(ViewIds.level_description)).getText().toString());
    }
}
