/*
 * Receives a dashboard task's result with its request offset, a failure, or a cancellation.
 */
package academy.vignette;

import android.os.AsyncTask;

public interface TaskCallback {

    void onSuccess(
            AsyncTask task,
            Object data,
            int offset
    );

    void onFailure(
            AsyncTask task,
            Object error
    );

    void onCancelled(AsyncTask task);
}
