/*
 * Deletes an outcome by sending a DELETE to the serviceURL parameter appended to
 * AppUtils.serviceBaseUrl.
 */
package app.model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class DeleteOutcomeTask extends ApiService.ApiTask {
    /**
     * A final reference to a private copy of the constructor's map, filled once by putAll.
     */
    private final HashMap params = new HashMap();

    public DeleteOutcomeTask(HashMap map, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(map);
    }

    @Override
    public String doInBackground(Void... voids) {
        String url = AppUtils.serviceBaseUrl + (String)this.params.get("serviceURL");
        return ApiService.INSTANCE.doDeleteRequest(url, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
