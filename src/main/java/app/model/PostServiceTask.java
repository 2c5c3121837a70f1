/*
 * Posts to the endpoint named by the "serviceURL" entry of a caller's map. The map is copied when
 * the task is built, so later edits by the caller don't change the request.
 */
package app.model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class PostServiceTask extends ApiService.ApiTask {

    private final HashMap params = new HashMap();

    public PostServiceTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(params);
    }

    @Override
    public String doInBackground(Void... voids) {
        String url = AppUtils.baseUrl + (String) params.get("serviceURL");
        return ApiService.INSTANCE.doPostRequest(url, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
