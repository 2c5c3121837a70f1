/*
 * Posts the user's work experience entries as the JSON string found under the "json" key,
 * identifying the user by id in the query string; an absent key leaves the body null.
 */
package app.profile;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class SaveExperiencesTask extends ApiService.ApiTask {

   private final String json;

   SaveExperiencesTask(HashMap<String, String> data, ApiService.ApiTaskListener listener) {
      super(listener);
      json = data.get("json");
   }

   @Override
   public String doInBackground(java.lang.Void... params) {
      super.doInBackground(params);
      String url = AppUtils.baseUrl
            + "mobile/profile.php?action=save_experiences"
            + "&userId=" + Application_Schoox.getInstance().getUserId();
      return ApiService.INSTANCE.doPostRequest(url, 0, null, json, true);
   }
}
