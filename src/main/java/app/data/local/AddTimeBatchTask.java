/*
 * Posts a batch of time records to the exam actions endpoint in the background and returns the raw
 * response string. Each SessionWindow becomes one object in a "times" array: its start time goes
 * under "attemptId" and its end time under "timeAdded".
 */
package app.data.local;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddTimeBatchTask extends ApiService.ApiTask{

    private ArrayList timeRecords;

    AddTimeBatchTask(ApiService.ApiTaskListener listener, ArrayList timeRecords) {
        super(listener);
        this.timeRecords = timeRecords;
    }

    @Override
    protected String doInBackground(Void... urls) {
        String url = AppUtils.baseUrl + "exams/actions/json/actions.php?action=add_time_batch";
        JSONObject postParams = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i< timeRecords.size(); i++){
                JSONObject timesObj = new JSONObject();
                // Every element must be a SessionWindow. Any other type throws a
                // ClassCastException, and the JSONException handler below does not catch it.
                SessionWindow timeRecord = (SessionWindow) timeRecords.get(i);
                timesObj.put("attemptId", timeRecord.getStartTime());
                timesObj.put("timeAdded", timeRecord.getEndTime());
                array.put(timesObj);
            }
            postParams.put("times",array);
        }catch (JSONException e) {
            AppUtils.logException(e);
        }

        return ApiService.INSTANCE.doPostRequest(url, 0, null, postParams.toString(), true);
    }
}
