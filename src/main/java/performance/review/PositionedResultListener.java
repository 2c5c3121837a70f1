/*
 * Callbacks for a task result paired with an int position, plus separate failure and cancellation
 * notices.
 */
package performance.review;

import android.os.AsyncTask;

public interface PositionedResultListener {
    void onSuccess(AsyncTask task, Object result, int position);

    void onFailure(AsyncTask task, Object result);

    void onCancel(AsyncTask task);
}
