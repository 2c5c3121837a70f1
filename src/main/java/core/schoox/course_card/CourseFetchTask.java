/*
 * Downloads course-list JSON from a URL given as two parts and parses it with
 * CreateCourseLists.parse. The parsed result, or null, goes to the listener's onItemLoaded on the
 * UI thread.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import app.discussion2.CreateCourseLists;
import app.discussion2.CourseView;

class CourseFetchTask extends AsyncTask {

    private CourseView listener;
    String url;

    public CourseFetchTask(CourseView listener){
        this.listener = listener;
    }

    protected CreateCourseLists fetchCourse(String... params) {
        try {
            // The two execute arguments are joined with no separator, so "base/" and
            // "list.php?x=1" give "base/list.php?x=1".
            url = params[0] + params[1];
            ApiService api = ApiService.INSTANCE;
            String json = api.doGetRequest(url, true);
            return CreateCourseLists.parse(json);
        } catch (NullPointerException ex) {
            AppUtils.logError(ex);
        }
        return null;
    }

    protected void notifyResult(CreateCourseLists jobs) {
        if(listener != null)
            listener.onItemLoaded(jobs);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchCourse(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((CreateCourseLists) result);
    }

}
