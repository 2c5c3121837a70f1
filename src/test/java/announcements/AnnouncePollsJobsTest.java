package announcements;

import static org.junit.Assert.assertEquals;
import static fgu.schoox.FromLauncher.bind;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static fgu.schoox.FromLauncher.confirm;
import static fgu.schoox.FromLauncher.fragment;
import static fgu.schoox.FromLauncher.tap;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.List;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import core.schoox.announcements.Activity_Announcement;
import core.schoox.announcements.Activity_Announcements;
import core.schoox.announcements.Activity_Recipients;
import core.schoox.announcements.DeleteOptionsDialog;
import android.view.View;
import fgu.schoox.FromLauncher;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part announce_polls against stubs/server, signed in from the launcher as learner@example.com (user
 * 1001, academy 501): Announcements from home's side menu: read one with its file and recipients,
 * remove one for me, write an academy announcement from the toolbar; as sam.manager@example.com, a course
 * announcement with a file from the course card's "Send Announcements" and one without text refused; a poll from Polls in the side menu
 * answered and submitted, then a question of its results.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncePollsJobsTest {

    private StubServer server;
    private Application_Schoox app;
    /** Sam's home, where courseAnnouncement() began. */
    private static core.schoox.Activity_Home manager;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        // Uploads go to the server's S3 store.
        System.setProperty("s3.endpoint", server.url());
    }

    @After
    public void stop() {
        System.clearProperty("s3.endpoint");
        OpenScreens.close();
        server.stop();
    }

    /**
     * Read: Announcements from home's side menu, a received one read with its file (its recipients
     * are its sender's to see); then one that the user sent, from the Sent tab, with its recipients:
     * a member and a unit.
     */
    @Test
    public void receivedAnnouncementIsReadWithItsRecipients() {
        Activity_Announcements screen = openAnnouncements();
        RecyclerView list = screen.findViewById(ViewIds.announcementsList);
        // Only the current academy's: the one of Second Academy, also sent to the learner, is not listed.
        assertTrue(rowsShowing(list, "Second Academy: menu tasting on Saturday.").isEmpty());
        View first = FromLauncher.row(list, 0);
        assertTrue(first.findViewById(ViewIds.highPriorityLayout).isShown());
        // the row, inflated without its parent, reads in full at the width it gets
        assertEquals("Sent by Maria Brooks", FromLauncher.read(first.findViewById(ViewIds.sentByText)));
        tap(first.findViewById(ViewIds.readMoreText));
        Activity_Announcement read = (Activity_Announcement) FromLauncher.next(screen);
        assertEquals("Maria Brooks", ((TextView) read.findViewById(ViewIds.senderName)).getText().toString());
        assertEquals("Safety week starts Monday: please finish the fire drill course.",
                ((TextView) read.findViewById(ViewIds.messageText)).getText().toString());
        RecyclerView files = read.findViewById(ViewIds.attachmentsList);
        waitUntil(() -> files.getAdapter().getItemCount() == 1);
        assertFalse(read.findViewById(ViewIds.fab).isShown());

        tap(((com.google.android.material.tabs.TabLayout) screen.findViewById(ViewIds.tabLayout)).getTabAt(1).view);
        RecyclerView sent = fragment(screen, core.schoox.announcements.AnnouncementsFragment.class).getView().findViewById(ViewIds.announcementsList);
        waitUntil(() -> sent.getAdapter() != null && !rowsShowing(sent, "Team meeting moved to Thursday.").isEmpty());
        View mine = FromLauncher.row(sent, rowsShowing(sent, "Team meeting moved to Thursday.").get(0));
        assertEquals("Recipients", FromLauncher.read(mine.findViewById(ViewIds.recipientsText)));
        tap(mine.findViewById(ViewIds.readMoreText));
        read = (Activity_Announcement) FromLauncher.next(screen);
        tap(read.findViewById(ViewIds.fab));
        Activity_Recipients who = (Activity_Recipients) FromLauncher.next(read);
        RecyclerView people = who.findViewById(ViewIds.recipientsRecycler);
        waitUntil(() -> people.getAdapter() != null && people.getAdapter().getItemCount() == 1);
        assertEquals("Daniel Cole", FromLauncher.text(FromLauncher.row(people, 0), ViewIds.nameText));
        RecyclerView units = who.findViewById(ViewIds.unitsRecycler);
        assertTrue(FromLauncher.reachable(who.findViewById(ViewIds.unitsTitle)).isShown());
        assertEquals("Store 12", FromLauncher.text(FromLauncher.row(units, 0), ViewIds.nameText));
        assertEquals(View.GONE, who.findViewById(ViewIds.jobsTitle).getVisibility());
        assertEquals(View.GONE, who.findViewById(ViewIds.emptyLayout).getVisibility());
    }

    /** Announcements made again from its saved state, as after its process was ended in the background: its list loads again. */
    @Test
    public void announcementsLoadAgainWhenRestoredFromSavedState() {
        Activity_Announcements screen = openAnnouncements();
        android.os.Bundle saved = new android.os.Bundle();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, saved);
        screen.finish();
        Activity_Announcements again = org.robolectric.Robolectric.buildActivity(Activity_Announcements.class, screen.getIntent())
                .create(saved).start().postCreate(saved).visible().resume().get();
        waitUntil(() -> {
            RecyclerView list = again.findViewById(ViewIds.announcementsList);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
    }

    /** A received announcement removed for the reader from its row's Remove. */
    @Test
    public void receivedAnnouncementIsRemovedForMe() {
        Activity_Announcements screen = openAnnouncements();
        RecyclerView list = screen.findViewById(ViewIds.announcementsList);
        tap(FromLauncher.row(list, 1).findViewById(ViewIds.removeLayout));
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment options = null;
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment g : f.getChildFragmentManager().getFragments()) if (g instanceof DeleteOptionsDialog) options = (DeleteOptionsDialog) g;
            if (f instanceof DeleteOptionsDialog) options = (DeleteOptionsDialog) f;
        }
        tap(options.getDialog().findViewById(ViewIds.removeForMeLayout));
        waitUntil(() -> server.store().byId("announcements", 402).optJSONArray("deletedFor").length() == 1);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    /** A row's Remove options open, the screen turned (made again from its saved state): its list loads again. */
    @Test
    public void announcementsListedAgainWhenTurnedWithRemoveOptionsOpen() {
        Activity_Announcements screen = openAnnouncements();
        tap(FromLauncher.row(screen.findViewById(ViewIds.announcementsList), 1).findViewById(ViewIds.removeLayout));
        shadowOf(Looper.getMainLooper()).idle();
        Activity_Announcements again = FromLauncher.turned(screen);
        waitUntil(() -> {
            RecyclerView list = again.findViewById(ViewIds.announcementsList);
            return list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
    }

    /** Write: a new academy announcement from the Announcements toolbar to two chosen members; Sent lists it once, to both. */
    @Test
    public void academyAnnouncementIsWrittenToChosenMembers() {
        core.schoox.Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Activity_Announcements screen = openAnnouncements(home);
        shadowOf(screen).clickMenuItem(android.view.Menu.FIRST);
        core.schoox.assignments.Activity_Assignments write = (core.schoox.assignments.Activity_Assignments) FromLauncher.next(screen);
        RecyclerView members = write.findViewById(ViewIds.recyclerView);
        waitUntil(() -> members != null && members.getAdapter() != null && members.getAdapter().getItemCount() > 1);
        tap(memberRow(members, "Priya"));
        tap(memberRow(members, "Daniel"));
        android.widget.Button next = write.findViewById(ViewIds.activity_assignments_next_button);
        tap(next);
        // An announcement has a message but no due date or prerequisites.
        assertTrue(write.findViewById(ViewIds.message_input).isShown());
        assertFalse(write.findViewById(ViewIds.due_date_label).isShown());
        assertFalse(write.findViewById(ViewIds.prerequisites_switch).isShown());
        // Back returns to the members with their filter bar, each time; Next leads on again.
        for (int back = 0; back < 2; back++) {
            write.getOnBackPressedDispatcher().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(write.findViewById(ViewIds.filter_bar).isShown());
            tap(next);
        }
        ((android.widget.EditText) write.findViewById(ViewIds.message_input)).setText("Store closes early on Friday.");
        tap(next);
        confirm(write.getSupportFragmentManager(), "SchooxAlertDialogFragment");
        waitUntil(write::isFinishing);

        // Announcements opened again: its Sent tab shows the announcement once; its recipients are both members.
        Activity_Announcements again = openAnnouncements(home);
        com.google.android.material.tabs.TabLayout tabs = again.findViewById(ViewIds.tabLayout);
        tap(tabs.getTabAt(1).view);
        RecyclerView sent = fragment(again, core.schoox.announcements.AnnouncementsFragment.class).getView().findViewById(ViewIds.announcementsList);
        waitUntil(() -> sent.getAdapter() != null && rowsShowing(sent, "Store closes early on Friday.").size() > 0);
        List<Integer> rows = rowsShowing(sent, "Store closes early on Friday.");
        assertEquals(1, rows.size());
        tap(FromLauncher.row(sent, rows.get(0)).findViewById(ViewIds.readMoreText));
        Activity_Announcement read = (Activity_Announcement) FromLauncher.next(again);
        tap(read.findViewById(ViewIds.fab));
        Activity_Recipients who = (Activity_Recipients) FromLauncher.next(read);
        RecyclerView people = who.findViewById(ViewIds.recipientsRecycler);
        waitUntil(() -> people.getAdapter() != null && people.getAdapter().getItemCount() == 2);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) names.add(FromLauncher.text(FromLauncher.row(people, i), ViewIds.nameText));
        assertTrue(names.toString(), names.get(0).startsWith("Priya") || names.get(1).startsWith("Priya"));
        assertTrue(names.toString(), names.get(0).startsWith("Daniel") || names.get(1).startsWith("Daniel"));
    }

    /**
     * Write: a course announcement with a file to a chosen member, from the course card's "Send Announcements";
     * Sam's Sent list names its course.
     */
    @Test
    public void courseAnnouncementIsWrittenWithAFileToAChosenMember() throws Exception {
        core.schoox.assignments.Activity_Assignments screen = courseAnnouncement();
        tap(memberRow(screen.findViewById(ViewIds.recyclerView), "Priya"));
        android.widget.Button next = screen.findViewById(ViewIds.activity_assignments_next_button);
        tap(next);
        // Attach a file picked from another app's documents (the picker needs a network); it uploads,
        // then the server registers it.
        FromLauncher.online(true);
        android.net.Uri uri = android.net.Uri.parse("content://com.example.files/docs/drill-map.pdf");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream("%PDF-1.4 map".getBytes("ISO-8859-1")));
        tap(screen.findViewById(ViewIds.add_attachment_button));
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        RecyclerView attachments = screen.findViewById(ViewIds.attachments_list);
        // The row turns from "Uploading…" into the registered file, which may then be sent.
        waitUntil(() -> attachments.getAdapter().getItemCount() == 1 && next.isEnabled() && "drill-map.pdf".equals(uploadRow(attachments)));
        ((android.widget.EditText) screen.findViewById(ViewIds.message_input)).setText("Fire drill on Friday at 10.");
        tap(next);
        confirm(screen.getSupportFragmentManager(), "SchooxAlertDialogFragment");
        waitUntil(screen::isFinishing);

        JSONObject written = server.store().first("announcements", "message", "Fire drill on Friday at 10.");
        assertEquals(1103, server.store().first("announcementRecipients", "announcementId", written.opt("id")).optLong("userId"));
        assertEquals(1502, written.optLong("senderId"));
        assertEquals(3101, written.optLong("parentId"));
        JSONObject file = server.store().first("announcementFiles", "announcementId", written.opt("id"));
        assertEquals("drill-map.pdf", file.optString("name"));
        JSONObject stored = server.store().first("s3Objects", "key", file.optString("file").substring(file.optString("file").indexOf('/') + 1));
        assertEquals("%PDF-1.4 map", new String(java.util.Base64.getDecoder().decode(stored.getString("data")), "ISO-8859-1"));

        Activity_Announcements announcements = (Activity_Announcements) FromLauncher.openMenu(manager, "Announcements");
        FromLauncher.tapTab(announcements.findViewById(ViewIds.tabLayout), "Sent");
        RecyclerView sent = fragment(announcements, core.schoox.announcements.AnnouncementsFragment.class).getView().findViewById(ViewIds.announcementsList);
        waitUntil(() -> sent.getAdapter() != null && !rowsShowing(sent, "Fire drill on Friday at 10.").isEmpty());
        View row = FromLauncher.row(sent, rowsShowing(sent, "Fire drill on Friday at 10.").get(0));
        assertEquals("For the course: Workplace Safety Basics", FromLauncher.read(row.findViewById(ViewIds.parentTypeText))
                + " " + FromLauncher.read(row.findViewById(ViewIds.parentNameText)));
    }


    /** An announcement without text is refused; the screen says so and stays open, nothing is stored. */
    @Test
    public void announcementWithoutTextIsRefused() {
        core.schoox.assignments.Activity_Assignments screen = courseAnnouncement();
        int before = server.store().list("announcements").size();
        RecyclerView members = screen.findViewById(ViewIds.recyclerView);
        tap(memberRow(members, "Priya"));
        android.widget.Button next = screen.findViewById(ViewIds.activity_assignments_next_button);
        tap(next);
        tap(next);
        confirm(screen.getSupportFragmentManager(), "SchooxAlertDialogFragment");
        waitUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null || org.robolectric.shadows.ShadowAlertDialog.getLatestDialog() != null);
        assertFalse(screen.isFinishing());
        assertEquals(before, server.store().list("announcements").size());
    }

    /** A poll from Polls in home's side menu answered question by question and submitted; the answers are stored; its results' first question shows its options. */
    @Test
    public void pollIsAnsweredFromThePollsMenu() {
        core.schoox.Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        FromLauncher.openMenu(home, "Polls");
        polls.ui.PollsFragment polls = fragment(home, polls.ui.PollsFragment.class);
        RecyclerView list = polls.getView().findViewById(ViewIds.polls_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        FromLauncher.tapRow(list, "Lunch options");
        core.schoox.polls.Activity_Poll poll = (core.schoox.polls.Activity_Poll) FromLauncher.next(home);
        waitUntil(() -> poll.findViewById(ViewIds.start_button) != null && poll.findViewById(ViewIds.start_button).isShown()
                && poll.findViewById(ViewIds.start_button).isEnabled());
        tap(poll.findViewById(ViewIds.start_button));
        core.schoox.polls.PollQuestionFragment first = question(poll, 0);
        RecyclerView options = first.getView().findViewById(ViewIds.answers_list);
        FromLauncher.tapRow(options, "Salad");
        core.schoox.polls.PollQuestionFragment second = question(poll, 1);
        ((android.widget.EditText) second.getView().findViewById(ViewIds.answer_input)).setText("A soup of the day");
        tap(second.getView().findViewById(ViewIds.next_button));
        waitUntil(() -> poll.findViewById(ViewIds.thank_you_container) != null);
        tap(poll.findViewById(ViewIds.poll_container).findViewById(ViewIds.submit_button));
        waitUntil(() -> server.store().where("pollAnswers", "userId", 1001).size() == 2);
        waitUntil(() -> shadowOf(poll).getResultCode() == android.app.Activity.RESULT_OK);
        boolean soup = false;
        for (JSONObject answer : server.store().where("pollAnswers", "userId", 1001)) soup |= "A soup of the day".equals(answer.optString("text"));
        assertTrue(soup);

        // The results that follow: the first question tapped shows its chart's colours beside the
        // options, each option's row shown with its own colour.
        RecyclerView results = FromLauncher.listOf(poll, ViewIds.results_list, 2);
        tap(FromLauncher.row(results, 0).findViewById(ViewIds.question_item));
        waitUntil(() -> results.getAdapter().getItemCount() == 1);
        View question = FromLauncher.row(results, 0);
        assertEquals("\u2022 3 participants", FromLauncher.text(question, ViewIds.participants_text));
        RecyclerView colors = question.findViewById(ViewIds.answer_colors_list);
        StringBuilder labels = new StringBuilder();
        FromLauncher.layOut(colors.getRootView());
        for (int i = 0; i < colors.getAdapter().getItemCount(); i++) {
            // All at once, side by side.
            RecyclerView.ViewHolder row = colors.findViewHolderForAdapterPosition(i);
            assertTrue("colour " + i + " is off the screen", row != null && row.itemView.getRight() <= colors.getWidth());
            View shown = FromLauncher.reachable(row.itemView.findViewById(ViewIds.color_view));
            labels.append(FromLauncher.text((View) shown.getParent(), ViewIds.color_label)).append(" ");
            assertEquals(core.schoox.utils.ChartColors.COLORS[i], drawnColor(shown));
        }
        assertEquals("Pasta Salad Soup ", labels.toString());
    }

    /** The colour that the view's background (a shape) fills it with, as the screen draws it. */
    private static int drawnColor(View view) {
        return ((android.graphics.Paint) FromLauncher.field(view.getBackground(), "mFillPaint")).getColor();
    }

    private static core.schoox.polls.PollQuestionFragment question(core.schoox.polls.Activity_Poll poll, int index) {
        waitUntil(() -> {
            for (androidx.fragment.app.Fragment f : poll.getSupportFragmentManager().getFragments()) {
                if (f instanceof core.schoox.polls.PollQuestionFragment && f.getView() != null && f.getArguments().getInt("index") == index) return true;
            }
            return false;
        });
        for (androidx.fragment.app.Fragment f : poll.getSupportFragmentManager().getFragments()) {
            if (f instanceof core.schoox.polls.PollQuestionFragment && f.getArguments().getInt("index") == index) return (core.schoox.polls.PollQuestionFragment) f;
        }
        return null;
    }

    /**
     * By others: Sam's membership shows him announcements by others, in a third tab, "By Others": those
     * of his academy that other members sent and that did not go to him, each with its sender; one read from there.
     */
    @Test
    public void announcementsByOthersAreListed() {
        core.schoox.Activity_Home home = FromLauncher.signIn("sam.manager@example.com", "Passw0rd!");
        Activity_Announcements screen = (Activity_Announcements) FromLauncher.openMenu(home, "Announcements");
        FromLauncher.tapTab(screen.findViewById(ViewIds.tabLayout), "By Others");
        RecyclerView list = fragment(screen, core.schoox.announcements.AnnouncementsTabThreeFragment.class).getView().findViewById(ViewIds.announcementsList);
        List<String> byOthers = new java.util.ArrayList<>();
        for (org.json.JSONObject a : server.store().list("announcements")) {
            boolean toSam = false;
            for (org.json.JSONObject r : server.store().where("announcementRecipients", "announcementId", a.optLong("id"))) toSam |= r.optLong("userId") == 1502;
            if (a.optLong("academyId") == 501 && a.optLong("senderId") != 1502 && !toSam) byOthers.add(a.optString("message"));
        }
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == byOthers.size());
        for (String message : byOthers) assertEquals(message, 1, rowsShowing(list, message).size());
        View learners = FromLauncher.row(list, rowsShowing(list, "Team meeting moved to Thursday.").get(0));
        assertEquals("Sent by Alex Learner", FromLauncher.read(learners.findViewById(ViewIds.sentByText)));
        tap(learners.findViewById(ViewIds.readMoreText));
        Activity_Announcement read = (Activity_Announcement) FromLauncher.next(screen);
        assertEquals("Alex Learner", ((TextView) read.findViewById(ViewIds.senderName)).getText().toString());
    }

    @Test
    public void aPageWithoutAnnouncementsIsNoPage() {
        assertNull(AnnouncementPage.parse("{\"data\":{}}"));
        assertNull(AnnouncementPage.parse("not json"));
    }

    /**
     * Signed in as Sam, who manages "Workplace Safety Basics" (3101): Training, then Courses, from home's
     * side menu, the course's row, its card's options and "Send Announcements": the writer that opens,
     * its members loaded.
     */
    private static core.schoox.assignments.Activity_Assignments courseAnnouncement() {
        core.schoox.Activity_Home home = manager = FromLauncher.signIn("sam.manager@example.com", "Passw0rd!");
        FromLauncher.openMenu(home, "Training");
        FromLauncher.openMenu(home, "Courses");
        RecyclerView courses = home.findViewById(ViewIds.courseList);
        waitUntil(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() > 1);
        FromLauncher.tapRow(courses, "Workplace Safety Basics");
        core.schoox.course_card.Activity_CourseCard card = (core.schoox.course_card.Activity_CourseCard) FromLauncher.next(home);
        waitUntil(() -> card.findViewById(fgu.schoox.R.id.profile_fab_frame).getVisibility() == View.VISIBLE);
        tap(card.findViewById(fgu.schoox.R.id.profile_fab_frame));
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(ViewIds.ANNOUNCEMENTS_BUTTON));
        core.schoox.assignments.Activity_Assignments screen = (core.schoox.assignments.Activity_Assignments) FromLauncher.next(card);
        RecyclerView members = screen.findViewById(ViewIds.recyclerView);
        waitUntil(() -> members != null && members.getAdapter() != null && members.getAdapter().getItemCount() > 1);
        return screen;
    }

    /** Signs the learner in from the launcher and opens Announcements from home's side menu; the received list loaded. */
    private static Activity_Announcements openAnnouncements() {
        return openAnnouncements(FromLauncher.signIn("learner@example.com", "Passw0rd!"));
    }

    private static Activity_Announcements openAnnouncements(core.schoox.Activity_Home home) {
        Activity_Announcements screen = (Activity_Announcements) FromLauncher.openMenu(home, "Announcements");
        waitUntil(() -> {
            RecyclerView list = screen.findViewById(ViewIds.announcementsList);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
        return screen;
    }

    /** The positions of the list's rows whose message is this text. */
    private static List<Integer> rowsShowing(RecyclerView list, String message) {
        List<Integer> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView shown = bind(list, i).itemView.findViewById(ViewIds.messageText);
            if (shown != null && message.contentEquals(shown.getText())) rows.add(i);
        }
        return rows;
    }

    /** The member row whose name starts with this text, as the list shows it. */
    private static View memberRow(RecyclerView members, String name) {
        for (int i = 0; i < members.getAdapter().getItemCount(); i++) {
            TextView shown = bind(members, i).itemView.findViewById(ViewIds.userName);
            if (shown != null && shown.getText().toString().startsWith(name)) return FromLauncher.row(members, i);
        }
        return null;
    }

    private static String uploadRow(RecyclerView list) {
        return ((TextView) bind(list, 0).itemView.findViewById(ViewIds.uploadStatus)).getText().toString();
    }
}
