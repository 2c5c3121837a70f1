/*
 * Posts the given lecture ids as JSON to the check-updates endpoint in the background and returns
 * the raw response text. doInBackground delegates to performRequest, which builds a body of the
 * form {"lectureIds":[...]} and sends it with ApiService.
 */
package session;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatesCheckTask extends ApiService.ApiTask
{

    private ArrayList lectureIds;

    public UpdatesCheckTask(ArrayList lectureIds,
                            ApiService.ApiTaskListener listener) {
        super(listener);
        this.lectureIds = lectureIds;
    }

    @Override
    public String performRequest(Void... postParams) {
        super.performRequest(postParams);
        String url = AppUtils.baseUrl + "mobile/downloads.php?action=check_updates";

        JSONObject params = new JSONObject();
        try
        {
            // If putOpt rejects the value, the error is logged and the request still goes out,
            // with an empty object {} as the body.
            params.putOpt("lectureIds", new JSONArray(lectureIds));
        }
        catch (JSONException e)
        {
            AppUtils.logException(e);
        }

        return ApiService.INSTANCE.doPostRequest(url, 0, null, params.toString(),
                true);
    }

    @Override
    public String doInBackground(Void... postParams)
    {
        return performRequest(postParams);
    }
}
