/*
 * Callbacks for a skills task: an untyped result on success, a failure value, or cancellation.
 */
package performance.review;

import android.os.AsyncTask;

public interface SkillsResultListener {
    void onSuccess(AsyncTask task, Object result);

    void onFailure(AsyncTask task, Object result);

    void onCancel(AsyncTask task);
}
