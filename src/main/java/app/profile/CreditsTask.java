/*
 * Background API task that fetches credits for a user from the profile endpoint, adding offset and
 * cycle to the academy and user ids in the GET query. It returns the raw response text from
 * doInBackground.
 */
package app.profile;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class CreditsTask extends ApiService.ApiTask {

    private final HashMap params;

    /**
     * The caller's map is copied, so the query uses the values present when the task is built. Any
     * of the four keys left out is written into the URL as the text "null", for example
     * "&offset=null".
     */
    CreditsTask(HashMap params, ApiService.ApiTaskListener listener) {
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
        urlBuilder.append("action=get_credits");
        urlBuilder.append("&acadId=").append(this.params.get("acadId"));
        urlBuilder.append("&userId=").append(this.params.get("userId"));
        urlBuilder.append("&offset=").append(this.params.get("offset"));
        urlBuilder.append("&cycle=").append(this.params.get("cycle"));

        String response = ApiService.INSTANCE.doGetRequest(urlBuilder.toString(), true);

        return response;
    }
}
