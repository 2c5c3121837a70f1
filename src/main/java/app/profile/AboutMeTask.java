/*
 * Fetches a user's about-me data by building a GET URL from the copied acadId and userId entries
 * and returning the response text from ApiService.
 */
package app.profile;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class AboutMeTask extends ApiService.ApiTask {

    private final HashMap params = new HashMap();

    public AboutMeTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);

        // putAll copies the caller's entries into this task's own map, so later edits to the
        // caller's map do not change the request.
        this.params.putAll(params);
    }

    @Override
    public String doInBackground(Void... voids) {
        super.doInBackground(voids);
        // The values are joined into the query unencoded; a missing key is turned into the text
        // "null" by string concatenation.
        String url = AppUtils.baseUrl + "mobile/profile.php?action=get_about_me&acadId=" + params.get("acadId") + "&userId=" + params.get("userId");
        return ApiService.INSTANCE.doGetRequest(url, true);
    }
}
