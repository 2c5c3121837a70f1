/*
 * Fetches one page of prerequisites for a course or a training path with a GET request in an
 * AsyncTask and reports the parsed result to a TaskCallback. onPreExecute assembles the url on the
 * main thread, and doInBackground reads it afterwards in fetchPrerequisites. onPostExecute passes
 * the result to deliverResult. A non-null result goes to onSucceeded. A null one, or an exception
 * thrown by onSucceeded, ends in onFailed with a null result.
 */
package app.catalog3;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

public class PrerequisitesTask extends AsyncTask  {

    private TaskCallback listener;
    /**
     * mode chooses which id goes into the request. The offset is the number of items already
     * loaded.
     */
    private int academyId, courseId, tpId, mode, offset;
    private String url;

    public PrerequisitesTask(int academyId, int courseId, int tpId, int mode, int offset, TaskCallback listener){
        this.academyId = academyId;
        this.courseId = courseId;
        this.tpId = tpId;
        this.mode = mode;
        this.offset = offset;
        this.listener = listener;
    }

    protected PrerequisitesResult fetchPrerequisites(String... urls) {
        return PrerequisitesResult.parsePrerequisites(HttpClient.INSTANCE.doGetRequest(url, true));
    }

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
        return fetchPrerequisites(java.util.Arrays.copyOf(objects, objects.length, String[].class));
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
        // For example, mode 1 with courseId 5, academyId 3 and offset 20 gives
        // "...action=get_prerequisites&courseId=5&acadId=3&offset=20". In any other mode neither
        // id is added.
        url = AppUtils.baseUrl + "mobile/tp.php?action=get_prerequisites&";
        // mode 1 asks by course, mode 2 by training path
        if(mode == 1){
            url = url + "courseId=" + Integer.toString(courseId);
        }else if(mode == 2){
            url = url + "tpId=" + Integer.toString(tpId);
        }
        url = url  + "&acadId=" + Integer.toString(academyId) +
                "&offset=" + Integer.toString(offset);
    }

}
