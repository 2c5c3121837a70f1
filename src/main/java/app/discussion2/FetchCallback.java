/*
 * Callbacks for a configurator fetch: parsed data, empty or failed result, or cancellation.
 */
package app.discussion2;

import android.os.AsyncTask;

public interface FetchCallback {

    void onSucceeded(AsyncTask taskManager, Object result);

    void onFinished(AsyncTask taskManager, Object result);

    void onAborted(AsyncTask taskManager);
}
