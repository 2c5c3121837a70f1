/*
 * Loads one group's card data with a background GET and turns the JSON reply into a Group through
 * Group.fromJson, passing it to the callback's onGroupLoaded on the main thread. A null reply, a
 * null parse result or a thrown exception each show the generic error, and only exceptions are
 * also logged.
 */
package core.schoox.groups;

import android.app.Activity;
import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class GroupCardTask extends AsyncTask<String, String, String> {
    private Activity activity;
    private GroupActionCallback callback;
    private int groupId;

    GroupCardTask(Activity a, GroupActionCallback callback, int gId) {
        this.activity = a;
        this.callback = callback;
        this.groupId = gId;
    }

    @Override
    protected String doInBackground(String... strings) {
        String url = AppUtils.baseUrl + "mobile/groups.php?action=get_group_card&groupId=" + groupId;
        return ApiService.INSTANCE.doGetRequest(url, true);
    }

    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);
        if (res == null) AppUtils.showGenericError(activity);
        else {
            try {
                JSONObject json = new JSONObject(res);
                Group parsedGroup = Group.fromJson(json);
                if (parsedGroup != null) callback.onGroupLoaded(parsedGroup);
                else AppUtils.showGenericError(activity);
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showGenericError(activity);
            }
        }
    }
}
