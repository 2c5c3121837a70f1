/*
 * Background task that posts a session JSON to the sessions endpoint of the current user's academy
 * and returns the raw reply string.
 */
package app.coaching;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;

import org.json.JSONObject;

public class CreateSessionTask extends ApiService.ApiTask {

    private JSONObject payload;

    public CreateSessionTask(JSONObject newPayload, ApiService.ApiTaskListener mListener) {
        super(mListener);
        this.payload = newPayload;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        super.doInBackground(arg0);

        // The academy id is read from the current user when the request runs, not at construction.
        long helperId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();

        String urls = AppUtils.apiBaseUrl + "api/v2/coaching/academies/" + helperId + "/sessions?";

        // payload must be non-null, because its toString() is the request body.
        return ApiService.INSTANCE.doPostRequest(urls, 0, null, payload.toString(), true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
