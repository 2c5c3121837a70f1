/*
 * Callbacks for CourseMembersTask: before the request, success with a SelectionItem, failure, and
 * cancel.
 */
package app.courses2;

public interface PanelTaskCallback {

    void onSuccess(android.os.AsyncTask task, Object result);

    void onFailure(android.os.AsyncTask task, Object result);

    void onCancel(android.os.AsyncTask task);

    void onPreExecute(SelectionItem result);
}
