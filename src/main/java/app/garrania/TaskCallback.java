/*
 * Receives a task's success, failure or cancellation, but no load-started notice.
 */
package app.garrania;

import android.os.AsyncTask;

public interface TaskCallback {
    void onTaskSuccess(AsyncTask task, Object result);

    void onTaskCancelled(AsyncTask task);

    void onTaskFailed(AsyncTask task, Object result);
}
