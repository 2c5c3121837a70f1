/*
 * Fetches the coachingSession custom fields of the current academy with a GET request. The request
 * asks for name, fieldType, id and editable, plus embedded dropdowns.
 */
package app.model;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class CustomFieldsTask extends ApiService.ApiTask {
    private HashMap params = new HashMap();

    public CustomFieldsTask(HashMap map, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(map);
    }

    @Override
    public String doInBackground(Void... voids) {
        // The academy id is read when the task runs, not when it is built, so it follows whichever
        // academy is current at that moment.
        long academyId = Application_Schoox.getInstance().getCurrentAcademy().getId();
        String url = AppUtils.baseUrl + "api/v2/academies/" + academyId + "/custom-fields?&section=coachingSession&fields=name,fieldType,id,editable&embed=dropdowns";
        return ApiService.INSTANCE.doGetRequest(url, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
