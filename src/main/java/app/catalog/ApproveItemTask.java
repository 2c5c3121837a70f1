/*
 * Sends the approveItem action for one library element, with status 1 for approve and 0 for
 * reject, then reports the outcome to a FavoriteListener on the main thread. The constructor
 * captures the academy, the element and the decision. doInBackground runs postApprove, and
 * onPostExecute routes its Boolean through notifyResult.
 */
package app.catalog;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that sends the approval status of a library item.
 */
class ApproveItemTask extends AsyncTask<String, Void, Boolean> {

    private final long academyId;
    private final long elementId;
    private final boolean approved;
    private final FavoriteListener callback;

    public ApproveItemTask(long academyId, long elementId, boolean approved, FavoriteListener callback) {
        this.academyId = academyId;
        this.elementId = elementId;
        this.approved = approved;
        this.callback = callback;
    }

    protected Boolean postApprove(String... urls) {
        String url = AppUtils.baseUrl + "academies/ajax/actions.php";
        HashMap<String, Object> params = new HashMap<>();
        params.put("acadId", String.valueOf(academyId));
        params.put("element_id", String.valueOf(elementId));
        params.put("action", "approveItem");
        params.put("status", String.valueOf((approved ? 1 : 0)));

        String response = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
        if (response != null) {
            try {
                JSONObject data = new JSONObject(response);
                // A missing status key defaults to 1, so only an explicit status of 0 counts as
                // success. For example, {"status":0} gives true, while {} or {"status":2} gives
                // false.
                int status = data.optInt("status", 1);
                return status == 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A null response or unparsable JSON also ends here as false.
        return false;
    }


    // Push the result into the listener
    protected void notifyResult(Boolean shouldRemove) {
        // true goes to onFavoriteRemoved and false to onFavoriteAdded, each with the same element
        // id. callback is not null-checked, so the constructor must be given one.
        if(shouldRemove){
            callback.onFavoriteRemoved(elementId);
        } else {
            callback.onFavoriteAdded(elementId);
        }



    }

    @Override
    protected Boolean doInBackground(String... strings) {
        return postApprove(strings);
    }

    @Override
    protected void onPostExecute(Boolean s) {
        notifyResult(s);
    }

}
