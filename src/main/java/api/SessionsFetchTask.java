/*
 * Background request for one page of coaching sessions, built from the parameter map that the
 * fragment's loadSessions fills. The first page gets a full query URL assembled from the map. A
 * later page uses the next-page link from the previous response, and the result is whatever
 * doGetRequest returns.
 */
package api;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.HttpClient;

import java.util.HashMap;

public class SessionsFetchTask  extends HttpClient.ApiTask {
    private HashMap params = new HashMap();

    public SessionsFetchTask(HashMap params, HttpClient.ApiCallback apiCallback) {
        super(apiCallback);
        // Entries are copied into this task's own map at construction.
        this.params.putAll(params);
    }

    @Override
    public String doInBackground(Void... voids) {
        long academyId = Application_Schoox.getInstance().getSession().getAcademyId();
        long userId =  Application_Schoox.getInstance().getUserId();
        boolean hasConvergent = Application_Schoox.getInstance().getSession().isCoach();

        String request;
        // An empty or missing loadMoreURL means a first-page query.
        if(AppUtils.emptyToNull((String) params.get("loadMoreURL")) == null) {
            request = AppUtils.apiUrl + "api/v2/coaching/academies/" + academyId + "/sessions?start=" + params.get("start")     + "&end="               + params.get("end") +
                    ("0".equalsIgnoreCase((String)params.get("states")) || "4".equalsIgnoreCase((String)params.get("states")) ? "" : ("&states=" +  params.get("states"))) +
                            ("4".equalsIgnoreCase((String)params.get("states")) ? ("&statuses=2") : ("&statuses=1")) +
                    (params.containsKey("topicIds") ? ("&topicIds=" + params.get("topicIds")) : "") +
                    (params.containsKey("withoutTopic") ? ("&withoutTopic=" + params.get("withoutTopic")) : "") +
                    (params.containsKey("coachingUserRole") && !"0".equalsIgnoreCase((String)params.get("coachingUserRole")) ?
                            ("&coachingUserRole=" + params.get("coachingUserRole") + "&userIds=" + userId ) : "") +
                    "&fields=id,state,status&types=2,1&embed=topic,coaches,coachees,event,recurrent" + (hasConvergent ? ",formOutcome" : "") +
                    (params.containsKey("userSearch") ? "&userSearch=" + params.get("userSearch") : "");

        }else {
            request = AppUtils.baseUrl + params.get("loadMoreURL");
        }

        return HttpClient.INSTANCE.doGetRequest(request, true);
    }
}
