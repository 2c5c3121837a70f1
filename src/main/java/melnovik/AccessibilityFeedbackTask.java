/*
 * Sends accessibility feedback to the server as a JSON POST on a background thread. The
 * constructor stores the form values and the listener. doInBackground builds the URL under
 * AppUtils.baseUrl, and buildRequestBody adds the current user's academy id to the stored fields
 * before the body is serialised and posted.
 */
package melnovik;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONObject;

public class AccessibilityFeedbackTask extends ApiService.ApiTask {
    private String name;
    private String email;
    private String message;
    private String origin;

    public AccessibilityFeedbackTask(
            String name,
            String email,
            String message,
            String origin,
            ApiService.ApiTaskListener apiTaskListener) {
        super(apiTaskListener);

        this.name = name;
        this.email = email;
        this.message = message;
        this.origin = origin;
    }

    @Override
    protected String doInBackground(Void... params) {
        String urlString = AppUtils.baseUrl + "api/v2/help-widget/accessibility-feedback-form";

        // The academy id is read when the task runs, not when it is constructed, so a current user
        // must be set by then.
        JSONObject jsonObject = this.buildRequestBody();
        return ApiService.INSTANCE.doPostRequest(urlString, 0, null, jsonObject.toString(), true);
    }

    private JSONObject buildRequestBody() {
        int academyId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();
        JSONObject jsonObject = new JSONObject();

        // If any put throws, the exception is only logged, and the partly filled object is still
        // returned and sent.
        try {
            jsonObject.put("academyId", academyId);
            jsonObject.put("email", this.email);
            jsonObject.put("message", this.message);
            jsonObject.put("name", this.name);
            jsonObject.put("origin", this.origin);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }

        return jsonObject;
    }
}
