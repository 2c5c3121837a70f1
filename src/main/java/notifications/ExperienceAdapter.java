package notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.HashMap;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

/**
 * Registers this device's push token with the server for the signed-in user, and on success keeps
 * the token and the app version it was sent with ("push_ftoken", "push_version"), which
 * MyFcmListenerService.onNewToken compares to skip sending the same token again.
 */
public class ExperienceAdapter {

    private final Context context;

    public ExperienceAdapter(Context context) {
        this.context = context;
    }

    /** Sends the token on a background thread. */
    public void registerToken(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String version;
                try {
                    version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    version = "0";
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("token", token);
                params.put("platform", "android");
                params.put("version", version);
                String response = ApiService.INSTANCE.doPostRequest(AppUtils.baseUrl + "mobile/notifications.php?action=register_device", 1, params, null, true);
                if (response != null && !response.isEmpty()) {
                    SharedPreferences.Editor editor = AppUtils.getPreferences(context).edit();
                    editor.putString("push_ftoken", token);
                    editor.putString("push_version", version);
                    editor.apply();
                }
            }
        }).start();
    }
}
