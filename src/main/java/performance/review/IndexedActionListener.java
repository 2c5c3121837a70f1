package performance.review;

import android.os.AsyncTask;

/**
 * Success callback also carries the position of the item acted on.
 */
public interface IndexedActionListener {
    void onSuccess(AsyncTask task, Object result, int position);

    void onFailure(AsyncTask task, Object result);

    void onCancel(AsyncTask task);
}
