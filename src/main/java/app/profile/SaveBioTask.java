/*
 * Posts a profile bio to the save_bio action: the constructor keeps the "json" entry as the
 * request body, and doInBackground puts the signed-in user's id from the session into the URL.
 */
package app.profile;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class SaveBioTask extends ApiService.ApiTask {

    private final String json;

    SaveBioTask(HashMap params, ApiService.ApiTaskListener listener){
        super(listener);
        json = (String) params.get("json");
    }

    @Override
    public String doInBackground(Void... voids) {
        super.doInBackground(voids);
        // The id comes from the session, not from params, so the request carries the session
        // user's id.
        String url = AppUtils.baseUrl + "mobile/profile.php?action=save_bio"
                + "&userId=" + Application_Schoox.getSession().getUserId();
        return ApiService.INSTANCE.doPostRequest(url, 0, null, json, true);
    }
}
