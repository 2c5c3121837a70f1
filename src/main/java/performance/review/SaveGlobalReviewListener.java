/*
 * Callbacks SaveGlobalReviewTask invokes with a StatusResponse on success, null on failure, or
 * cancellation.
 */
package performance.review;

import android.os.AsyncTask;

public interface SaveGlobalReviewListener<T> {
    void onSuccess(AsyncTask task, T result);

    void onFailure(AsyncTask task, Object result);

    void onCancel(AsyncTask task);
}
