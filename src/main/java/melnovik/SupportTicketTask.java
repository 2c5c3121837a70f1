/*
 * Posts a new support ticket as a JSON body on a background thread. The constructor stores the
 * form values and the listener; doInBackground builds the URL, serialises the body and returns the
 * response.
 */
package melnovik;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONObject;

public class SupportTicketTask extends ApiService.ApiTask {
    private String attachment;
    private String email;
    private String message;
    private long academyId;
    private String origin;
    private String subject;
    private String name;

    public SupportTicketTask(
            String attachment,
            String email,
            String message,
            String name,
            String origin,
            long academyId,
            String subject,
            ApiService.ApiTaskListener apiTaskListener) {
        super(apiTaskListener);

        this.attachment = attachment;
        this.email = email;
        this.message = message;
        this.name = name;
        this.origin = origin;
        this.academyId = academyId;
        this.subject = subject;
    }

    @Override
    protected String doInBackground(Void... params) {
        String urlString = AppUtils.baseUrl + "api/v2/tickets";
        // An academyId of -1 leaves the query string off. Example: 42 gives
        // "api/v2/tickets?academyId=42" after the base URL.
        if (this.academyId != -1) {
            urlString += "?academyId=" + this.academyId;
        }
        JSONObject jsonObject = this.buildRequestBody();
        // The last argument is true only when origin is exactly "Mobile"; origin must be non-null
        // at this point.
        return ApiService.INSTANCE.doPostRequest(
                urlString, 0, null, jsonObject.toString(), origin.equals("Mobile"));
    }

    private JSONObject buildRequestBody() {
        JSONObject jsonObject = new JSONObject();

        try {
            // The academy id travels in the URL, not in this body.
            jsonObject.put("attachment", this.attachment);
            jsonObject.put("email", this.email);
            jsonObject.put("message", this.message);
            jsonObject.put("name", this.name);
            jsonObject.put("origin", this.origin);
            jsonObject.put("subject", this.subject);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }

        return jsonObject;
    }
}
