package core.schoox.dashboard.performance_reviews.reviewCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

/** Part reviews against stubs/server, signed in as learner@example.com (manager of review 7301): Y1 approve. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsJobsTest {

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
    public void managerApprovesTheReview() {
        // As Activity_PerformanceReviewsSelectJob starts it for a job of the employee.
        Intent start = new Intent(app, Activity_PerformanceReviewsReviewCard.class);
        start.putExtra("title", "2026 Annual Review");
        start.putExtra("reviewProfileId", 7101);
        start.putExtra("employeeId", 1001L);
        start.putExtra("employeePhoto", "https://files.example.com/avatars/default.png");
        start.putExtra("employeeName", "Alex Learner");
        start.putExtra("employeeJobId", "61");
        start.putExtra("employeeJobTitle", "Sales Associate");
        start.putExtra("reviewProfileCycleDate", "2026-12-31");
        Activity_PerformanceReviewsReviewCard card = Robolectric.buildActivity(Activity_PerformanceReviewsReviewCard.class, start).setup().get();
        waitUntil(() -> card.findViewById(ViewIds.w1) != null && card.findViewById(ViewIds.aa).getVisibility() == View.VISIBLE);
        assertEquals("Alex Learner", ((TextView) card.findViewById(ViewIds.P20)).getText().toString());
        assertFalse(server.store().byId("reviews", 7301).optBoolean("approved"));

        card.findViewById(ViewIds.w1).performClick();
        waitUntil(() -> server.store().byId("reviews", 7301).optBoolean("approved"));
        // The card reloads; a decided review offers no approve or reject any more.
        waitUntil(() -> card.findViewById(ViewIds.aa) != null && card.findViewById(ViewIds.aa).getVisibility() == View.GONE);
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
