/*
 * Deletes a session by sending a DELETE to AppUtils.serviceBaseUrl plus the deleteSessionURL
 * parameter, and returns the response string.
 */
package app.model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class DeleteSessionTask extends ApiService.ApiTask {
    private HashMap params = new HashMap();

    public DeleteSessionTask(HashMap map, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(map);
    }

    @Override
    public String doInBackground(Void... voids) {
        // The key here is deleteSessionURL, unlike the serviceURL key used by the other delete
        // tasks in this package.
        String url = AppUtils.serviceBaseUrl + (String)this.params.get("deleteSessionURL");
        return ApiService.INSTANCE.doDeleteRequest(url, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
