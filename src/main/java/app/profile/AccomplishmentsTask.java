/*
 * Builds a GET URL for the get_accomplishments action of mobile/profile.php from the acadId and
 * userId in its own parameter map, and returns whatever HttpClient.INSTANCE.doGetRequest yields
 * for it.
 */
package app.profile;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

import java.util.HashMap;

/**
 * Fetches the list of accomplishments for the user.
 */
public class AccomplishmentsTask extends HttpClient.ApiTask {

    private final HashMap params = new HashMap();

    AccomplishmentsTask(HashMap params, HttpClient.ApiCallback callback) {
        super(callback);
        // putAll copies the entries, so later changes to the caller's map do not change the URL
        // built here.
        this.params.putAll(params);
    }

    @Override
    public String doInBackground(Void... voidArr) {
        super.doInBackground(voidArr);

        // A key missing from the map is appended as the text null, because string concatenation
        // renders a null reference that way.
        String url = AppUtils.baseUrl + "mobile/profile.php?action=get_accomplishments&"
                + "acadId=" + this.params.get("acadId") + "&"
                + "userId=" + this.params.get("userId")
                ;

        return HttpClient.INSTANCE.doGetRequest(url, true);

    }
}
