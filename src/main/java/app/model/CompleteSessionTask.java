/*
 * Sends a POST to the URL formed by appending the completeSessionURL parameter to
 * AppUtils.serviceBaseUrl, and returns the response string from ApiService.
 */
package app.model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class CompleteSessionTask extends ApiService.ApiTask {
    private HashMap params = new HashMap();

    public CompleteSessionTask(HashMap map, ApiService.ApiTaskListener listener) {
        super(listener);
        // putAll copies the entries, so later changes to the caller's map do not reach this task.
        this.params.putAll(map);
    }

    @Override
    public String doInBackground(Void... voids) {
        String url = AppUtils.serviceBaseUrl + (String)this.params.get("completeSessionURL");
        return ApiService.INSTANCE.doPostRequest(url, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
