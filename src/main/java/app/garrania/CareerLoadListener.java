/*
 * Receives a career load task's start notice and its success, failure or cancellation outcome.
 */
package app.garrania;

import android.os.AsyncTask;

public interface CareerLoadListener {
    void onTaskSuccess(AsyncTask task, Object result);

    void onTaskCancelled(AsyncTask task);

    void onTaskFailed(AsyncTask task, Object result);

    void onLoadStarted(CareerResult result);
}
