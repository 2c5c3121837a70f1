package core.schoox.coaching.coaching_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.resources2.ViewIds;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * Part coaching against stubs/server, signed in as learner@example.com (user 1001, academy 501):
 * Z1 the coaching card of a session the user coaches, with its notes; Z2 a new session's user choice.
 */
@RunWith(RobolectricTestRunner.class)
public class CoachingJobsTest {

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        AppUtils.getPrefs(app).edit().putString("email", "learner@example.com").putString("password", "Passw0rd!").apply();
        AppUtils.setLoginState(app, 0);
        Activity_LoggingIn signingIn = Robolectric.buildActivity(Activity_LoggingIn.class, new Intent(app, Activity_LoggingIn.class)).setup().get();
        waitUntil(signingIn::isFinishing);
        assertTrue(AppUtils.isLoggedIn(app));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void coachingCardShowsCoachAndLearner() throws Exception {
        // As the sessions list and the push notification open it: the session's id.
        Intent open = new Intent(app, Activity_CoachingCard.class);
        open.putExtra("sessionId", 61L);
        Activity_CoachingCard card = Robolectric.buildActivity(Activity_CoachingCard.class, open).setup().get();
        waitUntil(() -> "Jordan Reyes".equals(((TextView) card.findViewById(ViewIds.learnerName)).getText().toString()));
        String coach = ((TextView) card.findViewById(ViewIds.coachName)).getText().toString();
        assertEquals(server.store().byId("users", 1001).optString("firstName") + " "
                + server.store().byId("users", 1001).optString("lastName"), coach);
        assertTrue(server.calls().toString(), server.calls().toString().contains("/sessions/61"));
    }

    @Test
    public void coachingCardListsTheSessionNotes() throws Exception {
        Intent open = new Intent(app, Activity_CoachingCard.class);
        open.putExtra("sessionId", 61L);
        Activity_CoachingCard card = Robolectric.buildActivity(Activity_CoachingCard.class, open).setup().get();
        waitUntil(() -> "Jordan Reyes".equals(((TextView) card.findViewById(ViewIds.learnerName)).getText().toString()));
        com.google.android.material.tabs.TabLayout tabs = card.findViewById(ViewIds.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            CharSequence title = tabs.getTabAt(i).getText();
            if (title != null && title.toString().toLowerCase().contains("note")) tabs.getTabAt(i).select();
        }
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView list = card.findViewById(ViewIds.notes_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
        assertTrue(server.calls().toString(), server.calls().toString().contains("/sessions/61/notes"));
    }

    @Test
    public void newSessionStartsWithTheAcademyUsers() throws Exception {
        // As the coaching sessions calendar starts it for the chosen day.
        Intent start = new Intent(app, core.schoox.coaching.coaching_new_session.Activity_CoachingSelectUsers.class);
        start.putExtra("selectedDate", System.currentTimeMillis());
        android.app.Activity users = Robolectric.buildActivity(core.schoox.coaching.coaching_new_session.Activity_CoachingSelectUsers.class, start).setup().get();
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView list = users.findViewById(ViewIds.user_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 3;
        });
        assertTrue(server.calls().toString(), server.calls().toString().contains("/coaching/academies/501/users"));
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
