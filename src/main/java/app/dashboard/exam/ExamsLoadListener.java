/*
 * Callbacks for an exam list load: cancellation, failure, or success with parsed data and a
 * counter.
 */
package app.dashboard.exam;

import android.os.AsyncTask;

public interface ExamsLoadListener {
    void onCancelled(AsyncTask task);
    void onFailure(AsyncTask task, Object data);
    void onSuccess(AsyncTask task, Object data, int counter);
}
