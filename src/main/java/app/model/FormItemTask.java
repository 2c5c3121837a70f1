/*
 * Fetches one form item of a form for a session in the current academy, asking the server to embed
 * the item's attachments and outcome.
 */
package app.model;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class FormItemTask extends ApiService.ApiTask {
    private HashMap params = new HashMap();

    public FormItemTask(HashMap map, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(map);
    }

    @Override
    protected String doInBackground(Void... voids) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppUtils.baseUrl);
        urlBuilder.append("api/v2/coaching/academies/");
        urlBuilder.append(Application_Schoox.getInstance().getCurrentAcademy().getId());
        urlBuilder.append("/forms/");
        // formId, formItemId and sessionId must be stored as Strings, and a missing one is
        // appended as the text null.
        urlBuilder.append((String) params.get("formId"));
        urlBuilder.append("/form-items/");
        urlBuilder.append((String) this.params.get("formItemId"));
        urlBuilder.append("?sessionId=");
        urlBuilder.append((String) params.get("sessionId"));
        // These embed names match the attachments and outcome keys that FormItemOutcome.fromJson
        // reads under _embedded.
        urlBuilder.append("&embed=attachments,outcome");

        return ApiService.INSTANCE.doGetRequest(urlBuilder.toString(), true);
    }
}
