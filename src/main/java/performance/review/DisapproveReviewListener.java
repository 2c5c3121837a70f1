/*
 * Receives DisapproveReviewTask outcomes: the raw reply on success, null on failure, or
 * cancellation.
 */
package performance.review;

import android.os.AsyncTask;

public interface DisapproveReviewListener {
    void onSuccess(AsyncTask task, Object result);

    void onFailure(AsyncTask task, Object result);

    void onCancel(AsyncTask task);
}
