/*
 * Asks the server to remove the profile photo with a GET request. The URL carries no user or
 * academy parameters, and the response text is returned unchanged.
 */
package app.profile;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class RemovePhotoTask extends ApiService.ApiTask {

    RemovePhotoTask(ApiService.ApiTaskListener list) {
        super(list);
    }

    @Override
    public String doInBackground(Void... voids) {
        super.doInBackground(voids);

        // %s puts the base URL directly in front of the path, so baseUrl must end with a slash.
        String url = String.format("%suser/include/removephoto.php", AppUtils.baseUrl);
        return ApiService.INSTANCE.doGetRequest(url, true);
    }

}
