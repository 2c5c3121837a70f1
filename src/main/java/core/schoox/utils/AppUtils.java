/*
 * Holds the app-wide static helpers that screens call directly, grouped as preferences, session,
 * server environment, translation, messages, colours, text views and files. A static initializer
 * picks the server environment once, when the class loads. It uses a choice stored in preferences
 * or, failing that, the build's manifest data, and setServerEnvironment then copies that
 * environment into all the public URL fields. Session state lives in the "schooxAuth" preferences
 * file: clearSession reads the tokens, starts their revocation on a background executor, removes
 * the keys and raises the loggedOut flags. E-mail link arguments wait in a static map until
 * sign-in, when takePendingLink turns one of them into an Intent. Most other members forward
 * unchanged to one implementation.
 */
package core.schoox.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.amazonaws.regions.Regions;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.Mentionable;

import app.discussion2.ContentItem;
import app.resources2.Academy;
import app.resources2.DrawableRes;
import app.server.ServerEnvironment;
import core.schoox.wall.S_Mention;
import melnovik.MelnoVikState;
import session.LogoutUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Shared helpers: preferences and session, server environment, translations, logging, messages,
 * colours and drawables, text and file helpers.
 */
public abstract class AppUtils {

    /**
     * Tag for every Log call made by the logging helpers below, so all of this class's output can
     * be filtered under one name.
     */
    private static final String TAG = "AppUtils";
    /**
     * The single file behind getPreferences and all its aliases; renaming it would leave stored
     * tokens and user ids unread, so every user would look signed out.
     */
    private static final String PREFS_NAME = "schooxAuth";

    // ── Server environment (kept in sync by setServerEnvironment) ──

    public static String baseUrl;
    /**
     * This field and the six below it always hold the same value as baseUrl, because
     * setServerEnvironment rewrites them together; assigning one directly leaves the others on the
     * previous server.
     */
    public static String serverUrl;
    public static String apiBaseUrl;
    public static String BASE_URL;
    public static String serviceBaseUrl;
    public static String apiUrl;
    public static String hostUrl;
    public static String imageBaseUrl;
    /**
     * Receives the environment's loginURL; for the custom domain that is the entered domain
     * followed by "/api/v1/token/".
     */
    public static String authUrl;
    /**
     * The environment's bare domain; for the custom domain it is exactly the text the user
     * entered, with no slash added.
     */
    public static String schooxDomain;

    // ── Typefaces (Application_Schoox sets appTypeface on start) ──

    public static Typeface appTypeface = Typeface.DEFAULT;
    /**
     * Like appTypeface, these start as the platform default; within this class only setIconFont
     * reads a typeface, and it reads appTypeface alone.
     */
    public static Typeface typeface = Typeface.DEFAULT;
    public static Typeface defaultTypeface = Typeface.DEFAULT;
    public static Typeface regularTypeface = Typeface.DEFAULT;
    public static Typeface regularFont = Typeface.DEFAULT;
    public static Typeface appFont = Typeface.DEFAULT;
    /**
     * Start as the platform's bold default until something assigns them.
     */
    public static Typeface titleTypeface = Typeface.DEFAULT_BOLD;
    public static Typeface boldTypeface = Typeface.DEFAULT_BOLD;

    // ── Process-wide state flags ──

    public static boolean loginRequired = true;
    /**
     * Raised together with loginRequired by clearSession; initialize leaves it as it is.
     */
    public static boolean loggedOut = false;
    public static boolean forceLogin = false;
    /**
     * Reset to false by initialize before the login screen shows.
     */
    public static boolean appLocked = false;
    public static boolean loginScreenShown = false;
    /**
     * Reset to false by initialize, so a sign-in interrupted in an earlier session does not block
     * the next one.
     */
    public static boolean isLoggingIn = false;
    public static boolean isWebMode = false;
    public static boolean pendingAcademyJoin = false;
    /**
     * A nonzero course id makes takePendingLink return a course-card intent ahead of any stored
     * bundle; 0 means no course link is waiting, and takePendingLink sets it back to 0.
     */
    public static int pendingCourseId;
    public static int pendingPlayServicesError = 0;

    /** Arguments of e-mail links kept until the user is signed in, by screen. */
    private static final HashMap<String, Bundle> pendingArguments = new HashMap<>();

    static {
        // Runs once, on first use of the class. When the application object does not exist yet,
        // nothing is read and the environment stays LIVE.
        Application_Schoox app = Application_Schoox.getInstance();
        // The fallback used when there is no application, no stored choice, or a stored name that
        // cannot be matched.
        ServerEnvironment environment = ServerEnvironment.LIVE;
        if (app != null) {
            SharedPreferences prefs = getPreferences(app);
            // Holds an enum name written by applyEnvironment; null means the user never chose an
            // environment.
            String name = prefs.getString("stagingParams", null);
            if (name != null) {
                try {
                    // findByName throws IllegalArgumentException for a name it does not know; the
                    // catch logs it and the LIVE default stays.
                    environment = ServerEnvironment.findByName(name);
                } catch (IllegalArgumentException e) {
                    logError(e);
                }
                // The enum's custom fields must be filled from the stored domain before
                // setServerEnvironment copies them. Otherwise the URL fields would receive
                // whatever those fields held at class load.
                if (environment == ServerEnvironment.CUSTOM_DOMAIN) {
                    applyCustomDomain(prefs.getString("customDomainIp", ""));
                }
            } else if (getDataCentre(app) == 23) {
                // Reached only without a stored choice: getDataCentre returns the manifest
                // "brand_id" value, so a build whose brand_id is 23 starts on LIVE_UK and every
                // other build stays on LIVE.
                environment = ServerEnvironment.LIVE_UK;
            }
        }
        // Called inside the static initializer, so the URL fields are filled before any other code
        // can read them through this class.
        setServerEnvironment(environment);
    }

    // ── Preferences ──

