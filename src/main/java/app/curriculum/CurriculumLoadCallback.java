/*
 * Receives a curricula load task's outcome: error, cancellation, or data with its offset.
 */
package app.curriculum;

import android.os.AsyncTask;

public interface CurriculumLoadCallback {

    void onError(AsyncTask task, Object object);

    void onCancelled(AsyncTask task);

    void onLoaded(AsyncTask task, Object object, int offset);
}
