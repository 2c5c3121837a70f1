/*
 * Sends a GET request that deletes one pending upload by id and returns the response string for
 * the listener.
 */
package app.uploader;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class DeletePendingTask extends ApiService.ApiTask {

    private String pendingId;

    public DeletePendingTask(String pendingId, ApiService.ApiTaskListener listener) {
        super(listener);
        this.pendingId = pendingId;
    }

    @Override
    public String performRequest(Void... params) {

        // The id is appended to the query as given, without URL encoding.
        String url = AppUtils.baseUrl + "uploader/ajax/delete.php?pending_id=" + pendingId;

        return ApiService.INSTANCE.doGetRequest(url, true);
    }
}
