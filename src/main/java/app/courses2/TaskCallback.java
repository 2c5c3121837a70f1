/*
 * Callbacks for AcademyCoursesTask; onSuccess also carries the request's start offset.
 */
package app.courses2;

public interface TaskCallback {

    void onSuccess(android.os.AsyncTask task, Object result, int position);

    void onFailure(android.os.AsyncTask task, Object result);

    void onCancel(android.os.AsyncTask task);
}
