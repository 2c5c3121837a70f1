/*
 * A task reports success, error or cancellation through these calls, passing itself along.
 */
package app.skills;

import android.os.AsyncTask;

public interface LoadCallback {
    void onSuccess(AsyncTask task, Object result);
    void onError(AsyncTask task, Object result);
    void onCancelled(AsyncTask task);
}
