/*
 * Sends the "param" object of the given JSON as the body of a PUT to AppUtils.baseUrl plus its
 * serviceURL and returns the response text. It returns "" when either key is missing, after the
 * JSONException has been logged.
 */
package app.model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicePutTask extends ApiService.ApiTask {
    private JSONObject frameworkItem;

    public ServicePutTask(JSONObject frameworkItem, ApiService.ApiTaskListener listener) {
        super(listener);
        this.frameworkItem = frameworkItem;
    }

    @Override
    protected String performRequest(Void... params) {
        // The base class's performRequest runs first; its return value is not used.
        super.performRequest(params);
        String result = "";
        try {
            String url = AppUtils.baseUrl + frameworkItem.getString("serviceURL");
            result = ApiService.INSTANCE.doPutRequest(url, 0, null, frameworkItem.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);

        }
        return result;
    }

    @Override
    protected String doInBackground(Void... params) {
        return performRequest(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
