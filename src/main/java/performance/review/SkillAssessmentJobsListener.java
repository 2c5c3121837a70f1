/*
 * Receives SkillAssessmentJobsTask outcomes: SkillData on success, null on failure, or
 * cancellation.
 */
package performance.review;

import android.os.AsyncTask;

public interface SkillAssessmentJobsListener {
    void onSuccess(AsyncTask task, Object result);

    void onFailure(AsyncTask task, Object result);

    void onCancel(AsyncTask task);
}
