/*
 * Issues the force-unassign GET for one user and course. The course id goes in as sourceId, the
 * academy comes from the app singleton when the task runs, and the dashboard flags and type=course
 * are fixed.
 */
package app.course.task;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class ForceUnassignTask extends ApiService.ApiTask {

    private final HashMap values = new HashMap();

    public ForceUnassignTask(HashMap values, ApiService.ApiTaskListener listener) {
        super(listener);
        this.values.putAll(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String doInBackground(Void... params) {
        long academyId = Application_Schoox.getInstance().getAcademy().getId();
        StringBuilder builder = new StringBuilder();

        // The exclude parameter depends only on whether the key exists, and forceUnassign's type 7
        // is the only path that adds it.
        builder.append(AppUtils.baseUrl).append("academies/panel/organize/actions.php?action=forceUnassign&page=manage")
                .append(values.containsKey("force_unassign_exclude") ? "&force_unassign_exclude=true" : "")
                .append("&academyId=").append(academyId)
                .append("&sourceId=").append(values.get("courseId"))
                .append("&userId=").append(values.get("userId"))
                .append("&holisticDashboard=false&myDashboard=false&type=course");

        return ApiService.INSTANCE.doGetRequest(builder.toString(), true);
    }
}
