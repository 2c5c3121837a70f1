package performance.review;

import android.os.AsyncTask;

/**
 * Callback for goal review saves.
 */
public interface GoalResultListener {
    void onSuccess(AsyncTask task, Object result);

    void onFailure(AsyncTask task, Object result);

    void onCancel(AsyncTask task);
}
