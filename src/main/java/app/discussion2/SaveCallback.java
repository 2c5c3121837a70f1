/*
 * Callbacks for a configurator save: raw response, null or failed result, or cancellation.
 */
package app.discussion2;

import android.os.AsyncTask;

public interface SaveCallback {

    void onSucceeded(AsyncTask task, Object result);

    void onFinished(AsyncTask taskManager, Object result);

    void onAborted(AsyncTask task);
}
