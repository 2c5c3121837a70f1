/*
 * Asks the server in the background to remove a group's logo. On a "success" result it tells the
 * GroupEditListener; any other outcome shows the generic error. The listener passed in also serves
 * as the SchooxActivity used for showing errors.
 */
package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import org.json.JSONObject;

// ============================================================
// ASYNCTASK: REMOVE LOGO
// ============================================================

public class RemoveLogoTask extends AsyncTask<String, Void, String> {

    private final SchooxActivity activity;
    private final String url;

    RemoveLogoTask(GroupEditListener listener,
                   int groupId) {
        // The listener must also be a SchooxActivity, otherwise this cast throws when the task is
        // created.
        this.activity = (SchooxActivity) listener;
        this.url = AppUtils.baseUrl + "groups/image.php?group_id=" + groupId
                + "&action=removeLogo";
    }

    @Override
    protected String doInBackground(String... params) {
        String resultServer = ApiService.INSTANCE.doGetRequest(url, true);
        AppUtils.log(resultServer);
        return resultServer;
    }

    @Override
    protected void onPostExecute(String response) {
        try {
            JSONObject json = new JSONObject(response);

            // optString gives an empty string when "result" is absent, so a missing field falls
            // through to the error branch.
            if (json.optString("result").equals("success")) {
                // Notify parent that logo was removed
                ((GroupEditListener) activity).onLogoRemoved();

            } else {
                AppUtils.showError(activity);
            }

        } catch (Exception e) {
            // Also reached when the response is null or is not valid JSON.
            AppUtils.showError(activity);
        }
    }
}
