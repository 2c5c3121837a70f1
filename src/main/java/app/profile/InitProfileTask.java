/*
 * Background API task that requests the initial profile data for a user in an academy through a
 * GET on the profile endpoint, and returns the raw response text from doInBackground.
 */
package app.profile;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class InitProfileTask extends ApiService.ApiTask {

    private final HashMap params;

    /**
     * The params map is copied so the caller may reuse or change its own map. "acadId" and
     * "userId" are read from the copy, and an absent key appears in the query as "null".
     */
    public InitProfileTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);

        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    public String doInBackground(Void... params) {
        super.doInBackground(params);

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppUtils.baseUrl);
        urlBuilder.append("mobile/profile.php?");
        urlBuilder.append("action=init_profile");
        urlBuilder.append("&acadId=").append(this.params.get("acadId"));
        urlBuilder.append("&userId=").append(this.params.get("userId"));

        String response = ApiService.INSTANCE.doGetRequest(urlBuilder.toString(), true);

        return response;
    }

}
