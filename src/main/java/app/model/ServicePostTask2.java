/*
 * Posts to AppUtils.baseUrl plus the serviceURL entry of the params map and returns the response
 * string; no other entries of the map are read.
 */
package app.model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class ServicePostTask2 extends ApiService.ApiTask {

    private final HashMap params;

    public ServicePostTask2(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        // A private copy; the final field keeps this same copy for the task's lifetime.
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    public String performRequest(Void... params) {
        String url = AppUtils.baseUrl + (String) this.params.get("serviceURL");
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
