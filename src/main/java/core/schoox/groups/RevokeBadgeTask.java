package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.util.HashMap;

import org.json.JSONArray;

public class RevokeBadgeTask extends AsyncTask<String, Void, String> {
    private final SchooxActivity activity;


    /**
     * Badge, user and academy ids go in the query string; the POST body is empty.
     */
    private String requestUrl = AppUtils.baseUrl + "badges/ajax/revoke.php?action=revokeBadge";

    private final HashMap params;

    /**
     *
     * @param callback          the activity that implements BadgeCallback
     * @param badge_Id          the id of the badge
     * @param userId            the id of the user
     * @param acadId            the id of the academy
     */
    RevokeBadgeTask(BadgeCallback callback, int badge_Id, long userId, long acadId) {
        // The callback must also be a SchooxActivity, or this cast fails when the task is created.
        this.activity = (SchooxActivity) callback;

        requestUrl += "&badge_id=" + badge_Id;
        requestUrl += "&user_id=" + userId;
        requestUrl += "&acadId=" + acadId;

        params = new HashMap();
    }

    protected String sendRequest(String... urls) {
        String response = ApiService.INSTANCE.doPostRequest(requestUrl, ApiService.TYPE_FORM, params, null, true);
        AppUtils.log(response);
        return response;
    }

    /**
     * Any response that parses as a JSON array counts as success and triggers showLoading;
     * anything else shows the generic error and still calls showLoading.
     */
    protected void handleResponse(String response) {
        ((core.schoox.groups.BadgeCallback) activity).showLoading();
        try {
            JSONArray json = new JSONArray(response);
        } catch (Exception e) {
            AppUtils.showError(activity);
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        return sendRequest(urls);
    }

    @Override
    protected void onPostExecute(String response) {
        handleResponse(response);
    }
}
