/*
 * Performs a GET on the URL given as the first execute argument. The raw body, or null if the call
 * throws, is delivered to onWarningShown on the UI thread.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import app.discussion2.CourseView;

class RawGetTask extends AsyncTask {

    private CourseView listener;

    public RawGetTask(CourseView listener){
        this.listener = listener;
    }

    protected String fetchText(String... f_url) {
        String res = null;
        try {
            ApiService api = ApiService.INSTANCE;
            // Only the first argument is used; extra arguments to execute are ignored.
            res = api.doGetRequest(f_url[0], true);
        } catch (Exception ex) {
            // Every exception, including a missing URL argument, is logged and leaves res null.
            AppUtils.logError(ex);
        }

        return res;
    }

    protected void notifyResult(String response) {
        if (listener != null)
            listener.onWarningShown(response);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchText(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((String) result);
    }

}
