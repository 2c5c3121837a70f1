package core.schoox.events.eventCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.events.EventRequests;
import app.resources2.ViewIds;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import events2.EventDetails;
import events2.EventDetails2;
import events2.EventMemberList;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part events against stubs/server, signed in as learner@example.com (user 1001, academy 501):
 * V2 the event card's tabs and details, the waiting list; V3 check-in by a scanned code, through
 * the card's view model and the attendance request the scan starts; V4 an event bundle's sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest {

    private StubServer server;
    private Application_Schoox app;
    private EventCardViewModel viewModel;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        SharedPreferences prefs = AppUtils.getPrefs(app);
        prefs.edit().putString("email", "learner@example.com").putString("password", "Passw0rd!").apply();
        assertTrue(ApiService.INSTANCE.sendLoginRequest(app));
        String academies = ApiService.INSTANCE.doGetRequest(AppUtils.baseUrl + "mobile/login.php?action=get_academies", true);
        prefs.edit().putString("newAcademiesJson", academies)
                .putString("userid", String.valueOf(new JSONObject(academies).getLong("userId"))).apply();
        viewModel = new EventCardViewModel(app);
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    @Test
    public void eventCardShowsTabsAndRegistrationState() {
        EventDetails2 card = load(viewModel.details, () -> viewModel.requestDetails(5101, 0));
        assertEquals("Welcome Workshop", card.getTitle());
        assertEquals(0, card.getEventType());
        assertEquals(2, card.getEntries().size());

        EventDetails details = load(viewModel.sessions, () -> viewModel.requestSessions(5101, 0));
        assertTrue(details.getActionPanel().getRsvpButtons().isRegister());
        assertEquals(12, details.getSeatsAvailable());
    }

    @Test
    public void waitingListListsTheWaitingMembers() {
        EventMemberList list = load(viewModel.waitList, () -> viewModel.requestWaitList(5101, "", 0, -1, -1, false, 0));
        assertEquals(2, list.getMembers().size());
    }

    @Test
    public void scannedCodeMarksARegisteredUserAttended() throws Exception {
        // Nora (1503) is on the event's waiting list in the seed; she gets a seat.
        JSONObject waiting = server.store().first("eventRegistrations", "userId", 1503);
        assertEquals(5101, waiting.getLong("eventId"));
        server.store().update("eventRegistrations", waiting.get("id"), new JSONObject().put("status", "registered"));
        String answer = attend(1503, 5101);
        assertEquals("Success", new JSONObject(answer).getString("error"));
        assertEquals(1, server.store().where("eventAttendance", "userId", 1503).size());
    }

    @Test
    public void scannedCodeOfAnUnregisteredUserIsRefused() throws Exception {
        String answer = attend(1502, 5101);
        assertFalse("Success".equalsIgnoreCase(new JSONObject(answer).getString("error")));
        assertTrue(server.store().list("eventAttendance").isEmpty());
    }

    @Test
    public void eventBundleListsItsSessions() {
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        android.content.Intent start = new android.content.Intent(app, core.schoox.events.eventBundle.Activity_EventBundle.class);
        start.putExtra("master_id", 6101L); // as EventsFragment opens an event of a bundle
        start.putExtra("sequential_index", 0);
        start.putExtra("type", 0);
        core.schoox.events.eventBundle.Activity_EventBundle screen = org.robolectric.Robolectric.buildActivity(
                core.schoox.events.eventBundle.Activity_EventBundle.class, start).setup().get();
        waitUntil(() -> "Forklift Certification Sessions".equals(((android.widget.TextView) screen.findViewById(ViewIds.eventTitle)).getText().toString()));
        ((androidx.viewpager2.widget.ViewPager2) screen.findViewById(ViewIds.eventsPager)).setCurrentItem(1, false);
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView list = screen.findViewById(ViewIds.eventsRecyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        androidx.recyclerview.widget.RecyclerView sessions = screen.findViewById(ViewIds.eventsRecyclerView);
        androidx.recyclerview.widget.RecyclerView.ViewHolder first = sessions.getAdapter().createViewHolder(sessions, sessions.getAdapter().getItemViewType(0));
        sessions.getAdapter().bindViewHolder(first, 0);
        assertEquals("Forklift practice - morning", ((android.widget.TextView) first.itemView.findViewById(ViewIds.sessionTitle)).getText().toString());
    }

    /** The request the card sends for a decoded code "?eventId=E&userId=U". */
    private static String attend(long userId, int eventId) {
        final String[] result = new String[1];
        new EventRequests.AttendanceTask(new EventRequests.TaskCallback() {
            @Override
            public void onSuccess(AsyncTask task, Object object) {
                result[0] = (String) object;
            }

            @Override
            public void onFailure(AsyncTask task, Object object) {
                result[0] = "";
            }

            @Override
            public void onCancelled2(AsyncTask task) {
            }
        }, userId, eventId, 180, 80).execute(new String[0]);
        waitUntil(() -> result[0] != null);
        return result[0];
    }

    @SuppressWarnings("unchecked")
    private static <T> T load(LiveData data, Runnable start) {
        final Object[] last = new Object[1];
        Observer observer = value -> last[0] = value;
        data.observeForever(observer);
        last[0] = null;
        start.run();
        waitUntil(() -> last[0] != null && !((core.schoox.utils.ListItem) last[0]).isLoading());
        data.removeObserver(observer);
        return (T) last[0];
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
