package core.schoox.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Process;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import app.data.local.OfflineContentManager;
import app.data.local.OfflineSyncManager;
import app.feedback.RatingPrompt;
import app.resources2.Academy;
import app.server.ServerEnvironment;
import app.settings.CurrentUserTask;
import app.settings.DateFormatOption;
import push.PushManager;
import session.UserProfile;

import com.brasario.px.mobile.Account;
import com.brasario.px.mobile.BrasarioPX;
import com.brasario.px.mobile.User;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;

import core.schoox.NotificationHelper;
import core.schoox.db.offline.Database_Offline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; instance is set in onCreate, so getInstance and getApp return null
 * before that.
 */
public class Application_Schoox extends Application {
    private static Application_Schoox instance;

    OfflineDownloadManager dataManager;
    private Academy academy;
    private HashMap labelReplacements;
    private String iconsMapping;
    private DateFormatOption dateFormat = null;
    private SharedPreferences prefs;

    private String languageCode = "";

    private boolean configLoaded = false;
    private boolean startupDone = false;
    private boolean foreground = false;

    // Brasario fields
    private UserProfile brasarioAttributes = null;
    private BrasarioPX.Builder brasarioBuilder = null;
    private List academies;
    private RatingPrompt labelManager;

    public static String filesDirPath;

    public PushManager pushManager;

    static Application_Schoox getApp() {
        return instance;
    }

    public static Application_Schoox getInstance() {
        return instance;
    }

    /**
     * Stores the Firebase installation id as the FCM token; a failed task stores nothing.
     */
    private static void setFcmToken(Task<String> task) {
        if (task.isSuccessful())
            AppUtils.storeFcmToken(task.getResult());
    }

    /**
     * Handles auto-logout on app foreground/background transitions.
     *
     * @param foreground {@code true} when the app returns to foreground (logs out if inactive too long),
     *                   {@code false} when backgrounding (records the last active time)
     */
    private void checkAutoLogout(boolean foreground) {
        // Backgrounding records the last active time; returning logs the user out after more than
        // 300 seconds (5 * 60) away, only when auto_logout is on and a user id is stored.
        boolean autoSignOut = prefs.getBoolean("auto_logout", false);

        if (!foreground) {
            // Records the time when logged in, or when auto sign-out applies to a stored user,
            // unless suppression is set.
            if ((AppUtils.isLoggedIn() || (autoSignOut && getUserId() > 0)) && !autoLogoutSuppressed)
                AppUtils.recordLastActiveTime();
        } else {
            long lastActive = AppUtils.getLastActiveTime();
            // Example: last active at 1000 and now 1301 gives 301 > 300, so the user is logged
            // out; at 1300 exactly they stay signed in.
            if (DateTimeUtils.currentEpochSeconds() - lastActive > 5 * 60 && autoSignOut && getUserId() > 0) {

                AppUtils.logoutUser(getApplicationContext());
                NotificationHelper.startFromApplication(getInstance());
            }
        }
    }

    public void setDateFormat(DateFormatOption dateFormat) {
        this.dateFormat = dateFormat;
        AppUtils.logInfo("Saving date format : " + dateFormat.getFormatClient());
        // The format code, date pattern and short time pattern are saved together; getDateFormat
        // rebuilds the option only when date_format_code exists.
        prefs.edit().putString("date_format", dateFormat.getFormatClient()).putString("time_format", dateFormat.getShortTimeFormat())
                .putInt("date_format_code", dateFormat.getId()).apply();
    }

    public void setShouldUpdate(boolean shouldUpdate) {
        prefs.edit().putBoolean("shouldUpdate", shouldUpdate).apply();
    }

    // Other names for the home-page reload flag.
    public void setNeedsRefresh(boolean value) { setShouldUpdate(value); }
    public void setRefreshRequired(boolean value) { setShouldUpdate(value); }
    public void setNeedsHomepageReload(boolean value) { setShouldUpdate(value); }

    public void setShowAutogeneratedPosts(boolean showAutogeneratedPosts) {
        prefs.edit().putBoolean("showAutogeneratedPosts", showAutogeneratedPosts).apply();
    }

