/*
 * Pages through a group's members: a background GET asks for the slice starting at offset,
 * optionally limited to admins. On the main thread the reply is split into a has-more flag and the
 * parsed "people" array. The flag goes to onLoadingChanged first. The members then replace the
 * list when offset is 0 or are appended otherwise, so the caller pages by creating a new task with
 * a larger offset.
 */
package core.schoox.groups;

import android.app.Activity;
import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class GroupMembersTask extends AsyncTask<String,String,String> {

    private Activity activity;
    private GroupListListener callback;
    private int groupId;
    private int offset;
    private boolean admins;

    GroupMembersTask(Activity a, GroupListListener callback, int gId, int offest, boolean admins) {
        this.activity = a;
        this.callback = callback;
        this.groupId = gId;
        this.offset = offest;
        this.admins = admins;
    }

    @Override
    protected String doInBackground(String... strings) {
        String urlString = AppUtils.baseUrl + "groups/actions/actions.php?action=getMembers&";
        urlString += "group_id=" + groupId;
        urlString += "&offset=" + offset;
        urlString += "&admins=" + (admins?"1":"0");
        urlString += "&isMobile=1";
        return ApiService.INSTANCE.doGetRequest(urlString, true);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // An empty reply is treated like a null one and shows the generic error without attempting
        // to parse.
        if (result == null || result.isEmpty()) AppUtils.showGenericError(activity);
        else {
            try {
                callback.onLoadingChanged(GroupJsonParser.hasMore(new JSONObject(result)));
                // The first page replaces the list, later pages are appended
                if (offset == 0) {
                    callback.onGroupsLoaded(GroupJsonParser.parseMembers(new JSONObject(result).optJSONArray("people")));
                } else {
                    callback.onGroupsAppended(GroupJsonParser.parseMembers(new JSONObject(result).optJSONArray("people")));
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showGenericError(activity);
            }
        }
    }
}
