/*
 * Posts locally stored exam answers as one batch. Each ExamAnswer becomes a JSON object in an
 * "answers" array, and the raw response string is returned. The server gets a string, a JSON array
 * or an int under "youranswer", depending on which answer field is set.
 */
package app.data.local;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SendAttemptBatchTask extends ApiService.ApiTask {

    private ArrayList attempts;

    SendAttemptBatchTask(ApiService.ApiTaskListener listener, ArrayList answers) {
        super(listener);
        this.attempts = answers;
    }

    @Override
    protected String doInBackground(Void... urls) {
        String url = AppUtils.baseUrl + "mobile/exams2.php?action=send_attempt_batch";
        JSONObject postParams = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i< attempts.size(); i++){
            JSONObject answerObj = new JSONObject();
            try {
                // An element that is not an ExamAnswer throws ClassCastException, which the
                // JSONException handler does not catch.
                ExamAnswer answer = (ExamAnswer) attempts.get(i);
                answerObj.put("points", answer.getPoints());
                answerObj.put("realstatus", answer.getRealStatus());
                answerObj.put("status", answer.getStatus());
                answerObj.put("id", answer.getAnswerId());
                // Every answer gets the constant string "0" here.
                answerObj.put("spendTime", "0");
                answerObj.put("type", answer.getAnswerType());
                if (answer.getTextAnswer() != null) {
                    answerObj.put("youranswer", answer.getTextAnswer());
                } else if (answer.getSelectedAnswers() != null) {
                    // If selectedAnswers is not valid JSON array text, the JSONArray constructor
                    // throws, and examId and attemptId are never written for this answer.
                    answerObj.put("youranswer", new JSONArray(answer.getSelectedAnswers()));
                } else {
                    answerObj.put("youranswer", answer.getChoiceIndex());
                }
                answerObj.put("examId", answer.getExamId());
                answerObj.put("attemptId", answer.getAttemptId());
            }catch (JSONException e) {
                AppUtils.logException(e);
            }

            // The answer is added even when some of its fields could not be written.
            array.put(answerObj);
        }

        try {
            postParams.put("answers",array);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }

        return ApiService.INSTANCE.doPostRequest(url, 0, null, postParams.toString(), true);
    }
}
