/*
 * Sends the admin lecture-completion GET with every value taken from the copied request map,
 * including the academy id. The other GET tasks here read the academy id from the app singleton
 * instead.
 */
package app.course.task;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class LectureCompleteTask extends ApiService.ApiTask {

    private final HashMap values = new HashMap();

    public LectureCompleteTask(HashMap values, ApiService.ApiTaskListener listener) {
        super(listener);
        this.values.putAll(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String doInBackground(Void... params) {
        StringBuilder builder = new StringBuilder();

        // The position entry is left out of the URL; CourseRepository uses it only to parse the
        // reply.
        builder.append(AppUtils.baseUrl)
                .append("academies/panel/organize/actions.php?action=completeLectureByAdmin")
                .append("&page=manage")
                .append("&academyId=").append(values.get("academyId"))
                .append("&complete=").append(values.get("complete"))
                .append("&courseId=").append(values.get("courseId"))
                .append("&lectureId=").append(values.get("lectureId"))
                .append("&lectureTime=").append(values.get("lectureTime"))
                .append("&userId=").append(values.get("userId"));

        return ApiService.INSTANCE.doGetRequest(builder.toString(), true);
    }
}
