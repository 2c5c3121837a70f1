/*
 * Runs the shared flow for screens opened from email links or launch extras that lead to one
 * destination screen. onCreate reads the link or the extras through the readUriArguments or
 * readArguments hooks. onStart then checks the stored sign-in and the session age. It either calls
 * onRetry, where subclasses validate and open their target, or stashes the arguments and sends the
 * user through sign-in. Subclasses override the argument, stash, retry and open hooks and call
 * super for the shared keys. Dialog results return through onDialogClick, keyed by the request ids
 * that checkAcademy, showError and showRetryDialog set.
 */
package core.schoox.emails;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import app.resources2.LayoutIds2;

import core.schoox.Activity_Home;
import core.schoox.NotificationHelper;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.login.biometrics.Activity_QuickLogin;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;

public class Activity_EmailBase extends SchooxActivity implements AlertDialogFragment.DialogClickListener {

    /**
     * True when launched with the retry extra. In that case onStart neither snapshots nor stashes
     * the arguments, and subclasses open their target with clear-task flags.
     */
    private boolean retry;
    private SharedPreferences preferences;
    private String from;
    /**
     * Snapshot of buildArguments taken in onStart before the session checks; it is stashed when no
     * user is signed in.
     */
    private Bundle savedArguments;
    /**
     * Comes from the link or the extras. When it is non-empty, openTarget reports it to the server
     * as notified.
     */
    private String notificationId;

