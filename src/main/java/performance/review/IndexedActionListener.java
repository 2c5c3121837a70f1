/*
 * Task callbacks whose success also carries a list position; failure shares the result type T.
 */
package performance.review;

import android.os.AsyncTask;

public interface IndexedActionListener<T> {
    void onSuccess(AsyncTask task, T result, int position);

    void onFailure(AsyncTask task, T result);

    void onCancel(AsyncTask task);
}
