/*
 * Fetches the course steps for one user with a GET request. The URL is built in the background
 * step from the course and user ids in the task's own map, plus the academy id read from the app
 * singleton at that moment; the method returns the request's result string.
 */
package app.course.task;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class CourseStepsTask extends ApiService.ApiTask {

    private final HashMap values = new HashMap();

    public CourseStepsTask(HashMap values, ApiService.ApiTaskListener listener) {
        super(listener);
        // putAll copies the entries, so changes the caller makes to its map after construction do
        // not alter the URL.
        this.values.putAll(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String doInBackground(Void... params) {
        long academyId = Application_Schoox.getInstance().getAcademy().getId();

        String endPonit = AppUtils.baseUrl + "mobile/dashboard.php?action=get_course_steps_dashboard" +
                "&acadId=" + academyId +
                "&courseId=" + values.get("courseId") +
                "&userId=" + values.get("userId");

        return ApiService.INSTANCE.doGetRequest(endPonit, true);
    }
}
