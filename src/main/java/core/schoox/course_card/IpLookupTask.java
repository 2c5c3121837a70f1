/*
 * Requests the get_ip action from the geocoding endpoint and parses the reply into a JSONObject.
 * The object, or null on any failure, goes to onJsonLoaded. The listener's onFinished is called on
 * the UI thread before the request starts.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;

import app.discussion2.CourseView;

class IpLookupTask extends AsyncTask {

    private CourseView listener;

    public IpLookupTask(CourseView listener){
        this.listener = listener;
    }

    protected JSONObject fetchIp(Void... voids) {
        JSONObject json = null;
        try {
            String ipCheckUrl = AppUtils.baseUrl + "geocoding_mobile.php?action=get_ip";
            ApiService api = ApiService.INSTANCE;
            // A reply that cannot be parsed as a JSON object makes this line throw. The catch
            // below logs it and json stays null.
            json = new JSONObject(api.doGetRequest(ipCheckUrl, false));
        } catch (Exception ex) {
            AppUtils.logError(ex);
        }
        return json;
    }

    protected void notifyResult(JSONObject json) {
        if(listener != null)
            listener.onJsonLoaded(json);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Any arguments given to execute are ignored, since fetchIp is called with none.
        return fetchIp();
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((JSONObject) result);
    }

    @Override
    protected void onPreExecute() {
        if(listener != null)
            listener.onFinished();
    }
}
