/*
 * Callbacks a background task calls to report cancellation, failure or success.
 */
package app.groups;

import android.os.AsyncTask;

public interface TaskListener {
     void onCancelled(AsyncTask asyncTask);

     void onFailure(AsyncTask asyncTask, Object obj);

     void onSuccess(AsyncTask asyncTask, Object obj);
}
