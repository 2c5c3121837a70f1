/*
 * Reports how SaveAnswersTask ended: the raw response, failure, or cancellation.
 */
package app.passwordrecovery;

import android.os.AsyncTask;

public interface AnswersCallback {

    void onSuccess(AsyncTask task, Object result);

    void onFailure(AsyncTask task, Object result);

    void onCancelled(AsyncTask task);

}
