/*
 * Fetches one page of course equivalents for a course in an academy as an AsyncTask and reports
 * the parsed result to a TaskCallback. onPreExecute builds the GET url from courseId, academyId
 * and offset on the main thread before doInBackground runs, so the url field is already set when
 * fetchCourseEquivalents reads it. onPostExecute then passes the parsed result to deliverResult,
 * which picks onSucceeded or onFailed.
 */
package app.catalog3;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

public class CourseEquivalentTask extends AsyncTask {

    private TaskCallback listener;
    private int academyId,courseId, offset;
    private String url;

    public CourseEquivalentTask(int academyId,int courseId, int offset, TaskCallback listener){
        this.academyId = academyId;
        this.courseId = courseId;
        this.offset = offset;
        this.listener = listener;
    }

    protected PrerequisitesResult fetchCourseEquivalents(String... urls) {
        return PrerequisitesResult.parseCourseEquivalents(HttpClient.INSTANCE.doGetRequest(url, true));
    }

    /**
     * A null parse result goes to onFailed. An exception thrown from inside onSucceeded is caught
     * and also reported through onFailed, with a null result in both cases.
     */
    protected void deliverResult(PrerequisitesResult result) {
        super.onPostExecute(result);
        try {
            if (result != null) {
                listener.onSucceeded(this, result);
            } else {
                listener.onFailed(this, null);
            }
        } catch (Exception e) {
            listener.onFailed(this, null);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchCourseEquivalents(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        listener.onTaskCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((PrerequisitesResult) o);
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        url = AppUtils.baseUrl + "academies/ajax/courseEquivalent.php?action=getCourseEquivalentsForCourseCard&page=courseEquivalent&courseId=" +
                Integer.toString(courseId)+ "&academyId=" + Integer.toString(academyId) +
                "&offset=" + Integer.toString(offset) ;
    }
}
