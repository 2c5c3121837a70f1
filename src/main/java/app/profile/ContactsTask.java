/*
 * Background API task that builds a GET request for a user's contacts on the profile endpoint from
 * the academy and user ids, and returns the raw response text from doInBackground.
 */
package app.profile;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class ContactsTask extends ApiService.ApiTask {

    private final HashMap params;

    /**
     * The caller's map is copied, so later changes to it do not alter the request. A missing
     * "acadId" or "userId" is appended to the URL as the text "null".
     */
    ContactsTask(HashMap params, ApiService.ApiTaskListener listener) {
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
        urlBuilder.append("action=get_contacts");
        urlBuilder.append("&acadId=").append(this.params.get("acadId"));
        urlBuilder.append("&userId=").append(this.params.get("userId"));

        String response = ApiService.INSTANCE.doGetRequest(urlBuilder.toString(), true);

        return response;
    }

}
