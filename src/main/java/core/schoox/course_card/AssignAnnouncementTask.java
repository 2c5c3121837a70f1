/*
 * The constructor builds the form fields once, choosing one of three layouts from the type string.
 * doInBackground then posts that stored map to a fixed organize-actions URL. The three layouts
 * share the message, member and file encoding. They differ only in whether an item id is sent and
 * in how priority is handled.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import app.discussion2.ReviewCallback;
import discussion.UploadedFile;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import training.TrainingRecord;

import java.util.HashMap;
import java.util.List;

/**
 * Posts an announcement assignment for a list of members and hands the raw server reply to the
 * listener's onSendResponse on the UI thread.
 */
class AssignAnnouncementTask extends AsyncTask {

    private String url;
    /**
     * Starts as an empty map, so a type other than the three recognised strings still posts, only
     * with no fields.
     */
    private HashMap params = new HashMap();

    private ReviewCallback listener;

    /**
     * type must be non-null because equals is called on it. interval and priority only take effect
     * for "announcement"; the other two builders ignore them.
     */
    public AssignAnnouncementTask(long academyId, long id, String msg, List<TrainingRecord> userRecords, List<UploadedFile> files,String type, int interval, boolean priority, ReviewCallback l) {
        url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=postAssign&page=individual";
        listener = l;

        if (type.equals("courseAnnouncement"))
            params = buildCourseAnnouncementParams(academyId, id, msg, userRecords,files);
        else if (type.equals("tpAnnouncement"))
            params = buildTpAnnouncementParams(academyId, id, msg, userRecords,files);
        else if (type.equals("announcement"))
            params = buildAnnouncementParams(academyId, msg, userRecords,files, interval, priority);
    }

    /**
     * Members are keyed by position in the list. For records with ids 7 and 9, the map gets
     * members[0]=7 and members[1]=9. Each file adds four keys under its index, from
     * files[0][filepath] to files[0][size]. Empty lists add no member or file keys.
     */
    private HashMap buildAnnouncementParams(long academyId, String msg, List<TrainingRecord> userIds, List<UploadedFile> files,
                                            int interval, boolean priority) {
        HashMap params = new HashMap();
        params.put("academyId", String.valueOf(academyId));
        params.put("type", "announcement");
        // These defaults go in first so that a non-priority announcement still sends interval "1"
        // and priority "false".
        params.put("interval", String.valueOf(1));
        params.put("priority", String.valueOf(false));
        params.put("message", msg);
        // When priority is true, priority is overwritten with "true" and days carries the
        // interval, while interval stays "1". For example, interval 5 with priority true sends
        // days=5, priority=true, interval=1. Without priority, no days key is sent.
        if (priority) {
            params.put("days", String.valueOf(interval));
            params.put("priority", String.valueOf(priority));
        }
        int i = 0;
        for (TrainingRecord record : userIds) {
            params.put("members[" + i + "]", Long.toString(record.getId()));
            i++;
        }

        int j = 0;
        for (UploadedFile f : files){
            params.put("files[" + j + "][filepath]", f.filePath);
            params.put("files[" + j + "][filename]", f.fileName);
            params.put("files[" + j + "][original]", f.original);
            params.put("files[" + j + "][size]", f.size);
            j++;
        }
        return params;
    }

    /**
     * Same fields as the plain announcement plus the item id. Priority is always "false" and no
     * days key is added.
     */
    private HashMap buildCourseAnnouncementParams(long academyId, long id, String msg, List<TrainingRecord> userIds, List<UploadedFile> files) {
        HashMap params = new HashMap();
        params.put("id", String.valueOf(id));
        params.put("academyId", String.valueOf(academyId));
        params.put("type", "courseAnnouncement");
        params.put("interval", String.valueOf(1));
        params.put("priority", String.valueOf(false));
        params.put("message", msg);
        int i = 0;
        for (TrainingRecord record : userIds) {
            params.put("members[" + i + "]", Long.toString(record.getId()));
            i++;
        }

        int j = 0;
        for (UploadedFile f : files){
            params.put("files[" + j + "][filepath]", f.filePath);
            params.put("files[" + j + "][filename]", f.fileName);
            params.put("files[" + j + "][original]", f.original);
            params.put("files[" + j + "][size]", f.size);
            j++;
        }
        return params;
    }

    /**
     * Identical to the course variant except that type is "tpAnnouncement".
     */
    private HashMap buildTpAnnouncementParams(long academyId, long id, String msg, List<TrainingRecord> userIds, List<UploadedFile> files) {
        HashMap params = new HashMap();
        params.put("id", String.valueOf(id));
        params.put("academyId", String.valueOf(academyId));
        params.put("type", "tpAnnouncement");
        params.put("interval", String.valueOf(1));
        params.put("priority", String.valueOf(false));
        params.put("message", msg);
        int i = 0;
        for (TrainingRecord record : userIds) {
            params.put("members[" + i + "]", Long.toString(record.getId()));
            i++;
        }

        int j = 0;
        for (UploadedFile f : files){
            params.put("files[" + j + "][filepath]", f.filePath);
            params.put("files[" + j + "][filename]", f.fileName);
            params.put("files[" + j + "][original]", f.original);
            params.put("files[" + j + "][size]", f.size);
            j++;
        }
        return params;
    }

    protected String sendRequest(String... f_url) {
        // The map is logged before sending, so the member ids and file paths appear in the log.
        AppUtils.log(params.toString());
        ApiService api = ApiService.INSTANCE;
        // Posts the map built in the constructor as form data, and the reply string becomes the
        // task result.
        return api.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);
    }

    protected void notifyListener(String resultMessage) {
        if (listener != null)
            listener.onSendResponse(resultMessage);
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
