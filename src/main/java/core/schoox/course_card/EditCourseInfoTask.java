/*
 * Posts edited course information as a JSON body, given as the first execute argument, to the
 * edit_course_info action. The reply is turned into a CourseInfo via fromCourseResponse.
 * onDataEmpty fires on the UI thread before the request, and onSectionSelected receives the result
 * afterwards.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import app.discussion2.CourseInfo;
import app.discussion2.CourseView;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

class EditCourseInfoTask extends AsyncTask {

    private CourseView listener;
    String url;

    public EditCourseInfoTask(CourseView listener) {
        this.listener = listener;
    }

    protected CourseInfo editCourseInfo(String... params) {
        url = AppUtils.baseUrl + "mobile/course_edit.php?action=edit_course_info";
        String json = params[0];
        ApiService api = ApiService.INSTANCE;
        // No form map is sent; the body is the raw JSON string from params[0].
        String response = api.doPostRequest(url, ApiService.TYPE_JSON, null, json, true);
        return CourseInfo.fromCourseResponse(response);
    }

    protected void notifyResult(CourseInfo result) {
        // This task reports through onSectionSelected, which differs from the create task's
        // onSectionUpdated.
        if (listener != null)
            listener.onSectionSelected(result);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return editCourseInfo(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((CourseInfo) result);
    }

    @Override
    protected void onPreExecute() {
        if (listener != null)
            listener.onDataEmpty();
    }
}
