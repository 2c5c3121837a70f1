/*
 * Posts a batch of finished exam attempts as an "examAttempts" array and returns the raw response.
 * Each LectureProgress is mapped key by key from its getters, so the value under each key depends
 * on how the caller filled that object.
 */
package app.data.local;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SubmitExamBatchTask extends ApiService.ApiTask{

    private ArrayList examAttempts;

    SubmitExamBatchTask(ApiService.ApiTaskListener listener, ArrayList answers) {
        super(listener);
        this.examAttempts = answers;
    }

    @Override
    protected String doInBackground(Void... urls) {
        String url = AppUtils.baseUrl + "mobile/exams2.php?action=submit_exam_batch";
        JSONObject postParams = new JSONObject();
        JSONArray array = new JSONArray();

        try {
            for (int i = 0; i< examAttempts.size(); i++){
                JSONObject attemptObj = new JSONObject();
                LectureProgress attempt = (LectureProgress) examAttempts.get(i);

                // Keys take their values from getters with other names: time spent gives
                // attemptId, page count gives examId, title gives date_end, file size gives
                // time_spent, URL gives progress, view count gives last and total time gives max.
                attemptObj.put("attemptId", attempt.getTimeSpent());
                attemptObj.put("examId", attempt.getPageCount());
                attemptObj.put("date_end", attempt.getTitle());
                attemptObj.put("time_spent", attempt.getFileSize());
                attemptObj.put("progress", attempt.getUrl());
                attemptObj.put("score", attempt.getScore());
                attemptObj.put("last", attempt.getViewCount());
                attemptObj.put("max", attempt.getTotalTime());

                array.put(attemptObj);
            }

            postParams.put("examAttempts",array);
        }catch (JSONException e) {
            AppUtils.logException(e);
        }

        return ApiService.INSTANCE.doPostRequest(url, 0, null, postParams.toString(), true);


    }
}
