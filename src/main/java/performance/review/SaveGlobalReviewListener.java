package performance.review;

import android.os.AsyncTask;

/**
 * Callback for SaveGlobalReviewTask; result is the status response.
 */
public interface SaveGlobalReviewListener {
    void onSuccess(AsyncTask task, Object result);

    void onFailure(AsyncTask task, Object result);

    void onCancel(AsyncTask task);
}
