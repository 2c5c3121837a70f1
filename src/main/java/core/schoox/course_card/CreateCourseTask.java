/*
 * Creates a course by posting a JSON body, passed as the first execute argument, and turns the
 * reply into a CourseInfo via fromCourseResponse. The listener hears onDataEmpty before the
 * request starts and onSectionUpdated with the result afterwards, both on the UI thread.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import app.discussion2.CourseInfo;
import app.discussion2.CourseView;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

class CreateCourseTask extends AsyncTask {

    private CourseView listener;
    String url;

    public CreateCourseTask(CourseView listener) {
        this.listener = listener;
    }

    protected CourseInfo createCourse(String... params) {
        url = AppUtils.baseUrl + "mobile/course_edit.php?action=create_course";
        String json = params[0];
        ApiService api = ApiService.INSTANCE;
        // No form map is passed; the body is the JSON string taken from params[0].
        String response = api.doPostRequest(url, ApiService.TYPE_JSON, null, json, true);
        return CourseInfo.fromCourseResponse(response);
    }

    protected void notifyResult(CourseInfo result) {
        if (listener != null)
            listener.onSectionUpdated(result);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return createCourse(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((CourseInfo) result);
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the UI thread before doInBackground, so this callback always
        // precedes onSectionUpdated for a task that is not cancelled.
        if (listener != null)
            listener.onDataEmpty();
    }
}
