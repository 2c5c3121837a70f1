/*
 * Saves a course's configurator with a POST on a background thread and hands the raw response text
 * to a SaveCallback. onPreExecute flattens the CourseStepsData into form fields, doInBackground
 * posts them, and onPostExecute routes non-null text to onSucceeded and null to onFinished.
 */
package app.discussion2;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class SaveConfiguratorTask extends AsyncTask<String, Void, String> {
    private final SaveCallback callback;
    private int courseId;
    private CourseStepsData configurator;
    private HashMap params = new HashMap<>();

    public SaveConfiguratorTask(int courseId, CourseStepsData configurator, SaveCallback callback) {
        this.callback = callback;
        this.courseId = courseId;
        this.configurator = configurator;
    }

    protected String saveConfigurator(String... params) {
        String url = AppUtils.baseUrl + "course/panel/actions/actions.php?action=saveConfiguratorV2";

        //do network call
        String response = ApiService.INSTANCE.doPostRequest(url, 1, this.params, null, true);

        // Returned unparsed; ConfiguratorViewModel reads the status from it.
        return response;
    }

    protected void handleSaveResult(String result) {
        super.onPostExecute(result);
        try {
            if (result != null) {
                callback.onSucceeded(this, result);
            } else {
                callback.onFinished(this, null);
            }
        } catch (Exception exception) {
            // An exception thrown by onSucceeded is also reported as onFinished with null.
            callback.onFinished(this, null);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before the request; with two steps it adds steps[0][id] through
        // steps[1][unlock_days], six keys, before cid and the two general keys.
        for (int i = 0; i < configurator.getSteps().size(); i++) {

            params.put("steps[" + i + "][id]", Integer.toString(configurator.getSteps().get(i).getId()));
            params.put("steps[" + i + "][type]", Integer.toString(configurator.getSteps().get(i).getType()));
            params.put("steps[" + i + "][unlock_days]", Integer.toString(configurator.getSteps().get(i).getUnlockDays()));
        }

        params.put("cid", Integer.toString(courseId));
        params.put("general[sequence]", Integer.toString(configurator.getSequence()));
        params.put("general[scheduler]", Integer.toString(configurator.getScheduler()));
    }

    @Override
    protected String doInBackground(String... strings) {
        return saveConfigurator(strings);
    }

    @Override
    protected void onPostExecute(String result) {
        handleSaveResult(result);
    }

    @Override
    protected void onCancelled() {
        // Cancellation reports onAborted, and AsyncTask skips onPostExecute for a cancelled task.
        callback.onAborted(this);
        super.onCancelled();
    }


}
