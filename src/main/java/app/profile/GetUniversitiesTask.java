/*
 * Requests the universities of one country from the profile endpoint, sending the country id and
 * the current user id as query parameters.
 */
package app.profile;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;
import java.util.Objects;

public class GetUniversitiesTask extends ApiService.ApiTask {

   private final int countryId;

   GetUniversitiesTask(HashMap<String, String> data, ApiService.ApiTaskListener listener) {
      super(listener);
      String s = data.get("countryId");
      // A missing "countryId" throws here and a non-numeric one fails in parseInt, so bad input
      // stops construction before any request is made.
      Objects.requireNonNull(s);
      this.countryId = Integer.parseInt(s);
   }

   @Override
   public String doInBackground(java.lang.Void... params) {
      super.doInBackground(params);
      String url = AppUtils.baseUrl
            + "mobile/profile.php?action=get_universities"
            + "&countryId=" + countryId
            + "&userId=" + Application_Schoox.getInstance().getUserId();
      return ApiService.INSTANCE.doGetRequest(url, true);
   }
}
