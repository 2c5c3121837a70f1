/*
 * Shows the sign-in screen, or skips it when a stored session can be resumed. onCreate first
 * checks for a rooted device and clears LazyListCache the first time no marker is stored. For a
 * logged-in user with a recorded last login, it then routes to Activity_Home, Activity_LoggingIn
 * or Activity_QuickLogin, based on a two-hour window, the auto-logout flag and the quick-login
 * settings. Otherwise it inflates the form and wires listeners: text watchers enable the login
 * button, and the button or the keyboard's action saves email and password into the "schooxAuth"
 * preferences before handing off to Activity_LoggingIn. The same preferences hold the auto-logout
 * flag that the screen lets the user flip.
 */
package fgu.schoox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import core.schoox.NotificationHelper;
import core.schoox.Activity_Home;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.login.biometrics.Activity_QuickLogin;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.LazyListCache;
import core.schoox.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import melnovik.MelnoVikState;
import melnovik.MenuItem2;
import ok.OkIntentFactory;

public class Activity_FGULogin extends FragmentActivity {
    /**
     * Set in onCreate only when the form is shown; the listeners and watchers below dereference
     * these views and so depend on the layout having been inflated.
     */
    private EditText emailField;
    private EditText passwordField;
    private Button loginButton;
    /**
     * Support menu configuration from AppUtils.getMelnoVikState; it may be null, in which case the
     * help link falls back to a fixed help page and default text.
     */
    private MelnoVikState supportConfig;
    /**
     * The "schooxAuth" preferences, which hold the stored email and password, lastlogin, userid,
     * the clear_cache marker and the auto_logout flag.
     */
    private SharedPreferences prefs;
    /**
     * Same object as this, assigned in onCreate so the anonymous listeners can pass the activity
     * as a Context.
     */
    private Activity activity;
    /**
     * Auto-logout row, its icon and its label; the icon and label are kept in step with the
     * auto_logout preference at startup and after the toggle dialog.
     */
    private LinearLayout autoLogoutView;
    private ImageView autoLogoutImage;
    private TextView autoLogoutLabel;

