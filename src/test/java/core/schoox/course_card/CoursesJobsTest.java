package core.schoox.course_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import app.R;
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
 * Part courses against stubs/server, signed in as learner@example.com (user 1001, academy 501):
 * C2 open the card of course 3101 (not enrolled), enrol, and the card reloads enrolled.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesJobsTest {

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
    public void courseCardShowsCourseAndEnrols() throws Exception {
        // As CourseListFragment starts it for a course the learner is not enrolled in.
        Intent start = new Intent(app, Activity_CourseCard.class);
        start.putExtra("courseId", 3101);
        start.putExtra("mode", 2);
        start.putExtra("courseTitle", "Workplace Safety Basics");
        Activity_CourseCard card = Robolectric.buildActivity(Activity_CourseCard.class, start).setup().get();
        waitUntil(() -> "Enroll".equals(((Button) card.findViewById(R.id.course_card_button_enroll)).getText().toString()));
        assertEquals("Workplace Safety Basics", ((TextView) card.findViewById(R.id.course_card_title)).getText().toString());

        card.findViewById(R.id.course_card_button_enroll).performClick();
        waitUntil(() -> {
            for (org.json.JSONObject e : server.store().where("courseEnrollments", "courseId", 3101L)) {
                if (e.optLong("userId") == 1001) return true;
            }
            return false;
        });
        // The enrol result reloads the card from the server.
        waitUntil(() -> server.calls().stream().filter(c -> c.contains("course_card.php")).count() >= 2);
        // The card's follow-up request goes to the enrol link the server gave, on the same server.
        assertEquals(2, server.calls().stream().filter(c -> c.contains("actions.php?action=enroll")).count());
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
