/*
 * Requests an academy's master events in the background and hands the raw response string to the
 * listener. academyId is the only parameter. onPreExecute puts it into requestParams before
 * doInBackground posts them.
 */
package app.team;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class MasterEventsTask extends AsyncTask {

    private HashMap requestParams = new HashMap();

    /**
     * Callback used to notify the class's owner the status of this task.
     */
    public final MasterEventsListener callback;

    private int academyId;

    public MasterEventsTask(int academyId, MasterEventsListener callback) {
        this.academyId = academyId;
        this.callback = callback;
    }

    /**
     * The args are ignored, and the request sends only what onPreExecute stored.
     */
    protected String requestMasterEvents(String... args) {
        String result = "";

        String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getAcademyMasterEvents&page=dashboard";

        result = ApiService.INSTANCE.doPostRequest(url, 1, requestParams, null, true);

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        requestParams.put("academyId", String.valueOf(academyId));
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);
        try {
            // A null response reports onFailed. The string is passed on unparsed, and an exception
            // thrown by onSucceeded is also reported as onFailed.
            if (result != null) {
                this.callback.onSucceeded(this, result);
            } else {
                this.callback.onFailed(this, null);
            }
        } catch (Exception error) {
            this.callback.onFailed(this, null);
        }

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestMasterEvents(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        // A cancelled run reports onCancelled instead of a result.
        callback.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((String)result);
    }
}
