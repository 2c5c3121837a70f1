/*
 * Receives ReviewCommentTask outcomes: the created Comment on success, null on failure, or
 * cancellation.
 */
package performance.review;

import android.os.AsyncTask;

public interface ReviewCommentListener {
    void onSuccess(AsyncTask task, Object result);

    void onFailure(AsyncTask task, Object result);

    void onCancel(AsyncTask task);
}
