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
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import core.schoox.Activity_Home;
import core.schoox.login.biometrics.Activity_SetupQuickLogin;
import fgu.schoox.Activity_FGULogin;
import fgu.schoox.FromLauncher;
import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import app.server.ServerEnvironment;
import core.schoox.change_staging.Activity_ChangeStaging;
import core.schoox.login.biometrics.Activity_QuickLogin;
import core.schoox.login.mfa.Activity_MFAInput;
import core.schoox.login.mfa.Activity_WebAuth;
import core.schoox.settings.my_settings.password_recovery_questions.Activity_PasswordRecoveryQuestions;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowToast;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part signin's jobs against StubServer, pointed at through the app's custom-domain
 * setting: from the launcher screen (e-mail and password typed, Login), home's side menu and
 * Settings, the links of e-mails as the system opens them, and the notification of a web sign-in's
 * push; the device's biometric prompt is the device's.
 */
@RunWith(RobolectricTestRunner.class)
public class SigninJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        freshOfflineStore();
        server = StubServer.start(0);
        OpenScreens.track();
        AppUtils.setCustomDomain(server.url());
    }

    @After
    public void tearDown() {
        OpenScreens.close();
        server.stop();
    }

    /**
     * A new device's offline store: the offline database and sync manager that the application's
     * start opened would otherwise send an earlier test's pending items on the serial task queue.
     */
    private static void freshOfflineStore() throws ReflectiveOperationException {
        for (Class<?> single : new Class<?>[]{core.schoox.db.offline.Database_Offline.class, app.data.local.OfflineSyncManager.class}) {
            java.lang.reflect.Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static SharedPreferences prefs() {
        return AppUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Runs the sign-in screen of this intent until it finishes (its task talks to the server on a background thread). */
    private static Activity_LoggingIn signIn(Intent intent) {
        Activity_LoggingIn signingIn = (Activity_LoggingIn) FromLauncher.start(intent);
        FromLauncher.waitUntil(signingIn::isFinishing);
        return signingIn;
    }

    /** Side menu, Sign out, OK on the confirmation: returns the launcher screen that opens. */
    private static Activity signOut(Activity_Home home) {
        FromLauncher.openAccountEntries(home);
        assertNull(FromLauncher.openMenu(home, "Sign out"));
        FromLauncher.confirm(home.getSupportFragmentManager(), "logout");
        shadowOf(Looper.getMainLooper()).idle();
        return FromLauncher.next(home);
    }

    @Test
    public void signInStoresSessionAndOpensHome() throws Exception {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");

        assertTrue(AppUtils.isLoggedIn(home));
        assertEquals("1001", prefs().getString("userid", ""));
        assertEquals(server.store().list("sessions").get(0).getString("token"), AppUtils.getJwtToken(home));
        assertEquals("Example Academy", new JSONObject(prefs().getString("newAcademiesJson", "")).getJSONObject("academy").getString("name"));
        assertEquals(AppUtils.getAppVersion(home), prefs().getString("forceRelogin", ""));
        assertEquals(AppUtils.getVersionCode(), prefs().getInt("forceLogoutVersionCode", 0));
        assertEquals(501, Application_Schoox.getInstance().getAcademy().getId());
        // The user's date format is loaded with the sign-in (the user's seeded format, 1).
        assertEquals(1, Application_Schoox.getInstance().getDateFormat().getId());
        assertEquals("MMM d, yyyy", Application_Schoox.getInstance().getDateFormat().getFormatClient());
    }

    @Test
    public void wrongPasswordReturnsToLoginWithServerMessage() throws Exception {
        Activity activity = FromLauncher.logIn("learner@example.com", "wrong-pass");

        assertEquals("fgu.schoox.Activity_FGULogin", next(activity).getComponent().getClassName());
        assertEquals("Invalid credentials.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.isLoggedIn(activity));
        assertEquals("", prefs().getString("password", ""));
    }

    /** The keyboard's Done on an empty password keeps the launcher screen: no sign-in starts. */
    @Test
    public void keyboardDoneWithoutPasswordStaysOnLogin() throws Exception {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        android.app.Application app = RuntimeEnvironment.getApplication();
        Activity login = FromLauncher.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((EditText) login.findViewById(fgu.schoox.R.id.email)).setText("learner@example.com");
        EditText password = login.findViewById(fgu.schoox.R.id.password);
        password.requestFocus();
        password.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /**
     * On the launcher screen shown: e-mail and password typed, Login tapped, while a request of the
     * signed-out screens comes back late, after the server has revoked their session; the sign-in
     * goes on to home.
     */
    private Activity_Home signInWhileTheOldScreensAnswer(Activity launcher) {
        ((EditText) launcher.findViewById(fgu.schoox.R.id.email)).setText("learner@example.com");
        ((EditText) launcher.findViewById(fgu.schoox.R.id.password)).setText("Passw0rd!");
        FromLauncher.tap(launcher.findViewById(fgu.schoox.R.id.login));
        FromLauncher.waitUntil(() -> server.store().list("sessions").isEmpty());
        ApiService.INSTANCE.doGetRequest(AppUtils.serverUrl + "api/v2/auth/me?embed=dateFormat", true);
        Activity signingIn = FromLauncher.next(launcher);
        FromLauncher.waitUntil(signingIn::isFinishing);
        Activity home = FromLauncher.next(signingIn);
        assertEquals(Activity_Home.class, home.getClass());
        return (Activity_Home) home;
    }

    /**
     * Sign out from the side menu ends the session on the device at once and on the server; the
     * user turns auto-logout on at the launcher and signs in again straight away. The app opened again
     * from the launcher signs the user out; the sign-in straight after holds, whatever the signed-out
     * screens' requests answer meanwhile.
     */
    @Test
    public void signInSignOutAndSignInAgain() throws Exception {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Activity launcher = signOut(home);

        assertEquals(Activity_FGULogin.class, launcher.getClass());
        assertFalse(AppUtils.isLoggedIn(launcher));
        assertEquals("", AppUtils.getJwtToken(launcher));
        assertEquals("", prefs().getString("newAcademiesJson", ""));
        FromLauncher.tap(launcher.findViewById(fgu.schoox.R.id.auto_logout));
        FromLauncher.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(prefs().getBoolean("auto_logout", false));

        Activity_Home again = signInWhileTheOldScreensAnswer(launcher);
        assertFalse(again.isFinishing());
        assertTrue(AppUtils.isLoggedIn(again));
        assertEquals(1, server.store().list("sessions").size());

        // The app opened again from the launcher: auto-logout ends the session there, and the user signs in straight away.
        Activity autoLoggedOut = FromLauncher.start(again.getPackageManager().getLaunchIntentForPackage(again.getPackageName()));
        assertEquals(Activity_FGULogin.class, autoLoggedOut.getClass());
        assertEquals("", AppUtils.getJwtToken(autoLoggedOut));
        Activity_Home afterAutoLogout = signInWhileTheOldScreensAnswer(autoLoggedOut);
        assertFalse(afterAutoLogout.isFinishing());
        assertTrue(AppUtils.isLoggedIn(afterAutoLogout));
        assertFalse(prefs().contains("password"));
        assertEquals(server.store().list("sessions").get(0).getString("token"), AppUtils.getJwtToken(afterAutoLogout));
    }

    /** The sign-out link of an e-mail ends the session on the device and on the server. */
    @Test
    public void emailLogoutLinkSignsOut() throws Exception {
        FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Activity link = FromLauncher.openLink("https://app.learning.example/logout");

        assertEquals("Activity_EmailLogout", link.getClass().getSimpleName());
        assertEquals(Activity_FGULogin.class, FromLauncher.next(link).getClass());
        assertFalse(AppUtils.isLoggedIn(link));
        FromLauncher.waitUntil(() -> server.store().list("sessions").isEmpty());
    }

    /** An invitation link from an e-mail: the academy is shown with the invited role, and joined. */
    @Test
    public void joinAcademyFromTheInvitationLink() throws Exception {
        FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Activity link = FromLauncher.openLink("https://app.learning.example/join-academy?acadId=503&linker=inv-503-learner");
        FromLauncher.waitUntil(link::isFinishing);
        Activity join = FromLauncher.next(link);
        assertEquals("Activity_JoinAcademy", join.getClass().getSimpleName());
        Button joinButton = join.findViewById(ViewIds.joinButton);
        FromLauncher.waitUntil(() -> "Join as Employee".contentEquals(joinButton.getText()));
        FromLauncher.tap(joinButton);
        FromLauncher.waitUntil(join::isFinishing);
        assertTrue(server.store().byId("users", 1001).getJSONArray("academyIds").toString().contains("503"));
    }

    /** The academy row's Change lists the user's academies; choosing one signs in to it lightly. */
    @Test
    public void changeAcademyFromTheSideMenu() throws Exception {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        RecyclerView menu = home.findViewById(ViewIds.listLibraries);
        FromLauncher.openDrawer(home);
        int row = 0;
        while (menu.getAdapter().getItemViewType(row) != 3) row++;
        FromLauncher.tap(FromLauncher.row(menu, row).findViewById(ViewIds.change_academy));
        Activity change = FromLauncher.next(home);
        RecyclerView academies = change.findViewById(ViewIds.recyclerView);
        FromLauncher.waitUntil(() -> academies.getAdapter() != null && academies.getAdapter().getItemCount() == 2);
        // The spinner shows only while a chosen academy loads.
        assertFalse(change.findViewById(ViewIds.loadingLayout).isShown());
        // Both academies show at once: the second row is on the screen before any swipe inside the list.
        FromLauncher.layOut(academies.getRootView());
        RecyclerView.ViewHolder shown = academies.findViewHolderForAdapterPosition(1);
        assertNotNull("the second academy is not on the screen", shown);
        assertEquals("Second Academy", FromLauncher.read(shown.itemView.findViewById(ViewIds.academyName)));
        FromLauncher.tap(shown.itemView);
        FromLauncher.waitUntil(change::isFinishing);
        Activity_LoggingIn signingIn = (Activity_LoggingIn) FromLauncher.next(change);
        FromLauncher.waitUntil(signingIn::isFinishing);
        Activity_Home second = (Activity_Home) FromLauncher.next(signingIn);

        assertFalse(second.isFinishing());
        assertEquals("Second Academy", Application_Schoox.getInstance().getAcademy().getName());
        assertEquals(502, server.store().byId("users", 1001).getInt("currentAcademyId"));
        assertEquals(1, server.store().list("sessions").size());
    }

    @Test
    public void twoFactorCodeByEmailLetsTheSignInThrough() throws Exception {
        Activity loggingIn = FromLauncher.logIn("secure@example.com", "S3cure!pass");
        Activity_MFAInput mfa = (Activity_MFAInput) FromLauncher.next(loggingIn);
        // The methods are shown once the options and the user's settings have loaded.
        FromLauncher.waitUntil(() -> mfa.findViewById(ViewIds.loading_view).getVisibility() == View.GONE);
        FromLauncher.tap(mfa.findViewById(ViewIds.email_button));
        FromLauncher.waitUntil(() -> mfa.findViewById(ViewIds.code_entry_layout).isShown());
        String code = server.store().byId("mfaUsers", 1002).optString("emailCode");
        assertEquals(6, code.length());
        ((EditText) mfa.findViewById(ViewIds.code_input)).setText(code);
        FromLauncher.tap(mfa.findViewById(ViewIds.verify_button));
        FromLauncher.waitUntil(mfa::isFinishing);

        Intent back = next(mfa);
        assertEquals(Activity_LoggingIn.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("light", false));
        Activity_LoggingIn again = signIn(back);
        assertEquals("core.schoox.Activity_Home", next(again).getComponent().getClassName());
    }

    @Test
    public void wrongTwoFactorCodeKeepsTheScreenAndCountsTheAttempt() throws Exception {
        Activity_MFAInput mfa = (Activity_MFAInput) FromLauncher.next(FromLauncher.logIn("secure@example.com", "S3cure!pass"));
        FromLauncher.waitUntil(() -> mfa.findViewById(ViewIds.loading_view).getVisibility() == View.GONE);
        FromLauncher.tap(mfa.findViewById(ViewIds.authenticator_button));
        ((EditText) mfa.findViewById(ViewIds.code_input)).setText("111111");
        FromLauncher.tap(mfa.findViewById(ViewIds.verify_button));
        FromLauncher.waitUntil(() -> mfa.findViewById(ViewIds.error_text).isShown());

        assertEquals(1, server.store().byId("mfaUsers", 1002).optInt("failedAttempts"));
        assertTrue(mfa.findViewById(ViewIds.error_text).isShown());
        assertFalse(mfa.isFinishing());

        // The field tapped clears the code; the first digit typed again shows in its box.
        FromLauncher.tap(mfa.findViewById(ViewIds.code_input));
        FromLauncher.type(mfa.findViewById(ViewIds.code_input), "4");
        assertEquals("4", FromLauncher.text(mfa, ViewIds.digit1));
    }

    /** Settings, Change Server, the custom domain typed: the session ends and the next sign-in goes to that server. */
    @Test
    public void customDomainChosenFromSettingsServesTheSignIn() throws Exception {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        FromLauncher.openDrawer(home);
        FromLauncher.tap(home.findViewById(ViewIds.settingsLayout));
        Activity settings = FromLauncher.next(home);
        FromLauncher.tapRow(settings.findViewById(ViewIds.recyclerView), "Change Server");
        Activity_ChangeStaging screen = (Activity_ChangeStaging) FromLauncher.next(settings);
        RecyclerView list = screen.findViewById(ViewIds.recyclerView);
        int row = Arrays.asList(ServerEnvironment.values()).indexOf(ServerEnvironment.CUSTOM_DOMAIN);
        FromLauncher.tap(FromLauncher.row(list, row));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(server.url());
        FromLauncher.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(server.url() + "/api/v1/token/", AppUtils.authUrl);
        // A server change ends the session: the user signs in again on the chosen server, straight away.
        assertFalse(AppUtils.isLoggedIn(screen));

        int before = (int) server.calls().stream().filter(call -> call.startsWith("POST /api/v1/token ")).count();
        FromLauncher.signIn("learner@example.com", "Passw0rd!");
        assertEquals(before + 1, server.calls().stream().filter(call -> call.startsWith("POST /api/v1/token ")).count());
    }

    /** Side menu, My Settings, Password recovery questions: three answers saved with the current password. */
    @Test
    public void recoveryAnswersAreSavedWithTheCurrentPassword() throws Exception {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        FromLauncher.openAccountEntries(home);
        Activity mySettings = FromLauncher.openMenu(home, "My Settings");
        RecyclerView rows = mySettings.findViewById(ViewIds.recyclerView);
        FromLauncher.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 3);
        FromLauncher.tapRow(rows, "Password recovery questions");
        Activity_PasswordRecoveryQuestions screen = (Activity_PasswordRecoveryQuestions) FromLauncher.next(mySettings);
        // the form shows once the questions have loaded, in place of the spinner
        FromLauncher.shown(screen, ViewIds.oE);
        assertFalse(screen.findViewById(ViewIds.vs).isShown());
        // the member answers once the screen has loaded its questions and settled
        OpenScreens.awaitRequests();
        FromLauncher.type(screen.findViewById(ViewIds.uk), "Rex");
        FromLauncher.type(screen.findViewById(ViewIds.BE), "Lyon");
        FromLauncher.type(screen.findViewById(ViewIds.CJ), "Beetle");
        // the current password shows masked from the start
        assertTrue(((EditText) screen.findViewById(ViewIds.Rv)).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        FromLauncher.type(screen.findViewById(ViewIds.Rv), "Passw0rd!");
        FromLauncher.tap(screen.findViewById(ViewIds.MD));
        FromLauncher.waitUntil(() -> server.store().byId("recoveryAnswers", 1001) != null);

        JSONArray saved = server.store().byId("recoveryAnswers", 1001).getJSONArray("questions");
        assertEquals(3, saved.length());
        assertEquals(1, saved.getJSONObject(0).getInt("question"));
        assertEquals("Rex", saved.getJSONObject(0).getString("answer"));
    }

    /**
     * A web sign-in's push (its code, and in its "store" the url to answer, which names the request by
     * its id) reaches the app's messaging service, which posts a notification; the tap opens the screen
     * of its content intent, which opens the web sign-in screen. The tapped notification clears (auto-cancel).
     */
    private static Activity_WebAuth webAuthFromPush(int id, String code) throws Exception {
        Intent push = new Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("type", "two_factor_authentication").putExtra("alert", "Trying to log in?").putExtra("code", code)
                .putExtra("store", new JSONObject().put("url", "api/v2/two-factor-authentication/validate-code?webLogin=" + id).toString());
        org.robolectric.android.controller.ServiceController<core.schoox.push_notifications.MyFcmListenerService> service =
                Robolectric.buildService(core.schoox.push_notifications.MyFcmListenerService.class, push).create().startCommand(0, 1);
        android.app.NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        FromLauncher.waitUntil(() -> shadowOf(notifications).size() == 1);
        android.app.Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Trying to log in?", shadowOf(posted).getContentText().toString());
        service.destroy();
        Activity link = FromLauncher.start(shadowOf(posted.contentIntent).getSavedIntent());
        notifications.cancelAll();
        FromLauncher.waitUntil(link::isFinishing);
        return (Activity_WebAuth) FromLauncher.next(link);
    }

    /**
     * A web sign-in approved from the phone ("Yes"); of two pending ones, the older denied ("No") from
     * its push: that one is denied, the newer stays pending.
     */
    @Test
    public void webSignInIsApprovedOrDeniedFromThePhone() throws Exception {
        FromLauncher.logIn("secure@example.com", "S3cure!pass");

        Activity_WebAuth screen = webAuthFromPush(1, "731904");
        FromLauncher.tap(screen.findViewById(ViewIds.approve_button));
        FromLauncher.waitUntil(screen::isFinishing);
        assertEquals("approved", server.store().byId("webLogins", 1).getString("status"));

        server.store().insert("webLogins", new JSONObject().put("id", 2).put("userId", 1002).put("code", "580214").put("status", "pending"));
        server.store().insert("webLogins", new JSONObject().put("id", 3).put("userId", 1002).put("code", "664402").put("status", "pending"));
        Activity_WebAuth deny = webAuthFromPush(2, "580214");
        FromLauncher.tap(deny.findViewById(ViewIds.deny_button));
        FromLauncher.waitUntil(deny::isFinishing);
        assertEquals("denied", server.store().byId("webLogins", 2).getString("status"));
        assertEquals("pending", server.store().byId("webLogins", 3).getString("status"));
    }

    /** A request that is no longer pending keeps the screen up and says so. */
    @Test
    public void staleWebSignInShowsTheError() throws Exception {
        FromLauncher.logIn("secure@example.com", "S3cure!pass");
        server.store().update("webLogins", 1, new JSONObject().put("status", "approved"));

        Activity_WebAuth screen = webAuthFromPush(1, "731904");
        FromLauncher.tap(screen.findViewById(ViewIds.approve_button));
        FromLauncher.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(screen.isFinishing());
    }

    /** The device's biometric prompt recognises the finger: it reports success to the screen's prompt callback. */
    @SuppressWarnings("unchecked")
    private static void biometricPromptSucceeds(androidx.fragment.app.FragmentActivity screen) throws Exception {
        Class<? extends androidx.lifecycle.ViewModel> type = (Class<? extends androidx.lifecycle.ViewModel>) Class.forName("androidx.biometric.BiometricViewModel");
        Object prompt = new androidx.lifecycle.ViewModelProvider(screen).get(type);
        java.lang.reflect.Method callback = type.getDeclaredMethod("getClientCallback");
        callback.setAccessible(true);
        java.lang.reflect.Constructor<androidx.biometric.BiometricPrompt.AuthenticationResult> result =
                androidx.biometric.BiometricPrompt.AuthenticationResult.class.getDeclaredConstructor(androidx.biometric.BiometricPrompt.CryptoObject.class, int.class);
        result.setAccessible(true);
        ((androidx.biometric.BiometricPrompt.AuthenticationCallback) callback.invoke(prompt))
                .onAuthenticationSucceeded(result.newInstance(null, androidx.biometric.BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A device with an enrolled biometric: the sign-in offers Quick Login, which the user sets up with
     * the finger; home opens.
     */
    private static Activity quickLoginSetUp() throws Exception {
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        Activity setup = FromLauncher.next(FromLauncher.logIn("learner@example.com", "Passw0rd!"));
        assertEquals(Activity_SetupQuickLogin.class, setup.getClass());
        // No progress shows while the user sets Quick Login up; the close button is there to leave.
        assertFalse(setup.findViewById(ViewIds.pbSetupProgress).isShown());
        FromLauncher.reachable(setup.findViewById(ViewIds.ivCloseQuick));
        FromLauncher.tap(setup.findViewById(ViewIds.btContinueQuick));
        FromLauncher.waitUntil(() -> ((androidx.fragment.app.FragmentActivity) setup).getSupportFragmentManager().findFragmentByTag("setupBiometrics") != null);
        biometricPromptSucceeds((androidx.fragment.app.FragmentActivity) setup);
        assertFalse(setup.findViewById(ViewIds.pbSetupProgress).isShown());
        FromLauncher.tap(setup.findViewById(ViewIds.btFinishQuick));
        return FromLauncher.next(setup);
    }

    /** The app started again from the launcher, as the user does: the screen that the launcher opens. */
    private static Activity startAgain() {
        Application_Schoox app = Application_Schoox.getInstance();
        Activity launcher = FromLauncher.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return FromLauncher.next(launcher);
    }

    /**
     * A device with an enrolled biometric: the sign-in offers Quick Login; once set up, home's
     * first run keeps it, and the next start from the launcher asks for it and opens home.
     */
    @Test
    public void quickLoginSetUpAtSignInLocksTheNextStart() throws Exception {
        Activity home = quickLoginSetUp();
        assertEquals(Activity_Home.class, home.getClass());
        assertFalse(home.isFinishing());
        assertTrue(AppUtils.isQuickLoginEnabled());

        Activity_QuickLogin quickLogin = (Activity_QuickLogin) startAgain();
        assertEquals(View.GONE, quickLogin.findViewById(ViewIds.btSignOut).getVisibility()); // Sign Out only after a failed scan
        biometricPromptSucceeds(quickLogin);
        Activity again = FromLauncher.next(quickLogin);
        assertEquals(Activity_Home.class, again.getClass());
        assertFalse(again.isFinishing());
    }

    /**
     * The screen turns while Quick Login's biometric step shows; Continue asks for the finger again, which
     * sets Quick Login up, and Finish opens home.
     */
    @Test
    public void quickLoginSetUpGoesOnAfterTheScreenTurns() throws Exception {
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        Activity setup = FromLauncher.next(FromLauncher.logIn("learner@example.com", "Passw0rd!"));
        FromLauncher.tap(setup.findViewById(ViewIds.btContinueQuick));
        FromLauncher.waitUntil(() -> ((androidx.fragment.app.FragmentActivity) setup).getSupportFragmentManager().findFragmentByTag("setupBiometrics") != null);
        Activity turned = FromLauncher.turned(setup);
        FromLauncher.tap(turned.findViewById(ViewIds.btContinueQuick));
        biometricPromptSucceeds((androidx.fragment.app.FragmentActivity) turned);
        assertTrue(AppUtils.isQuickLoginEnabled());
        FromLauncher.tap(turned.findViewById(ViewIds.btFinishQuick));
        assertEquals(Activity_Home.class, FromLauncher.next(turned).getClass());
    }

    /**
     * The lock screen after a failed scan: Sign Out, OK on "Quick Login will be reset", signs out and resets
     * Quick Login, so the next member who signs in on the phone is offered its setup.
     */
    @Test
    public void lockScreenSignOutResetsQuickLoginForTheNextMember() throws Exception {
        quickLoginSetUp();
        Activity_QuickLogin lock = (Activity_QuickLogin) startAgain();
        biometricPromptFails(lock);
        FromLauncher.tap(lock.findViewById(ViewIds.btSignOut));
        FromLauncher.confirm(lock.getSupportFragmentManager(), "SchooxAlertDialogFragment");
        FromLauncher.waitUntil(lock::isFinishing);
        assertFalse(AppUtils.isLoggedIn(lock));

        Activity next = FromLauncher.next(FromLauncher.logIn("nora.peer@example.com", "Passw0rd!"));
        assertEquals(Activity_SetupQuickLogin.class, next.getClass());
    }

    /** The device's biometric prompt gives up on the finger (the user cancels it): it reports the error to the screen's prompt callback. */
    @SuppressWarnings("unchecked")
    private static void biometricPromptFails(androidx.fragment.app.FragmentActivity screen) throws Exception {
        Class<? extends androidx.lifecycle.ViewModel> type = (Class<? extends androidx.lifecycle.ViewModel>) Class.forName("androidx.biometric.BiometricViewModel");
        Object prompt = new androidx.lifecycle.ViewModelProvider(screen).get(type);
        java.lang.reflect.Method callback = type.getDeclaredMethod("getClientCallback");
        callback.setAccessible(true);
        ((androidx.biometric.BiometricPrompt.AuthenticationCallback) callback.invoke(prompt))
                .onAuthenticationError(androidx.biometric.BiometricPrompt.ERROR_NEGATIVE_BUTTON, "Cancel");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An e-mail link opens its screen straight away for a Quick Login user back within five
     * minutes; after longer away from the app the link asks for Quick Login first.
     */
    @Test
    public void linkAsksAQuickLoginUserForItAfterFiveMinutesAway() throws Exception {
        quickLoginSetUp();
        String link = "https://app.learning.example/curriculum?source=email&acadId=501&tpId=4101";

        // The app went to the background a minute ago.
        prefs().edit().putLong("lastActiveTime", System.currentTimeMillis() / 1000 - 60).apply();
        Activity soon = FromLauncher.openLink(link);
        FromLauncher.waitUntil(soon::isFinishing);
        assertEquals("core.schoox.curricula.Activity_CurriculumCardNew", next(soon).getComponent().getClassName());

        // Ten minutes ago, and the sign-in before that.
        prefs().edit().putLong("lastActiveTime", System.currentTimeMillis() / 1000 - 600).putString("lastlogin", "2020-01-01 10:00:00").apply();
        Activity later = FromLauncher.openLink(link);
        assertEquals(Activity_QuickLogin.class.getName(), next(later).getComponent().getClassName());
        assertTrue(AppUtils.isLoggedIn(later));
    }

    /**
     * More than two hours after the last sign-in: the start from the launcher asks for Quick Login,
     * then signs in again lightly and opens home.
     */
    @Test
    public void quickLoginAfterTwoHoursSignsInAgainLightly() throws Exception {
        quickLoginSetUp();
        // Time has passed: the last sign-in, as the app keeps it, lies more than two hours back.
        prefs().edit().putString("lastlogin", "2020-01-01 10:00:00").apply();

        Activity_QuickLogin lock = (Activity_QuickLogin) startAgain();
        biometricPromptSucceeds(lock);

        Intent relogin = next(lock);
        assertEquals(Activity_LoggingIn.class.getName(), relogin.getComponent().getClassName());
        assertTrue(relogin.getBooleanExtra("light", false));
        assertEquals("core.schoox.Activity_Home", next(signIn(relogin)).getComponent().getClassName());
        assertFalse("2020-01-01 10:00:00".equals(prefs().getString("lastlogin", "")));
        assertEquals(1, server.store().list("sessions").size());
    }

    /**
     * With the app's request recording turned on, the sign-in's requests and answers (the password,
     * the session's tokens) are written to the app's own storage, not to the phone's shared Documents.
     */
    @Test
    public void recordedRequestsStayInTheAppsOwnStorage() throws Exception {
        prefs().edit().putBoolean("disableHttpRecord", false).apply();
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");

        java.io.File shared = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS);
        assertFalse(new java.io.File(shared, "acme_test_output").exists());
        assertTrue(new java.io.File(home.getFilesDir(), "Documents/acme_test_output").isDirectory());
    }
}
