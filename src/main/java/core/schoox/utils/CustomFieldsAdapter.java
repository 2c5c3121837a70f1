/*
 * Removes downloaded lecture media and its bookkeeping. Download state lives in the private
 * preferences file "downloadUtils", where each lecture id maps to an S3 transfer id next to a
 * "name"+id entry. deleteLecture cancels and forgets the transfer, clears those entries, and
 * deletes the lecture's status and video files from the app's private offline directories.
 * clearUnfinished first cancels all notifications and then does the same for every lecture id
 * found in the preferences.
 */
package core.schoox.utils;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;


import java.io.File;
import java.util.Map;

public class CustomFieldsAdapter {
    private Application application;
    double progress = 0.0;
    private CognitoCachingCredentialsProvider credentialsProvider;
    private TransferUtility transferUtility;
    private NotificationManager notificationManager;

    public CustomFieldsAdapter(Application app) {
        application = app;
        credentialsProvider = new CognitoCachingCredentialsProvider(application, AppUtils.getIdentityPoolId(), AppUtils.getCognitoRegion());
        notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * Cancels and deletes the transfer whose id is stored for the lecture. Any exception from that
     * is ignored, so the preference entries are still removed.
     */
    private void removeDownloadState(int lectureId) {
        SharedPreferences prefs = application.getSharedPreferences("downloadUtils", Context.MODE_PRIVATE);
        try {
            getTransferUtility().cancel(getStoredTransferId(lectureId));
            getTransferUtility().deleteTransferRecord(getStoredTransferId(lectureId));
        } catch (Exception e) { }
        prefs.edit().remove(Integer.toString(lectureId)).remove("name" + lectureId).apply();
    }

    /**
     * Only "content" and "status" map to directories; any other type returns an empty string.
     */
    private static String getOfflineDir(Application app, String type) {
        String path = "";
        if (type.equals("content")) {
            File folder = app.getDir("offline-content", Context.MODE_PRIVATE);
            path = folder.getAbsolutePath();
        } else if (type.equals("status")) {
            File folder = app.getDir("offline-status", Context.MODE_PRIVATE);
            path = folder.getAbsolutePath();
        }
        return path;
    }

    private int getStoredTransferId(int lectureId) {
        SharedPreferences prefs = application.getSharedPreferences("downloadUtils", Context.MODE_PRIVATE);
        // Returns 0 when no transfer id was stored for the lecture.
        return prefs.getInt(Integer.toString(lectureId), 0);
    }

    /**
     * Sums the size of the offline content directory; any failure is logged and reported as 0
     * bytes.
     */
    public static long getOfflineContentSize(Application app) {
        try {
            File folder = new File(app.getDir("offline-content", Context.MODE_PRIVATE).getAbsolutePath());
            return FileUtils.getFolderSize(folder);
        } catch (Exception e) {
            AppUtils.logException(e);
            return 0;
        }
    }

    private TransferUtility getTransferUtility() {
        TransferUtility transferUtility = this.transferUtility;
        if (transferUtility == null) {
            AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider, Region.getRegion(AppUtils.getCognitoRegion()));
            transferUtility = TransferUtility.builder().s3Client(s3Client).context(Application_Schoox.getInstance()).build();
        }
        return transferUtility;
    }

    public void cancelAllNotifications() {
        notificationManager.cancelAll();
    }

    public void deleteLecture(int lectureId) {
        removeDownloadState(lectureId);
        // The status file and both video variants, with and without the ready- prefix, are deleted
        // by name; a missing file simply isn't deleted.
        new File(getOfflineDir(application, "status"), "lecture" + lectureId + ".status").delete();
        new File(getOfflineDir(application, "content"), "ready-lecture" + lectureId + ".mp4").delete();
        new File(getOfflineDir(application, "content"), "lecture" + lectureId + ".mp4").delete();
        AppUtils.log("Lecture deleted");
    }

    public void clearUnfinished() {
        AppUtils.log("CLEAR UNFINISHED");
        cancelAllNotifications();
        SharedPreferences allPrefs = application.getSharedPreferences("downloadUtils", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : allPrefs.getAll().entrySet()) {
            // Keys beginning with "name" are companion entries, and every other key is treated as
            // a lecture id. Example: the keys "42" and "name42" lead to one deletion of lecture
            // 42.
            if (!entry.getKey().startsWith("name")) {
                String lectureIdStr = entry.getKey();
                deleteLecture(Integer.parseInt(lectureIdStr));
                removeDownloadState(Integer.parseInt(lectureIdStr));
            }
        }
    }
}
