/*
 * Callbacks for a task's response text, failure or cancellation.
 */
package app.dashboard2;

import android.os.AsyncTask;

public interface TextResultListener {
    void onText(AsyncTask task, Object object);
    void onFailure(AsyncTask task, Object object);
    void onCancelled(AsyncTask task);
}
