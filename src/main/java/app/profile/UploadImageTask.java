/*
 * Uploads a user image: the constructor copies the caller's parameters, and doInBackground adds
 * the upload fields and posts them as a form map to saveimages.php.
 */
package app.profile;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class UploadImageTask extends ApiService.ApiTask {

    private final HashMap params;

    UploadImageTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        // This is a shallow copy, so the puts in doInBackground do not change the caller's map.
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @SuppressWarnings("unchecked")
    @Override
    public String doInBackground(Void... voids) {
        super.doInBackground(voids);
        // sourceId and file copy the caller's userId and imageFileName entries, and a missing
        // entry becomes a null value.
        params.put("source", "user");
        params.put("type", "9");
        params.put("sourceId", params.get("userId"));
        params.put("file", params.get("imageFileName"));
        String uploadImageUrl = AppUtils.baseUrl + "common/upload/saveimages.php";
        return ApiService.INSTANCE.doPostRequest(uploadImageUrl, 1, params, null, true);
    }

}
