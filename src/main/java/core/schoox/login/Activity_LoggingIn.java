package core.schoox.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import core.schoox.NotificationHelper;
import core.schoox.R;
import core.schoox.login.biometrics.Activity_SetupQuickLogin;
import core.schoox.login.mfa.Activity_MFAInput;
import core.schoox.settings.Activity_MySchooxTerms;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signing-in screen between the sign-in screens and home.
 * <p>
 * A full sign-in (no "light" extra) sends the credentials the caller left in the "schooxAuth"
 * preferences ("email", "password", "loginWay") through the token request; "light" keeps the
 * session's tokens and only loads the user's data again (after an academy or language change, the
 * terms, the two-factor step, or when the two-hour window of the last sign-in has passed).
 * Both then load the user's academies (the "academyId" extra, when above 0, becomes the current
 * one) and keep them under "newAcademiesJson", with "landing" (that academy's id, which the landing
 * page marks), "userid", "lastlogin" (GMT, as the login and quick-login screens parse it), "forceRelogin" (the app version home checks) and
 * "forceLogoutVersionCode" (the version code home checks).
 * Next comes the two-factor step when the server asks for it, the terms when they wait for
 * acceptance, Quick Login setup after a full sign-in on a device with biometrics (unless
 * "skipQuickLogin"), else home, once the user's date format is loaded. On a refused sign-in the sign-in screen opens again and the
 * server's message is shown.
 */
public class Activity_LoggingIn extends FragmentActivity {

    private boolean light;
    private int academyId;
    private boolean skipQuickLogin;
    private LoginTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logging_in);
        ((TextView) findViewById(R.id.loading_text)).setText(AppUtils.translate("Signing in..."));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            light = extras.getBoolean("light", false);
            academyId = extras.getInt("academyId", 0);
            skipQuickLogin = extras.getBoolean("skipQuickLogin", false);
        }

        AppUtils.isLoggingIn = true;
        task = new LoginTask();
        task.execute();
    }

    @Override
    protected void onDestroy() {
        if (task != null)
            task.cancel(false);
        super.onDestroy();
    }

    /** The result of a sign-in: the user's data as the server sent it, or the reason it failed. */
    private static class LoginResult {
        String academiesJson;
        String error;
    }

    private class LoginTask extends AsyncTask<Void, Void, LoginResult> {

        @Override
        protected LoginResult doInBackground(Void... voids) {
            LoginResult result = new LoginResult();
            if (!light) {
                try {
                    if (!ApiService.INSTANCE.sendLoginRequest(getApplicationContext())) {
                        result.error = AppUtils.translate("Something went wrong. Please try again.");
                        return result;
                    }
                } catch (RuntimeException e) {
                    // sendLoginRequest throws the server's message (a wrong password, a deploy).
                    result.error = e.getMessage();
                    return result;
                }
            }

            String url = AppUtils.baseUrl + "mobile/login.php?action=get_academies";
            if (academyId > 0)
                url += "&acadId=" + academyId;
            String response = ApiService.INSTANCE.doGetRequest(url, true);
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("userId")) {
                    result.academiesJson = response;
                } else {
                    result.error = json.optString("message", AppUtils.translate("Something went wrong. Please try again."));
                }
            } catch (JSONException | NullPointerException e) {
                AppUtils.logError(e);
                result.error = AppUtils.translate("Something went wrong. Please try again.");
            }
            return result;
        }

        @Override
        protected void onPostExecute(LoginResult result) {
            AppUtils.isLoggingIn = false;
            if (result.academiesJson == null) {
                onLoginFailed(result.error);
            } else {
                onLoggedIn(result.academiesJson);
            }
        }
    }

    private void onLoginFailed(String message) {
        SharedPreferences prefs = AppUtils.getPreferences(this);
        prefs.edit().remove("password").apply();
        Intent intent = NotificationHelper.intentFactory.getLoginIntent(this);
        if (light) {
            // The kept session no longer holds: it ends, and the sign-in screen says so.
            AppUtils.clearSession(this);
            intent.putExtra("showloginfailed", true);
        } else {
            AppUtils.showToast(this, message != null ? message : AppUtils.translate("Something went wrong. Please try again."));
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void onLoggedIn(String academiesJson) {
        JSONObject json;
        try {
            json = new JSONObject(academiesJson);
        } catch (JSONException e) {
            onLoginFailed(null);
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        JSONObject user = json.optJSONObject("user");

        SharedPreferences.Editor editor = AppUtils.getPreferences(this).edit();
        editor.putString("newAcademiesJson", academiesJson);
        editor.putString("userid", String.valueOf(json.optLong("userId")));
        editor.putString("lastlogin", sdf.format(new Date()));
        editor.putString("forceRelogin", AppUtils.getAppVersion(this));
        // Home's first run after an update signs out a stored Quick Login; a fresh sign-in is current.
        editor.putInt("forceLogoutVersionCode", AppUtils.getVersionCode());
        editor.putInt("landing", json.optJSONObject("academy").optInt("id"));
        // The typed password has served the token request; the session's tokens stand for it now.
        editor.remove("password");
        if (user != null) {
            editor.putString("firstname", user.optString("firstName"));
            editor.putString("lastname", user.optString("lastName"));
            // The member's picture, where Activity_Profile keeps it and the course details read it.
            editor.putString("imageUrl", user.optString("image"));
        }
        editor.apply();
        Application_Schoox.getInstance().clearAcademyCache();
        Application_Schoox.getInstance().getLanguageCode(true);
        AppUtils.loginRequired = false;
        AppUtils.loggedOut = false;
        // The upload services start with the app only when it opens signed in; a sign-in starts them too.
        Application_Schoox.getInstance().startServices(AppUtils.getStartupKey());
        // The in-app guides identify the signed-in user.
        Application_Schoox.getInstance().refreshBrasarioUser();

        Intent next;
        if (json.optBoolean("mfaRequired", false)) {
            next = new Intent(this, Activity_MFAInput.class);
        } else if (json.optBoolean("mustAcceptTerms", false)) {
            next = new Intent(this, Activity_MySchooxTerms.class);
        } else if (!light && !skipQuickLogin && !AppUtils.isQuickLoginEnabled() && AppUtils.isQuickLoginAvailable()
                && !AppUtils.getPreferences(this).getBoolean("auto_logout", false)) {
            // A full sign-in on a device with biometrics offers Quick Login; that screen goes on to home.
            next = new Intent(this, Activity_SetupQuickLogin.class);
            next.putExtra("fromLogin", true);
        } else {
            next = NotificationHelper.intentFactory.getHomeIntent(this);
        }
        // The user's date format is loaded before the next screen opens.
        Application_Schoox.getInstance().loadCurrentUser(() -> {
            startActivity(next);
            overridePendingTransition(0, 0);
            finish();
        });
    }
}
