/*
 * Posts a badge-award request for one badge, user and academy in the background, then on the main
 * thread hides the caller's loading indicator and shows a generic error if the reply does not
 * parse as a JSON array. The constructor builds the whole query string, so each instance serves
 * one request. The caller must be both a BadgeCallback and a SchooxActivity, since the constructor
 * casts it.
 */
package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.util.HashMap;

import org.json.JSONArray;

public class AwardBadgeTask extends AsyncTask<String,String,String> {

    private String url = AppUtils.baseUrl + "badges/ajax/award.php?action=awardBadge";

    private final SchooxActivity activity;
    private final HashMap<String, Object> headers;

    AwardBadgeTask(BadgeCallback activity, int id, long user_id, long acaId) {
        this.activity = (SchooxActivity) activity;
        url += "&badge_id=" + id;
        url += "&user_id=" + user_id;
        url += "&acadId=" + acaId;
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
        ((BadgeCallback)activity).hideLoading();
        try {
            // Parsing only validates that the response is a JSON array
            JSONArray parsedResult = new JSONArray(res);
        }
        catch (Exception e) {
            // Runs on a null or non-array response.
            AppUtils.showGenericError(activity);
        }
    }
}
