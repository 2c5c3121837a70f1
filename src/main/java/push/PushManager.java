package push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import core.schoox.NotificationHelper;
import core.schoox.utils.AppUtils;

/**
 * Push notifications at start-up: the channel that the push service posts its "missed
 * notifications" notice on, and the unread flag of a signed-in user.
 */
public class PushManager {

    /** The channel MyFcmListenerService.onDeletedMessages posts to without creating it. */
    public static final String CHANNEL_DELETED_MESSAGES = "Deleted Messages";

    private final Context context;

    public PushManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the notification channel of the missed-notifications notice (API 26 and later).
     */
    public void initialize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(CHANNEL_DELETED_MESSAGES) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_DELETED_MESSAGES,
                        CHANNEL_DELETED_MESSAGES, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /**
     * For a signed-in user, asks the server whether notifications arrived while the app was
     * closed, so the unread mark is current.
     */
    public void start() {
        if (AppUtils.isLoggedIn(context))
            new NotificationHelper.UnreadCountTask().execute();
    }
}
