package core.schoox.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import app.server.ServerEnvironment;
import core.schoox.change_staging.Activity_ChangeStaging;
import core.schoox.login.biometrics.Activity_QuickLogin;
import core.schoox.login.mfa.Activity_MFAInput;
import core.schoox.login.mfa.Activity_WebAuth;
import core.schoox.settings.my_settings.password_recovery_questions.Activity_PasswordRecoveryQuestions;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import fgu.schoox.Activity_Logout;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowToast;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part signin's jobs through the app's own code against StubServer, pointed at through the app's
 * custom-domain setting; each screen is started with the intent its caller builds, after the
 * sign-in that Activity_LoggingIn makes (token request, academies call) as the login screen starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SigninJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = StubServer.start(0);
        OpenScreens.track();
        AppUtils.setCustomDomain(server.url());
    }

    @After
    public void tearDown() {
        OpenScreens.close();
        server.stop();
    }

    private static SharedPreferences prefs() {
        return AppUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    /** What the login screen leaves before it starts Activity_LoggingIn with no extras. */
    private static void enterCredentials(String email, String password) {
        prefs().edit().putString("email", email).putString("password", password).apply();
        AppUtils.setLoginState(RuntimeEnvironment.getApplication(), 0);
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

    /** A device without an enrolled biometric: sign-in offers no Quick Login setup and goes home. */
    private static void noBiometricEnrolled() {
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
    }

    @Test
    public void signInStoresSessionAndOpensHome() throws Exception {
        noBiometricEnrolled();
        enterCredentials("learner@example.com", "Passw0rd!");
        Activity_LoggingIn activity = signIn(new Intent(RuntimeEnvironment.getApplication(), Activity_LoggingIn.class));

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
        Activity_LoggingIn activity = signIn(new Intent(RuntimeEnvironment.getApplication(), Activity_LoggingIn.class));

        assertEquals("fgu.schoox.Activity_FGULogin", next(activity).getComponent().getClassName());
        assertEquals("Invalid credentials.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.isLoggedIn(activity));
        assertEquals("", prefs().getString("password", ""));
    }

    @Test
    public void changedAcademyBecomesCurrentOnLightSignIn() throws Exception {
        enterCredentials("learner@example.com", "Passw0rd!");
        signIn(new Intent(RuntimeEnvironment.getApplication(), Activity_LoggingIn.class));

        // As Activity_ChangeAcademy starts it: the session kept, the chosen academy sent.
        Intent change = new Intent(RuntimeEnvironment.getApplication(), Activity_LoggingIn.class)
                .putExtra("light", true).putExtra("academyId", 502).putExtra("skipQuickLogin", true);
        Activity_LoggingIn activity = signIn(change);

        assertEquals("core.schoox.Activity_Home", next(activity).getComponent().getClassName());
        assertEquals("Second Academy", new JSONObject(prefs().getString("newAcademiesJson", "")).getJSONObject("academy").getString("name"));
        assertEquals(1, server.store().list("sessions").size());
    }

    @Test
    public void twoFactorCodeByEmailLetsTheSignInThrough() throws Exception {
        enterCredentials("secure@example.com", "S3cure!pass");
        Activity_LoggingIn loggingIn = signIn(new Intent(RuntimeEnvironment.getApplication(), Activity_LoggingIn.class));
        assertEquals(Activity_MFAInput.class.getName(), next(loggingIn).getComponent().getClassName());

        ActivityController<Activity_MFAInput> controller = Robolectric.buildActivity(Activity_MFAInput.class);
        Activity_MFAInput mfa = controller.setup().get();
        // The methods are shown once the options and the user's settings have loaded.
        waitFor(() -> mfa.findViewById(ViewIds.loading_view).getVisibility() == View.GONE);
        mfa.findViewById(ViewIds.email_button).performClick();
        waitFor(() -> mfa.findViewById(ViewIds.code_entry_layout).isShown());
        String code = server.store().byId("mfaUsers", 1002).optString("emailCode");
        assertEquals(6, code.length());
        ((EditText) mfa.findViewById(ViewIds.code_input)).setText(code);
        mfa.findViewById(ViewIds.verify_button).performClick();
        waitFor(mfa::isFinishing);

        Intent back = next(mfa);
        assertEquals(Activity_LoggingIn.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("light", false));
        Activity_LoggingIn again = signIn(back);
        assertEquals("core.schoox.Activity_Home", next(again).getComponent().getClassName());
    }

    @Test
    public void wrongTwoFactorCodeKeepsTheScreenAndCountsTheAttempt() throws Exception {
        enterCredentials("secure@example.com", "S3cure!pass");
        signIn(new Intent(RuntimeEnvironment.getApplication(), Activity_LoggingIn.class));

        Activity_MFAInput mfa = Robolectric.buildActivity(Activity_MFAInput.class).setup().get();
        waitFor(() -> mfa.findViewById(ViewIds.loading_view).getVisibility() == View.GONE);
        mfa.findViewById(ViewIds.authenticator_button).performClick();
        ((EditText) mfa.findViewById(ViewIds.code_input)).setText("111111");
        mfa.findViewById(ViewIds.verify_button).performClick();
        waitFor(() -> mfa.findViewById(ViewIds.error_text).isShown());

        assertEquals(1, server.store().byId("mfaUsers", 1002).optInt("failedAttempts"));
        assertTrue(mfa.findViewById(ViewIds.error_text).isShown());
        assertFalse(mfa.isFinishing());
    }

    /** Lets background calls finish and their results reach the main thread until the check holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void customDomainChosenOnChangeStagingServesTheSignIn() throws Exception {
        AppUtils.applyEnvironment(ServerEnvironment.LIVE);
        Activity_ChangeStaging screen = Robolectric.buildActivity(Activity_ChangeStaging.class).setup().get();
        RecyclerView list = screen.findViewById(ViewIds.recyclerView);
        int row = Arrays.asList(ServerEnvironment.values()).indexOf(ServerEnvironment.CUSTOM_DOMAIN);
        list.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(server.url());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(server.url() + "/api/v1/token/", AppUtils.authUrl);
        noBiometricEnrolled();
        enterCredentials("learner@example.com", "Passw0rd!");
        Activity_LoggingIn activity = signIn(new Intent(RuntimeEnvironment.getApplication(), Activity_LoggingIn.class));
        assertEquals("core.schoox.Activity_Home", next(activity).getComponent().getClassName());
        assertTrue(server.calls().stream().anyMatch(call -> call.startsWith("POST /api/v1/token ")));
    }

    @Test
    public void signOutEndsTheSessionAndShowsLogin() throws Exception {
        enterCredentials("learner@example.com", "Passw0rd!");
        signIn(new Intent(RuntimeEnvironment.getApplication(), Activity_LoggingIn.class));

        Activity_Logout logout = Robolectric.buildActivity(Activity_Logout.class).setup().get();

        assertEquals("fgu.schoox.Activity_FGULogin", next(logout).getComponent().getClassName());
        assertFalse(AppUtils.isLoggedIn(logout));
        assertEquals("", prefs().getString("newAcademiesJson", ""));
    }

    @Test
    public void recoveryAnswersAreSavedWithTheCurrentPassword() throws Exception {
        enterCredentials("learner@example.com", "Passw0rd!");
        signIn(new Intent(RuntimeEnvironment.getApplication(), Activity_LoggingIn.class));

        // As Activity_MySettings opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_PasswordRecoveryQuestions.class)
                .putExtra("acadId", 501L).putExtra("userId", 1001L);
        Activity_PasswordRecoveryQuestions screen = Robolectric.buildActivity(Activity_PasswordRecoveryQuestions.class, intent).setup().get();
        waitFor(() -> screen.findViewById(ViewIds.oE).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(ViewIds.uk)).setText("Rex");
        ((EditText) screen.findViewById(ViewIds.BE)).setText("Lyon");
        ((EditText) screen.findViewById(ViewIds.CJ)).setText("Beetle");
        ((EditText) screen.findViewById(ViewIds.Rv)).setText("Passw0rd!");
        screen.findViewById(ViewIds.MD).performClick();
        waitFor(() -> server.store().byId("recoveryAnswers", 1001) != null);

        JSONArray saved = server.store().byId("recoveryAnswers", 1001).getJSONArray("questions");
        assertEquals(3, saved.length());
        assertEquals(1, saved.getJSONObject(0).getInt("question"));
        assertEquals("Rex", saved.getJSONObject(0).getString("answer"));
    }

    @Test
    public void webSignInIsApprovedFromThePhone() throws Exception {
        enterCredentials("secure@example.com", "S3cure!pass");
        signIn(new Intent(RuntimeEnvironment.getApplication(), Activity_LoggingIn.class));

        // As Activity_EmailWebAuth opens it from the push's code and url.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_WebAuth.class)
                .putExtra("code", "731904").putExtra("url", "api/v2/two-factor-authentication/validate-code");
        Activity_WebAuth screen = Robolectric.buildActivity(Activity_WebAuth.class, intent).setup().get();
        screen.findViewById(ViewIds.approve_button).performClick();
        waitFor(screen::isFinishing);

        assertEquals("approved", server.store().byId("webLogins", 1).getString("status"));
    }

    @Test
    public void quickLoginAfterTwoHoursSignsInAgainLightly() throws Exception {
        enterCredentials("learner@example.com", "Passw0rd!");
        signIn(new Intent(RuntimeEnvironment.getApplication(), Activity_LoggingIn.class));
        prefs().edit().putString("lastlogin", "2020-01-01 10:00:00").apply();

        // As Activity_FGULogin opens it for a user with Quick Login; the device's biometric prompt
        // reports success through the screen's listener.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_QuickLogin.class).putExtras(new Bundle());
        Activity_QuickLogin lock = Robolectric.buildActivity(Activity_QuickLogin.class, intent).setup().get();
        lock.onAuthSuccess();

        Intent relogin = next(lock);
        assertEquals(Activity_LoggingIn.class.getName(), relogin.getComponent().getClassName());
        assertTrue(relogin.getBooleanExtra("light", false));
        assertEquals("core.schoox.Activity_Home", next(signIn(relogin)).getComponent().getClassName());
        assertFalse("2020-01-01 10:00:00".equals(prefs().getString("lastlogin", "")));
        assertEquals(1, server.store().list("sessions").size());
    }
}
