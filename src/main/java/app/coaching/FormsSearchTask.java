/*
 * Background task that builds the forms search URL from its copied params, or uses a ready
 * serviceURL, and returns the raw GET reply.
 */
package app.coaching;

import android.net.Uri;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class FormsSearchTask extends ApiService.ApiTask {

    private HashMap params = new HashMap();

    public FormsSearchTask(HashMap newParams, ApiService.ApiTaskListener listener)
    {
        super(listener);
        params.putAll(newParams);
    }

    @Override
    public String doInBackground(Void... arg0)
    {
        String urls;
        // The built query is used only when serviceURL maps to an empty String. A missing key
        // becomes the text "null", which is not empty, so it goes to the serviceURL branch.
        if (String.valueOf(params.get("serviceURL")).isEmpty()) {

            long helperId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();

            // When withoutTopic is present it replaces the topicIds filter; otherwise topicIds is
            // the selectedTopicId value, for example "&topicIds=8".
            urls = AppUtils.apiBaseUrl + "api/v2/coaching/academies/"+helperId+"/forms?fields=id,title" +
                    "&types=1" +
                    "&search=" + Uri.encode((String) params.get("search")) +
                    (params.containsKey("withoutTopic") ? "&withoutTopic="+params.get("withoutTopic") : "") +
                    (!params.containsKey("withoutTopic") ? "&topicIds="+params.get("selectedTopicId") : "");
        } else {
            urls = AppUtils.serverUrl + (String) params.get("serviceURL");
        }

        String result = ApiService.INSTANCE.doGetRequest(urls, true);

        return result;
    }
}
