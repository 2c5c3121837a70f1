/*
 * Downloads a lecture's SCORM player configuration in the background. The request is built from
 * the lecture and course ids, and ApiService is asked to store the file under destinationPath.
 */
package app.data.local;

import app.discussion2.LectureProgress;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

class DownloadScormConfigTask extends ApiService.ApiTask {

    private String destinationPath;
    private LectureProgress lecture;

    DownloadScormConfigTask(ApiService.ApiTaskListener listener, String destinationPath, LectureProgress lecture) {
        super(listener);
        this.destinationPath = destinationPath;
        this.lecture = lecture;
    }

    @Override
    protected String doInBackground(Void... urls) {
        String url = AppUtils.baseUrl + "mobile/course_card.php?action=get_scorm_configuration"
                + "&lectureId=" + lecture.getLectureId()
                + "&courseId=" + lecture.getCourseId();
        // The file is saved as configuration.js, and lecture must be non-null by the time the task
        // runs.
        return ApiService.INSTANCE.downloadBinaryPlayerConfiguration(url, destinationPath, "configuration.js");
    }
}
