/*
 * Uploads an image file for a goal on a background thread and reports the parsed reply through a
 * MutableLiveData. uploadImage posts the goal id and file path to the upload endpoint and
 * GoalImageUpload.fromJson parses the answer. onPostExecute then posts that result to the
 * callback, while onCancelled posts null.
 */
package goal.tasks;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class UploadGoalImageTask extends AsyncTask<String, Integer, GoalImageUpload> {
    private HashMap params = new HashMap();
    private MutableLiveData callback;
    private long goalId;
    private String filePath;

    public UploadGoalImageTask(MutableLiveData callback, String path, long goalId) {
        this.callback = callback;
        this.filePath = path;
        this.goalId = goalId;
    }

    @Override
    protected GoalImageUpload doInBackground(String... url) {
        return uploadImage(url);
    }

    protected GoalImageUpload uploadImage(String... strings) {
        try {
            String url = AppUtils.baseUrl + "common/upload/saveimages.php";
            params.put("source", "goalImage");
            params.put("sourceId", String.valueOf(goalId));
            params.put("file", filePath);
            params.put("min_width", "320");
            params.put("min_height", "190");
            String jsonLoginResponse = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
            // A null or empty reply yields null without parsing; only a NullPointerException is
            // caught here, and it also ends in a null result.
            GoalImageUpload response =  ((jsonLoginResponse == null) ||
                                        (jsonLoginResponse.equalsIgnoreCase(""))) ?
                                            null : GoalImageUpload.fromJson(jsonLoginResponse);
            return response;
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(GoalImageUpload result) {
        deliverResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Observers receive null on cancellation as well as on failure, so a null value does not
        // tell the two apart.
        callback.postValue(null);
    }

    protected void deliverResult(GoalImageUpload response) {
        super.onPostExecute(response);
        callback.postValue(response);
    }
}
