/*
 * Callbacks through which FetchAttemptTask reports an attempt response, a failure or a
 * cancellation.
 */
package app.course.progress2;

import android.os.AsyncTask;

public interface AttemptTaskListener {
    void onSuccess(AsyncTask asyncTask, Object result);

    void onFailure(AsyncTask asyncTask, Object result);

    void onCancelled(AsyncTask asyncTask);
}
