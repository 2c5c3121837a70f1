/*
 * Posts the "param" object of a JSONObject as the request body to the endpoint named in that same
 * object, and returns the raw reply text.
 */
package app.model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostTask extends ApiService.ApiTask {

    private JSONObject params;

    public JsonPostTask(JSONObject params, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params=params;
    }

    @Override
    public String doInBackground(Void... voids) {

        try {
            // A missing or wrongly typed "serviceURL" or "param" throws JSONException, which is
            // logged and gives the empty reply below.
            String url = AppUtils.baseUrl+params.getString("serviceURL");
            return ApiService.INSTANCE.doPostRequest(url, 0, null, params.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
