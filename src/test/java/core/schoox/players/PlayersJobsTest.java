package core.schoox.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/** Part players against stubs/server, signed in as learner@example.com (user 1001): P1 play a web lecture. */
@RunWith(RobolectricTestRunner.class)
public class PlayersJobsTest {

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        // A real device always has an ANDROID_ID; the sign-in sends it as deviceId.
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

    /** P1 web page lecture: leaving the page reports it viewed; the server's lecture progress moves. */
    @Test
    public void websiteLectureReportsProgressOnPause() throws Exception {
        // As the course card starts a website lecture.
        Intent intent = new Intent(app, WebsiteViewLollipop.class);
        intent.putExtra("course_id", 3001);
        intent.putExtra("lecture_id", 7001);
        intent.putExtra("lecture_type", "website");
        intent.putExtra("url", server.url() + "/lecture/7001.html");
        intent.putExtra("nolecture", "Welcome page");
        ActivityController<WebsiteViewLollipop> c = Robolectric.buildActivity(WebsiteViewLollipop.class, intent).setup();
        c.pause();
        waitUntil(() -> server.store().first("lectureProgress", "lectureId", 7001) != null
                && server.store().first("lectureProgress", "lectureId", 7001).optInt("views") == 1);
        JSONObject row = server.store().first("lectureProgress", "lectureId", 7001);
        assertEquals(100.0, row.getDouble("progress"), 0.001);
        assertEquals(1001, row.getInt("userId"));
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
