package fgu.schoox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.schoox.NotificationHelper;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import ok.OkIntentFactory;
import server.StubServer;

/**
 * S1: Robolectric creates the Application that the manifest names; its start completes, and again
 * with the user that the app's own sign-in leaves, against stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        AppUtils.setCustomDomain(server.url());
        // the device's id, which every device has and the sign-in sends
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void tearDown() {
        OpenScreens.close();
        server.stop();
    }

    @Test
    public void applicationFromManifestStartsSignedOutThenSignedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Application_FGU);
        assertSame(app, Application_Schoox.getInstance());
        assertTrue(NotificationHelper.intentFactory instanceof OkIntentFactory);
        assertEquals(0, Application_Schoox.getInstance().getUserId());

        AppUtils.getPreferences(app).edit().putString("email", "learner@example.com").putString("password", "Passw0rd!").apply();
        Activity_LoggingIn signIn = Robolectric.buildActivity(Activity_LoggingIn.class, new Intent(app, Activity_LoggingIn.class)).setup().get();
        for (int i = 0; i < 500 && !signIn.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AppUtils.isLoggedIn(app));

        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1001, Application_Schoox.getInstance().getUserId());
        assertEquals("Example Academy", Application_Schoox.getInstance().getAcademy().getName());
    }
}
