/*
 * Fetches one badge by POSTing an empty form to a URL that carries the badge, user and academy
 * ids, then hands the parsed Badge to the calling screen on the main thread.
 */
package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import app.groups.Badge;

import java.util.HashMap;

import org.json.JSONObject;

public class OpenBadgeTask extends AsyncTask {
    private final SchooxActivity activity;
    private String url = AppUtils.baseUrl + "badges/ajax/badge.php?action=openBadge";
    private final HashMap params;

    OpenBadgeTask(BadgeCallback callback, int badgeId, long userId, long acadId) {
        // The callback must also be a SchooxActivity, or this cast throws ClassCastException; it
        // is stored as the activity and cast back to BadgeCallback when the result arrives.
        this.activity = (SchooxActivity) callback;
        // The ids are appended to this instance's url, so the query is built once, in the
        // constructor.
        url += "&badge_id=" + badgeId;
        url += "&user_id=" + userId;
        url += "&acadId=" + acadId;
        params = new HashMap();
    }

    protected String requestBadge(String... args) {
        String result = ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);
        AppUtils.log(result);
        return result;
    }

    protected void handleBadgeResult(String result) {
        // Any failure here, including a body that is not JSON, shows an error instead of a badge;
        // showLoading and hideLoading are not called by this task.
        try {
            ((BadgeCallback) activity).showBadge(Badge.parse(new JSONObject(result)));
        } catch (Exception e) {
            AppUtils.showError(activity);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestBadge(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        handleBadgeResult((String) o);
    }
}
