/*
 * Posts an accept or reject decision for one user's enrollment request to the academy actions
 * endpoint. doInBackground builds the form from the current academy id, the accept flag, and
 * whichever of tpId and courseId is set, then returns the raw response string from ApiService. The
 * constructor's listener is handed to ApiTask.
 */
package enrollment;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class EnrollDecisionTask extends ApiService.ApiTask {
    private long tpId;
    private long courseId;
    private long userId;
    private boolean accept;

    public EnrollDecisionTask(long tpId, long courseId, long userId, boolean accept, ApiService.ApiTaskListener taskListener) {
        super(taskListener);
        this.tpId=tpId;
        this.courseId=courseId;
        this.userId=userId;
        this.accept=accept;
    }

    @Override
    public String doInBackground(Void... params) {
        final long aId= Application_Schoox.getInstance().getCurrentAcademy().getId();

        final String urlString= AppUtils.baseUrl +"academies/panel/organize/actions.php?";
        HashMap<String,Object> postParams = new HashMap<String, Object>();

        try{
            postParams.put("academyId", String.valueOf(aId));
            if(accept)
                postParams.put("action", "acceptUserEnrollRequest");
            else
                postParams.put("action", "rejectUserEnrollRequest");

            // When both ids are nonzero, the later put replaces this value, so page becomes
            // courseWaitEnrollList.
            if(tpId!=0)
                postParams.put("page", "tpWaitEnrollList");

            if(courseId!=0)
                postParams.put("page", "courseWaitEnrollList");

            // Ids are sent only when positive, while page is chosen on nonzero; a negative tpId
            // sets page but sends no tpId.
            if(tpId>0)
                postParams.put("tpId", String.valueOf(tpId));

            if(courseId>0)
                postParams.put("courseId", String.valueOf(courseId));

            // userId is always sent, even when it is 0.
            postParams.put("userId", String.valueOf(userId));

        }catch (NullPointerException e){
            AppUtils.logException(e);
        }

        return ApiService.INSTANCE.doPostRequest(urlString,1,postParams,null, true);
    }

}
