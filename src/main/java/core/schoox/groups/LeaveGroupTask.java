/*
 * Sends a delete_member request for a group with me=1 in the background and reports the outcome to
 * a GroupEditListener on the main thread. doInBackground issues the GET through the shared
 * ApiService, and onPostExecute hands the raw response to handleLeaveResult.
 */
package core.schoox.groups;

import android.app.Activity;
import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONObject;

public class LeaveGroupTask extends AsyncTask {
    private Activity activity;
    private int groupId;
    private GroupEditListener callback;

    LeaveGroupTask(Activity activity, int groupId, GroupEditListener callback) {
        this.activity = activity;
        this.groupId = groupId;
        this.callback = callback;
    }

    protected String requestLeave(String... args) {
        String url = AppUtils.baseUrl + "groups/actions/delete_member.php?group_id=" + groupId + "&isMobile=1&me=1";
        return ApiService.INSTANCE.doGetRequest(url, true);
    }

    protected void handleLeaveResult(String result) {
        super.onPostExecute(result);
        // A null response only shows an error; the listener is not called on this path, unlike the
        // other failure branches.
        if (result == null) { //Failed Request
            AppUtils.showError(activity);
        } else {
            try {
                JSONObject jObj = new JSONObject(result);
                // Success needs a "result" key whose value is exactly "success".
                if (jObj.has("result") && jObj.optString("result", "").equals("success")) {
                    // hasAccess defaults to true when the response omits it, while each failure
                    // path passes false for it and a null Category.
                    callback.onGroupUpdated(true, Category.fromJson(jObj.optJSONObject("groupData")), jObj.optBoolean("hasAccess", true));
                } else {
                    callback.onGroupUpdated(false, null, false);
                    AppUtils.showError(activity);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                callback.onGroupUpdated(false, null, false);
                AppUtils.showError(activity);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestLeave(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        handleLeaveResult((String) o);
    }
}
