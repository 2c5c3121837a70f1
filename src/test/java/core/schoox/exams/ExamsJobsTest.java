package core.schoox.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;

import app.data.local.ExamAnswer;
import app.data.local.ExamDataSource;
import app.data.local.OfflineContentManager;
import app.data.local.OfflineSyncManager;
import core.schoox.db.offline.Database_Offline;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import server.StubServer;

/**
 * Part exams against stubs/server, signed in as learner@example.com (user 1001, open attempt 9101 of
 * exam 71): E4 an answer kept offline is sent by the sync and leaves the local queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamsJobsTest {

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The sync runs only online; a device on a network reports an internet capability.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        ((ShadowNetworkCapabilities) Shadow.extract(capabilities)).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        ((ShadowConnectivityManager) Shadow.extract(connectivity)).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        server = StubServer.start(0);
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
    public void answerKeptOfflineIsSentLater() {
        ExamDataSource dao = Database_Offline.getInstance(app).getOfflineDao();
        ExamAnswer answer = new ExamAnswer();
        answer.setExamId(71);
        answer.setAttemptId(9101);
        answer.setAnswerId(7101);
        answer.setQuestionId(app.getUserId());
        answer.setAnswerType(1);
        answer.setChoiceIndex(0);
        answer.setStatus(1);
        answer.setRealStatus(1);
        answer.setPoints(2);
        new OfflineContentManager(dao).updateEntry(answer);
        waitUntil(() -> pending(dao, 0) == 1);

        OfflineSyncManager.getInstance().setPendingCount(1);
        OfflineSyncManager.getInstance().startSync(true, true, true);

        waitUntil(() -> server.store().first("examAnswers", "key", "9101:7101") != null);
        JSONObject stored = server.store().first("examAnswers", "key", "9101:7101");
        assertEquals(2, stored.optInt("points"));
        assertEquals(0, stored.optInt("youranswer"));
        waitUntil(() -> pending(dao, 0) == 0 && pending(dao, 1) == 0);
    }

    // Room refuses queries on the main thread; the app reads the queue from its sync thread too.
    private int pending(ExamDataSource dao, int isLocked) {
        try {
            return java.util.concurrent.CompletableFuture.supplyAsync(() -> dao.getPagedAnswers(app.getUserId(), isLocked, 50).size()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
