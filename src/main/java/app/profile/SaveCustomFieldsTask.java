/*
 * Posts custom profile field values, taken as a JSON string from the "json" key, to the profile
 * endpoint together with the academy id, the user id and a fixed version parameter of 2.
 */
package app.profile;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class SaveCustomFieldsTask extends ApiService.ApiTask {

   private final String json;

   SaveCustomFieldsTask(HashMap<String, String> data, ApiService.ApiTaskListener listener) {
      super(listener);
      json = data.get("json");
   }

   @Override
   public String doInBackground(java.lang.Void... params) {
      super.doInBackground(params);
      String url = AppUtils.baseUrl
            + "mobile/profile.php?action=save_custom_fields"
            + "&acadId=" + Application_Schoox.getInstance().getCurrentUser().getAcademyId()
            + "&userId=" + Application_Schoox.getInstance().getUserId()
            + "&version=2";
      return ApiService.INSTANCE.doPostRequest(url, 0, null, json, true);
   }
}
