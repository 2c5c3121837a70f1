/*
 * Callback for a load task's error, cancellation and result, plus a CurriculaResult notice.
 */
package app.curriculum;

import android.os.AsyncTask;

public interface MembersLoadCallback {

    void onTaskError(AsyncTask task, Object object);

    void onTaskCancelled(AsyncTask task);

    void onTaskLoaded(AsyncTask task, Object object);

    void onFragmentReady(CurriculaResult result);
}