    @Override
    public void onDialogClick(String requestId, boolean accepted, Serializable data) {
        switch (requestId) {
            // Shown by showError, and OK leads to the home screen; the dialog can't be dismissed
            // any other way.
            case "errorDialog": {
                if (accepted) {
                    Intent i1 = new Intent(getApplicationContext(), Activity_Home.class);
                    Bundle b = new Bundle();
                    i1.putExtras(b);
                    startActivity(i1);
                    finish();
                }
                break;
            }

            // Retry reruns the subclass's load or open step, and Cancel is handled as a back
            // press.
            case "retryDialog": {
                if (accepted) {
                    onRetry();
                } else {
                    getOnBackPressedDispatcher().onBackPressed();
                }
                break;
            }

            // Shown by checkAcademy, which passes the link's academy id as a Long in the dialog
            // data. Any button sends the user to sign-in for that academy with the light flag set.
            case "wrongAcademyDialog": {
                Intent i = new Intent(getApplicationContext(), Activity_LoggingIn.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("light", true);
                Long acadId = ((Long) data).longValue();
                bundle.putInt("academyId", acadId != null ? acadId.intValue() : -1);
                i.putExtras(bundle);
                startActivity(i);

                finish();
                break;
            }

            default: {

            }
        }
    }

    protected Bundle buildArguments()  {
        Bundle arguments = new Bundle();
        arguments.putString("from", from);
        // for notification tracking
        arguments.putString("notificationId", notificationId);
        arguments.putBoolean("retry", retry);
        // The screen that opens the link again after sign-in (AppUtils.takePendingLink).
        arguments.putString("screen", getClass().getName());
        return arguments;
    }

    /**
     * The default keeps nothing, and subclasses store the arguments so the link can be resumed.
     */
    protected void stashArguments(Bundle arguments) {
    }

    /**
     * When opened from an email, the arguments are stashed first so the link isn't lost. The flags
     * then replace the whole task with the quick login screen.
     */
    protected void openQuickLogin(boolean appOpenedFromEmail){
        Intent quickLoginIntent = new Intent(getApplicationContext(), Activity_QuickLogin.class);
        Bundle bundle = new Bundle();
        if (appOpenedFromEmail) {
            stashArguments(buildArguments());
            bundle.putBoolean("openFromEmail",true);
        }else{
            bundle.putBoolean("openFromEmail",false);
        }

        quickLoginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        quickLoginIntent.putExtras(bundle);
        startActivity(quickLoginIntent);
        finish();
    }


    /**
     * Subclasses validate the academy here and then open or load their target. onStart calls it
     * once the session is valid, and the retry dialog calls it again.
     */
    protected void onRetry() {
        // nothing by default
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    protected boolean isLoggedIn() {
        // A stored user id in the schooxAuth preferences counts as signed in. preferences stays
        // null until onCreate sets it.
        return getPreferences().getString("userid", null) != null;
    }

    protected void markNotified() {
        // Skipped for null or empty ids; readArguments defaults a missing id to an empty string.
        if (!TextUtils.isEmpty(notificationId))
            new NotificationMarkTask(notificationId).execute();
    }

    private class NotificationMarkTask extends AsyncTask<String,Integer,String> {

        private final String notificationId;

        public NotificationMarkTask(String notificationId) {
            this.notificationId = notificationId;
        }

        /**
         * The result is ignored, and any failure returns null with no retry.
         */
        protected String doInBackground(String... args) {
            try {
                String url = AppUtils.baseUrl + "/mobile/notifications.php?action=mark_notified_new&version=3&notification_id=" + Uri.encode(notificationId);
                return ApiService.INSTANCE.doGetRequest(url, true);
            } catch (Exception e) {
                return null;
            }
        }
    }

    protected void openTarget() {
        // Each subclass here calls this first in its own openTarget, so opening a target marks the
        // notification before the destination starts.
        markNotified();
    }

    protected void readArguments(Bundle arguments) {
        notificationId = arguments.getString("notificationId", "");
    }

    protected void readUriArguments(Uri data) {
        notificationId = data.getQueryParameter("notificationId");
    }

    /**
     * Missing or non-numeric parameters give defValue, because Integer.parseInt throws on both
     * null and bad text.
     */
    public int getIntParam(Uri data, String param, int defValue) {
        try {
            return Integer.parseInt(data.getQueryParameter(param));
        } catch (Exception e) {
            return defValue;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activity_email_base);

        try {
            // Loaded before any argument parsing so the catch block below can read auto_logout if
            // parsing fails.
            preferences = getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
            Intent intent  = getIntent();
            Uri data = intent.getData();

            // A data URI means the email link itself opened the screen. Otherwise the extras come
            // from an in-app launch, and on recreation the saved state takes priority over them.
            if (data != null) {
                 from = "email";
                readUriArguments(data);

                boolean fromPush = false;
                if (TextUtils.equals(from,"push")) fromPush = true;
                trackOpen(fromPush);
            } else {

                // getExtras() returns null when there are no extras, which ends in the catch block
                // below.
                from = getIntent().getExtras().getString("from","email");
                retry = getIntent().getExtras().getBoolean("retry");
                readArguments(savedInstanceState == null ? intent.getExtras() : savedInstanceState);
            }
        } catch (Exception e) {
            // Any failure to read the arguments drops the link, and the user is routed by session
            // state instead.
            AppUtils.logError(e);

            boolean autoLogout = preferences.getBoolean("auto_logout", false);
            // The session counts as expired when the current epoch-second time exceeds the last
            // session time by more than 300.
            boolean sessionExpired = (DateTimeUtils.currentEpochSeconds() - AppUtils.getLastSessionTime()) > 300L;
            // Remember-me users with an expired session go to quick login when biometrics are
            // available; otherwise their credentials are cleared. Auto-logout users with an
            // expired session are also cleared, and everyone else goes home.
            if (AppUtils.isRememberMe() && sessionExpired) {
                if(AppUtils.isBiometricAvailable()){
                    openQuickLogin(false);
                }else{
                    AppUtils.clearCredentials(getApplicationContext());
                    NotificationHelper.launchAndFinish(this);
                }
            } else if(autoLogout && sessionExpired) {
                AppUtils.clearCredentials(getApplicationContext());
                NotificationHelper.launchAndFinish(this);
           }else{
                Intent i1 = new Intent(getApplicationContext(), Activity_Home.class);
                Bundle b = new Bundle();
                i1.putExtras(b);
                startActivity(i1);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Taken before the session checks below; on retry launches it stays null and is never
        // stashed.
        if (!retry) {
            savedArguments = buildArguments();
        }
        if (isLoggedIn()) {
            boolean autoLogout = getPreferences().getBoolean("auto_logout", false);
            boolean sessionExpired = (DateTimeUtils.currentEpochSeconds() - AppUtils.getLastSessionTime()) > 300L;
            // Same session rules as the failure path in onCreate, but here the arguments are
            // stashed first so the link survives the trip through sign-in.
            if (AppUtils.isRememberMe() && sessionExpired) {
                if(AppUtils.isBiometricAvailable()){
                    openQuickLogin(true);
                }else{
                    stashArguments(buildArguments());
                    AppUtils.clearCredentials(getApplicationContext());
                    NotificationHelper.launchAndFinish(this);
                }
            } else if (autoLogout && sessionExpired) {
                stashArguments(buildArguments());
                AppUtils.clearCredentials(getApplicationContext());
                NotificationHelper.launchAndFinish(this);
            }else{
                // With a valid session, the subclass validates and then opens or loads its target.
                onRetry();
            }
        } else {
            // When not signed in, the link is saved unless this is a retry launch, and the sign-in
            // flow takes over.
            if (!retry) stashArguments(savedArguments);
            NotificationHelper.launchAndFinish(this);
        }
    }

    protected void trackOpen(boolean fromPush) {
        AppUtils.trackEvent(Application_Schoox.getInstance(), "app", fromPush ?"push open":"email open", "");
    }

    protected boolean checkAcademy(long acadId) {
        Application_Schoox app = (Application_Schoox) getApplicationContext();

        // Only a positive id that differs from the selected academy blocks. Example: with academy
        // 5 selected, link id 7 shows the dialog, while link id -1 or an unselected academy
        // passes.
        if (app.getAcademy() != null && app.getAcademy().getAcademyId() != acadId && acadId > 0) {
            new AlertDialogFragment.Builder()
                    .setRequestId("wrongAcademyDialog")
                    .setMessage(AppUtils.translate("The link you're about to open belongs to a different academy. You'll now be redirected to the Home Page"))
                    .setOkText(AppUtils.translate("OK"))
                    .setData(acadId)
                    .build()
                    .show(getSupportFragmentManager(), "wrongAcademyDialog");
            return false;
        }

        return true;
    }

    protected void showError(final String message) {
        // Posted to the UI thread so background callbacks can call it.
        runOnUiThread(new Runnable() {
            public void run() {
                 DialogFragment alert = new AlertDialogFragment.Builder()
                        .setRequestId("errorDialog")
                        .setOkText(AppUtils.translate("OK"))
                        .setMessage(message)
                        .build();

                 alert.show(getSupportFragmentManager(), "errorDialog");
                 // Made non-cancelable, so the user must press OK, which leads home.
                 alert.setCancelable(false);

            }
        });
    }

    protected void showRetryDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                DialogFragment alert = new AlertDialogFragment.Builder()
                        .setRequestId("retryDialog")
                        .setOkText(AppUtils.translate("Retry"))
                        .setCancelText(AppUtils.translate("Cancel"))
                        .setMessage(AppUtils.translate("Go online to continue"))
                        .build();
                alert.show(getSupportFragmentManager(), "retryDialog");
                // Made non-cancelable, so the user must pick Retry or Cancel.
                alert.setCancelable(false);

            }
        });
    }

}
