/*
 * Callbacks for a task's result object, failure or cancellation.
 */
package app.dashboard2;

import android.os.AsyncTask;

public interface ResultListener {
    void onResult(AsyncTask task, Object object);
    void onFailure(AsyncTask task, Object object);
    void onCancelled(AsyncTask task);
}