    public void setConfigLoaded(boolean configLoaded) {
        this.configLoaded = configLoaded;
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    /**
     * Checks if an update is pending and resets the flag if so.
     *
     * @return {@code true} if an update was pending (and is now consumed),
     * {@code false} if no update was queued
     */
    public boolean consumeShouldUpdate() {
        // Read and reset happen together, so a pending update is reported to one caller only.
        if (prefs.getBoolean("shouldUpdate", false)) {
            prefs.edit().putBoolean("shouldUpdate", false).apply();
            return true;
        }
        return false;
    }

    public boolean shouldRefreshHomePage() { return consumeShouldUpdate(); }

    /**
     * Broadcasts a request to show a custom crouton notification.
     *
     * @param displayCode The mode of the crouton to display.
     */
    public void showCustomCrouton(int displayCode) {
        Intent intent = new Intent("show_custom_crouton");
        intent.putExtra("custom_crouton_mode", displayCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** The offline sync reports its state (the crouton mode) this way. */
    public void setSyncStatus(int status) { showCustomCrouton(status); }

    public void refreshBrasarioUser() {
        if (prefs != null) {
            try {
                // An empty or invalid stored JSON throws here and leaves brasarioAttributes null,
                // which skips identification below.
                JSONObject object = new JSONObject(prefs.getString("newAcademiesJson", ""));
                JSONObject brasarioJson = object.optJSONObject("brasarioAttributes");
                brasarioAttributes = UserProfile.fromJson(brasarioJson);
            } catch (Throwable t) {
                brasarioAttributes = null;
                t.printStackTrace();
            }
        }

        try {
            if (brasarioAttributes != null) {
                // The SDK singleton is built and enabled at most once; later calls only identify
                // the user again.
                if (brasarioBuilder == null && !BrasarioPX.with().enabled()) {
                    brasarioBuilder = new BrasarioPX.Builder(this, brasarioAttributes.getBrasarioToken());
                    BrasarioPX.setSingletonInstance(brasarioBuilder.build());
                    BrasarioPX.with().setEnable(true);
                }

                User user = new User(String.valueOf(brasarioAttributes.getUserId()));
                user.putSignUpDate(brasarioAttributes.getSignUpDate());
                user.putFirstName(brasarioAttributes.getFirstName());
                user.putLastName(brasarioAttributes.getLastName());
                user.putEmail(brasarioAttributes.getEmail());
                user.putRole(brasarioAttributes.getRole());
                user.put("userId", brasarioAttributes.getUserId());

                user.put("status", brasarioAttributes.getStatus());

                // Needs a parsed academy; a null academy throws and is only logged.
                Account account = new Account(String.valueOf(getAcademy().getId()));
                account.put("name", getAcademy().getName());

                BrasarioPX.with().identify(user, account);
            }
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Sets the announcements flag of the current academy if its id matches.
     */
    public void updateAcademyFlag(int academyId) {
        Academy current = getAcademy();
        if (current != null && current.getId() == academyId) {
            current.setHasAnnouncements(true);
        }
    }

    public void selectAcademy(int academyId) { updateAcademyFlag(academyId); }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Must run right after the base context is attached, before any class from a secondary dex
        // is loaded.
        MultiDex.install(this);
    }

    public String translate(String string) {
        // The map is built lazily; for en_US nothing is cached, so every call returns the input
        // unchanged.
        if (labelReplacements == null || labelReplacements.size() == 0) {
            try {
                if (getLanguageCode(false).equals("en_US")) return string;
                labelReplacements = new HashMap();
                JSONObject translation = new JSONObject(prefs.getString("translations", ""));
                for (Iterator iterator = translation.keys(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    String value = translation.getString(key);
                    labelReplacements.put(key, value);
                }
            } catch (JSONException e) {
                AppUtils.logError(e);
                // A missing or malformed translations entry makes this return null rather than the
                // input, and the empty map stays cached.
                return null;
            }
        }
        // Returns null for a key that has no translation.
        return (String) labelReplacements.get(string);
    }

    public List getAcademies() {
        // Parsed once and cached until clearAcademyCache; a parse failure can leave a partly
        // filled or null list.
        if (academies == null)
            try {
                JSONObject object = new JSONObject(prefs.getString("newAcademiesJson", ""));
                JSONArray academiesJson = object.optJSONArray("academiesList");
                academies = new ArrayList();
                for (int i = 0; i < academiesJson.length(); i++) {
                    JSONObject academyJson = academiesJson.optJSONObject(i);
                    Academy academy = Academy.fromJson(academyJson);
                    academies.add(academy);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        return academies;
    }

    public Academy getAcademy() {
        // Cached after the first successful parse; on failure it stays null and parsing is tried
        // again on the next call.
        if (academy == null)
            try {
                // Nobody signed in: no academy to parse.
                if (!prefs.contains("newAcademiesJson")) return null;
                JSONObject object = new JSONObject(prefs.getString("newAcademiesJson", ""));
                JSONObject academyJson = object.optJSONObject("academy");
                academy = Academy.fromJson(academyJson);
            } catch (Throwable t) {
                t.printStackTrace();
                AppUtils.logInfo("ACADEMY WAS NULL - I DID PARSING");
            }
        return academy;
    }

    /** The academy the user is signed in to; the same as getAcademy(). */
    public Academy getCurrentAcademy() {
        return getAcademy();
    }

    // The screens name the signed-in academy (its settings and the user's roles in it, from
    // newAcademiesJson's "academy") in several ways; each is getAcademy().
    public static Academy getSession() { return getInstance().getAcademy(); }
    public static Academy getCurrentUser() { return getInstance().getAcademy(); }
    public Academy getUser() { return getAcademy(); }
    public Academy getAccount() { return getAcademy(); }
    public Academy getSettings() { return getAcademy(); }
    public Academy getUserSession() { return getAcademy(); }
    public Academy getConfig() { return getAcademy(); }
    public Academy getAppSettings() { return getAcademy(); }
    public Academy getAccountSettings() { return getAcademy(); }
    public Academy getPreferences() { return getAcademy(); }
    public Academy getUserData() { return getAcademy(); }
    public Academy getUserInfo() { return getAcademy(); }
    public Academy getAcademyInfo() { return getAcademy(); }
    public Academy getSelectedAcademy() { return getAcademy(); }

    public RatingPrompt getLabelManager() {
        return labelManager;
    }

    public RatingPrompt getRatingPrompt() { return getLabelManager(); }

    // Set when a screen asks home to show the side menu once it opens; home clears it.
    private boolean openDrawer;
    public boolean shouldOpenDrawer() { return openDrawer; }
    public void setShouldOpenDrawer(boolean openDrawer) { this.openDrawer = openDrawer; }

    /** The leaderboard last chosen on the home page, kept in preferences (0: the academy's default). */
    public long getLeaderboardId() { return prefs.getLong("leaderboardId", 0); }

    /**
     * True when the stored academies answer names a minimum app version ("minAppVersion") above
     * this build's version; versions compare number by number ("4.10" is above "4.9").
     */
    public boolean isVersionOutdated() {
        String min;
        try {
            min = new JSONObject(prefs.getString("newAcademiesJson", "")).optString("minAppVersion", "");
        } catch (Throwable t) {
            return false;
        }
        if (min.isEmpty()) return false;
        String[] need = min.split("\\."), have = AppUtils.getAppVersion(this).split("\\.");
        for (int i = 0; i < Math.max(need.length, have.length); i++) {
            int n = i < need.length ? Integer.parseInt("0" + need[i].replaceAll("\\D", "")) : 0;
            int h = i < have.length ? Integer.parseInt("0" + have[i].replaceAll("\\D", "")) : 0;
            if (n != h) return n > h;
        }
        return false;
    }

    public String getIconsMapping() {
        if (AppUtils.nullIfEmpty(iconsMapping) == null)
            iconsMapping = AppUtils.getPreferences(this).getString("schoox_icons_mapping", null);
        return iconsMapping;
    }

    public DateFormatOption getDateFormat() {
        if (dateFormat == null) {
            // When no code is stored, the defaults are initialised elsewhere and this still
            // returns null.
            if (prefs.contains("date_format_code")) {
                dateFormat = new DateFormatOption();
                dateFormat.setId(prefs.getInt("date_format_code", -1));
                dateFormat.setFormatClient(prefs.getString("date_format", "MMM d, yyyy"));
                dateFormat.setShortTimeFormat(prefs.getString("time_format", "hh:mm aa"));
                dateFormat.setLongTimeFormat(prefs.getString("time_format_seconds", "hh:mm:ss aa"));
                dateFormat.refreshDisplayFormats();

                // Saving again rewrites the same values to prefs; time_format_seconds is read but
                // never written by setDateFormat.
                setDateFormat(dateFormat);
            } else {
                DateTimeUtils.initDefaultDateFormats();
            }
        }
        return dateFormat;
    }

    public DateFormatOption getFormatSettings() { return getDateFormat(); }

    public boolean isShowAutogeneratedPosts() {
        return prefs.getBoolean("showAutogeneratedPosts", true);
    }

    // The wall's "status only" filter: status posts without the auto-generated ones.
    public boolean isStatusOnly() { return !isShowAutogeneratedPosts(); }
    public void setStatusOnly(boolean statusOnly) { setShowAutogeneratedPosts(!statusOnly); }

    public long getUserId() {
        // A non-numeric stored userid throws NumberFormatException; a missing one counts as 0,
        // meaning no user.
        return Long.parseLong(AppUtils.getPreferences(this).getString("userid", "0"));
    }

    public long getCurrentUserId() { return getUserId(); }
    public long getMemberId() { return getUserId(); }

    public String getLanguageCode(boolean force) {
        try {
            if (force)
                languageCode = "";
            if (languageCode == null || languageCode.equals("")) {
                JSONObject object = new JSONObject(prefs.getString("newAcademiesJson", ""));
                languageCode = object.getString("language_code");
            }
            return languageCode;
        } catch (Exception e) {
            // Any failure, including missing prefs or JSON, falls back to en_US without caching
            // it.
            return "en_US";
        }
    }

    public String getUserLanguage(boolean force) { return getLanguageCode(force); }

    public OfflineDownloadManager getDataManager() {
        if (dataManager == null)
            dataManager = new OfflineDownloadManager(this);

        return dataManager;
    }

    /**
     * A null startup key skips all upload services.
     */
    public void startServices(String userId) {
        if (userId == null)
            return;

        UploadManager.init();
        S3TransferManager.reinitialize();

        // Postponed by 500 ms on the calling thread's looper so startup work finishes first; the
        // priority change applies to that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int previousPriority = Process.getThreadPriority(Process.myTid());
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    AppUtils.logInfo("ON CREATE APPLICATION");
                    Application_Schoox.getApp().getDataManager().clearUnfinished();
                    UploadManager.getInstance().restoreUploads();
                } finally {
                    Process.setThreadPriority(previousPriority);
                }
            }
        }, 500);
    }

    // When set, entering the background does not record the last active time.
    private boolean autoLogoutSuppressed = false;

    public boolean isForeground() {
        return foreground;
    }

    public boolean isAppInForeground() { return isForeground(); }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Reads prefs through AppUtils, not the prefs field, which is still null at this point.
        if (getUserId() > 0) {
            AppUtils.loginRequired = false;
        }

        if (AppUtils.getVersionCode(getInstance()) == 23)
            AppUtils.setServerEnvironment(ServerEnvironment.LIVE_UK);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true); // Enable Crashlytics
        filesDirPath = getFilesDir() + "";

        // Assigned here; any method reading prefs before this point fails or skips work.
        if (prefs == null)
            prefs = getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);

        String userId = AppUtils.getStartupKey();
        startServices(userId);
        if (userId != null) {
            refreshBrasarioUser();
            loadCurrentUser(null);
        }

        AppUtils.appTypeface = Typeface.DEFAULT;
        String academiesObj = prefs.getString("newAcademiesJson", "");
        AppUtils.logInfo(academiesObj);

        try {
            JSONObject json = new JSONObject(academiesObj);
            NotificationHelper.setUnreadNotifications(this, json.optBoolean("hasUnreadNotifications", false));
        } catch (Exception e) {
            NotificationHelper.setUnreadNotifications(this, false);
        }

        AppLifecycleObserver appLifecycleObserver = new AppLifecycleObserver();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleObserver);

