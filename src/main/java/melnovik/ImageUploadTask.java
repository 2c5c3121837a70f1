/*
 * Posts an image's file, source and type as form parameters to the upload endpoint on a background
 * thread and returns the response string to the ApiTask machinery.
 */
package melnovik;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class ImageUploadTask extends ApiService.ApiTask {
    private HashMap params = new HashMap();

    private String file;
    private String source;
    private Integer type;

    public ImageUploadTask(String file, String source, int type, ApiService.ApiTaskListener apiTaskListener) {
        super(apiTaskListener);

        this.file = file;
        this.source = source;
        this.type = type;
    }

    @Override
    protected String doInBackground(Void... params) {
        String urlString = AppUtils.baseUrl + "common/upload/saveimages.php?";
        // this.params is the field map, not the varargs parameter of the same name; a second run
        // overwrites the same three keys.
        this.params.put("file", file);
        this.params.put("source", source);
        this.params.put("type", String.valueOf(type));

        return ApiService.INSTANCE.doPostRequest(urlString, 1, this.params, null, !AppUtils.isWebMode);
    }
}
