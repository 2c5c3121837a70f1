/*
 * Builds a GET URL for the get_my_certifications action of mobile/profile.php from the acadId and
 * userId in its copied parameter map, and returns whatever HttpClient.INSTANCE.doGetRequest yields
 * for it.
 */
package app.profile;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

import java.util.HashMap;

/**
 * Fetches the list of certifications from mobile/profile.php (get_my_certifications).
 */
public class CertificationsTask extends HttpClient.ApiTask {

    private final HashMap params = new HashMap();

    CertificationsTask(HashMap params, HttpClient.ApiCallback callback) {
        super(callback);
        this.params.putAll(params);
    }

    @Override
    public String doInBackground(Void... voidArr) {
        super.doInBackground(voidArr);

        // A key missing from the map is appended as the text null, because string concatenation
        // renders a null reference that way.
        String url = AppUtils.baseUrl + "mobile/profile.php?action=get_my_certifications&"
                + "acadId=" + this.params.get("acadId") + "&"
                + "userId=" + this.params.get("userId")
                ;

        return HttpClient.INSTANCE.doGetRequest(url, true);

    }
}
