/*
 * Enrolls in a course in two steps. First a fixed enroll request for courseId, whose JSON result
 * can end the task as "pending". Then, if allowed, a GET to the URL passed to execute. The final
 * string goes to the listener's onErrorShown, and onRefresh fires before the work starts.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.discussion2.CourseView;

class EnrollTask extends AsyncTask {
    private String code;
    private Integer price;
    private int courseId;
    private boolean paid;

    private CourseView listener;

    public EnrollTask(CourseView listener, String code, Integer price, boolean paid, int courseId) {
        this.listener = listener;
        this.code = code;
        this.price = price;
        this.courseId = courseId;
        this.paid = paid;
    }

    protected String enrollCourse(String... urls) {
        String response = null;
        String url = AppUtils.baseUrl + "course/ajax/actions.php?action=enroll&courseId=" + courseId;
        ApiService api = ApiService.INSTANCE;
        String jsonResponse = api.doGetRequest(url, true);
        if (jsonResponse != null)
            try {
                JSONObject obj = new JSONObject(jsonResponse);
                // A result other than 0 returns "pending" without the second request. For example,
                // {"result":1} gives "pending", while {"result":0} or {} continue to the second
                // step.
                if (obj.has("result")) {
                    int result = obj.getInt("result");
                    if (result != 0)
                        return "pending";
                }
            } catch (JSONException e) {
                // A reply that is not a JSON object ends the task with null. A null reply skips
                // this check and goes straight to the second step.
                return null;
            }
        try {
            String finalUrl = urls[0];

            // A positive price with an empty code and no payment returns null before the second
            // request. Price 0, a non-empty code or paid=true lets it proceed. code must be
            // non-null.
            if (price > 0 && code.equals("") && !paid)
                return null;

            response = api.doGetRequest(finalUrl, true);
        } catch (Exception ex) {
            // Other exceptions are logged and response stays null, so the listener receives null.
            AppUtils.logError(ex);
        }
        return response;
    }

    protected void notifyResult(String jobs) {
        if (listener != null)
            listener.onErrorShown(jobs);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return enrollCourse(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null)
            listener.onRefresh();
    }
}
