/*
 * Sends one of three group membership actions for a group in the background and reports the
 * outcome to a GroupActionCallback on the main thread. The constructor turns the numeric action
 * type into an endpoint name, doInBackground issues a GET through the shared ApiService, and
 * onPostExecute passes the raw response to handleActionResult for parsing and the callback.
 */
package core.schoox.groups;

import android.app.Activity;
import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONObject;

public class GroupMembershipTask extends AsyncTask {
    private Activity activity;
    private GroupActionCallback callback;
    private String action;
    private int groupId;
    private int actionType;

    GroupMembershipTask(Activity activity, GroupActionCallback callback, int actionType, int groupId) {
        this.activity = activity;
        this.callback = callback;
        this.groupId = groupId;
        this.actionType = actionType;
        // Only 1, 0 and -1 are mapped to an endpoint; the same actionType is echoed back in every
        // callback so the caller can tell which action finished.
        switch (actionType) {
            case 1:
                action = "join";
                break;
            case 0:
                action = "request_to_join";
                break;
            case -1:
                action = "delete_group_request";
                break;
        }
    }

    protected String requestAction(String... args) {
        // The endpoint name becomes the script name, and the group id and isMobile=1 go in the
        // query string.
        String url = AppUtils.baseUrl + "groups/actions/" + action + ".php?group_id=" + groupId + "&isMobile=1";
        return ApiService.INSTANCE.doGetRequest(url, true);
    }

    protected void handleActionResult(String result) {
        super.onPostExecute(result);
        if (result == null) { //Failed Request
            callback.onActionResult(false, actionType, null);
            AppUtils.showError(activity);
        } else {
            try {
                // Success needs a "result" key whose value is exactly "success"; the response's
                // groupData object is then handed to Category.fromJson for the callback.
                if (new JSONObject(result).has("result") && new JSONObject(result).optString("result", "").equals("success")) {
                    callback.onActionResult(true, actionType, Category.fromJson(new JSONObject(result).optJSONObject("groupData")));
                } else {
                    callback.onActionResult(false, actionType, null);
                    AppUtils.showError(activity);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                callback.onActionResult(false, actionType, null);
                AppUtils.showError(activity);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestAction(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        handleActionResult((String) o);
    }
}
