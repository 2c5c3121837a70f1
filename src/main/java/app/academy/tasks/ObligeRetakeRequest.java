/*
 * Posts an obligeToRetake request to the OJT actions endpoint with the caller's parameters plus
 * the current academy id, and returns the raw reply. The action and page are fixed in the query
 * string rather than in the body.
 */
package app.academy.tasks;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class ObligeRetakeRequest extends ApiService.ApiTask {
    private HashMap params = new HashMap();

    public ObligeRetakeRequest(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        // The caller's entries are copied into this task's own map, so later changes to the
        // caller's map are not sent.
        this.params.putAll(params);
    }

    @Override
    public String doInBackground(Void... voids) {
        long acadId = Application_Schoox.getInstance().getUser().getAcademyId();

        String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=obligeToRetake&page=dashboard";
        try {
            // acadId is added to the copied map and replaces any acadId entry that the caller's
            // map held.
            params.put("acadId", String.valueOf(acadId));
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }

        return ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
    }


}
