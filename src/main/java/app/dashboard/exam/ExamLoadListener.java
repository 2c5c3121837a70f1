/*
 * Callbacks for a member load task: its start state, then cancellation, failure or success.
 */
package app.dashboard.exam;

import android.os.AsyncTask;

public interface ExamLoadListener {
    void onCancelled(AsyncTask task);
    void onFailure(AsyncTask task, Object data);
    void onSuccess(AsyncTask task, Object data);
    void onLoadStarted(MembersLoadState state);
}
