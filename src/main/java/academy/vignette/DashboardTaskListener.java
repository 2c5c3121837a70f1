/*
 * Receives a dashboard task's start notice, its result or failure, and its cancellation.
 */
package academy.vignette;

import android.os.AsyncTask;

public interface DashboardTaskListener {

    void onStarted(ItemResult item);

    void onSuccess(AsyncTask task, Object data);

    void onFailure(AsyncTask task, Object error);

    void onCancelled(AsyncTask task);
}
