package app.team;

import android.os.AsyncTask;

/**
 * Callbacks from EventDetailTask; all of them run on the UI thread.
 */
public interface EventDetailListener {

    /**
     * Called from onPreExecute before the request starts; the response is empty at that point.
     */
    void onStarted(EmployeesResult mSubmitResult);

    /**
     * This method will be invoked when EventDetailTask is complete
     *
     * @param task   The EventDetailTask that called this method.
     * @param result The result of the execution of EventDetailTask.
     */
    void onSucceeded(AsyncTask task, Object result);

    void onCancelled(AsyncTask task);

    /**
     * Receives null both for a null response and for an exception thrown by onSucceeded.
     */
    void onFailed(AsyncTask task, Object result);
}
