/*
 * Posts the given uploader data to the save action and returns the server's response string for
 * the listener.
 */
package app.uploader;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class SaveUploaderTask extends ApiService.ApiTask {

    private String uploaderData;

    public SaveUploaderTask(String uploaderData, ApiService.ApiTaskListener listener) {
        super(listener);
        this.uploaderData = uploaderData;
    }

    @Override
    public String performRequest(Void... params) {

        String url = AppUtils.baseUrl + "ajax/uploader/actions.php?action=saveUploader";

        // uploaderData is sent as the request body exactly as passed.
        return ApiService.INSTANCE.doPostRequest(url,0,null, uploaderData, true);
    }
}
