/*
 * Callbacks for an AsyncTask whose result may carry its starting offset.
 */
package app.dashboard2;

import android.os.AsyncTask;

public interface IndexedResultListener {
    void onResult(AsyncTask task, Object object);
    void onCancelled(AsyncTask task);
    void onResultWithOffset(AsyncTask task, Object object, int index);
}
