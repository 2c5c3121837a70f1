package core.schoox.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

/** Part leaderboard against stubs/server, signed in as learner@example.com: B1 the academy's board. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardJobsTest {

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
    public void academyBoardThisMonthThenAllTime() {
        // As LeaderboardFragment starts it: the filter state of the academy's global board.
        Activity_Leaderboard.LeaderboardState state = new Activity_Leaderboard.LeaderboardState();
        state.academyId = 501;
        state.role = "learner";
        state.period = "month";
        Intent start = new Intent(app, Activity_Leaderboard.class);
        start.putExtra("state", state);
        Activity_Leaderboard board = Robolectric.buildActivity(Activity_Leaderboard.class, start).setup().get();
        waitUntil(() -> board.findViewById(ViewIds.sz).getVisibility() == View.VISIBLE);

        RecyclerView rows = board.findViewById(ViewIds.vz);
        int monthRows = rows.getAdapter().getItemCount();
        assertTrue(monthRows > 0);
        assertEquals(View.VISIBLE, board.findViewById(ViewIds.qq).getVisibility());
        assertFalse(((TextView) board.findViewById(ViewIds.YK)).getText().toString().isEmpty());

        board.findViewById(ViewIds.l1).performClick();
        assertTrue(((android.widget.ToggleButton) board.findViewById(ViewIds.l1)).isChecked());
        assertFalse(((android.widget.ToggleButton) board.findViewById(ViewIds.HJ)).isChecked());
        waitUntil(() -> board.findViewById(ViewIds.sz).getVisibility() == View.VISIBLE
                && board.findViewById(ViewIds.Iz).getVisibility() != View.VISIBLE);
        assertTrue(rows.getAdapter().getItemCount() > 0);
    }

    /** Runs the main looper while the app's tasks talk to the server, until the condition holds. */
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
