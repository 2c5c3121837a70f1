package performance.review;

import android.os.AsyncTask;

/**
 * Generic success, failure and cancel callback for review tasks.
 */
public interface ReviewResultListener {
    void onSuccess(AsyncTask task, Object result);

    void onFailure(AsyncTask task, Object result);

    void onCancel(AsyncTask task);
}
