/*
 * Background task that builds a sessions query for a coach and coachee over a time range, or uses
 * a ready serviceURL, and returns the raw GET reply.
 */
package app.coaching;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class SessionsTask extends ApiService.ApiTask {

    private HashMap params = new HashMap();

    public SessionsTask(HashMap newParams, ApiService.ApiTaskListener listener)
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

            // userId joins both ids with a comma; for example, coachId 12 and coacheeId 34 give
            // userId=12,34. Any missing key is written as "null", and start and end go in
            // unencoded.
            urls = AppUtils.apiBaseUrl + "api/v2/coaching/academies/" + helperId + "/sessions?" +
                    "&userId=" + (params.get("coachId"))+","+(params.get("coacheeId")) +
                    "&start=" + (params.get("startTime")) +
                    "&end=" + (params.get("endTime")) +
                    "&embed=topic,event,coaches,coachees";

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