    /** The app's signed-in state and settings ("schooxAuth"). */
    public static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app; every session, settings and quick-login helper
        // in this class ends up here.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * getPrefs, getUserPreferences and getAuthPreferences all return this same file, so a value
     * written through one is read back through any other.
     */
    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    /** The web lectures' cookies (name to value, strings only), sent back with their pages. */
    public static SharedPreferences getSharedPrefs(Context context) {
        // A file separate from "schooxAuth", so the key removals in clearSession never touch it.
        return context.getSharedPreferences("webCookies", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUserPreferences(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getAuthPreferences(Context context) {
        return getPreferences(context);
    }

    private static SharedPreferences prefs() {
        // Reads the application instance at each call; all the helpers here that take no Context
        // go through this, so they need the application object to exist.
        return getPreferences(Application_Schoox.getInstance());
    }

    // ── Server environment ──

    public static void setServerEnvironment(ServerEnvironment environment) {
        // Reads the environment's fields at call time, so for CUSTOM_DOMAIN applyCustomDomain has
        // to run first; the proxy domain goes to baseUrl and every alias of it.
        schooxDomain = environment.schooxDomain;
        authUrl = environment.loginURL;
        baseUrl = environment.proxyDomain;
        serverUrl = baseUrl;
        apiBaseUrl = baseUrl;
        BASE_URL = baseUrl;
        serviceBaseUrl = baseUrl;
        apiUrl = baseUrl;
        hostUrl = baseUrl;
        imageBaseUrl = baseUrl;
    }

    /** Keeps the chosen environment for later starts and switches to it; the session ends. */
    public static void applyEnvironment(ServerEnvironment environment) {
        // The name is stored before switching, so the static initializer of the next process start
        // chooses the same environment.
        prefs().edit().putString("stagingParams", environment.name()).apply();
        setServerEnvironment(environment);
        // A signed-in session is ended after the switch, so the user has to sign in again; when
        // nobody is signed in, nothing is cleared.
        if (isLoggedIn()) clearSession(Application_Schoox.getInstance());
    }

    /** Keeps a custom domain (or IP) and switches to it. */
    public static void setCustomDomain(String domain) {
        // Stored so that the static initializer can rebuild the custom environment on the next
        // start.
        prefs().edit().putString("customDomainIp", domain).apply();
        // Has to come before applyEnvironment, whose setServerEnvironment copies the enum's
        // fields; in the other order the URL fields would get the old custom values.
        applyCustomDomain(domain);
        applyEnvironment(ServerEnvironment.CUSTOM_DOMAIN);
    }

    private static void applyCustomDomain(String domain) {
        // A null or empty domain leaves the CUSTOM_DOMAIN fields as they were, including the
        // static initializer's "" default when no domain was stored.
        if (TextUtils.isEmpty(domain)) return;
        ServerEnvironment.CUSTOM_DOMAIN.schooxDomain = domain;
        // For a domain d, loginURL becomes d + "/api/v1/token/" and proxyDomain becomes d + "/"; a
        // d that already ends in a slash yields a double slash in both.
        ServerEnvironment.CUSTOM_DOMAIN.loginURL = domain + "/api/v1/token/";
        ServerEnvironment.CUSTOM_DOMAIN.proxyDomain = domain + "/";
    }

    // ── Build flavour ──

    /** The flavour's brand number from the manifest meta-data "brand_id" (0 for the main app). */
    public static int getBrandId(Context context) {
        // metaData is null when the package lookup fails, and a missing key gives the default, so
        // a build without "brand_id" reports 0.
        Bundle metaData = metaData(context);
        return metaData == null ? 0 : metaData.getInt("brand_id", 0);
    }

    /**
     * Each alias from here down to getLibraryMode returns getBrandId unchanged, so all of them
     * report the same manifest number whatever their name.
     */
    public static int getAccountType(Context context) { return getBrandId(context); }
    public static int getAppVariant(Context context) { return getBrandId(context); }
    public static int getUserType(Context context) { return getBrandId(context); }
    public static int getThemeType(Context context) { return getBrandId(context); }
    public static int getColorScheme(Context context) { return getBrandId(context); }
    public static int getAppTheme(Context context) { return getBrandId(context); }
    public static int getAppType(Context context) { return getBrandId(context); }
    public static int getPlatformType(Context context) { return getBrandId(context); }
    public static int getServerType(Context context) { return getBrandId(context); }
    public static int getDeviceType(Context context) { return getBrandId(context); }
    public static int getApiLevel(Context context) { return getBrandId(context); }
    public static int getAppMode(Context context) { return getBrandId(context); }
    public static int getThemeId(Context context) { return getBrandId(context); }
    public static int getThemeMode(Context context) { return getBrandId(context); }
    public static int getAcademyType(Context context) { return getBrandId(context); }
    public static int getOrganizationId(Context context) { return getBrandId(context); }
    public static int getScreenType(Context context) { return getBrandId(context); }
    public static int getDashboardMode(Context context) { return getBrandId(context); }
    public static int getLibraryMode(Context context) { return getBrandId(context); }
    /** The flavour's rating status, manifest meta-data "rating_status": 5 asks users to rate the app (RatingPrompt). */
    public static int getRatingStatus(Context context) {
        // A separate meta-data key from "brand_id", with the same fallback of 0 when the key or
        // the whole meta-data is missing.
        Bundle metaData = metaData(context);
        return metaData == null ? 0 : metaData.getInt("rating_status", 0);
    }
    /**
     * Another alias returning the manifest "brand_id" number.
     */
    public static int getUserRole(Context context) { return getBrandId(context); }

    /** The data centre of the flavour; 23 is the UK one. */
    public static int getDataCentre(Context context) { return getBrandId(context); }
    /**
     * Forwards through getDataCentre, so it also returns the manifest "brand_id" number.
     */
    public static int getServerId(Context context) { return getDataCentre(context); }
    public static int getVersionCode(Context context) { return getDataCentre(context); }

    public static String getAppName(Context context) {
        // The manifest label, resolved through the package manager in the current locale.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Both aliases return the app's label, not anything read from the device.
     */
    public static String getMobileBrand(Context context) { return getAppName(context); }
    public static String getDeviceBrand(Context context) { return getAppName(context); }

    public static String getAppVersion(Context context) {
        try {
            // Looking up the app's own package name; on NameNotFoundException the catch returns an
            // empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logError(e);
            return "";
        }
    }

    /** The installed build's version code. */
    public static int getVersionCode() {
        // Uses the application object rather than a passed Context, so it works from code that has
        // none.
        Application_Schoox app = Application_Schoox.getInstance();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            // Reads the int versionCode field of PackageInfo, not the long version code.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            logError(e);
            return 0;
        }
    }

    /**
     * Both of these return SDK_INT unchanged.
     */
    public static int getSdkInt() { return Build.VERSION.SDK_INT; }
    public static int getSdkVersion() { return Build.VERSION.SDK_INT; }

    /**
     * True from API 29.
     */
    public static boolean hasScopedStorage() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q; }

    /** From Android 13 notifications need a runtime permission. */
    public static boolean shouldRequestPushPermission() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU; }

    /** Reading images needs the camera permission as well before Android 13. */
    public static boolean requiresSecondPermission(Context context) { return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU; }

    /**
     * Measures through the application's resources.
     */
    public static boolean isTablet() { return isTablet(Application_Schoox.getInstance()); }

    public static boolean isTablet(Context context) {
        // Smallest width does not change with rotation, so a device at 600dp or more counts as a
        // tablet in both orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA_ANY is true for a front, back or external camera.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static String getDeviceId() {
        // Settings.Secure.ANDROID_ID for this app on this device.
        return Settings.Secure.getString(Application_Schoox.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The Cognito identity pool of uploads, from the manifest meta-data "cognito_identity_pool_id". */
    public static String getIdentityPoolId() {
        // Null when the meta-data cannot be read or has no such key.
        Bundle metaData = metaData(Application_Schoox.getInstance());
        return metaData == null ? null : metaData.getString("cognito_identity_pool_id");
    }

    /** The AWS region of uploads, from the manifest meta-data "cognito_region" (us-east-1 when absent). */
    public static Regions getCognitoRegion() {
        Bundle metaData = metaData(Application_Schoox.getInstance());
        String name = metaData == null ? null : metaData.getString("cognito_region");
        // A missing name gives US_EAST_1; a present but unknown name goes to Regions.fromName
        // unchecked, so its handling of it reaches the caller.
        return name == null ? Regions.US_EAST_1 : Regions.fromName(name);
    }

    private static Bundle metaData(Context context) {
        try {
            // GET_META_DATA is needed; without that flag the returned ApplicationInfo carries no
            // meta-data bundle.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            logError(e);
            return null;
        }
    }

    /**
     * Manufacturer and model joined by one space.
     */
    public static String getDeviceName() { return Build.MANUFACTURER + " " + Build.MODEL; }

    /** True when a su binary or a test-keys build is found. */
    public static boolean isDeviceRooted() {
        // Build.TAGS can be null, hence the check before contains.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        // A fixed list of su locations; the loop returns true at the first path that exists and
        // false when none does.
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    // ── Session ──

    /** The login way: 0 password, 1 SSO, 2 HotSchedules, 3 Facebook, 4 auto SSO, 5 auto SAML, 6 Google, 10 testing. */
    public static int getLoginWay(Context context) { return getPreferences(context).getInt("loginWay", 0); }
    /**
     * These three aliases read the same "loginWay" number as getLoginWay.
     */
    public static int getSiteType(Context context) { return getLoginWay(context); }
    public static int getPartnerType(Context context) { return getLoginWay(context); }
    public static int getClientType(Context context) { return getLoginWay(context); }

    public static void setLoginState(Context context, int loginWay) {
        // apply() writes in the background, but the new value is visible to readers of the same
        // preferences at once.
        getPreferences(context).edit().putInt("loginWay", loginWay).apply();
    }

    /**
     * Alias that stores the login way.
     */
    public static void saveSelectedAction(Context context, int loginWay) { setLoginState(context, loginWay); }

    /**
     * An empty string when no token is stored; isLoggedIn treats empty as signed out.
     */
    public static String getJwtToken(Context context) { return getPreferences(context).getString("jwttoken", ""); }
    public static String getAuthToken(Context context) { return getJwtToken(context); }
    public static String getToken(Context context) { return getJwtToken(context); }
    /**
     * Empty when absent; clearSession passes it to revocation together with the access token.
     */
    public static String getRefreshToken(Context context) { return getPreferences(context).getString("jwtrefresh", ""); }

    /**
     * Taken from the application object, not from the "userid" preference that isLoggedIn and
     * getStartupKey read.
     */
    public static long getUserId() { return Application_Schoox.getInstance().getUserId(); }
    public static long getCurrentUserId() { return getUserId(); }

    public static String getUserName(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // The trim removes the joining space when one part is missing; for example first name
        // "Ana" with no last name gives "Ana".
        return (prefs.getString("firstname", "") + " " + prefs.getString("lastname", "")).trim();
    }

    public static String getUserEmail(Context context) { return getPreferences(context).getString("email", ""); }

    /**
     * Checks through the application context.
     */
    public static boolean isLoggedIn() { return isLoggedIn(Application_Schoox.getInstance()); }

    /** Signed in: a user id and an access token are stored. */
    public static boolean isLoggedIn(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // Both conditions must hold: a missing "userid" defaults to "0" and fails, and a user id
        // of "42" with an empty "jwttoken" also gives false.
        return !"0".equals(prefs.getString("userid", "0")) && !TextUtils.isEmpty(prefs.getString("jwttoken", ""));
    }

    /** The signed-in user's id, or null when nobody is signed in. */
    public static String getStartupKey() {
        // Both "0" and the empty string count as no user.
        String userId = prefs().getString("userid", "0");
        return "0".equals(userId) || userId.isEmpty() ? null : userId;
    }

    /** A signed-in user with Quick Login: the launcher locks the app for them (Activity_FGULogin). */
    public static boolean isRememberMe() {
        // Needs a stored user and a stored quick-login method; once clearSession removes "userid",
        // this is false even with quick login kept.
        return getStartupKey() != null && isQuickLoginEnabled();
    }

    public static void recordLastActiveTime() {
        // Stored in epoch seconds, the same unit getLastSessionTime converts "lastlogin" into
        // before comparing.
        prefs().edit().putLong("lastActiveTime", DateTimeUtils.currentEpochSeconds()).apply();
    }

    /**
     * 0 when nothing was recorded or after clearSession removed the key.
     */
    public static long getLastActiveTime() { return prefs().getLong("lastActiveTime", 0L); }
    /**
     * When the user was last in the app (epoch seconds): now while it is in the foreground, else the
     * later of its going to the background and the last sign-in ("lastlogin", GMT).
     */
    public static long getLastSessionTime() {
        // In the foreground the answer is simply now, without reading preferences.
        if (Application_Schoox.getInstance().isForeground()) return DateTimeUtils.currentEpochSeconds();
        long signedIn = 0L;
        try {
            // The pattern reads "lastlogin" as a GMT date and 24-hour time.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            // A missing "lastlogin" parses the empty string, which throws ParseException and
            // leaves signedIn at 0; the division turns milliseconds into seconds.
            signedIn = format.parse(prefs().getString("lastlogin", "")).getTime() / 1000L;
        } catch (ParseException e) {
            // never signed in
        }
        // For example, last active 1000 and signed in 1500 gives 1500; with neither stored the
        // result is 0.
        return Math.max(getLastActiveTime(), signedIn);
    }

    /**
     * The push token survives clearSession, which does not remove "fcmToken".
     */
    public static void storeFcmToken(String token) { prefs().edit().putString("fcmToken", token).apply(); }
    /**
     * True once any non-empty token was stored.
     */
    public static boolean hasFcmToken() { return !TextUtils.isEmpty(prefs().getString("fcmToken", "")); }

    /**
     * Ends the session at once: tokens, password and user are removed and the app is logged out, the
     * server revokes the tokens read here (ApiService.revokeTokens, in the background), cookies and
     * cached academy data cleared.
     */
    public static void clearSession(Context context) {
        // The preferences are read before anything is removed, so the values needed below are
        // still there.
        final SharedPreferences prefs = getPreferences(context);
        // Login way 3 also signs out through LogoutUtils before the keys are removed.
        if (prefs.getInt("loginWay", 0) == 3) LogoutUtils.logOutOfFacebook(context);
        // The tokens are copied into finals first, because the lambda runs later, after the keys
        // below are already gone.
        final String token = prefs.getString("jwttoken", "");
        final String refresh = prefs.getString("jwtrefresh", "");
        // Without an access token there is nothing to revoke, so no request is made.
        if (!token.isEmpty()) {
            // Runs on the AsyncTask pool and is not awaited, so the local keys are removed whether
            // or not revocation succeeds.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> ApiService.INSTANCE.revokeTokens(token, refresh));
        }
        // Only these keys go. "loginWay", "biometric_method", "fcmToken", the name and e-mail
        // keys, the notice flags and the environment choice stay stored.
        prefs.edit().remove("jwttoken").remove("jwtrefresh").remove("userid").remove("password").remove("lastlogin")
                .remove("ssotoken").remove("autossotoken").remove("autosamltoken").remove("facebooktoken")
                .remove("googletoken").remove("hs_code").remove("newAcademiesJson").remove("translations")
                .remove("lastActiveTime").apply();
        // Clears the cookies through LogoutUtils.
        LogoutUtils.clearCookies();
        // Drops the academy data the application object holds in memory.
        Application_Schoox.getInstance().clearAcademyCache();
        // The flags are raised last, after the stored state is already cleared.
        loginRequired = true;
        loggedOut = true;
    }

    /**
     * These three aliases end the session the same way.
     */
    public static void logout(Context context) { clearSession(context); }
    public static void logoutUser(Context context) { clearSession(context); }
    public static void clearCredentials(Context context) { clearSession(context); }

    /** Clears flags left from a previous session before the login screen shows; a signed-out session stays logged out until the next sign-in. */
    public static void initialize() {
        // loggedOut and loginRequired are left as they are, so a cleared session still reads as
        // logged out.
        isLoggingIn = false;
        appLocked = false;
    }

    // ── Quick login (biometrics) ──

    public static boolean isQuickLoginEnabled() { return prefs().contains("biometric_method"); }
    /**
     * Aliases over the presence of the "biometric_method" key.
     */
    public static boolean isBiometricLogin() { return isQuickLoginEnabled(); }
    /**
     * Needs both the stored choice and a device that can authenticate now.
     */
    public static boolean isBiometricAvailable() { return isQuickLoginEnabled() && isQuickLoginAvailable(); }

    /**
     * Only the key's presence is tested by isQuickLoginEnabled; the stored value is not read back.
     */
    public static void enableBiometricLogin() { prefs().edit().putString("biometric_method", "biometric").apply(); }
    /**
     * Removing the key is enough to turn quick login off everywhere in this class.
     */
    public static void clearQuickLogin() { prefs().edit().remove("biometric_method").apply(); }

    /** The device can authenticate with an enrolled biometric now. */
    public static boolean isQuickLoginAvailable() {
        // BIOMETRIC_WEAK accepts Class 2 biometrics or stronger; any result other than success,
        // such as none enrolled, gives false.
        return BiometricManager.from(Application_Schoox.getInstance()).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /** The device has biometric hardware (enrolled or not). */
    public static boolean isBiometricSupported() {
        // Only the three hardware codes count as unsupported; BIOMETRIC_ERROR_NONE_ENROLLED and
        // any other result count as supported.
        int result = BiometricManager.from(Application_Schoox.getInstance()).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        return result != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE && result != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
                && result != BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED;
    }

    /** Auto-logout and quick login exclude each other, so turning auto-logout on drops quick login. */
    public static void applySessionSettings() {
        // Only removes; turning auto-logout off later does not bring quick login back.
        if (prefs().getBoolean("auto_logout", false)) clearQuickLogin();
    }

    // ── Pending e-mail link arguments ──

    public static void clearPendingArguments() { pendingArguments.clear(); }
    /**
     * Each screen has its own key, so a bundle stored again for the same screen replaces the
     * earlier one.
     */
    public static void storeWallPostArguments(Bundle args) { pendingArguments.put("wallPost", args); }
    public static void storeThreadArguments(Bundle args) { pendingArguments.put("thread", args); }
    public static void storeProfileArguments(Bundle args) { pendingArguments.put("profile", args); }
    public static void storePollArguments(Bundle args) { pendingArguments.put("poll", args); }
    public static void storeContentArguments(Bundle args) { pendingArguments.put("content", args); }
    public static void storeConfirmArguments(Bundle args) { pendingArguments.put("confirm", args); }
    public static void storeCoachingCardArguments(Bundle args) { pendingArguments.put("coachingCard", args); }
    public static void storeBadgesArguments(Bundle args) { pendingArguments.put("badges", args); }
    /**
     * The stash and save names below store bundles in the same map as the store methods, each
     * under its own screen key.
     */
    public static void stashGroupRequestsArgs(Bundle args) { pendingArguments.put("groupRequests", args); }
    public static void stashGroupCardArgs(Bundle args) { pendingArguments.put("groupCard", args); }
    public static void stashGoalCardArgs(Bundle args) { pendingArguments.put("goalCard", args); }
    public static void stashEventArgs(Bundle args) { pendingArguments.put("event", args); }
    public static void stashDiscussionArgs(Bundle args) { pendingArguments.put("discussion", args); }
    public static void stashCurriculumArgs(Bundle args) { pendingArguments.put("curriculum", args); }
    public static void saveCreditsRequestsArguments(Bundle args) { pendingArguments.put("creditsRequests", args); }
    public static void saveCoursesArguments(Bundle args) { pendingArguments.put("courses", args); }
    public static void saveCourseDashboardArguments(Bundle args) { pendingArguments.put("courseDashboard", args); }

    /** The screen of the e-mail link kept until the sign-in, to open it again as a retry; null when none. Taken once. */
    public static Intent takePendingLink(Context context) {
        // A waiting course id is handled before any stored bundle, and those bundles stay in the
        // map for a later call.
        if (pendingCourseId != 0) {
            // The course card link keeps only its course (its academy is the member's).
            Intent course = new Intent(context, core.schoox.emails.Activity_EmailCourseCard.class).putExtra("courseid", pendingCourseId).putExtra("retry", true);
            // Reset so that the same link is not opened twice.
            pendingCourseId = 0;
            return course;
        }
        // Nothing waiting gives null, which is what callers test for.
        if (pendingArguments.isEmpty()) return null;
        // HashMap order is not insertion order, so with several screens waiting, the one opened is
        // not the one stored first or last; clear then discards the others.
        Bundle args = pendingArguments.values().iterator().next();
        pendingArguments.clear();
        // Marks the stored Bundle itself as a retry before it is copied into the Intent.
        args.putBoolean("retry", true);
        // The bundle's "screen" entry has to name an activity class in this app's package;
        // setClassName builds the component from it.
        return new Intent().setClassName(context, args.getString("screen")).putExtras(args);
    }

    // ── One-time notices ──

    public static boolean shouldShowEventsNotice(int courseId) { return !prefs().getBoolean("eventsNoticeDismissed_" + courseId, false); }
    /**
     * The key includes the course id, for example "eventsNoticeDismissed_12" for course 12;
     * clearSession does not remove these flags.
     */
    public static void dismissEventsNotice(int courseId) { prefs().edit().putBoolean("eventsNoticeDismissed_" + courseId, true).apply(); }
    /**
     * Per curriculum, under its own key prefix.
     */
    public static boolean shouldShowEventWarning(long curriculumId) { return !prefs().getBoolean("eventWarningDismissed_" + curriculumId, false); }
    /**
     * Set once, with no method here to reset it.
     */
    public static void dismissEventWarning(long curriculumId) { prefs().edit().putBoolean("eventWarningDismissed_" + curriculumId, true).apply(); }

    // ── Translation ──

    /** The user's language for the text, with the academy's custom labels applied. */
    public static String translate(String text) {
        // Both steps are done by the application object.
        Application_Schoox app = Application_Schoox.getInstance();
        // A null translation falls back to the original text, and label replacements are applied
        // in either case.
        String translated = app.translate(text);
        return app.applyLabelReplacements(translated != null ? translated : text);
    }

    /**
     * These five aliases return translate's result unchanged.
     */
    public static String localize(String text) { return translate(text); }
    public static String getString(String text) { return translate(text); }
    public static String getLocalizedString(String text) { return translate(text); }
    public static String getTranslation(String text) { return translate(text); }
    public static String getLabel(String text) { return translate(text); }

    // ── Strings ──

    /** Null for null, empty or "null" (JSON null read with optString); the text otherwise. */
    public static String nullIfEmpty(String text) {
        // A blank text is kept: " " is returned as it is, while "" and "null" both give null.
        return text == null || text.isEmpty() || "null".equals(text) ? null : text;
    }

    // The names below are the decompiled call sites' names for this one test: every caller uses the
    // result only as "== null" / "!= null" (or stores it), so empty and "null" texts read as absent.
    public static String emptyToNull(String text) { return nullIfEmpty(text); }
    /**
     * Each alias down to getCached returns nullIfEmpty's result unchanged.
     */
    public static String nonEmptyOrNull(String text) { return nullIfEmpty(text); }
    public static String parseUrl(String text) { return nullIfEmpty(text); }
    public static String validOrNull(String text) { return nullIfEmpty(text); }
    public static String validString(String text) { return nullIfEmpty(text); }
    public static String validateString(String text) { return nullIfEmpty(text); }
    public static String valueOrNull(String text) { return nullIfEmpty(text); }
    public static String textOrNull(String text) { return nullIfEmpty(text); }
    public static String isStringEmpty(String text) { return nullIfEmpty(text); }
    public static String getValidUrl(String text) { return nullIfEmpty(text); }
    /**
     * Returns the text itself or null; there is no URL or attachment lookup.
     */
    public static String getAttachmentUrl(String text) { return nullIfEmpty(text); }
    public static String findIcon(String text) { return nullIfEmpty(text); }
    public static String getIconForClass(String text) { return nullIfEmpty(text); }
    public static String getDocumentType(String text) { return nullIfEmpty(text); }
    public static String lookupLabel(String text) { return nullIfEmpty(text); }
    /**
     * No file-system check is made here, unlike resolveFile below.
     */
    public static String findLocalFile(String text) { return nullIfEmpty(text); }
    public static String matchTopic(String text) { return nullIfEmpty(text); }
    public static String getCached(String text) { return nullIfEmpty(text); }
    /** The typeface in a downloaded font file, or null when the path is empty or the file is no font. */
    public static Typeface loadFont(String path) {
        // Also returns null for the text "null", through nullIfEmpty.
        if (nullIfEmpty(path) == null) return null;
        try {
            // Typeface.createFromFile throws a RuntimeException when the file is missing or is not
            // a font, and the catch turns that into null.
            return Typeface.createFromFile(path);
        } catch (RuntimeException e) {
            return null;
        }
    }
    /**
     * These error and response aliases, down to normalizeText, return nullIfEmpty's result
     * unchanged.
     */
    public static String findError(String text) { return nullIfEmpty(text); }
    public static String checkError(String text) { return nullIfEmpty(text); }
    public static String parseError(String text) { return nullIfEmpty(text); }
    public static String getError(String text) { return nullIfEmpty(text); }
    public static String getErrorMessage(String text) { return nullIfEmpty(text); }
    public static String checkResponse(String text) { return nullIfEmpty(text); }
    public static String validateResponse(String text) { return nullIfEmpty(text); }
    public static String getValidResponse(String text) { return nullIfEmpty(text); }
    public static String parseResponse(String text) { return nullIfEmpty(text); }
    public static String normalizeString(String text) { return nullIfEmpty(text); }
    public static String normalizeText(String text) { return nullIfEmpty(text); }
    /**
     * No number formatting is applied; the text is returned as it is, or null.
     */
    public static String formatRate(String text) { return nullIfEmpty(text); }
    public static String formatTrainingHours(String text) { return nullIfEmpty(text); }

    /**
     * Trims before testing, so "  " becomes "" and then null, while " a " becomes "a".
     */
    public static String trimToNull(String text) { return text == null ? null : nullIfEmpty(text.trim()); }

    /** The path when a file exists there, null otherwise. */
    public static String resolveFile(String path) {
        // A null path gives null without touching the file system.
        return path != null && new File(path).exists() ? path : null;
    }

    /** The number in the text, null when it is not a whole number. */
    public static Long toNumberOrNull(String text) {
        try {
            // For example " 42 " gives 42. "4.2", text beyond the long range and null all throw,
            // and the catch gives null for them.
            return Long.valueOf(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** A colour as "#rrggbb" whether or not the stored value has its "#". */
    public static String normalizeColor(String color) {
        // Returns null for null, empty or "null"; "ff0000" becomes "#ff0000" and "#ff0000" is
        // kept.
        if (nullIfEmpty(color) == null) return null;
        return color.startsWith("#") ? color : "#" + color;
    }

    /** Server text with HTML entities (e.g. "&amp;") decoded. */
    public static String unescapeText(String text) {
        if (text == null) return null;
        // Going through fromHtml also strips tags, so "<b>a &amp; b</b>" becomes "a & b".
        return fromHtml(text).toString();
    }

    /**
     * Alias returning unescapeText's result.
     */
    public static String formatText(String text) { return unescapeText(text); }

    public static Spanned fromHtml(String html) {
        if (html == null) return null;
        // FROM_HTML_MODE_LEGACY is the API 24 overload of Html.fromHtml.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static CharSequence toDisplayText(String text) {
        // The empty string for null means TextView.setText never receives null from here.
        return text == null ? "" : fromHtml(text);
    }

    /** The label followed by the text; the combined text when given. */
    public static CharSequence format(String label, String text, String combined) {
        // A non-null combined wins even when empty; otherwise, for example, ("Score: ", "8", null)
        // gives "Score: 8", and missing parts count as empty.
        return combined != null ? combined : (label != null ? label : "") + (text != null ? text : "");
    }

    /** URL-encoded (UTF-8) for a request parameter. */
    public static String encodeText(String text) {
        try {
            // Form encoding: "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The Java platform guarantees UTF-8, so this fallback to the raw text is not expected
            // to run.
            logError(e);
            return text;
        }
    }

    /**
     * Alias returning encodeText's result.
     */
    public static String encodeForRequest(String text) { return encodeText(text); }

    /** The field's text with each mention replaced by its link (the mention's name when it has none). */
    public static String getMentionableText(SchooxMentionableEditText editText) {
        // Starts from the field's plain text; the mentions are then overwritten in place.
        StringBuilder builder = new StringBuilder(editText.getMentionsText().toString());
        java.util.List<MentionSpan> spans = editText.getMentionsText().getMentionSpans();
        // The spans are sorted by start, last first. Replacing from the end keeps the offsets of
        // earlier spans valid: with spans at 0–5 and 10–15, a longer replacement at 0 first would
        // shift the second one.
        java.util.Collections.sort(spans, (a, b) -> editText.getMentionsText().getSpanStart(b) - editText.getMentionsText().getSpanStart(a));
        for (MentionSpan span : spans) {
            Mentionable mention = span.getMention();
            // The link is used when the mention is an S_Mention with a link that is not empty or
            // "null"; otherwise the mention's full display text is used.
            String replacement = mention instanceof S_Mention && nullIfEmpty(((S_Mention) mention).getLink()) != null
                    ? ((S_Mention) mention).getLink()
                    : mention.getTextForDisplayMode(Mentionable.MentionDisplayMode.FULL);
            // The offsets come from the unchanged editable; they stay correct for the builder
            // because only text after them has changed so far.
            builder.replace(editText.getMentionsText().getSpanStart(span), editText.getMentionsText().getSpanEnd(span), replacement);
        }
        return builder.toString();
    }

    /**
     * Groups digits in the default locale, for example 12345 as "12,345" in an English locale.
     */
    public static String formatNumber(int number) { return NumberFormat.getIntegerInstance().format(number); }

    /**
     * TextFormatter builds the ordinal text.
     */
    public static String formatRank(int rank) { return TextFormatter.ordinal(rank); }

    /** A player position in milliseconds as M:SS, or H:MM:SS from an hour. */
    public static String formatDuration(long millis) {
        // Integer division drops the milliseconds, so 59999 ms is 59 seconds.
        long seconds = millis / 1000L;
        // From one hour on, TextFormatter formats the seconds.
        if (seconds >= 3600) return TextFormatter.formatDuration(seconds);
        // For example 125000 ms is 125 seconds, shown as "2:05".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Bytes as a short size, e.g. "1.5 MB". */
    public static String formatFileSize(long bytes) {
        // Under 1 KB the exact count is shown, for example "512 B".
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        // Divides until the value is below 1024 or TB is reached: 1536 bytes gives 1.5 with unit
        // index 0, so "1.5 KB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // At most one decimal, rounded half-even with the default locale's separator: 1.96 prints
        // as "2".
        return new DecimalFormat("0.#").format(size) + " " + units[unit];
    }

    /** The signed-in user's id, the user an action saved offline belongs to (the sync reads them back by it). */
    public static long generateLocalId() { return Application_Schoox.getInstance().getUserId(); }

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDate() { return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()); }

    /** The title of the gamification points dialog. */
    public static String getHeadline(Context context) { return translate("Congratulations!"); }

    // ── Logging ──

    public static void log(String message) { Log.d(TAG, String.valueOf(message)); }
    /**
     * These debug-level aliases go to logcat only.
     */
    public static void logDebug(String message) { log(message); }
    public static void logMessage(String message) { log(message); }
    public static void logResponse(String message) { log(message); }
    /**
     * Info level, unlike log's debug level.
     */
    public static void logInfo(String message) { Log.i(TAG, String.valueOf(message)); }
    /**
     * Writes to logcat only and sends nothing to analytics, unlike trackEvent.
     */
    public static void logEvent(String message) { log(message); }

    /**
     * Error level, under the class tag.
     */
    public static void logError(String message) { Log.e(TAG, String.valueOf(message)); }
    /**
     * A null message is printed as "null", and the stack trace is attached.
     */
    public static void logError(Throwable t) { Log.e(TAG, String.valueOf(t.getMessage()), t); }
    /**
     * Both aliases log at error level and do not rethrow.
     */
    public static void logException(Throwable t) { logError(t); }
    public static void handleException(Throwable t) { logError(t); }

    /** Analytics event: category as the event name, action and label as its parameters. */
    public static void trackEvent(Context context, String category, String action, String label) {
        // Unlike Analytics.logEvent(category, action, label), the category is passed on without
        // replacing spaces with underscores.
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        // The category becomes the event name; action and label go in as string parameters.
        Analytics.logEvent(category, params);
    }

    public static void logEvent(Context context, String category, String action, String label) {
        // Alias forwarding all four arguments to trackEvent.
        trackEvent(context, category, action, label);
    }

    /** Starts writing the device log to a file in the app's external files folder. */
    public static boolean beginLogCapture() {
        // getExternalFilesDir returns null when shared storage is not available, so the method
        // reports false.
        File folder = Application_Schoox.getInstance().getExternalFilesDir(null);
        if (folder == null) return false;
        // The timestamp in milliseconds gives each capture its own file.
        File file = new File(folder, "log_" + System.currentTimeMillis() + ".txt");
        try {
            // true means only that the logcat process was started; it keeps writing on its own,
            // and this method does not keep or wait for it.
            Runtime.getRuntime().exec(new String[]{"logcat", "-f", file.getAbsolutePath()});
            return true;
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    /** Crashes the app on purpose to test crash reporting (debug settings entry). */
    public static void triggerDebugAction() {
        // Thrown on the calling thread, so it crashes the app only when nothing above catches it.
        throw new RuntimeException("Test crash");
    }

    // ── Messages ──

    public static void showToast(Context context, String message) {
        // A null context does nothing; the toast uses the long duration.
        if (context == null) return;
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Same toast as showToast.
     */
    public static void showMessage(Context context, String message) { showToast(context, message); }
    public static void showErrorMessage(Context context, String message) { showToast(context, message); }
    /**
     * Uses the application context, for callers without an activity.
     */
    public static void showErrorMessage(String message) { showToast(Application_Schoox.getInstance(), message); }

    public static void showAlert(Context context, String message) {
        // An AlertDialog needs a context with a window, such as an Activity.
        if (context == null) return;
        // With a null listener the OK button only dismisses the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(translate("OK"), null).show();
    }

    /**
     * The aliases below all show this same translated toast.
     */
    public static void showGenericError(Context context) { showToast(context, translate("Something went wrong. Please try again.")); }
    public static void showError(Context context) { showGenericError(context); }
    public static void showErrorMessage(Context context) { showGenericError(context); }
    public static void showLoadError(Context context) { showGenericError(context); }
    public static void showErrorDialog(Context context) { showGenericError(context); }
    public static void showErrorToast(Context context) { showGenericError(context); }
    public static void showGeneralError(Context context) { showGenericError(context); }
    public static void showRequestError(Context context) { showGenericError(context); }
    public static void showSystemError(Context context) { showGenericError(context); }
    public static void showConfirmError(Context context) { showGenericError(context); }
    public static void showImageError(Context context) { showGenericError(context); }
    public static void handleError(Context context) { showGenericError(context); }
    public static void handleRequestError(Context context) { showGenericError(context); }
    public static void hideLoading(Context context) { showGenericError(context); }
    public static void hideProgress(Context context) { showGenericError(context); }
    public static void hideProgressDialog(Context context) { showGenericError(context); }

    /**
     * The String overload only logs; nothing is shown to the user.
     */
    public static void handleError(String message) { logError(message); }

    /** The message for a server error code. */
    public static void showError(Context context, String errorCode) {
        // The error code is the translation key, so a code with no translation falls back to the
        // code itself when the application returns null for it.
        showToast(context, errorCode != null ? translate(errorCode) : translate("Something went wrong. Please try again."));
    }

    /**
     * The network aliases below show this same message.
     */
    public static void showConnectionError(Context context) { showToast(context, translate("Go online to continue")); }
    public static void showNetworkError(Context context) { showConnectionError(context); }
    public static void showNoConnectionMessage(Context context) { showConnectionError(context); }

    /**
     * Translated before showing.
     */
    public static void showFileNotFound(Context context) { showToast(context, translate("File not found")); }

    /** A fragment attached to an activity that lacks the host interface it needs. */
    public static void reportInvalidHost(Context context) {
        // Logged, not thrown, so the caller goes on after reporting.
        logError(new ClassCastException(context + " must implement the fragment's host interface"));
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        // With nothing focused the decor view is used, so there is still a window token to hide
        // the keyboard for.
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing input method service skips hiding.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ── Network ──

    public static boolean isOnline() { return isOnline(Application_Schoox.getInstance()); }

    public static boolean isOnline(Context context) {
        // A missing connectivity service counts as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        // With no active network, getNetworkCapabilities returns null, which gives false below.
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Only NET_CAPABILITY_INTERNET is checked, so a network counts as soon as it offers
        // internet access, even before the system validates it.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * These aliases return isOnline's result.
     */
    public static boolean isNetworkAvailable() { return isOnline(); }
    public static boolean isNetworkAvailable(Context context) { return isOnline(context); }
    public static boolean isConnected(Context context) { return isOnline(context); }

    /** Offline: content that is not kept on the device cannot be opened. */
    public static boolean isRestrictedNetwork(Context context) { return !isOnline(context); }

    /**
     * Needs both a connection and a stored session.
     */
    public static boolean canSync(Context context) { return isOnline(context) && isLoggedIn(context); }

    /** A failed request is kept for later only for a signed-in user. */
    public static boolean canQueueRequest(Context context) { return isLoggedIn(context); }

    // ── Dimensions ──

    public static int dpToPx(int dp) { return dpToPx(Application_Schoox.getInstance(), dp); }

    /**
     * Rounded to the nearest pixel: 10dp at density 2.625 is 26.25, which gives 26.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Aliases returning dpToPx's result.
     */
    public static int dp(Context context, int dp) { return dpToPx(context, dp); }
    public static int toPixels(int dp) { return dpToPx(dp); }
    public static int toPixels(Context context, int dp) { return dpToPx(context, dp); }
    public static int toPx(int dp) { return dpToPx(dp); }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels in the current orientation, from the resources' display metrics.
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    // ── Colours (academy branding) ──

    private static Academy academy() { return Application_Schoox.getInstance().getAcademy(); }

    /** A "#rrggbb" colour (the "#" may be missing); black when it cannot be read. */
    public static int parseColor(String color) {
        // Any RuntimeException from parsing gives black; a colour name such as "red" becomes
        // "#red" through normalizeColor and also ends as black.
        try {
            return Color.parseColor(normalizeColor(color));
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }

    /**
     * Returns the parsed colour itself; no contrast is computed.
     */
    public static int getContrastColor(String color) { return parseColor(color); }

    /** The academy's skin colour. */
    public static int getAccentColor() {
        Academy academy = academy();
        // A fixed colour is used when no academy is loaded.
        return parseColor(academy != null ? academy.getOtherSkinColor() : "#014876");
    }

    /**
     * Each of these aliases returns the skin colour.
     */
    public static int getThemeColor() { return getAccentColor(); }
    public static int getTintColor() { return getAccentColor(); }
    public static int getIconColor() { return getAccentColor(); }
    public static int getMenuIconColor() { return getAccentColor(); }
    public static int getAlternateIconColor() { return getAccentColor(); }
    public static int getToolbarIconColor() { return getAccentColor(); }
    public static int getHeaderBackgroundColor() { return getAccentColor(); }
    public static int getHeaderColor() { return getAccentColor(); }
    public static int getTitleBarColor() { return getAccentColor(); }
    public static int getBackgroundColor() { return getAccentColor(); }

    /** Text on the skin colour: white or black, whichever reads better. */
    public static int getHeaderTextColor() {
        int color = getAccentColor();
        // Weighted brightness from 0 to 1: yellow (255, 255, 0) gives (76.2 + 149.7) / 255 ≈ 0.89.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // Above 0.6 the text is black, so yellow gets black text; darker skins get white.
        return luminance > 0.6 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Aliases returning the header text colour.
     */
    public static int getTitleColor() { return getHeaderTextColor(); }
    public static int getTitleBarTextColor() { return getHeaderTextColor(); }
    public static int getTextColor() { return getHeaderTextColor(); }

    /** Tints a button's background with a "#rrggbb" colour. */
    public static void tintBackground(View view, String color) {
        if (view == null) return;
        // Replaces any earlier background tint list on the view.
        view.setBackgroundTintList(ColorStateList.valueOf(parseColor(color)));
    }

    /**
     * Each alias down to applyBranding only tints the background; none of them loads or styles
     * anything else.
     */
    public static void applyTint(View view, String color) { tintBackground(view, color); }
    public static void setBackgroundTint(View view, String color) { tintBackground(view, color); }
    public static void applyThemeColor(View view, String color) { tintBackground(view, color); }
    public static void applyColor(View view, String color) { tintBackground(view, color); }
    public static void setTintColor(View view, String color) { tintBackground(view, color); }
    public static void tintImage(View view, String color) { tintBackground(view, color); }
    public static void setIconTint(View view, String color) { tintBackground(view, color); }
    public static void setImageTint(View view, String color) { tintBackground(view, color); }
    public static void tintIcon(View view, String color) { tintBackground(view, color); }
    public static void tintView(View view, String color) { tintBackground(view, color); }
    public static void applySkinTint(View view, String color) { tintBackground(view, color); }
    public static void setIconColor(View view, String color) { tintBackground(view, color); }
    public static void applyThemeTint(View view, String color) { tintBackground(view, color); }
    public static void loadImage(View view, String color) { tintBackground(view, color); }
    public static void applyBranding(View view, String color) { tintBackground(view, color); }

    /** Highlighted: the academy's skin colour as background tint; otherwise no tint. */
    public static void applyIconStyle(View view, boolean highlighted) {
        if (view == null) return;
        // A null tint list removes the tint and shows the view's own background again.
        view.setBackgroundTintList(highlighted ? ColorStateList.valueOf(getAccentColor()) : null);
    }

    /**
     * Alias of applyIconStyle.
     */
    public static void setupFilterIcon(View view, boolean enabled) { applyIconStyle(view, enabled); }

    // ── Drawables ──

    /** A copy of the drawable tinted with the colour. */
    public static Drawable getTintedDrawable(Context context, int drawableRes, int color) {
        // mutate() keeps the tint from reaching other users of the same drawable resource, which
        // share its state.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static Drawable getTintedDrawable(Context context, int drawableRes, ColorStateList colors) {
        // The same as above, with a colour state list in place of one colour.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTintList(drawable, colors);
        return drawable;
    }

    /**
     * These three aliases return the single-colour tinted copy.
     */
    public static Drawable tintDrawable(Context context, int drawableRes, int color) { return getTintedDrawable(context, drawableRes, color); }
    public static Drawable tintIcon(Context context, int drawableRes, int color) { return getTintedDrawable(context, drawableRes, color); }
    public static Drawable getColoredDrawable(Context context, int drawableRes, int color) { return getTintedDrawable(context, drawableRes, color); }

    /** Toolbar icons tinted with the header text colour. */
    private static Drawable toolbarIcon(int drawableRes) {
        // Tinted with the colour that getHeaderTextColor picks against the skin colour, so the
        // icons stay readable on the toolbar set up by setupToolbar.
        return getTintedDrawable(Application_Schoox.getInstance(), drawableRes, getHeaderTextColor());
    }

    public static Drawable getMenuIcon() {
        // The drawer arrow is drawn in code, so its colour is set directly instead of through a
        // tint.
        DrawerArrowDrawable drawable = new DrawerArrowDrawable(Application_Schoox.getInstance());
        drawable.setColor(getHeaderTextColor());
        return drawable;
    }

    /**
     * The back, close and search icons come from AppCompat's own drawables.
     */
    public static Drawable getBackIcon() { return toolbarIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material); }
    public static Drawable getBackDrawable() { return getBackIcon(); }
    public static Drawable getCloseDrawable() { return toolbarIcon(androidx.appcompat.R.drawable.abc_ic_clear_material); }
    public static Drawable getCloseIcon() { return getCloseDrawable(); }
    public static Drawable getSearchIcon() { return toolbarIcon(androidx.appcompat.R.drawable.abc_ic_search_api_material); }
    public static Drawable getFilterIcon() { return toolbarIcon(DrawableRes.ic_filter); }
    public static Drawable getFilterDrawable() { return getFilterIcon(); }

    public static Drawable getActiveFilterIcon() {
        // Uses the skin colour instead of the header text colour, which sets the active filter
        // apart from the plain one.
        return getTintedDrawable(Application_Schoox.getInstance(), DrawableRes.ic_filter_content_selected, getAccentColor());
    }

    public static Drawable getFilterActiveDrawable() { return getActiveFilterIcon(); }

    /** The round button that opens the side menu: the filter-style icon in the skin colour. */
    public static Drawable getFloatingIcon() {
        // Tinted with the skin colour, like the active filter icon.
        return getTintedDrawable(Application_Schoox.getInstance(), DrawableRes.drawable_filter, getAccentColor());
    }

    /** The icon of a lecture by its category. */
    public static int getLectureIcon(ContentItem item) {
        // The checks run in order and the first match wins: a category "video document" gets the
        // video icon. Case does not matter.
        String category = item.getCategory() == null ? "" : item.getCategory().toLowerCase(Locale.US);
        if (category.contains("video")) return DrawableRes.ic_video;
        if (category.contains("audio")) return DrawableRes.ic_audio;
        if (category.contains("pdf") || category.contains("document")) return DrawableRes.ic_pdf;
        if (category.contains("image")) return DrawableRes.ic_show_image;
        if (category.contains("link") || category.contains("web")) return DrawableRes.ic_links;
        // Also the result for a null or unmatched category.
        return DrawableRes.ic_file_type;
    }

    /** The toolbar in the academy's colours. */
    public static void setupToolbar(Toolbar toolbar) {
        // The background and title get the contrasting pair computed from the skin colour; the
        // navigation icon is not tinted here.
        toolbar.setBackgroundColor(getAccentColor());
        toolbar.setTitleTextColor(getHeaderTextColor());
    }

    /** Icon-font glyphs: the text holds the glyph, shown with the app's typeface. */
    public static void setIconFont(TextView view, String icon) {
        // appTypeface is read at each call, so a later change applies to views bound after it.
        view.setTypeface(appTypeface);
        // Passed through fromHtml, so a glyph given as an HTML character reference becomes the
        // character itself.
        view.setText(icon != null ? fromHtml(icon) : "");
    }

    /**
     * Alias of setIconFont.
     */
    public static void loadIcon(TextView view, String icon) { setIconFont(view, icon); }

    // ── Text views ──

    public static void setText(TextView view, String text) { view.setText(text != null ? text : ""); }
    /**
     * Both aliases set the text or, for null, the empty string.
     */
    public static void setTextSafely(TextView view, String text) { setText(view, text); }
    public static void displayText(TextView view, String text) { setText(view, text); }

    /** Hidden when there is no text. */
    public static void setTextOrHide(TextView view, String text) {
        // Visibility uses nullIfEmpty, so the text "null" hides the view, even though setText
        // still puts that text into it.
        view.setVisibility(nullIfEmpty(text) == null ? View.GONE : View.VISIBLE);
        setText(view, text);
    }

    /** HTML text; links are clickable. */
    public static void setHtml(TextView view, String html) { setHtml(view, html, true); }

    /** HTML text; with clickableLinks the links open on tap. */
    public static void setHtml(TextView view, String html, boolean clickableLinks) {
        // fromHtml runs only for non-null text; null shows as empty.
        view.setText(html != null ? fromHtml(html) : "");
        // With false, the view keeps whatever movement method it had before.
        if (clickableLinks) view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * All these HTML aliases forward to setHtml, with links clickable unless false is passed.
     */
    public static void setHtmlText(TextView view, String html) { setHtml(view, html); }
    public static void setHtmlText(TextView view, String html, boolean clickableLinks) { setHtml(view, html, clickableLinks); }
    public static void setFormattedText(TextView view, String html) { setHtml(view, html); }
    public static void setFormattedText(TextView view, String html, boolean clickableLinks) { setHtml(view, html, clickableLinks); }
    public static void setHtmlTextWithOption(TextView view, String html, boolean clickableLinks) { setHtml(view, html, clickableLinks); }
    public static void setTextWithOption(TextView view, String html, boolean clickableLinks) { setHtml(view, html, clickableLinks); }
    public static void bindText(TextView view, String html, boolean clickableLinks) { setHtml(view, html, clickableLinks); }
    public static void applyText(TextView view, String html) { setHtml(view, html); }
    public static void applyText(TextView view, String html, boolean clickableLinks) { setHtml(view, html, clickableLinks); }

    /** Plain text with web addresses, e-mails and phone numbers made into links. */
    public static void setTextWithLinks(TextView view, String text) { setTextWithLinks(view, text, true); }

    public static void setTextWithLinks(TextView view, String text, boolean linkify) {
        // Links are found in the text as set.
        view.setText(text != null ? text : "");
        // Linkify scans the text already set, so it has to follow setText; with false no links are
        // added.
        if (linkify) Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
    }

    /**
     * Both aliases forward to setTextWithLinks.
     */
    public static void setLinkifiedText(TextView view, String text, boolean linkify) { setTextWithLinks(view, text, linkify); }
    public static void setCommentText(TextView view, String text, boolean linkify) { setTextWithLinks(view, text, linkify); }

    // ── Clipboard ──

    /** The clipboard's text; the paste button is disabled when there is none. */
    public static String getClipboardText(Context context, Button pasteButton) {
        // A missing clipboard service is treated like an empty clipboard.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        // The button is disabled here but never enabled again by this method.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            pasteButton.setEnabled(false);
            return "";
        }
        // Only the first item is used, as text.
        return clip.getItemAt(0).getText().toString();
    }

    public static String pasteFromClipboard(Context context, Button pasteButton) { return getClipboardText(context, pasteButton); }

    // ── Files, downloads, links ──

    /** Downloads a file with the system download manager into Downloads as name.extension. */
    public static void downloadFile(Context context, String url, String name, String extension, boolean addAuthHeader) {
        // ("report", "pdf") gives "report.pdf"; a null or empty extension leaves the name as it
        // is.
        String fileName = extension != null && !extension.isEmpty() ? name + "." + extension : name;
        // Characters that file names cannot hold become underscores, so "a/b:c" becomes "a_b_c".
        fileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saved in the shared Downloads folder under the cleaned name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // The token is read when the request is queued; with no token stored the header is "Bearer
        // " with nothing after it.
        if (addAuthHeader) request.addRequestHeader("Authorization", "Bearer " + getJwtToken(context));
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download manager carries out the download on its own after this call.
        manager.enqueue(request);
        showToast(context, translate("Downloading..."));
    }

    /**
     * These aliases forward all arguments to downloadFile unchanged.
     */
    public static void download(Context context, String url, String name, String extension, boolean addAuthHeader) { downloadFile(context, url, name, extension, addAuthHeader); }
    public static void startDownload(Context context, String url, String name, String extension, boolean addAuthHeader) { downloadFile(context, url, name, extension, addAuthHeader); }
    public static void downloadFromUrl(Context context, String url, String name, String extension, boolean addAuthHeader) { downloadFile(context, url, name, extension, addAuthHeader); }
    public static void enqueueDownload(Context context, String url, String name, String extension, boolean addAuthHeader) { downloadFile(context, url, name, extension, addAuthHeader); }
    public static void openDownload(Context context, String url, String name, String extension, boolean addAuthHeader) { downloadFile(context, url, name, extension, addAuthHeader); }

    /** Opens a file: a local path in a viewer app, anything else through a download. */
    public static void openFile(Context context, String url, String name, Bundle extras, boolean addAuthHeader) {
        // The address is first tried as a local path; a null address goes straight to the download
        // branch.
        File file = url == null ? null : new File(url);
        if (file != null && file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The type comes from the file extension; an unknown extension leaves the type null.
            intent.setDataAndType(Uri.fromFile(file), android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(url)));
            // NEW_TASK lets a non-activity context start the viewer.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (extras != null) intent.putExtras(extras);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast(context, translate("No application found to open this file"));
            }
        } else {
            // No extension is passed, so the downloaded file is named exactly by name, after the
            // character cleaning.
            downloadFile(context, url, name, null, addAuthHeader);
        }
    }

    /**
     * Uses the authorisation header and no extras.
     */
    public static void openFile(Context context, String url, String name) { openFile(context, url, name, null, true); }

    public static void openUrl(Context context, String url) {
        try {
            // When no app can open the address, the failure is logged and nothing is shown.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            logError(e);
        }
    }

    /** An e-mail to support with the subject filled in. */
    public static void contactSupport(Context context, String email, String title, String subject) {
        // The address goes into a mailto URI; the title becomes the chooser's heading.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            context.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
            logError(e);
        }
    }

    /** A JSON array held in a raw resource, null when it cannot be read. */
    public static JSONArray loadJsonArray(Context context, int rawRes) {
        // try-with-resources closes the reader and the stream, even when parsing fails.
        try (InputStream in = context.getResources().openRawResource(rawRes);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) builder.append(line).append('\n');
            return new JSONArray(builder.toString());
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    // ── Object cache (serialised files in the cache folder) ──

    public static void saveObject(Context context, String key, Object object) {
        // The key is the file name in the cache folder, so a key containing "/" points into a
        // subfolder. An object that cannot be serialised fails, and the failure is logged.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getCacheDir(), key)))) {
            out.writeObject(object);
        } catch (Exception e) {
            logError(e);
        }
    }

    /** The object saved under the key, null when there is none. */
    public static Object loadObject(Context context, String key) {
        // A missing file gives null without an exception.
        File file = new File(context.getCacheDir(), key);
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Any read failure, including a class that no longer matches the stored form, is
            // logged and gives null.
            return in.readObject();
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    /**
     * Alias returning loadObject's result.
     */
    public static Object getCachedObject(Context context, String key) { return loadObject(context, key); }

    /** The help configuration of the sign-in screen kept from the last session, null when none. */
    public static MelnoVikState getMelnoVikState(Context context) {
        // instanceof also rejects null, so a missing file and an object of another type both give
        // null.
        Object state = loadObject(context, "melnoVikState");
        return state instanceof MelnoVikState ? (MelnoVikState) state : null;
    }
}
