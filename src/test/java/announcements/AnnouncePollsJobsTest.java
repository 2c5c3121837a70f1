package announcements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Part announce_polls against stubs/server, signed in as learner@example.com (user 1001, academy
 * 501): N1 read the received announcements and delete one, see an announcement's recipients; N2 a
 * poll's results, through the view models the screens share. Then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncePollsJobsTest {

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = StubServer.start(0);
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        SharedPreferences prefs = AppUtils.getPrefs(app);
        prefs.edit().putString("email", "learner@example.com").putString("password", "Passw0rd!").apply();
        assertTrue(ApiService.INSTANCE.sendLoginRequest(app));
        String academies = ApiService.INSTANCE.doGetRequest(AppUtils.baseUrl + "mobile/login.php?action=get_academies", true);
        prefs.edit().putString("newAcademiesJson", academies)
                .putString("userid", String.valueOf(new JSONObject(academies).getLong("userId"))).apply();
    }

    @After
    public void stop() {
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
