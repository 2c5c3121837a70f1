/*
 * Requests the enrollment wait list for a training path or a course from the academy actions
 * endpoint, filtered and sorted by name. doInBackground sends the current academy id, the
 * getWaitEnrollList action, the search text, the sort direction and the dropdown filters. It
 * returns the raw response string from ApiService.
 */
package enrollment;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class WaitListTask extends ApiService.ApiTask {

    private long tpId;
    private long courseId;
    private String search;
    private boolean ascending;
    private String type;
    private String aboveUnit;
    private String unit;
    private String job;
    private int all;

    public WaitListTask(long tpId, long courseId, String search, boolean ascending, int all, String type, String aboveUnit, String unit, String job, ApiService.ApiTaskListener taskListener) {
        super(taskListener);
        this.tpId=tpId;
        this.courseId=courseId;
        this.search=search;
        this.ascending=ascending;
        this.all=all;
        this.type=type;
        this.aboveUnit=aboveUnit;
        this.unit=unit;
        this.job=job;
    }

    @Override
    public String doInBackground(Void... params) {
        final String urlString= AppUtils.baseUrl +"academies/panel/organize/actions.php?";

        final long aId= Application_Schoox.getInstance().getCurrentAcademy().getId();

        HashMap<String,Object> postParams = new HashMap<String, Object>();

        try{
            postParams.put("academyId",String.valueOf(aId));

            postParams.put("action","getWaitEnrollList");

            // If both ids are nonzero, both ids are sent, but the course block runs later and
            // leaves page set to courseWaitEnrollList.
            if(tpId!=0){
                postParams.put("page","tpWaitEnrollList");
                postParams.put("tpId",String.valueOf(tpId));
            }

            if(courseId!=0){
                postParams.put("page","courseWaitEnrollList");
                postParams.put("courseId",String.valueOf(courseId));
            }

            // Null search or filter values become null entries, which HashMap permits.
            postParams.put("search", search);
            postParams.put("sortBy", "name");
            postParams.put("predicate", "name");
            // The server flag means descending, so ascending true sends "false" and ascending
            // false sends "true".
            String reverse=(ascending)?"false":"true";
            postParams.put("reverse", reverse);
            // The request always starts at 0, so this task has no paging offset.
            postParams.put("start","0");
            postParams.put("all", String.valueOf(all));
            postParams.put("dropdowns[sType]",type);
            postParams.put("dropdowns[sAboveUnit]",aboveUnit);
            postParams.put("dropdowns[sUnit]",unit);
            postParams.put("dropdowns[sJob]",job);

        }catch (NullPointerException e){
            AppUtils.logException(e);
        }

        // Posts to the same endpoint as EnrollDecisionTask, with the same arguments apart from the
        // form values.
        return ApiService.INSTANCE.doPostRequest(urlString,1,postParams,null, true);
    }


}
