/*
 * Reports how a task ended: cancelled, succeeded with a result, or failed.
 */
package app.catalog3;

import android.os.AsyncTask;

public interface TaskCallback {
    void onTaskCancelled(AsyncTask task);

    void onSucceeded(AsyncTask task, Object result);

    void onFailed(AsyncTask task, Object result);

}
