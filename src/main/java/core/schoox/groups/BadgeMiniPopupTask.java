/*
 * Fetches the mini-popup details of one badge for a user and academy with a background form POST,
 * then parses the reply into a Badge and hands it to the caller's showBadge on the main thread.
 * Any parse failure, including a null reply, shows the generic error dialog instead. The caller
 * must implement BadgeCallback and also be a SchooxActivity, because the constructor casts it.
 */
package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import app.groups.Badge;

import java.util.HashMap;

import org.json.JSONObject;

public class BadgeMiniPopupTask extends AsyncTask<String,String,String> {

    private String url = AppUtils.baseUrl + "ajax/badge/actions.php?action=getBadgeMiniPopup&page=popup&type=badge";

    private SchooxActivity activity;
    private final HashMap<String, Object> headers;

    BadgeMiniPopupTask(BadgeCallback activity, int id, long user_id, long acaId) {
        this.activity = (SchooxActivity)activity;
        url += "&badgeId=" + id;
        url += "&user_id=" + user_id;
        url += "&academyId=" + acaId;
        this.headers = new HashMap<>();
    }

    @Override
    protected String doInBackground(String... strings) {
        String result =  ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, headers, null, true);
        AppUtils.logResponse(result);
        return result;
    }

    @Override
    protected void onPostExecute(String res) {
        try {
            JSONObject parsedResult = new JSONObject(res);
            Badge b = Badge.parseDetails(parsedResult);
            ((BadgeCallback)activity).showBadge(b);
        }
        catch (Exception e) {
            AppUtils.showGenericError(activity);
        }
    }
}
