/*
 * Sends the "param" object of the supplied JSON as the body of a POST to AppUtils.baseUrl followed
 * by its serviceURL, returning the response.
 */
package app.model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PostJsonWithParamTask extends ApiService.ApiTask {


    private JSONObject frameworkItem;

    public PostJsonWithParamTask(JSONObject frameworkItem, ApiService.ApiTaskListener listener) {
        super(listener);
        // Held by reference, so changes made to the object before performRequest runs are what
        // gets sent.
        this.frameworkItem = frameworkItem;
    }

    @Override
    public String performRequest(Void... params) {
        // Returned as "" when either key is missing.
        String result = "";
        try {
            String url = AppUtils.baseUrl + frameworkItem.getString("serviceURL");
            result = ApiService.INSTANCE.doPostRequest(url, 0, null, frameworkItem.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return result;
    }

    @Override
    protected String doInBackground(Void... params) {
        return performRequest(params);
    }
}
