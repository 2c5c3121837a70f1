/*
 * Callbacks SaveGoalReviewTask invokes with an ActionResult on success, null on failure, or
 * cancellation.
 */
package performance.review;

import android.os.AsyncTask;

public interface SaveGoalReviewListener<T> {
    void onSuccess(AsyncTask task, T result);

    void onFailure(AsyncTask task, Object result);

    void onCancel(AsyncTask task);
}
