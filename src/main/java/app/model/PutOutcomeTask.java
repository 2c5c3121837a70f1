/*
 * Sends a PUT to AppUtils.serviceBaseUrl plus the post_param_url parameter, passing along the
 * post_param_object string, and returns ApiService's response.
 */
package app.model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class PutOutcomeTask extends ApiService.ApiTask {
    private HashMap params = new HashMap();

    public PutOutcomeTask(HashMap map, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(map);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The superclass's doInBackground runs first, and its return value is ignored.
        super.doInBackground(voids);
        String url = AppUtils.serviceBaseUrl + (String)this.params.get("post_param_url");
        return ApiService.INSTANCE.doPutRequest(url, 0, null, (String)this.params.get("post_param_object"), true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
