/*
 * POSTs a mass approve or decline action for an event's pending requests, with an empty form body.
 * Every parameter travels in the query string. A value of -1 for courseId or prerequisites, or an
 * empty search, leaves that filter out.
 */
package events2;

import android.net.Uri;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class MassApproveTask extends ApiService.ApiTask {

    private long academyId;
    private long masterId;
    private long courseId;
    private int prerequisites;
    private String search;
    private int type;
    private boolean approve;

    public MassApproveTask(long academyId, long masterId, long courseId, String search, int type, int prerequisites, boolean approve, ApiService.ApiTaskListener listener) {
        super(listener);
        this.academyId = academyId;
        this.masterId = masterId;
        this.courseId = courseId;
        this.search = search;
        this.approve = approve;
        this.type = type;
        this.prerequisites = prerequisites;

    }

    @Override
    protected String performRequest(Void... params) {

        HashMap<String, Object> postData = new HashMap<>();
        String prerequisitesFilter = "";
        String approvalFilter = "";
        String searchFilter = "";
        // -1 means no prerequisites filter; any other value, including 0, is sent.
        if (prerequisites != -1)
            prerequisitesFilter = "&prerequisites=" + prerequisites;

        if (courseId != -1)
            approvalFilter = "&courseId=" + courseId;

        // search is percent-encoded and must not be null. An empty string adds no
        // filter.
        if (!search.isEmpty())
            searchFilter = "&search=" + Uri.encode(search);

        // type 0 selects the live path segment; any other value selects virtual.
        String eventKind = "virtual";
        if (type == 0) {
            eventKind = "live";
        }

        String action = "massDecline";
        if (approve) {
            action = "massApprove";
        }

        // For example, courseId 12, prerequisites -1 and search "a b" append
        // "&courseId=12&search=a%20b" after the fixed paging and sorting parameters.
        String url = AppUtils.baseUrl + "academies/panel/event/" + eventKind + "/actions.php?action=" + action + "&academyId=" + academyId + "&masterId=" + masterId + "&onlyUpcoming=false&predicate=name&reverse=false&start=0" +
                approvalFilter + prerequisitesFilter + searchFilter;

        return ApiService.INSTANCE.doPostRequest(url, 1, postData, null, true);
    }
}
