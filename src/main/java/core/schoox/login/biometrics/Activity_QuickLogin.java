/*
 * Lock screen that asks for biometrics before the app can be used again. onCreate marks the lock
 * screen as shown, restores the openFromEmail flag and adds a BiometricFragment that reports back
 * through onAuthSuccess or onAuthFailed. Success goes through launchNextScreen, which picks the
 * full login screen or home from the stored last login time and two flags. Failure reveals a
 * sign-out button whose confirmation dialog, answered in onDialogClick, clears Quick Login and the
 * session and restarts the app.
 */
package core.schoox.login.biometrics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.Activity_Home;
import core.schoox.NotificationHelper;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import app.resources2.LayoutIds2;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class Activity_QuickLogin extends SchooxActivity implements BiometricFragment.BiometricResultListener, AlertDialogFragment.DialogClickListener {

    private Button signOutButton;
    private boolean openFromEmail;
    private FragmentManager fragmentManager;

    /**
     * Back and the close icon both finish this screen without unlocking.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            Activity_QuickLogin.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        // Set back to false in launchNextScreen once the unlock leads on.
        Application_Schoox.getInstance().setLockScreenShown(true);
        setContentView(LayoutIds2.activity_quick_login);
        if (savedInstanceState != null) {
            openFromEmail = savedInstanceState.getBoolean("openFromEmail", false);
        } else {
            // The launching intent must carry an extras bundle, since getExtras() is used without
            // a null check.
            openFromEmail = getIntent().getExtras().getBoolean("openFromEmail", false);

        }

        // The availability status is only logged; the biometric fragment is added whatever it is.
        final BiometricManager biometricManager = BiometricManager.from(this);
        switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                AppUtils.log("You can use the fingerprint sensor to login");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                AppUtils.log("This device doesn't have a fingerprint sensor");
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                AppUtils.log("The biometric sensor is currently unavailable");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                AppUtils.log("Your device doesn't have fingerprint saved,please check your security settings");
                break;
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                AppUtils.log("The user can't authenticate because a security vulnerability has been discovered with one or more hardware sensors. The affected sensor(s) are unavailable until a security update has addressed the issue.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                AppUtils.log("The user can't authenticate because the specified options are incompatible with the current Android version");
                break;
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                AppUtils.log("Unable to determine whether the user can authenticate.");
                break;
        }

        setupViews();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so a recreated screen still forces a full login when it was opened from email.
        outState.putBoolean("openFromEmail", openFromEmail);
    }

    private void setupViews() {
        final ImageView closeIcon = findViewById(ViewIds.ivCloseQuick);
        final TextView titleView = findViewById(ViewIds.tvTitleQuick);
        signOutButton = findViewById(ViewIds.btSignOut);

        titleView.setText(AppUtils.translate("App is locked"));
        signOutButton.setText(AppUtils.translate("Sign Out"));
        // Must be set before addBiometricFragment, which begins its transaction on it.
        fragmentManager = getSupportFragmentManager();

        addBiometricFragment();

        signOutButton.setOnClickListener(this::confirmSignOut);
        closeIcon.setOnClickListener(this::onBackClicked);
    }

    private void confirmSignOut(View view) {
        String strMessage = AppUtils.translate("You will be signed out from %s. Quick Login will be reset");
        String appName = getString(StringIds.app_name);
        // Fills the %s with the app name from resources.
        strMessage = String.format(strMessage, appName);
        DialogFragment alertDialog = new AlertDialogFragment.Builder()
                .setRequestId("SchooxAlertDialogFragment")
                .setMessage(strMessage)
                .setOkText(AppUtils.translate("OK"))
                .setCancelText(AppUtils.translate("Cancel"))
                .build();

        // The tag and request id match the one onDialogClick checks; as the dialog is not
        // cancelable, it closes only through OK or Cancel.
        alertDialog.show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
        alertDialog.setCancelable(false);
    }

    private void onBackClicked(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void addBiometricFragment() {
        // Passing this as the listener sends the fragment's result to onAuthSuccess or
        // onAuthFailed.
        BiometricFragment biometricFragment = BiometricFragment.newInstance(this);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack("loginBiometrics");
        transaction.replace(ViewIds.lbFrameSetupQuick, biometricFragment, "loginBiometrics");
        transaction.commit();
    }

    @Override
    public void onDialogClick(String requestId, boolean success, Serializable extraData) {
        // Only a confirmed sign-out resets Quick Login, clears the session and restarts at the
        // start screen; Cancel leaves the lock screen in place.
        if (requestId.equals("SchooxAlertDialogFragment") && success) {
            AppUtils.clearQuickLogin();
            AppUtils.clearSession(this);
            Intent intent = NotificationHelper.intentFactory.getStartIntent(this);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onAuthSuccess() {
        launchNextScreen();
    }

    @Override
    public void onAuthFailed() {
        // The sign-out path appears only after a failure, that is, after a prompt error or the
        // fourth failed scan.
        signOutButton.setVisibility(View.VISIBLE);
    }
    
    private void launchNextScreen(){
        AppUtils.appLocked = false;
        // A missing value defaults to "0", which does not parse, so the catch uses the current
        // time and the two-hour test alone does not force a login.
        final String lastLoginDateTime = AppUtils.getPreferences(this).getString("lastlogin", "0");
        Calendar lastLogin;
        // The pattern uses kk, hours 1 to 24, and no time zone is set on the format, so the stored
        // string is read in the device's default zone; the GMT calendars only carry the resulting
        // instant.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
        try {
            Date date = sdf.parse(lastLoginDateTime);
            lastLogin = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            lastLogin.setTimeInMillis(date.getTime());
        } catch (ParseException e) {
            AppUtils.logException(e);
            lastLogin = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        }

        final Calendar currLogin = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // A full login is needed once the last one is more than two hours old
        lastLogin.add(Calendar.HOUR_OF_DAY, 2);

        // E.g. with a last login at 10:00 the threshold is 12:00: at 12:30 compareTo is positive
        // and a full login is required, while at 11:59 the time test passes and only the two flags
        // decide.
        boolean loginAgain = (currLogin.compareTo(lastLogin) > 0 || AppUtils.forceLogin || openFromEmail);
        Intent intent;


        if (loginAgain) {
            // forceLogin is cleared so that it forces only one full login.
            AppUtils.forceLogin = false;
            intent = new Intent(this.getApplicationContext(), Activity_LoggingIn.class);
            Bundle b = new Bundle();
            b.putBoolean("light", true);
            intent.putExtras(b);
        } else {
            intent = new Intent(this.getApplicationContext(), Activity_Home.class);
        }

        startActivity(intent);
        // Cleared after the next screen starts and before finishing, so the lock flag covers the
        // whole time this screen is up.
        Application_Schoox.getInstance().setLockScreenShown(false);
        finish();
    }

}
