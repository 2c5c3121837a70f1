/*
 * Callbacks for a task's outcome: success with its result, cancellation, or failure.
 */
package app.team;

import android.os.AsyncTask;

public interface MasterEventsListener {

    void onSucceeded(AsyncTask task, Object result);

    void onCancelled(AsyncTask task);

    void onFailed(AsyncTask task, Object result);
}
