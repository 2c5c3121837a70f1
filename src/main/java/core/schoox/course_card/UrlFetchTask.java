/*
 * Performs a GET on the URL passed as the first execute argument and hands the raw body, or null,
 * to onMessageShown on the UI thread. onDataEmpty fires on the UI thread before the request
 * starts.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import app.discussion2.CourseView;

class UrlFetchTask extends AsyncTask {

    private CourseView listener;

    public UrlFetchTask(CourseView listener){
        this.listener = listener;
    }

    protected String fetchUrl(String... f_url) {
        String res = null;
        // Any failure is logged and yields null to the listener.
        try {
            ApiService api = ApiService.INSTANCE;
            // Only the first execute argument is used; with none, indexing throws and the catch
            // turns that into null.
            res = api.doGetRequest(f_url[0], true);
        } catch (Exception ex) {
            AppUtils.logError(ex);
        }
        return res;
    }

    protected void notifyResult(String jobs) {
        if (listener != null)
            listener.onMessageShown(jobs);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchUrl(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Called after the base onPreExecute and before doInBackground, so the listener hears
        // onDataEmpty before onMessageShown.
        if (listener != null)
            listener.onDataEmpty();
    }
}