    /**
     * On editor action code 5 from the email field, moves focus to the password field; returning
     * false lets the keyboard's default handling still run.
     */
    TextView.OnEditorActionListener emailEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
            if (action == 5)
                passwordField.requestFocus();
            return false;
        }
    };
    /**
     * On editor action code 6 from the password field, submits the form. It stops when the email
     * is empty or is literally "email" in any case, or when the trimmed password is empty.
     * Otherwise it saves both, resets the login state to 0 and starts Activity_LoggingIn. Unlike
     * the button handler, it does not trim the email here.
     */
    TextView.OnEditorActionListener passwordEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
            if (action == 6) {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString().trim();
                if (TextUtils.isEmpty(email) || email.equalsIgnoreCase("email") || TextUtils.isEmpty(password))
                    return false;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("email", email);
                editor.putString("password", password);
                AppUtils.setLoginState(activity, 0);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the next activity already sees the saved values through the same
                // preferences.
                editor.apply();
                Intent intent = new Intent(activity, Activity_LoggingIn.class);
                startActivity(intent);
                // Zero animation resources suppress the transition, and finish() removes this
                // screen so that back does not return to the form.
                overridePendingTransition(0, 0);
                activity.finish();
            }
            return false;
        }
    };
    /**
     * Runs on both gaining and losing focus, since hasFocus is ignored: a password shorter than 6
     * characters is wiped, so "abc12" is cleared while "abc123" stays.
     */
    View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            EditText editText = (EditText) view;
            if (editText != null) {
                String pass = editText.getText().toString();
                if (pass.length() < 6)
                    editText.setText("");
            }
        }
    };
    /**
     * On any focus change, clears the email field when its text begins with "hs!"; any other text
     * is left as it is.
     */
    View.OnFocusChangeListener emailFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            EditText editText = (EditText) view;
            if (editText != null) {
                String email = editText.getText().toString();
                if (email.startsWith("hs!"))
                    editText.setText("");
            }
        }
    };
    /**
     * The button is enabled only while the email is non-empty and the password has more than 5
     * characters; each watcher reads the other field's current text, so the rule holds whichever
     * field is edited.
     */
    private TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // With email "a" and a 5-character password this disables the button; typing a sixth
            // password character then makes the password watcher enable it.
            if (s.length() > 0 && passwordField.getText().length() > 5) {
                updateLoginButton(true);
            } else {
                updateLoginButton(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };
    private TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Uses the untrimmed length, so six spaces pass this check even though the click
            // handler later trims them away.
            if (charSequence.length() > 5 && emailField.getText().length() > 0) {
                updateLoginButton(true);
            } else {
                updateLoginButton(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };

    /**
     * Button handler: dims the button first so a second tap cannot resubmit, then trims both
     * fields. For an empty email it does nothing further, and the button stays disabled until the
     * next edit re-enables it.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateLoginButton(false);
            String email = emailField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();
            if (email.equals(""))
                return;
            // Reports the login type to analytics: input containing "@" counts as an email,
            // anything else as a username.
            if (email.contains("@")) {
                AppUtils.trackEvent(Application_Schoox.getAppContext(), "login", "email", "");
            } else {
                AppUtils.trackEvent(Application_Schoox.getAppContext(), "login", "username", "");
            }
            // Writes to the same "schooxAuth" file that prefs points at; the credentials are
            // stored before Activity_LoggingIn is started, so they are in place when it runs.
            SharedPreferences.Editor editor = Activity_FGULogin.this.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE).edit();
            editor.putString("email", email);
            editor.putString("password", password);
            AppUtils.setLoginState(activity, 0);
            editor.apply();
            Intent intent = new Intent(activity, Activity_LoggingIn.class);
            Activity_FGULogin.this.startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    };

    /**
     * Help link handler, driven by the first support menu item. If the item's href parses as a
     * URL, it is opened. Otherwise, if the item id is "contact_support", a support contact is
     * started with the configured email, the item's text and the subject; any other item does
     * nothing. Without configuration, a fixed help page is opened with a VIEW intent.
     */
    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (supportConfig != null) {
                String url = ((MenuItem2) supportConfig.getMenu().getMenuItems().get(0)).getHref();
                if (AppUtils.parseUrl(url) != null) {
                    AppUtils.openUrl(activity, url);
                } else if (((MenuItem2) supportConfig.getMenu().getMenuItems().get(0)).getId().equals("contact_support")) {
                    AppUtils.contactSupport(activity, supportConfig.getContactForm().getEmail(), ((MenuItem2) supportConfig.getMenu().getMenuItems().get(0)).getText(), supportConfig.getContactForm().getSubject());
                }
            } else {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://helpdesk.example/hc/en-us/requests/new"));
                startActivity(intent);
            }
        }
    };

    /**
     * On a rooted device, logs out and shows a non-cancelable dialog whose only button finishes
     * the activity; show() does not block, so onCreate carries on past this call while the dialog
     * is up.
     */
    private void checkRootedDevice() {
        if (AppUtils.isDeviceRooted()) {
            AppUtils.logout(this);
            (new AlertDialog.Builder(this)).setMessage(R.string.rooted_device_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Activity_FGULogin.this.finish();
                }
            }).setCancelable(false).show();
        }
    }

    /**
     * Enabled from construction; once registered in onCreate, it makes back simply finish this
     * activity.
     */
    private final OnBackPressedCallback backPressedCallback =
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    finish();
                }
            };

    /**
     * The disabled state is drawn at 70% opacity, and enabling restores full opacity.
     */
    private void updateLoginButton(boolean enabled) {
        loginButton.setEnabled(enabled);
        loginButton.setAlpha(enabled ? 1.0f : 0.7f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs first, ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        // Registered against this activity's lifecycle, so the callback is removed automatically
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
        AppUtils.initialize();
        NotificationHelper.setIntentFactory(new OkIntentFactory());
        this.activity = this;
        this.supportConfig = AppUtils.getMelnoVikState(this);
        this.prefs = getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        checkRootedDevice();
        // One-time cache clear: with no clear_cache marker, LazyListCache is cleared and the app's
        // versionName is stored as the marker, so later launches skip this. If the package lookup
        // fails, no marker is written and the clear repeats on the next launch.
        if (prefs.getString("clear_cache", "").equals("")) {
            (new LazyListCache(this)).clearCache();
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("clear_cache", pInfo.versionName);
                editor.apply();
            } catch (PackageManager.NameNotFoundException e) {}
        }
        // Resuming a session needs a logged-in user, a recorded lastlogin and a non-zero userid;
        // if any check fails, control falls through to the login form.
        if (AppUtils.isLoggedIn(this)) {
            String lastlogin = prefs.getString("lastlogin", "0");
            if (!lastlogin.equals("0")) {
                long id = Long.parseLong(prefs.getString("userid", "0"));
                if (id != 0L) {
                    GregorianCalendar dateLastLogin;
                    // lastlogin is parsed as yyyy-MM-dd kk:mm:ss, where kk is the 1-24 hour; an
                    // unparsable value becomes time 0, which always counts as expired.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
                    try {
                        Date loginDate = sdf.parse(lastlogin);
                        dateLastLogin = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                        dateLastLogin.setTimeInMillis(loginDate.getTime());
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                        dateLastLogin = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                        dateLastLogin.setTimeInMillis(0L);
                    }
                    GregorianCalendar dateNow = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                    // The session is valid for two hours from the last login: 90 minutes after it,
                    // now is still at or before lastlogin plus 2 hours, so bNonExp is true; after
                    // 3 hours it is false.
                    dateLastLogin.add(Calendar.HOUR_OF_DAY, 2);
                    boolean bNonExp = dateNow.compareTo(dateLastLogin) <= 0;
                    // Auto-logout takes precedence: the user is logged out and the form is shown,
                    // whatever the session's age.
                    if (this.prefs.getBoolean("auto_logout", false)) {
                        AppUtils.logout(getApplicationContext());
                    } else if (!AppUtils.isQuickLoginEnabled()) {
                        if (!bNonExp || AppUtils.forceLogin) {
                            AppUtils.forceLogin = false;
                            Intent intent = new Intent(getApplicationContext(), Activity_LoggingIn.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("light", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
                            // Returning here keeps the form setup below from running on an
                            // activity that is already finishing.
                            return;
                        }
                        startActivity(new Intent(getApplicationContext(), Activity_Home.class));
                        finish();
                        return;
                    } else if (!AppUtils.isQuickLoginAvailable()) {
                        AppUtils.logout(getApplicationContext());
                    } else {
                        Intent intent = new Intent(getApplicationContext(), Activity_QuickLogin.class);
                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }
            }
        }
        // Reached only when no session redirect above has returned.
        setContentView(R.layout.new_login);
        AppUtils.loginScreenShown = true;
        this.loginButton = findViewById(R.id.login);
        this.loginButton.setTypeface(AppUtils.typeface);
        this.loginButton.setOnClickListener(loginClickListener);
        this.emailField = findViewById(R.id.email);
        this.emailField.setVisibility(View.VISIBLE);
        this.emailField.setTypeface(AppUtils.typeface);
        this.passwordField = findViewById(R.id.password);
        // Autofill is turned off for the password field only.
        this.passwordField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        this.passwordField.setVisibility(View.VISIBLE);
        this.passwordField.setTypeface(AppUtils.typeface);
        this.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String email = emailField.getText().toString();
                    String password = passwordField.getText().toString().trim();
                    if (email.equalsIgnoreCase("email"))
                        return false;
                    if (TextUtils.isEmpty(password))
                        return false;
                    SharedPreferences.Editor editor = Activity_FGULogin.this.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE).edit();
                    editor.putString("email", email);
                    editor.putString("password", password);
                    AppUtils.setLoginState(activity, 0);
                    editor.apply();
                    Intent intent = new Intent(activity, Activity_LoggingIn.class);
                    Activity_FGULogin.this.startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
                return false;
            }
        });
        this.passwordField.setVisibility(View.VISIBLE);
        this.emailField.setVisibility(View.VISIBLE);
        // Attaches the focus, editor-action and text-change listeners defined above to both
        // fields; the email field then takes the initial focus.
        this.passwordField.setOnFocusChangeListener(this.passwordFocusListener);
        this.passwordField.setOnEditorActionListener(this.passwordEditorActionListener);
        this.passwordField.addTextChangedListener(this.passwordTextWatcher);
        this.emailField.setOnFocusChangeListener(this.emailFocusListener);
        this.emailField.setOnEditorActionListener(this.emailEditorActionListener);
        this.emailField.addTextChangedListener(this.emailTextWatcher);
        this.emailField.requestFocus();
        TextView textView = findViewById(R.id.forgot);
        textView.setTypeface(AppUtils.typeface);
        // The forgot-password link opens the account recovery page in a browser through a VIEW
        // intent.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://app.lms.example/recover.php?acadId=YOUR_ACADEMY_ID"));
                Activity_FGULogin.this.startActivity(intent);
            }
        });
        TextView support = findViewById(R.id.help);
        support.setPaintFlags(support.getPaintFlags() | 0x8);
        support.setTypeface(AppUtils.typeface);
        // With configuration, the help link shows only when the support menu is visible, labelled
        // with the first menu item's text. Without configuration, it keeps its layout visibility
        // and shows the default contact-support text.
        if (this.supportConfig != null) {
            if (this.supportConfig.getMenu().isVisible()) {
                support.setVisibility(View.VISIBLE);
                support.setText(((MenuItem2)this.supportConfig.getMenu().getMenuItems().get(0)).getText());
                support.setOnClickListener(this.helpClickListener);
            } else {
                support.setVisibility(View.GONE);
            }
        } else {
            support.setText(R.string.contact_support_button);
            support.setOnClickListener(this.helpClickListener);
        }
        this.autoLogoutView = findViewById(R.id.auto_logout);
        this.autoLogoutImage = findViewById(R.id.auto_logout_image);
        this.autoLogoutLabel = findViewById(R.id.auto_logout_label);
        // The initial icon and label reflect the stored auto_logout flag, which defaults to off.
        if (this.prefs.getBoolean("auto_logout", false)) {
            this.autoLogoutImage.setImageDrawable(ContextCompat.getDrawable(this.activity, 2131230927));
            this.autoLogoutLabel.setText(R.string.auto_logout_on);
        } else {
            this.autoLogoutImage.setImageDrawable(ContextCompat.getDrawable(this.activity, 2131230926));
            this.autoLogoutLabel.setText(R.string.auto_logout_off);
        }
        // Toggle flow: the dialog text depends on the current flag, captured at click time. OK
        // writes the inverted flag and swaps the icon and label to match, while Cancel only
        // dismisses. The dialog is not cancelable, so one of the two buttons must be chosen.
        this.autoLogoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final boolean bAutoLogout = prefs.getBoolean("auto_logout", false);
                String message = bAutoLogout ? "You will stay connected after each session. Someone who has access to this device can use your account. This mode is enabled, possibly due to your work policy. Continue disabling?" : "By turning this on, you’ll be logged out 5 minutes after you leave the app. Quick Login won’t be available.";

                (new AlertDialog.Builder(activity)).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.edit().putBoolean("auto_logout", !bAutoLogout).apply();
                                if (!bAutoLogout) {
                                    autoLogoutImage.setImageDrawable(ContextCompat.getDrawable(activity, 2131230927));
                                    autoLogoutLabel.setText(R.string.auto_logout_on);
                                } else {
                                    autoLogoutImage.setImageDrawable(ContextCompat.getDrawable(activity, 2131230926));
                                    autoLogoutLabel.setText(R.string.auto_logout_off);
                                }
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).show();
            }
        });
        // Prefills the last stored email in black; setting the text fires emailTextWatcher, which
        // recomputes the login button from the current password.
        if (this.prefs.getString("email", "") != "") {
            this.emailField.setText(this.prefs.getString("email", ""));
            this.emailField.setTextColor(Color.BLACK);
        }
        // With no extras, getExtras() returns null and the call throws, which is caught and leaves
        // openLogin false. When the flag is true, the button's click handler runs at once with the
        // fields as just filled.
        boolean openLogin = false;
        try {
            openLogin = getIntent().getExtras().getBoolean("openlogin");
        } catch (Exception exception) {}
        if (openLogin)
            this.loginButton.performClick();
        // Same pattern for showloginfailed, except that a missing bundle ends onCreate early; when
        // the flag is set, a long toast reports that the login expired.
        boolean requestLogin;
        try {
            requestLogin = getIntent().getExtras().getBoolean("showloginfailed");
        } catch (Exception exception) {
            return;
        }
        if (requestLogin)
            Toast.makeText(this.activity, getResources().getString(R.string.message_login_expired), Toast.LENGTH_LONG).show();
    }
}
