/*
 * Posts to AppUtils.baseUrl plus the reattendSessionURL entry of a copied params map and returns
 * the response string; doInBackground just delegates to performRequest.
 */
package app.model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class ReattendSessionTask extends ApiService.ApiTask {
    private HashMap params;

    public ReattendSessionTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        // Copied so the caller's map can change without affecting the request.
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    public String performRequest(Void... params) {
        String url = AppUtils.baseUrl + (String) this.params.get("reattendSessionURL");
        return ApiService.INSTANCE.doPostRequest(url, true);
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
