/*
 * Callbacks through which NewAttemptTask reports the created attempt's response, a failure or a
 * cancellation.
 */
package app.course.progress2;

import android.os.AsyncTask;

public interface NewAttemptTaskListener {
    void onSuccess(AsyncTask asyncTask, Object result);

    void onFailure(AsyncTask asyncTask, Object result);

    void onCancelled(AsyncTask asyncTask);
}
