package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import app.groups.Member;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * AsyncTask that sends a request to group endpoint for remove a person from a group
 */
public class RemovePersonTask extends AsyncTask<String, Void, String> {
    private final GroupItemListener callback;

    private final SchooxActivity activity;
    private final HashMap params;
    private final Member member;

    /**
     * The removed user and group are added to the query string in the constructor; the POST body
     * stays empty.
     */
    private String requestUrl = AppUtils.baseUrl + "groups/actions/actions.php?action=removePerson&me=0";

    /**
     * Constructor
     *
     * @param activity the activity that launches the AsyncTask
     * @param callback the listener notified when the member is removed
     * @param member the selected member to be removed
     * @param groupId the id of the group
     */
    RemovePersonTask(SchooxActivity activity, GroupItemListener callback, Member member, int groupId) {
        this.activity = activity;
        this.callback = callback;
        this.member = member;

        requestUrl += "&group_id=" + groupId;
        requestUrl += "&user_id=" + member.getId();

        params = new HashMap();
    }

    protected String sendRequest(String... urls) {
        // Runs on the background thread; the result goes to handleResponse on the main thread via
        // onPostExecute.
        String response = ApiService.INSTANCE.doPostRequest(requestUrl, ApiService.TYPE_FORM, params, null, true);
        AppUtils.log(response);
        return response;
    }

    /**
     * The listener hears of the removal only when the JSON has "return" true; a false value, a
     * missing key or an unparsable response all show the generic error instead.
     */
    protected void handleResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);

            if (json.getBoolean("return")) {
                callback.onItemRemoved(member);

            } else {
                AppUtils.showError(activity);
            }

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
