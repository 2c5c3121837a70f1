/*
 * Background task that builds the coaching users query for the current user's academy, or uses a
 * ready serviceURL, and returns the raw GET reply. The built query embeds session statistics and
 * uses fixed statisticsType and userRole values.
 */
package app.coaching;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class UsersSearchTask extends ApiService.ApiTask {

    private HashMap params = new HashMap();

    public UsersSearchTask(HashMap newParams, ApiService.ApiTaskListener listener)
    {
        super(listener);
        params.putAll(newParams);
    }

    @Override
    public String doInBackground(Void... arg0)
    {
        String urls;
        if (String.valueOf(params.get("serviceURL")).isEmpty()) {

            long helperId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();

            // userSearch is added only when its key exists, and it is not encoded. typeId,
            // aboveId, unitId and jobId are always added, so a missing one is sent as "null", for
            // example "&unitId=null".
            urls = AppUtils.apiBaseUrl + "api/v2/coaching/academies/"+helperId+"/users?fields=id,firstName,middleName,lastName,photoUrl" +
                    "&embed=sessionStatistics"+
                    "&statisticsType=2"+
                    "&userRole=2"+
                    (params.containsKey("userSearch") ? "&userSearch="+params.get("userSearch") : "")+
                    "&typeId="+params.get("typeId")+
                    "&aboveId="+params.get("aboveId")+
                    "&unitId="+params.get("unitId")+
                    "&jobId="+params.get("jobId");


        } else {
            urls = AppUtils.serverUrl + (String) params.get("serviceURL");
        }

        String result = ApiService.INSTANCE.doGetRequest(urls, true);

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
