/*
 * Deletes one group through a background GET request and then, on the main thread, reports success
 * to the listener as a membership change for that group id. The request carries isMobile=1. The
 * listener is called only when the reply is a JSON object whose "result" equals "success". A null
 * reply, any other result or unparsable JSON shows the generic error.
 */
package core.schoox.groups;

import android.app.Activity;
import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class DeleteGroupTask extends AsyncTask<String,String,String> {

    private Activity activity;
    private GroupEditListener callback;
    private int groupId;

    DeleteGroupTask(Activity a, GroupEditListener callback, int gId) {
        this.activity = a;
        this.callback = callback;
        this.groupId = gId;
    }

    @Override
    protected String doInBackground(String... strings) {
        String urlString = AppUtils.baseUrl + "groups/actions/delete_group.php?";
        urlString += "group_id=" + groupId;
        urlString += "&isMobile=1";
        return ApiService.INSTANCE.doGetRequest(urlString, true);
    }

    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);
        if (res == null) AppUtils.showGenericError(activity);
        else {
            try {
                if(new JSONObject(res).has("result")&&new JSONObject(res).optString("result","").equals("success")){
                    callback.onMembershipChanged(true, groupId);
                }
                else AppUtils.showGenericError(activity);
            } catch (Exception e) {
                AppUtils.showGenericError(activity);
            }
        }
    }
}
