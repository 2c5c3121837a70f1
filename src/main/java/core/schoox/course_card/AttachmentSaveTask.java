/*
 * Registers one uploaded file with the server under a notification source, and reports the raw
 * reply through the listener's onMessage. The constructor picks one of three field layouts by
 * type. The layouts differ only in the source name and a numeric type code. Each records the file
 * as entry 0 with its key, name, size, mimetype and the bucket name from UploadManager.
 * doInBackground posts the stored map as a form, and onPostExecute hands the reply to the listener
 * on the UI thread.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import app.discussion2.ReviewCallback;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.UploadManager;

import java.util.HashMap;

class AttachmentSaveTask extends AsyncTask {

    private String url;
    private HashMap params;

    private ReviewCallback listener;

    public AttachmentSaveTask(int id, String filename, String key, int size, String mimetype, String type, ReviewCallback l) {
        url = AppUtils.baseUrl + "common/upload/savefiles.php";
        listener = l;
        // Starting empty means an unrecognised type posts an empty form instead of posting a null
        // map.
        params = new HashMap();

        // type must be non-null since equals is called on it. id becomes sourceId in every layout.
        if (type.equals("courseAnnouncement"))
            params = buildCourseAttachmentParams(id,filename, key, size, mimetype);
        else if (type.equals("tpAnnouncement"))
            params = buildCurriculumAttachmentParams(id,filename, key, size, mimetype);
        else if (type.equals("announcement"))
            params = buildAnnouncementAttachmentParams(id,filename, key, size, mimetype);
    }

    /**
     * Sends source "academyNotificationAttachment" with type code 34. The size is converted to its
     * decimal string.
     */
    private HashMap buildAnnouncementAttachmentParams(int id, String filename, String key, int size, String mimetype) {
        HashMap params = new HashMap();
        params.put("sourceId", String.valueOf(id));
        params.put("source",  "academyNotificationAttachment");
        params.put("type", String.valueOf(34));
        params.put("files[0][key]",key);
        params.put("files[0][filename]",filename);
        params.put("files[0][size]",String.valueOf(size));
        params.put("files[0][mimetype]",mimetype);
        // The bucket name is read when the map is built, so a later change in UploadManager does
        // not affect this task's request.
        params.put("files[0][container]", UploadManager.getBucketName());
        return params;
    }

    /**
     * Sends source "courseNotificationAttachment" with type code 26, otherwise identical to the
     * other layouts.
     */
    private HashMap buildCourseAttachmentParams(int id, String filename, String key, int size, String mimetype) {
        HashMap params = new HashMap();
        params.put("sourceId", String.valueOf(id));
        params.put("source",  "courseNotificationAttachment");
        params.put("type", String.valueOf(26));
        params.put("files[0][key]",key);
        params.put("files[0][filename]",filename);
        params.put("files[0][size]",String.valueOf(size));
        params.put("files[0][mimetype]",mimetype);
        params.put("files[0][container]", UploadManager.getBucketName());
        return params;
    }

    /**
     * Sends source "curriculumNotificationAttachment" with type code 32, otherwise identical to
     * the other layouts.
     */
    private HashMap buildCurriculumAttachmentParams(int id, String filename, String key, int size, String mimetype) {
        HashMap params = new HashMap();
        params.put("sourceId", String.valueOf(id));
        params.put("source",  "curriculumNotificationAttachment");
        params.put("type", String.valueOf(32));
        params.put("files[0][key]",key);
        params.put("files[0][filename]",filename);
        params.put("files[0][size]",String.valueOf(size));
        params.put("files[0][mimetype]",mimetype);
        params.put("files[0][container]", UploadManager.getBucketName());
        return params;
    }

    protected String sendRequest(String... f_url) {
        ApiService api = ApiService.INSTANCE;
        // The URL and fields come from the constructor, so the arguments given to execute do not
        // change the request.
        return api.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);
    }

    protected void notifyListener(String result){
        if(listener!=null)
            listener.onMessage(result);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return sendRequest(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyListener((String) result);
    }
}
