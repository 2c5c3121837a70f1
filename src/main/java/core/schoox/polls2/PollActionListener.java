/*
 * Callbacks a poll action task uses to report cancellation, failure, or success.
 */
package core.schoox.polls2;

import android.os.AsyncTask;

public interface PollActionListener {
    void onCancelled(AsyncTask task);

    void onFailure(AsyncTask task, Object result);

    void onSuccess(AsyncTask task, Object result, int questionId, int answerId);
}
