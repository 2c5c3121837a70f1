/*
 * Posts the "languages" string from the parameter map as the request body to the save_languages
 * action, taking the user and academy ids from the current session, not from the parameters.
 */
package app.profile;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class SaveLanguagesTask extends ApiService.ApiTask {
    private final String languages;

    public SaveLanguagesTask(HashMap params, ApiService.ApiTaskListener listener){
        super(listener);
        // A missing entry leaves languages null, and it is passed on as the body unchanged.
        languages = (String) params.get("languages");
    }

    @Override
    public String doInBackground(Void... args) {
        super.doInBackground(args);
        String url = AppUtils.baseUrl + "mobile/profile.php?action=save_languages"
                + "&userId=" + Application_Schoox.getSession().getUserId() + "&acadId=" + Application_Schoox.getSession().getAcadId();
        return ApiService.INSTANCE.doPostRequest(url, 0, null, languages, true);
    }
}
