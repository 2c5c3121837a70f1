/*
 * Requests api/v2/auth/me with its dateFormat embedded as a GET in the task's background step and
 * returns the response text.
 */
package app.settings;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

public class CurrentUserTask extends ApiService.ApiTask {

    public CurrentUserTask(ApiService.ApiTaskListener listener) {
        super(listener);
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = AppUtils.serverUrl + "api/v2/auth/me?embed=dateFormat";

        return ApiService.INSTANCE.doGetRequest(url, true);
    }

}
