/*
 * Asks the server whether the user's coordinates allow access to one course, and passes the raw
 * reply to the listener's onInfoShown on the UI thread. execute must receive the latitude and then
 * the longitude, as strings.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import app.discussion2.CourseView;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

class AddressAccessCheckTask extends AsyncTask {

    private Integer courseId;
    private CourseView listener;

    public AddressAccessCheckTask(CourseView listener, Integer courseId){
        this.listener = listener;
        this.courseId = courseId;
    }

    protected String checkAddressAccess(String... params) {
        // params[0] and params[1] are placed into the query as given, after the course id; with
        // fewer than two arguments, indexing throws on the background thread.
        String url = AppUtils.baseUrl + "geocoding_mobile.php?action=check_address_access&course_id=" + Integer.toString(courseId) + "&user_lat=" + params[0] + "&user_long=" + params[1];
        ApiService api = ApiService.INSTANCE;
        return api.doGetRequest(url, true);
    }

    protected void notifyResult(String message) {
        if (listener != null)
            listener.onInfoShown(message);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any argument to execute
        // is not a String.
        return checkAddressAccess(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((String) result);
    }
}
