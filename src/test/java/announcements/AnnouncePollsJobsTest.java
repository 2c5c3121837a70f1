package announcements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import core.schoox.announcements.Activity_Announcement;
import core.schoox.announcements.Activity_Announcements;
import core.schoox.announcements.Activity_Recipients;

import core.schoox.polls2.PollAnswer;
import core.schoox.polls2.PollQuestion;
import core.schoox.polls2.PollStatsResponse;
import core.schoox.polls2.PollViewModel;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ListItem;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part announce_polls against stubs/server, signed in as learner@example.com (user 1001, academy
 * 501): N1 read the received announcements and delete one, see an announcement's recipients; N2 a
 * poll's results, through the view models the screens share; N1 on the screens: list, read with its
 * file, recipients. Then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncePollsJobsTest {

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = StubServer.start(0);
        OpenScreens.track();
        // The system creates the manifest's providers at process start; Picasso takes its context from its own.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        SharedPreferences prefs = AppUtils.getPrefs(app);
        prefs.edit().putString("email", "learner@example.com").putString("password", "Passw0rd!").apply();
        assertTrue(ApiService.INSTANCE.sendLoginRequest(app));
        String academies = ApiService.INSTANCE.doGetRequest(AppUtils.baseUrl + "mobile/login.php?action=get_academies", true);
        prefs.edit().putString("newAcademiesJson", academies)
                .putString("userid", String.valueOf(new JSONObject(academies).getLong("userId"))).apply();
        // Uploads go to the server's S3 store; the app starts its upload services for a signed-in user.
        System.setProperty("s3.endpoint", server.url());
        app.startServices(AppUtils.getStartupKey());
    }

    @After
    public void stop() {
        System.clearProperty("s3.endpoint");
        OpenScreens.close();
        server.stop();
    }

    @Test
    public void readReceivedAnnouncementsThenDeleteOneForMe() {
        DashboardViewModel viewModel = new DashboardViewModel();
        AnnouncementPage page = AnnouncementPage.parse(load(viewModel.getGroupOneResults(), () -> viewModel.loadGroups(0, 1, 501, 0, new HashMap<>())));
        assertEquals(2, page.getAnnouncements().size());
        Announcement newest = (Announcement) page.getAnnouncements().get(0);
        assertEquals(401, newest.getId());
        assertTrue(newest.isPriority());
        assertEquals("Maria Stone", newest.getSenderName());

        assertTrue(load(viewModel.getTypeOneItems(), () -> viewModel.loadTypedItems(1, 402, false)) != null);
        page = AnnouncementPage.parse(load(viewModel.getGroupOneResults(), () -> viewModel.loadGroups(0, 1, 501, 0, new HashMap<>())));
        assertEquals(1, page.getAnnouncements().size());
    }

    /** N1 on the screens: the received list, one announcement read with its file, then its recipients. */
    @Test
    public void receivedAnnouncementIsReadOnItsScreen() {
        // As Activity_Home opens the announcements of an academy where the user may announce.
        Intent start = new Intent(app, Activity_Announcements.class);
        start.putExtra("canAnnounce", true);
        Activity_Announcements screen = Robolectric.buildActivity(Activity_Announcements.class, start).setup().get();
        waitUntil(() -> {
            RecyclerView list = screen.findViewById(ViewIds.announcementsList);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
        RecyclerView list = screen.findViewById(ViewIds.announcementsList);
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(first, 0);
        first.itemView.findViewById(ViewIds.readMoreText).performClick();

        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("tab", 0));
        Activity_Announcement read = Robolectric.buildActivity(Activity_Announcement.class, open).setup().get();
        assertEquals("Maria Stone", ((TextView) read.findViewById(ViewIds.senderName)).getText().toString());
        assertEquals("Safety week starts Monday: please finish the fire drill course.",
                ((TextView) read.findViewById(ViewIds.messageText)).getText().toString());
        RecyclerView files = read.findViewById(ViewIds.attachmentsList);
        waitUntil(() -> files.getAdapter().getItemCount() == 1);

        read.findViewById(ViewIds.fab).performClick();
        Intent recipients = shadowOf(read).getNextStartedActivity();
        assertEquals(401, ((Announcement) recipients.getSerializableExtra("announcement")).getId());
        Activity_Recipients who = Robolectric.buildActivity(Activity_Recipients.class, recipients).setup().get();
        RecyclerView people = who.findViewById(ViewIds.recipientsRecycler);
        waitUntil(() -> people.getAdapter() != null && people.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder alex = people.getAdapter().createViewHolder(people, 0);
        people.getAdapter().bindViewHolder(alex, 0);
        assertEquals("Alex Learner", ((TextView) alex.itemView.findViewById(ViewIds.nameText)).getText().toString());
    }

    /** N1 write: a course announcement with a file to a chosen member, from the course card's "Send announcement". */
    @Test
    public void courseAnnouncementIsWrittenWithAFileToAChosenMember() throws Exception {
        // As Activity_CourseCard.onSendAnnouncements starts it.
        Intent start = new Intent(app, core.schoox.assignments.Activity_Assignments.class);
        start.putExtra("courseId", 3001L);
        start.putExtra("type", "courseAnnouncement");
        start.putExtra("action", "announcement");
        core.schoox.assignments.Activity_Assignments screen =
                Robolectric.buildActivity(core.schoox.assignments.Activity_Assignments.class, start).setup().get();
        waitUntil(() -> {
            RecyclerView list = screen.findViewById(ViewIds.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        });
        RecyclerView members = screen.findViewById(ViewIds.recyclerView);
        RecyclerView.ViewHolder row = null;
        for (int i = 0; i < members.getAdapter().getItemCount() && row == null; i++) {
            RecyclerView.ViewHolder h = members.getAdapter().createViewHolder(members, members.getAdapter().getItemViewType(i));
            members.getAdapter().bindViewHolder(h, i);
            TextView name = h.itemView.findViewById(ViewIds.userName);
            if (name != null && name.getText().toString().startsWith("Priya")) row = h;
        }
        row.itemView.performClick();
        android.widget.Button next = screen.findViewById(ViewIds.activity_assignments_next_button);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.isEnabled());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Attach a file picked from another app's documents (the picker needs a network); it uploads,
        // then the server registers it.
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        android.net.Uri uri = android.net.Uri.parse("content://com.example.files/docs/drill-map.pdf");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream("%PDF-1.4 map".getBytes("ISO-8859-1")));
        screen.findViewById(ViewIds.add_attachment_button).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        RecyclerView attachments = screen.findViewById(ViewIds.attachments_list);
        // The row turns from "Uploading…" into the registered file, which may then be sent.
        waitUntil(() -> attachments.getAdapter().getItemCount() == 1 && next.isEnabled() && "drill-map.pdf".equals(uploadRow(attachments)));
        ((android.widget.EditText) screen.findViewById(ViewIds.message_input)).setText("Fire drill on Friday at 10.");
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "This action cannot be undone. Continue?"
        androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("SchooxAlertDialogFragment");
        ((androidx.appcompat.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen::isFinishing);

        JSONObject written = null;
        for (JSONObject a : server.store().list("announcements")) {
            if ("Fire drill on Friday at 10.".equals(a.optString("message"))) written = a;
        }
        assertEquals(1103, written.optLong("recipientId"));
        assertEquals(1001, written.optLong("senderId"));
        assertEquals(3001, written.optLong("parentId"));
        JSONObject file = server.store().first("announcementFiles", "announcementId", written.opt("id"));
        assertEquals("drill-map.pdf", file.optString("name"));
        JSONObject stored = server.store().first("s3Objects", "key", file.optString("file").substring(file.optString("file").indexOf('/') + 1));
        assertEquals("%PDF-1.4 map", new String(java.util.Base64.getDecoder().decode(stored.getString("data")), "ISO-8859-1"));
    }

    @Test
    public void sentAnnouncementShowsItsRecipients() {
        DashboardViewModel viewModel = new DashboardViewModel();
        Object recipients = RecipientParser.parseRecipients(load(viewModel.getRecipients(), () -> viewModel.loadSections(2, 401, 2)));
        assertTrue(recipients instanceof RecipientSet);
    }

    @Test
    public void pollResultsAreComputedFromTheAnswers() {
        PollViewModel viewModel = new PollViewModel(app);
        viewModel.setAcademyId(501);
        viewModel.setPollId(601);
        PollStatsResponse stats = (PollStatsResponse) loadItem(viewModel.stats, () -> viewModel.requestStats(0, 0, 0, 0));
        assertEquals(2, stats.getTotalParticipants());
        PollQuestion first = (PollQuestion) stats.getQuestions().get(0);
        assertFalse(first.isOpenEnded());
        PollAnswer pasta = first.getAnswers().get(0);
        assertEquals("Pasta", pasta.getText());
        assertEquals(1, pasta.getResponsesPerAnswer());
        assertEquals(50f, Float.parseFloat(pasta.getPercentage()), 0.01f);
    }

    @Test
    public void aPageWithoutAnnouncementsIsNoPage() {
        assertNull(AnnouncementPage.parse("{\"data\":{}}"));
        assertNull(AnnouncementPage.parse("not json"));
    }

    private static String uploadRow(RecyclerView list) {
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        return ((TextView) row.itemView.findViewById(ViewIds.uploadStatus)).getText().toString();
    }

    private static String load(LiveData<String> data, Runnable start) {
        final String[] last = new String[1];
        final boolean[] got = new boolean[1];
        Observer<String> observer = value -> { last[0] = value; got[0] = true; };
        start.run();
        data.observeForever(observer);
        got[0] = false;
        waitUntil(() -> got[0] && last[0] != null);
        data.removeObserver(observer);
        return last[0];
    }

    private static Object loadItem(LiveData data, Runnable start) {
        final Object[] last = new Object[1];
        Observer observer = value -> last[0] = value;
        data.observeForever(observer);
        start.run();
        waitUntil(() -> last[0] != null && !((ListItem) last[0]).isLoading());
        data.removeObserver(observer);
        return last[0];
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
