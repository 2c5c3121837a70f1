package core.schoox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONObject;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.HttpClient;

/**
 * Leaves the current screen for the sign-in, start or home screen, and keeps the unread
 * notifications flag. The screens come from the {@link IntentFactory} that the flavour's
 * application sets, so shared code never names a flavour's screens.
 */
public final class NotificationHelper {

    private static final String PREFS = "schooxAuth";
    private static final String KEY_UNREAD = "hasUnreadNotifications";

    /**
     * Set by the application class (and again by the login screen) before any screen uses it.
     */
    public static IntentFactory intentFactory;

    private NotificationHelper() {
    }

    /**
     * Builds the intents of a flavour's sign-in, start and home screens.
     */
    public static abstract class IntentFactory {

        /**
         * The sign-in screen.
         */
        public abstract Intent getLoginIntent(Context context);

        /**
         * The screen the app starts on (launcher).
         */
        public abstract Intent getStartIntent(Context context);

        /**
         * The home screen of a signed-in user.
         */
        public abstract Intent getHomeIntent(Context context);

        /**
         * The sign-in screen in a new task, for leaving a cleared session.
         */
        public static Intent createIntent(Context context) {
            Intent intent = intentFactory.getLoginIntent(context);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            return intent;
        }

        /**
         * The start screen in a new task, as the launcher opens it.
         */
        public static Intent createLaunchIntent(Context context) {
            Intent intent = intentFactory.getStartIntent(context);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            return intent;
        }
    }

    public static void setIntentFactory(IntentFactory factory) {
        intentFactory = factory;
    }

    /**
     * Opens the start screen in a new task and closes the calling screen.
     */
    public static void launchAndFinish(Activity activity) {
        activity.startActivity(IntentFactory.createLaunchIntent(activity));
        activity.finish();
    }

    public static void launchAndFinishActivity(Activity activity) {
        launchAndFinish(activity);
    }

    /**
     * Opens the start screen with the given extras (e.g. fromLogin), on top of the calling screen.
     */
    public static void launchWithExtras(Activity activity, Bundle extras) {
        Intent intent = intentFactory.getStartIntent(activity);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Returns to the home screen, closing the screens above it.
     */
    public static void openHome(Activity activity) {
        Intent intent = intentFactory.getHomeIntent(activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Starts the app again from its start screen, dropping every open screen.
     */
    public static void restartApp(Activity activity) {
        activity.startActivity(IntentFactory.createLaunchIntent(activity));
        activity.finish();
    }

    public static void restart(Activity activity) {
        restartApp(activity);
    }

    /**
     * Opens the start screen from outside any screen (application context), with the given extras.
     */
    public static void startMainWithExtras(Context context, Bundle extras) {
        Intent intent = IntentFactory.createLaunchIntent(context);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Opens the start screen from the application, e.g. after an automatic sign-out.
     */
    public static void startFromApplication(Context context) {
        context.startActivity(IntentFactory.createLaunchIntent(context));
    }

    public static void setUnreadNotifications(Context context, boolean unread) {
        prefs(context).edit().putBoolean(KEY_UNREAD, unread).apply();
    }

    public static boolean hasUnreadNotifications(Context context) {
        return prefs(context).getBoolean(KEY_UNREAD, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Asks the server whether unread notifications exist and stores the answer.
     */
    public static class UnreadCountTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return HttpClient.INSTANCE.doGetRequest(AppUtils.baseUrl + "mobile/notifications.php?action=get_unread&version=3", true);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null)
                return;
            try {
                JSONObject json = new JSONObject(result);
                setUnreadNotifications(Application_Schoox.getInstance(), json.optBoolean(KEY_UNREAD, false));
            } catch (Exception e) {
                AppUtils.logError(e);
            }
        }
    }
}
