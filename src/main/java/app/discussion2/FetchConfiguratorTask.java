/*
 * Fetches a course's configurator with a POST on a background thread and parses it into
 * CourseStepsData. onPreExecute fills the form parameters, doInBackground sends them, and
 * onPostExecute routes the outcome to the FetchCallback.
 */
package app.discussion2;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class FetchConfiguratorTask extends AsyncTask<String, Void, CourseStepsData> {
    private final FetchCallback callback;
    private int courseId;
    private HashMap params = new HashMap<>();

    public FetchConfiguratorTask(int courseId, FetchCallback callback) {
        this.callback = callback;
        this.courseId = courseId;
    }

    protected CourseStepsData fetchConfigurator(String... params) {
        String url = AppUtils.baseUrl + "course/panel/actions/actions.php?action=getConfigurator";

        //do network call
        String response = ApiService.INSTANCE.doPostRequest(url, 1, this.params, null, true);


        return CourseStepsData.fromJson(response);
    }

    /**
     * A non-null result goes to onSucceeded; null, or an exception thrown by that callback, goes
     * to onFinished with null.
     */
    protected void handleConfigurator(CourseStepsData steps) {
        super.onPostExecute(steps);
        try {
            if (steps != null) {
                callback.onSucceeded(this, steps);
            } else {
                callback.onFinished(this, null);
            }
        } catch (Exception exception) {
            callback.onFinished(this, null);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so cid is in params before the request
        // reads them.
        params.put("cid", Integer.toString(courseId));
    }

    @Override
    protected CourseStepsData doInBackground(String... strings) {
        return fetchConfigurator(strings);
    }

    @Override
    protected void onPostExecute(CourseStepsData successConfigurator) {
        handleConfigurator(successConfigurator);
    }

    @Override
    protected void onCancelled() {
        // A cancelled task reports onAborted instead of its post-execute outcome, as AsyncTask
        // skips onPostExecute once cancelled.
        callback.onAborted(this);
        super.onCancelled();
    }
}
