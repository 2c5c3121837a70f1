package elverio;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

/**
 * Posts to the getSyraLor action, adding the academy id from the session and asking for the
 * completion and entity embeds.
 */
public class GetSyraLorTask extends ApiService.ApiTask {
    private HashMap params = new HashMap<>();
    public GetSyraLorTask(HashMap params, ApiService.ApiTaskListener callback) {
        super(callback);
        // The caller's map is copied, so the keys added later do not change it. A null map throws
        // here.
        this.params.putAll(params);
    }

    @Override
    public String doInBackground(Void... v) {
        long acadId = Application_Schoox.getInstance().getSession().getAcademyId();
        String url = AppUtils.serverUrl + "ajax/ojt/actions.php?action=getSyraLor&page=jobTrainings";

        try {
            // These keys overwrite any acadId or embeds the caller passed.
            params.put("acadId", String.valueOf(acadId));
            params.put("embeds", "completion,entity");
        }catch (NullPointerException e){
            AppUtils.logException(e);
        }

        return ApiService.INSTANCE.doPostRequest(url,1, params, null, true);
    }
}
