/*
 * Sends a GET to the uploader delete endpoint for one pending id on a background thread and
 * returns the raw response string; the listener goes to the HttpClient.ApiTask constructor.
 */
package app.catalog;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

public class DeletePendingTask extends HttpClient.ApiTask<Void, Void, String> {

    private String pendingId;

    public DeletePendingTask(String pendingId, HttpClient.ApiTaskListener<String> listener) {
        super(listener);
        this.pendingId = pendingId;
    }

    @Override
    public String doInBackground(Void... id) {
        String s = AppUtils.baseUrl + "uploader/ajax/delete.php?pending_id=" + pendingId;
        return HttpClient.INSTANCE.doGetRequest(s, true);
    }
}
