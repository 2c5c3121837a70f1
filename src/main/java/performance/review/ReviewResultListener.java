/*
 * Callbacks for an asynchronous task: a typed result on success, an untyped value on failure, or
 * cancellation.
 */
package performance.review;

import android.os.AsyncTask;

public interface ReviewResultListener<T> {
    void onSuccess(AsyncTask task, T result);

    void onFailure(AsyncTask task, Object result);

    void onCancel(AsyncTask task);
}
