package core.schoox.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.login.mfa.Activity_MFAInput;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.resources2.ViewIds;
import server.StubServer;

/**
 * Part signin's jobs through the app's own code against StubServer, pointed at through the app's
 * custom-domain setting: the sign-in (Activity_LoggingIn's token request and academies call, as the
 * login screen starts it), a refused password, and the two-factor step.
 */
@RunWith(RobolectricTestRunner.class)
public class SigninJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        AppUtils.setCustomDomain(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SharedPreferences prefs() {
        return AppUtils.getPreferences(ApplicationProvider.getApplicationContext());
    }

    /** What the login screen leaves before it starts Activity_LoggingIn with no extras. */
    private static void enterCredentials(String email, String password) {
        prefs().edit().putString("email", email).putString("password", password).apply();
        AppUtils.setLoginState(ApplicationProvider.getApplicationContext(), 0);
    }

    /** Runs the screen until it finishes (its task talks to the server on a background thread). */
    private static <T extends Activity> T runUntilFinished(ActivityController<T> controller) throws InterruptedException {
        T activity = controller.setup().get();
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("screen did not finish", activity.isFinishing());
        return activity;
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static Activity_LoggingIn signIn(Intent intent) throws InterruptedException {
        return runUntilFinished(Robolectric.buildActivity(Activity_LoggingIn.class, intent));
    }

    @Test
    public void signInStoresSessionAndOpensHome() throws Exception {
        enterCredentials("learner@example.com", "Passw0rd!");
        Activity_LoggingIn activity = signIn(new Intent(ApplicationProvider.getApplicationContext(), Activity_LoggingIn.class));

        assertEquals("core.schoox.Activity_Home", next(activity).getComponent().getClassName());
        assertTrue(AppUtils.isLoggedIn(activity));
        assertEquals("1001", prefs().getString("userid", ""));
        assertEquals(server.store().list("sessions").get(0).getString("token"), AppUtils.getJwtToken(activity));
        assertEquals("Example Academy", new JSONObject(prefs().getString("newAcademiesJson", "")).getJSONObject("academy").getString("name"));
        assertEquals(AppUtils.getAppVersion(activity), prefs().getString("forceRelogin", ""));
        assertEquals(501, Application_Schoox.getInstance().getAcademy().getId());
    }

    @Test
    public void wrongPasswordReturnsToLoginWithServerMessage() throws Exception {
        enterCredentials("learner@example.com", "wrong-pass");
        Activity_LoggingIn activity = signIn(new Intent(ApplicationProvider.getApplicationContext(), Activity_LoggingIn.class));

        assertEquals("fgu.schoox.Activity_FGULogin", next(activity).getComponent().getClassName());
        assertEquals("Invalid credentials.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.isLoggedIn(activity));
        assertEquals("", prefs().getString("password", ""));
    }

    @Test
    public void changedAcademyBecomesCurrentOnLightSignIn() throws Exception {
        enterCredentials("learner@example.com", "Passw0rd!");
        signIn(new Intent(ApplicationProvider.getApplicationContext(), Activity_LoggingIn.class));

        // As Activity_ChangeAcademy starts it: the session kept, the chosen academy sent.
        Intent change = new Intent(ApplicationProvider.getApplicationContext(), Activity_LoggingIn.class)
                .putExtra("light", true).putExtra("academyId", 502).putExtra("skipQuickLogin", true);
        Activity_LoggingIn activity = signIn(change);

        assertEquals("core.schoox.Activity_Home", next(activity).getComponent().getClassName());
        assertEquals("Second Academy", new JSONObject(prefs().getString("newAcademiesJson", "")).getJSONObject("academy").getString("name"));
        assertEquals(1, server.store().list("sessions").size());
    }

    @Test
    public void twoFactorCodeByEmailLetsTheSignInThrough() throws Exception {
        enterCredentials("secure@example.com", "S3cure!pass");
        Activity_LoggingIn loggingIn = signIn(new Intent(ApplicationProvider.getApplicationContext(), Activity_LoggingIn.class));
        assertEquals(Activity_MFAInput.class.getName(), next(loggingIn).getComponent().getClassName());

        ActivityController<Activity_MFAInput> controller = Robolectric.buildActivity(Activity_MFAInput.class);
        Activity_MFAInput mfa = controller.setup().get();
        for (int i = 0; i < 200 && !mfa.findViewById(ViewIds.email_button).isShown(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        mfa.findViewById(ViewIds.email_button).performClick();
        String code = "";
        for (int i = 0; i < 200 && code.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            code = server.store().byId("mfaUsers", 1002).optString("emailCode");
        }
        for (int i = 0; i < 200 && !mfa.findViewById(ViewIds.code_entry_layout).isShown(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) mfa.findViewById(ViewIds.code_input)).setText(code);
        mfa.findViewById(ViewIds.verify_button).performClick();
        runUntilFinishedStarted(mfa);

        Intent back = next(mfa);
        assertEquals(Activity_LoggingIn.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("light", false));
        Activity_LoggingIn again = signIn(back);
        assertEquals("core.schoox.Activity_Home", next(again).getComponent().getClassName());
    }

    private static void runUntilFinishedStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("screen did not finish", activity.isFinishing());
    }

    @Test
    public void wrongTwoFactorCodeKeepsTheScreenAndCountsTheAttempt() throws Exception {
        enterCredentials("secure@example.com", "S3cure!pass");
        signIn(new Intent(ApplicationProvider.getApplicationContext(), Activity_LoggingIn.class));

        Activity_MFAInput mfa = Robolectric.buildActivity(Activity_MFAInput.class).setup().get();
        for (int i = 0; i < 200 && !mfa.findViewById(ViewIds.authenticator_button).isShown(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        mfa.findViewById(ViewIds.authenticator_button).performClick();
        ((EditText) mfa.findViewById(ViewIds.code_input)).setText("111111");
        mfa.findViewById(ViewIds.verify_button).performClick();
        for (int i = 0; i < 200 && server.store().byId("mfaUsers", 1002).optInt("failedAttempts") == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, server.store().byId("mfaUsers", 1002).optInt("failedAttempts"));
        assertTrue(mfa.findViewById(ViewIds.error_text).isShown());
        assertFalse(mfa.isFinishing());
    }
}
