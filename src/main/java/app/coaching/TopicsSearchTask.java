/*
 * Background task that builds the topics search URL for the current user's academy from its copied
 * params, or uses a ready serviceURL, and returns the raw GET reply.
 */
package app.coaching;

import android.net.Uri;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class TopicsSearchTask extends ApiService.ApiTask {

    private HashMap params = new HashMap();

    public TopicsSearchTask(HashMap newParams, ApiService.ApiTaskListener listener)
    {
        super(listener);
        params.putAll(newParams);
    }

    @Override
    public String doInBackground(Void... arg0)
    {
        String urls;
        // Only a serviceURL mapped to an empty String selects the built query; a missing key reads
        // as "null" and takes the other branch.
        if (String.valueOf(params.get("serviceURL")).isEmpty()) {

            long helperId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();

            // Search text is percent-encoded and a missing value is sent as "null".
            urls = AppUtils.apiBaseUrl + "api/v2/coaching/academies/"+helperId+"/topics?fields=id,title" +
                    "&type=" + params.get("type") +
                    "&search=" + Uri.encode((String) params.get("search"));

        } else {
            // In this branch the whole request, query included, comes from serviceURL, so type and
            // search are not added.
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
