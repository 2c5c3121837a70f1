package members;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

/**
 * Posts the member list filters of the performance screens (unit, job, search, paging) and hands
 * the answer to the listener.
 */
public class MembersTask extends ApiService.ApiTask {
    private final HashMap<String, String> params;

    public MembersTask(HashMap<String, String> params, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params = params;
    }

    @Override
    protected String performRequest(Void... voids) {
        String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getMain&page=members";
        HashMap<String, Object> form = new HashMap<>(params);
        form.put("academyId", String.valueOf(Application_Schoox.getInstance().getUser().getAcademyId()));
        return ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, form, null, true);
    }
}