        pushManager = new PushManager(this.getApplicationContext());
        pushManager.initialize();
        pushManager.start();

        // Reset any items stuck in processing state
        OfflineContentManager offlineContentManager = new OfflineContentManager(Database_Offline.getInstance(getInstance()).getOfflineDao());
        // Items left in processing state by a killed process are reset before sync starts.
        offlineContentManager.resetStuckItems(getUserId());

        // Start offline sync
        OfflineSyncManager.getInstance().startSync(true, true, false);

        labelManager = new RatingPrompt();

        // Fetched asynchronously only when no token is stored yet.
        if (!AppUtils.hasFcmToken())
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(Application_Schoox::setFcmToken);
    }

    public boolean isStartupDone() {
        return startupDone;
    }

    /**
     * Applies label replacements to the given string.
     *
     * @param text The original text to apply label replacements on.
     * @return The modified text after label replacements if applicable, otherwise the original text.
     */
    public String applyLabelReplacements(String text) {
        try {
            if (getAcademy() == null || getAcademy().getId() == -1) {
                return text;
            }

            Academy academy = getAcademy();

            // Return the original text if the academy does not have custom labels
            if (!academy.getHasCustomLabels()) {
                return text;
            }

            // Return the original text if no regex pattern is provided
            if (academy.getOriginalLabelReplaceRegex() == null) {
                return text;
            }

            // Set the original label replacement regex
            academy.setOriginalLabelReplaceRegex(academy.getOriginalLabelReplaceRegex());

            Pattern pattern = Pattern.compile(academy.getOriginalLabelReplaceRegex(), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(text);
            StringBuilder resultBuilder = new StringBuilder();
            int lastIndex = 0;

            // Replace matched labels with their corresponding custom labels
            while (matcher.find()) {
                resultBuilder.append(text.substring(lastIndex, matcher.start()));
                // A match with no entry in the labels map throws; the exception is logged and the
                // original text is returned.
                String replacement = (String) academy.getLabels().get(matcher.group());
                resultBuilder.append(Objects.requireNonNull(replacement));
                lastIndex = matcher.end();
            }

            // Return the original text if no matches were found
            if (lastIndex == 0) {
                return text;
            }

            // Append remaining text if necessary
            if (lastIndex != text.length()) {
                resultBuilder.append(text.substring(lastIndex));
            }

            AppUtils.logInfo("LABELS - new replacement: " + text + "-->" + resultBuilder.toString());
            text = resultBuilder.toString();

        } catch (Exception ex) {
            AppUtils.logError(ex);
        }

        return text;
    }

    /** The signed-in session's keeper: this application, whose refresh re-reads the stored session. */
    public Application_Schoox getSessionManager() {
        return this;
    }

    public void refresh() {
        clearAcademyCache();
    }

    /**
     * Loads the signed-in user (CurrentUserTask, with the user's date format embedded) and keeps
     * the date format; then runs {@code then}, when given, whether the call succeeded or not.
     */
    public void loadCurrentUser(final Runnable then) {
        new CurrentUserTask(new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject result) {
                JSONObject embedded = result.optJSONObject("_embedded");
                JSONObject format = embedded == null ? null : embedded.optJSONObject("dateFormat");
                if (format != null) {
                    DateFormatOption option = new DateFormatOption();
                    option.setId(format.optInt("id"));
                    option.setName(format.optString("name"));
                    option.setFormatClient(format.optString("formatClient"));
                    option.setShortTimeFormat("hh:mm aa");
                    option.setLongTimeFormat("hh:mm:ss aa");
                    option.refreshDisplayFormats();
                    setDateFormat(option);
                }
                if (then != null) then.run();
            }

            @Override
            public void onError(String result) {
                AppUtils.logInfo("Current user not loaded: " + result);
                if (then != null) then.run();
            }
        }).execute();
    }

    /**
     * Clears all cached academy data so it is parsed again on next access.
     */
    public void clearAcademyCache() {
        // Language code and translations are reset too, because both are derived from the stored
        // academy JSON.
        academy = null;
        academies = null;
        languageCode = "";
        labelReplacements = null;
    }

    /**
     * Clears the cached language code and translation map. Forces reload on next access.
     */
    public void clearTranslations() {
        languageCode = "";
        labelReplacements = null;
    }

    /**
     * Drops the cached academy data and translations, so the sign-in that follows (for example
     * after a language change) reloads them.
     */
    public void resetSession() {
        clearAcademyCache();
    }

    /** The account that per-account preferences and feedback are kept under: the current academy's id. */
    public long getAccountId() {
        return getAcademy().getId();
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() { return getAppContext(); }

    /**
     * When {@code true}, entering the background does not record the last active time.
     */
    public void setAutoLogoutSuppressed(boolean value) {
        this.autoLogoutSuppressed = value;
    }

    /** The quick-login lock screen is up: leaving the app meanwhile does not count as inactivity. */
    public void setLockScreenShown(boolean shown) { setAutoLogoutSuppressed(shown); }

    /**
     * Called by {@link AppLifecycleObserver} when the app enters foreground/background.
     * Triggers the auto-logout check on foreground transition.
     */
    public void setForeground(boolean foreground) {
        // The flag is set before the check, so readers see the new state during logout.
        this.foreground = foreground;
        checkAutoLogout(foreground);
    }

    public void setBrasarioBuilder(BrasarioPX.Builder builder) {
        brasarioBuilder = builder;
    }

    public void setIconsMapping(String mapping) {
        iconsMapping = mapping;
        AppUtils.getPreferences(this).edit().putString("schoox_icons_mapping", iconsMapping).apply();
    }

    public void setStartupDone(boolean startupDone) {
        this.startupDone = startupDone;
    }
}
