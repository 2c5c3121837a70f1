/*
 * Asks the server whether an IP address, given as the first execute argument, may access the
 * course with courseId. The raw reply, or whatever doGetRequest returns on failure, goes to
 * onUrlOpened on the UI thread.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import app.discussion2.CourseView;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

class IpAccessCheckTask extends AsyncTask {

    private Integer courseId;
    private CourseView listener;

    public IpAccessCheckTask(CourseView listener, Integer courseId){
        this.listener = listener;
        this.courseId = courseId;
    }

    protected String checkIpAccess(String... params) {
        // The address is inserted as given after the course id. Calling execute with no argument
        // makes params[0] throw.
        String url = AppUtils.baseUrl + "geocoding_mobile.php?action=check_ip_access&course_id=" + Integer.toString(courseId) + "&ip=" + params[0];
        ApiService api = ApiService.INSTANCE;
        return api.doGetRequest(url, true);
    }

    protected void notifyResult(String response) {
        // Runs from onPostExecute on the UI thread and is skipped when no listener was given.
        if (listener != null)
            listener.onUrlOpened(response);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return checkIpAccess(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((String) result);
    }
}
