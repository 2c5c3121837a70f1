/*
 * Reports the end of a lecture step attempt to the server off the main thread and tells the app
 * the outcome by local broadcast. doInBackground announces "start-sync", sends a GET with the
 * course and lecture ids and parses the reply into a LectureProgress. onPostExecute then either
 * queues the request URL for a later retry, when parsing gave null, or broadcasts "end-sync" and
 * "update-lecture" carrying the result.
 */
package app.discussion2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.OfflineRequestQueue;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class EndStepSyncTask extends AsyncTask<Void, Void, LectureProgress> {
    private String requestUrl;
    private Context context;

    String courseId;
    String lectureId;

    public EndStepSyncTask(Context context, int courseId, int lectureId){
        this.courseId = Integer.toString(courseId);
        this.lectureId = Integer.toString(lectureId);
        this.context = context;
    }

    public LectureProgress syncEndStep(Void... unused) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start-sync"));

        AppUtils.log("SYNC PROGRESS");
        // Stored in a field because the main-thread handler needs the same URL to queue it after a
        // failure.
        requestUrl = AppUtils.baseUrl
                + "mobile/course_card.php?action=end_step_attempt&courseId=" + courseId + "&lectureId=" + lectureId;
        String response = ApiService.INSTANCE.doGetRequest(requestUrl, true);
        AppUtils.log("sync progress:" + response);
        return LectureProgress.parse(response);
    }

    protected void handleSyncResult(LectureProgress result) {
        super.onPostExecute(result);

        // On failure no "end-sync" is sent, and the URL is saved only when
        // AppUtils.canQueueRequest allows it.
        if(result == null) {
            if(AppUtils.canQueueRequest(context)) {
                OfflineRequestQueue.saveUrl(requestUrl, false); //save failed request
            }
        }
        else{
            Intent intent = new Intent("end-sync");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            Intent updateIntent = new Intent("update-lecture");
            updateIntent.putExtra("progressObject", result);
            LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);
        }
    }

    @Override
    public LectureProgress doInBackground(Void... voids) {
        return syncEndStep(voids);
    }

    @Override
    protected void onPostExecute(LectureProgress lectureProgress) {
        handleSyncResult(lectureProgress);
    }
}
