/*
 * Posts the user's basic profile information, given as a JSON string under the "json" key, to the
 * profile endpoint with the current academy and user ids in the query.
 */
package app.profile;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class SaveBasicInfoTask extends ApiService.ApiTask {

   private final String json;

   SaveBasicInfoTask(HashMap<String, String> data, ApiService.ApiTaskListener listener) {
      super(listener);
      // HashMap.get returns null when the key is absent, so the request body is then null.
      json = data.get("json");
   }

   @Override
   public String doInBackground(Void... params) {
      super.doInBackground(params);
      String url = AppUtils.baseUrl
            + "mobile/profile.php?action=save_basic_info"
            + "&acadId=" + Application_Schoox.getInstance().getCurrentUser().getAcademyId()
            + "&userId=" + Application_Schoox.getInstance().getUserId();
      return ApiService.INSTANCE.doPostRequest(url, 0, null, json, true);
   }
}
