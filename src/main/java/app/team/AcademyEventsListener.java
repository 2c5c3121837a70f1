package app.team;

import android.os.AsyncTask;

/**
 * Callbacks from AcademyEventsTask, delivered on the UI thread from onPostExecute or onCancelled.
 */
public interface AcademyEventsListener {

    /**
     * This method will be invoked when the AcademyEventsTask finished its work.
     * @param task The AcademyEventsTask that called this method.
     * @param result The result of the execution of AcademyEventsTask.
     * @param stamp The start value that was provided when AcademyEventsTask was started.
     */
    void onSucceeded(AsyncTask task, Object result, int stamp);

    /**
     * Called before the base onCancelled runs.
     */
    void onCancelled(AsyncTask task);

    /**
     * result is always null from AcademyEventsTask.
     */
    void onFailed(AsyncTask task, Object result);
}
