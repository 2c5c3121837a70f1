/*
 * Starts or resumes an exam on the server in the background and hands the raw response, with the
 * resume flag, to an ExamStartListener. startExamRequest builds the URL and the optional form
 * values. deliverResult forwards the result on the main thread without checking it, so the
 * listener must handle a null string, which is returned when the request throws. A cancelled task
 * leaves the listener uncalled, because AsyncTask skips onPostExecute.
 */
package app.course.progress2;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class StartExamTask extends AsyncTask {
    private final int examId;
    private final ExamStartListener listener;
    private final String examAction;
    private final boolean resume;
    private final boolean requiresPassword;
    private final String password;
    private final String dropdownOption;

    StartExamTask(int examId, String examAction, ExamStartListener listener, boolean resume, boolean requiresPassword, String password, String dropdownOption) {
        this.examId = examId;
        this.listener = listener;
        this.examAction = examAction;
        this.resume = resume;
        this.requiresPassword = requiresPassword;
        this.password = password;
        this.dropdownOption = dropdownOption;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        return startExamRequest(java.util.Arrays.copyOf(params, params.length, String[].class));

    }

    protected String startExamRequest(String... params) {
        // Resuming overrides the caller's action: with examId 42 and resume true, the URL ends in
        // exam_id=42&exam_action=resume.
        String action = resume ? "resume" : examAction;
        final String requestUrl = AppUtils.baseUrl + "mobile/exams2.php?action=start_exam&exam_id=" + examId + "&exam_action=" + action;
        try {
            final HashMap<String, Object> requestMap = new HashMap<String, Object>();
            // The password is sent only when one is required. An empty dropdown option is left
            // out, just like a null one.
            if (requiresPassword) {
                requestMap.put("exam_password", password);
            }
            if (dropdownOption != null && dropdownOption.length() > 0) {
                requestMap.put("dropdownOption", dropdownOption);
            }

            return ApiService.INSTANCE.doPostRequest(requestUrl, 1, requestMap, null, true);
        } catch (final Exception ignored) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(final Object result) {
        deliverResult((String) result);
    }

    protected void deliverResult(String jsonString) {
        super.onPostExecute(jsonString);
        listener.onStartResult(jsonString, resume);
    }
}
