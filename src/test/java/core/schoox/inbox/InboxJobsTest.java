/*
 * Robolectric tests drive the inbox screens against a StubServer started anew for each test, with
 * the app's custom domain set to that server's url. Each test signs in through the launcher
 * helpers, opens Inbox from home's side menu and acts on views by id. It then checks what the rows
 * show, or the records in the server's store, polling with waitUntil wherever the screen or server
 * answers later. The inbox field is shared by turnedScreensKeepTheAcademy and openOutOfOffice,
 * which opens the inbox only while that field is still null.
 */
package core.schoox.inbox;

import static fgu.schoox.FromLauncher.bind;
import static fgu.schoox.FromLauncher.listOf;
import static fgu.schoox.FromLauncher.text;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import app.autoresponse.AutoResponseFragment;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part inbox against stubs/server, signed in from the launcher as learner@example.com (user 1001,
 * academy 501), Inbox opened from home's side menu: read a thread, reply, write a new message; 
 * set the automated response from the inbox's folder and read it back.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {

    /**
     * Replaced in start and stopped in stop, so no test sees another's store or recorded calls.
     */
    private StubServer server;
    private Application_Schoox app;

    @Before
    public void start() throws Exception {
        // The server must exist before setCustomDomain, since the domain is its url; screen
        // tracking also begins before any screen opens, and OpenScreens.close in stop ends it.
        server = StubServer.start(0);
        OpenScreens.track();
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
    }

    @After
    public void stop() {
        // Tracked screens are closed first, while the server they talk to is still running.
        OpenScreens.close();
        server.stop();
    }

    @Test
    public void readThreadReplyAndWriteNewMessage() throws Exception {
        Activity_Inbox inbox = openInbox();

        // Tapping the Inbox folder fills the shared recycler view; listOf receives the row count
        // the folder is expected to reach.
        fgu.schoox.FromLauncher.tap(inbox.findViewById(ViewIds.inboxItem));
        // Newest first; the archived thread and the one only sent by the user stay out.
        RecyclerView rows = listOf(inbox, ViewIds.recyclerView, 2);
        RecyclerView.ViewHolder first = bind(rows, 0);
        assertEquals("Maria Trainer", text(first.itemView, ViewIds.senderName));
        // The first thread is unread on a fresh server, so its unread dot is visible.
        assertEquals(View.VISIBLE, first.itemView.findViewById(ViewIds.unreadIndicator).getVisibility());

        fgu.schoox.FromLauncher.tap(fgu.schoox.FromLauncher.row(rows, 0).findViewById(ViewIds.messageContainer));
        // Robolectric records the started intent rather than opening the screen, so the test reads
        // that intent and builds Activity_SingleThread from it with setup.
        Intent open = shadowOf(inbox).getNextStartedActivity();
        // A missing extra would read as the default 0 and fail this check.
        assertEquals(7001, open.getIntExtra("messageId", 0));
        Activity_SingleThread thread = Robolectric.buildActivity(Activity_SingleThread.class, open).setup().get();
        RecyclerView messages = listOf(thread, ViewIds.messages_list, 3);
        // The thread holds three messages; position 2 is the last.
        assertEquals("Great, tell me if you need help with the exam.", text(bind(messages, 2).itemView, ViewIds.messageBody));
        // Opening the thread marks message 9003 read on the server, so its timeread is polled
        // until it becomes non-zero.
        waitUntil(() -> server.store().byId("inboxMessages", 9003).optLong("timeread") > 0);
        // The reply box shows in an Inbox thread; archivedThreadHasNoReplyBox checks the opposite
        // case.
        assertEquals(View.VISIBLE, thread.findViewById(ViewIds.reply_layout).getVisibility());

        ((EditText) thread.findViewById(ViewIds.reply_input)).setText("Passed it & thanks!");
        fgu.schoox.FromLauncher.tap(thread.findViewById(ViewIds.send_button));
        // After sending, the list grows from three to four messages and the reply sits at position
        // 3.
        assertEquals("Passed it & thanks!", text(bind(listOf(thread, ViewIds.messages_list, 4), 3).itemView, ViewIds.messageBody));
        // The Inbox again: the thread's row shows the last message received, Maria's, not the reply.
        inbox.getOnBackPressedDispatcher().onBackPressed();
        fgu.schoox.FromLauncher.tap(inbox.findViewById(ViewIds.inboxItem));
        RecyclerView.ViewHolder again = bind(listOf(inbox, ViewIds.recyclerView, 2), 0);
        assertEquals("Maria Trainer", text(again.itemView, ViewIds.senderName));
        assertEquals("Great, tell me if you need help with the exam.", text(again.itemView, ViewIds.messageText));

        fgu.schoox.FromLauncher.tap(inbox.findViewById(ViewIds.composeButton));
        // The compose screen is built from the next intent the inbox started, as the thread screen
        // was.
        Activity_NewMessage compose = Robolectric.buildActivity(Activity_NewMessage.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        RecyclerView people = compose.findViewById(ViewIds.recipientList);
        // Recipients load later, so tapping waits for at least one adapter item.
        waitUntil(() -> people.getAdapter() != null && people.getAdapter().getItemCount() > 0);
        fgu.schoox.FromLauncher.tapRow(people, "Nora Peer");
        ((EditText) compose.findViewById(ViewIds.subjectInput)).setText("Slides for Thursday");
        ((EditText) compose.findViewById(ViewIds.messageInput)).setText("Here are the slides.");
        fgu.schoox.FromLauncher.tap(compose.findViewById(ViewIds.sendButton));
        // Sending finishes the compose screen; its result code is then checked against 100.
        waitUntil(compose::isFinishing);
        assertEquals(100, shadowOf(compose).getResultCode());

        // The new thread is in the Sent folder, read back from the server.
        inbox.getOnBackPressedDispatcher().onBackPressed();
        fgu.schoox.FromLauncher.tap(inbox.findViewById(ViewIds.sentItem));
        // The Sent folder now holds three threads.
        RecyclerView sent = listOf(inbox, ViewIds.recyclerView, 3);
        boolean shown = false;
        // The new thread's position in Sent is not fixed here, so all three rows are checked and
        // |= keeps any match.
        for (int i = 0; i < 3; i++) shown |= "Here are the slides.".equals(text(bind(sent, i).itemView, ViewIds.messageText));
        assertTrue(shown);
    }

    @Test
    public void outOfOfficeIsSavedAndReadBack() throws Exception {
        // This is the first openOutOfOffice call in the test, so it opens the inbox as well.
        Activity_OutOfOffice screen = openOutOfOffice();
        Switch enable = screen.findViewById(ViewIds.enableSwitch);
        // On a fresh server the automated response starts disabled.
        assertFalse(enable.isChecked());
        fgu.schoox.FromLauncher.tap(enable);
        // The date goes straight to the fragment's onDateChosen instead of through the picker
        // dialog; it is in seconds, which is why the check below multiplies it by 1000 before
        // formatting as milliseconds.
        long day = 1767225600L; // 2026-01-01, in seconds as the date picker answers
        ((AutoResponseFragment) screen.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer))
                .onDateChosen(day, 1);
        // The text is looked up under the activity's content root.
        String shownDay = text(screen.findViewById(android.R.id.content), ViewIds.firstDayValue);
        assertEquals(core.schoox.utils.DateTimeUtils.formatDefaultDateMillis(day * 1000), shownDay);
        ((EditText) screen.findViewById(ViewIds.subjectInput)).setText("Away");
        ((EditText) screen.findViewById(ViewIds.messageInput)).setText("Back on Monday.");
        fgu.schoox.FromLauncher.tap(screen.findViewById(ViewIds.saveButton));
        waitUntil(screen::isFinishing);

        // The inbox field is set by now, so this reopens only the automated-response screen, which
        // loads the saved values from the server.
        Activity_OutOfOffice again = openOutOfOffice();
        assertTrue(((Switch) again.findViewById(ViewIds.enableSwitch)).isChecked());
        assertEquals("Away", ((EditText) again.findViewById(ViewIds.subjectInput)).getText().toString());
        assertEquals("Back on Monday.", ((EditText) again.findViewById(ViewIds.messageInput)).getText().toString());
        assertEquals(shownDay, text(again.findViewById(android.R.id.content), ViewIds.firstDayValue));
    }

    /** After turns of the phone: the inbox, then its automated-response screen, made again keep the academy the response is saved for. */
    @Test
    public void turnedScreensKeepTheAcademy() throws Exception {
        // Storing the turned inbox in the field makes openOutOfOffice open the response screen
        // from that recreated inbox, not from a newly signed-in one.
        inbox = fgu.schoox.FromLauncher.turned(openInbox());
        Activity_OutOfOffice screen = fgu.schoox.FromLauncher.turned(openOutOfOffice());
        // The turned response screen is a new instance, so its content view is waited for again
        // before typing.
        waitUntil(() -> screen.findViewById(ViewIds.contentView) != null
                && screen.findViewById(ViewIds.contentView).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(ViewIds.subjectInput)).setText("Away");
        ((EditText) screen.findViewById(ViewIds.messageInput)).setText("Back on Monday.");
        fgu.schoox.FromLauncher.tap(screen.findViewById(ViewIds.saveButton));
        waitUntil(screen::isFinishing);
        // The stored response for user 1001 must carry the academy 501 the learner signed in to,
        // even after both screens were recreated.
        assertEquals(501, server.store().first("inboxAutoResponses", "userId", 1001).optLong("academyId"));
    }

    @Test
    public void enabledResponseWithoutMessageIsNotSaved() throws Exception {
        Activity_OutOfOffice screen = openOutOfOffice();
        // The switch is turned on and a date is set, but no message is typed, so the save should
        // be refused.
        fgu.schoox.FromLauncher.tap(screen.findViewById(ViewIds.enableSwitch));
        ((AutoResponseFragment) screen.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer))
                .onDateChosen(1767225600L, 1);
        ((EditText) screen.findViewById(ViewIds.subjectInput)).setText("Away");
        fgu.schoox.FromLauncher.tap(screen.findViewById(ViewIds.saveButton));
        // Idling the main looper runs every task posted so far, so a save, had one started, would
        // already have finished the screen or reached the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        // Each recorded call is used as its own failure message, so a stray mailbox POST shows up
        // in the report.
        for (String call : server.calls()) assertFalse(call, call.startsWith("POST /mobile/mailbox.php"));
    }

    /** An unread thread, opened and left, shows Mark as Unread on its row; tapped, it is unread again on the server and on the row. */
    @Test
    public void openedThreadIsMarkedUnreadAgain() throws Exception {
        Activity_Inbox inbox = openInbox();
        fgu.schoox.FromLauncher.tap(inbox.findViewById(ViewIds.inboxItem));
        RecyclerView rows = listOf(inbox, ViewIds.recyclerView, 2);
        fgu.schoox.FromLauncher.tap(fgu.schoox.FromLauncher.row(rows, 0).findViewById(ViewIds.messageContainer));
        Activity_SingleThread thread = (Activity_SingleThread) fgu.schoox.FromLauncher.next(inbox);
        // The thread's three messages are awaited before the read flag is checked.
        listOf(thread, ViewIds.messages_list, 3);
        waitUntil(() -> server.store().byId("inboxMessages", 9003).optLong("timeread") > 0);
        thread.finish();
        // The rows reference stays valid because returning keeps the same inbox instance and its
        // recycler view.
        fgu.schoox.FromLauncher.returnTo(inbox);
        View row = fgu.schoox.FromLauncher.row(rows, 0);
        // An opened thread's row offers to mark it unread again.
        assertEquals("Mark as Unread", text(row, ViewIds.markReadAction));
        fgu.schoox.FromLauncher.tap(row.findViewById(ViewIds.markReadAction));
        // Tapping sets timeread back to 0 on the server; the row label then flips to Mark as Read.
        waitUntil(() -> server.store().byId("inboxMessages", 9003).optLong("timeread") == 0);
        waitUntil(() -> "Mark as Read".equals(text(fgu.schoox.FromLauncher.row(rows, 0), ViewIds.markReadAction)));
    }

    @Test
    public void archivedThreadHasNoReplyBox() throws Exception {
        // The announcement thread (no replies allowed) is in the Archived folder, which offers no reply box.
        Activity_Inbox inbox = openInbox();
        fgu.schoox.FromLauncher.tap(inbox.findViewById(ViewIds.archivedItem));
        // The Archived folder holds one thread.
        RecyclerView archived = listOf(inbox, ViewIds.recyclerView, 1);
        fgu.schoox.FromLauncher.tap(fgu.schoox.FromLauncher.row(archived, 0).findViewById(ViewIds.messageContainer));
        Activity_SingleThread thread = (Activity_SingleThread) fgu.schoox.FromLauncher.next(inbox);
        // The announcement thread holds a single message.
        listOf(thread, ViewIds.messages_list, 1);
        assertEquals(View.GONE, thread.findViewById(ViewIds.reply_layout).getVisibility());
    }

    /** Attachments: Sam's message came with a file; its Attachments row opens the list of the message's stored files. */
    @Test
    public void messageAttachmentIsListed() throws Exception {
        Activity_Inbox inbox = openInbox();
        fgu.schoox.FromLauncher.tap(inbox.findViewById(ViewIds.inboxItem));
        listOf(inbox, ViewIds.recyclerView, 2);
        // Sam's thread is picked by the preview text of its row.
        fgu.schoox.FromLauncher.tapRow(inbox.findViewById(ViewIds.recyclerView), "Can we meet on Tuesday for your quarterly review?");
        Activity_SingleThread thread = (Activity_SingleThread) fgu.schoox.FromLauncher.next(inbox);
        RecyclerView messages = listOf(thread, ViewIds.messages_list, 1);
        fgu.schoox.FromLauncher.tap(fgu.schoox.FromLauncher.row(messages, 0).findViewById(ViewIds.attachmentsRow));
        // The attachments dialog is a child fragment of one of the thread screen's fragments, so
        // both levels of fragment managers are searched.
        announcements.AttachmentsDialog dialog = null;
        for (androidx.fragment.app.Fragment f : thread.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment g : f.getChildFragmentManager().getFragments()) {
                if (g instanceof announcements.AttachmentsDialog) dialog = (announcements.AttachmentsDialog) g;
            }
        }
        RecyclerView files = dialog.getDialog().findViewById(ViewIds.files_list);
        // The file list fills later and should hold exactly one file.
        waitUntil(() -> files.getAdapter() != null && files.getAdapter().getItemCount() == 1);
        // The expected name is the original filename the store holds for message 9004.
        String stored = server.store().first("inboxFiles", "messageId", 9004).optString("original");
        assertTrue(fgu.schoox.FromLauncher.reveal(files, stored));
    }

    /** Signs the learner in from the launcher and opens Inbox from the account entries of home's side menu. */
    private Activity_Inbox openInbox() {
        // Every test signs in with the same learner account.
        core.schoox.Activity_Home home = fgu.schoox.FromLauncher.signIn("learner@example.com", "Passw0rd!");
        fgu.schoox.FromLauncher.openAccountEntries(home);
        Activity_Inbox inbox = (Activity_Inbox) fgu.schoox.FromLauncher.openMenu(home, "Inbox");
        // The folder list becoming visible is the point at which the inbox is ready for folder
        // taps.
        waitUntil(() -> inbox.findViewById(ViewIds.folderList).getVisibility() == View.VISIBLE);
        return inbox;
    }

    /**
     * JUnit makes a new test instance for each test method, so this starts out null in every test.
     */
    private Activity_Inbox inbox;

    /** The automated-response folder of the inbox (the inbox is opened once per test). */
    private Activity_OutOfOffice openOutOfOffice() {
        if (inbox == null) inbox = openInbox();
        // The automated-response folder entry becomes visible later, so it is waited for before
        // tapping.
        waitUntil(() -> inbox.findViewById(ViewIds.autoResponseItem).getVisibility() == View.VISIBLE);
        fgu.schoox.FromLauncher.tap(inbox.findViewById(ViewIds.autoResponseItem));
        Activity_OutOfOffice screen = (Activity_OutOfOffice) fgu.schoox.FromLauncher.next(inbox);
        // The content view becoming visible is taken as the sign that the response settings have
        // loaded.
        waitUntil(() -> screen.findViewById(ViewIds.contentView) != null
                && screen.findViewById(ViewIds.contentView).getVisibility() == View.VISIBLE);
        return screen;
    }
}
