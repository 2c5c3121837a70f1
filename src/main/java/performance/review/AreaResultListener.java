package performance.review;

import android.os.AsyncTask;

/**
 * Callback for performance area saves.
 */
public interface AreaResultListener {
    void onSuccess(AsyncTask task, Object result);

    void onFailure(AsyncTask task, Object result);

    void onCancel(AsyncTask task);
}
