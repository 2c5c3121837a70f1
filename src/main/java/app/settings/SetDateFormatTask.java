/*
 * Posts a chosen date format id for a user to the user-settings endpoint, with the JSON body built
 * once in the constructor.
 */
package app.settings;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONObject;

public class SetDateFormatTask extends ApiService.ApiTask {

    private String payload;

    public SetDateFormatTask(long userId, int dateFormatId, ApiService.ApiTaskListener listener) {
        super(listener);

        try {
            JSONObject jp = new JSONObject();
            jp.put("userId", userId);
            jp.put("dateFormatId", dateFormatId);

            // If building the JSON fails, the exception is logged and payload stays null, and
            // doInBackground then posts that null.
            payload = jp.toString();
        } catch (Exception e) {
            AppUtils.logException(e);
        }

    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = AppUtils.serverUrl + "api/v2/user-settings/date-format";

        return ApiService.INSTANCE.doPostRequest(url,0, null, payload,true);
    }

}
