/*
 * Uploads local files to an S3 bucket through the AWS TransferUtility and tracks each upload in a
 * ResourceDetails record, which the transfer listener keeps updated with a status code and a
 * progress percentage. init() must run once to create the singleton before getInstance() is used.
 * uploadFile starts a transfer and attaches the listener. resumeUpload, reattachListener and
 * restoreUploads rebuild records for transfers stored in UploadsDao. Progress is shown in a
 * notification keyed by the transfer id, and on completion the server is told about the uploaded
 * key through a background GET request.
 */
package core.schoox.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;

import core.schoox.content_library.Activity_FilesInProcess;
import app.catalog.ResourceDetails;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadManager {
    private static final String name = "x0";
    private static UploadManager instance;
    private final Context context;
    private final NotificationManager notificationManager;
    private final TransferUtility transferUtility;
    private final int notificationColor;

    /**
     * Package-private; init() creates the shared instance with Application_Schoox.getInstance().
     * The S3 client uses Cognito cached credentials, and the same Cognito region serves both the
     * identity pool and the S3 client.
     */
    UploadManager(Context context) {
        this.context = context;
        // Holds a resolved color int, passed to setColor on each notification.
        this.notificationColor = ContextCompat.getColor(this.context, ColorRes.notificationColor);
        AmazonS3Client s3Client = new AmazonS3Client(new CognitoCachingCredentialsProvider(this.context, AppUtils.getIdentityPoolId(), AppUtils.getCognitoRegion()), Region.getRegion(AppUtils.getCognitoRegion()));
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.transferUtility = TransferUtility.builder().s3Client(s3Client).context(Application_Schoox.getInstance()).build();
    }

    /**
     * Field mapping is unusual: previewPath holds the local path, authorName the name passed in,
     * sourcePath the file name and label the first argument. Offset holds the transfer id, score
     * the file size in bytes, and version 2 marks the record as uploading.
     */
    private ResourceDetails buildUploadRecord(String mimeType, String sourcePath, String filename, int transferId, Object payload) {
        // uploadFile passes the file name as the mimeType argument, so the label holds the name
        // there, while resumeRecord passes the MIME type stored with the upload.
        ResourceDetails resourceDetails = new ResourceDetails();
        String sourceFileName = FileUtils.getFileName(new File(sourcePath));
        resourceDetails.setMimeType(FileUtils.getMimeType(sourcePath));
        resourceDetails.setPreviewPath(sourcePath);
        resourceDetails.setAuthorName(filename);
        resourceDetails.setSourcePath(sourceFileName);
        resourceDetails.setOffset(transferId);
        resourceDetails.setScore((double) new File(sourcePath).length());
        resourceDetails.setVersion(2);
        resourceDetails.setLabel(mimeType);
        resourceDetails.setPayload(payload);
        return resourceDetails;
    }

    /**
     * The academy id has no effect: every call returns the bucket that getBucketName picks from
     * the server id.
     */
    private String resolveBucket(int academyId) {
        return getBucketName();
    }

    /**
     * Uses the second underscore-separated part of the key as the file id. Keys without an
     * underscore make index 1 throw, and then the key with "android" removed is used instead.
     * Example: "android_123_a.mp4" gives "123", and "android123" also gives "123".
     */
    private String parseFileId(TransferObserver observer) {
        try {
            return observer.getKey().split("_")[1];
        } catch (Exception e) {
            return observer.getKey().replace("android", "");
        }
    }

    private void notifyConversion(String key, int acadId, int groupId) {
        // Example: key k with groupId 7 gives
        // ...action=notifyConvertion&keys[0]=k&source=group&sourceId=7. A positive group id takes
        // precedence over the academy id. When neither is positive, source is empty and the stored
        // user id (or an empty string) is sent.
        String append = "&keys[0]=" + key;
        String api = AppUtils.serverUrl + "mobile/convertion.php?action=notifyConvertion" + append;
        if (groupId > 0) {
            api = api + "&source=group";
            api = api + "&sourceId=" + groupId;
        } else if (acadId > 0) {
            api = api + "&source=academy";
            api = api + "&sourceId=" + acadId;
        } else {
            String userId = AppUtils.getPreferences(context).getString("userid", "");
            api = api + "&source=";
            api = api + "&sourceId=" + userId;
        }
        // The request runs on an AsyncTask, so the network call stays off the calling thread; its
        // result is discarded.
        ConversionRequestTask requestTask = new ConversionRequestTask();
        requestTask.execute(new String[]{api});
    }

    public static UploadManager getInstance() {
        // init() must have been called first; otherwise this fails fast with a RuntimeException.
        if (instance == null) {
            throw new RuntimeException(name + " has not been initialized");
        }
        return instance;
    }

    /**
     * The request code is derived from the academy or group id, so each source gets its own
     * PendingIntent and FLAG_UPDATE_CURRENT only refreshes extras for the same source. From API 31
     * a mutability flag is required, and this code passes FLAG_MUTABLE.
     */
    private PendingIntent buildPendingIntent(int acadId, int groupId) {
        Intent intent = new Intent(context, Activity_FilesInProcess.class);
        Bundle bundle = new Bundle();
        bundle.putInt("acadId", acadId);
        bundle.putInt("groupId", groupId);
        intent.putExtras(bundle);
        // Example: groupId 5 gives request code -5, while acadId 12 with groupId 0 gives 12, so
        // positive group ids and academy ids never share a code.
        int requestCode = groupId > 0 ? -groupId : acadId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static String getBucketName() {
        // The bucket depends only on the stored server id: server id 23 selects the first bucket,
        // and any other id selects the second.
        if (AppUtils.getServerId(Application_Schoox.getInstance()) == 23) {
            return "uk-files";
        } else {
            return "files.storage.example";
        }
    }

    /**
     * The returned listener captures the record and the flags. sendNotification gates the
     * conversion notice and the progress notifications, and dismissOnDone gates both the progress
     * notifications and their removal on pause or cancel.
     */
    private TransferListener createTransferListener(TransferObserver transferObserver, ResourceDetails resourceDetails, boolean sendNotification, boolean dismissOnDone, UploadListener callback) {
        return new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // The status code comes first from toStatusCode. The cases below override it for
                // PAUSED (5), CANCELED (3) and COMPLETED (1), and every other state keeps the
                // mapped value; for example, IN_PROGRESS stays 2.
                resourceDetails.setVersion(toStatusCode(id));
                switch (state) {
                    case PAUSED:
                        resourceDetails.setVersion(5);
                        if (dismissOnDone) {
                            cancelNotification(id);
                        }
                        break;
                    case CANCELED:
                        resourceDetails.setVersion(3);
                        if (dismissOnDone) {
                            cancelNotification(id);
                        }
                        if (callback != null) {
                            callback.onUploadCanceled(resourceDetails);
                        }
                        break;
                    case COMPLETED:
                        resourceDetails.setVersion(1);
                        resourceDetails.setLimit(100);
                        // Uploads are looked up by the transfer id as a string. For a stored
                        // upload labelled "group", the stored academy id field holds the group id,
                        // so it is moved to groupId and acadId becomes 0.
                        UploadItem uploadItem = UploadsDao.findUpload(context, Integer.toString(id));
                        if (uploadItem != null && sendNotification) {
                            int acadId = uploadItem.getAcadId();
                            boolean isGroup = "group".equalsIgnoreCase(uploadItem.getLabel());
                            int groupId = 0;
                            if (isGroup) {
                                groupId = uploadItem.getAcadId();
                                acadId = 0;
                            }
                            notifyConversion(transferObserver.getKey(), acadId, groupId);
                            UploadsDao.deleteUpload(context, id);
                            transferUtility.deleteTransferRecord(id);
                            if (callback != null) {
                                callback.onUploadCompleted(resourceDetails);
                            }
                            // This branch returns early: after the DAO row and the transfer record
                            // are removed, onUploadStateChanged is not called and TransferService
                            // is not stopped.
                            return;
                        }
                        // This is reached when there is no stored upload or sendNotification is
                        // false. Only the transfer record is removed, the DAO row stays, and the
                        // transfer service is stopped before the state-change callback below runs.
                        transferUtility.deleteTransferRecord(id);
                        if (callback != null) {
                            callback.onUploadCompleted(resourceDetails);
                        }
                        Application_Schoox.getInstance().stopService(new Intent(Application_Schoox.getInstance(), TransferService.class));
                        break;
                }
                if (callback != null) {
                    callback.onUploadStateChanged(resourceDetails, state);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // If bytesTotal is 0, the progress is reported as 0. Example: 512 of
                // 2048 bytes gives 25.
                int progressPercentage = bytesTotal > 0 ? (int) (bytesCurrent * 100L / bytesTotal) : 0;
                // The percentage is computed in long arithmetic before narrowing to int. It is
                // stored as the record's limit, which showNotification uses as the progress bar
                // value.
                resourceDetails.setLimit(progressPercentage);
                UploadItem uploadItem = UploadsDao.findUpload(context, Integer.toString(id));
                // A notification is posted only for uploads stored in UploadsDao, and only when
                // both sendNotification and dismissOnDone are true. The title switches to the
                // completed text at exactly 100.
                if (uploadItem != null && sendNotification && dismissOnDone) {
                    String title = (progressPercentage == 100) ? AppUtils.translate("Upload completed") : AppUtils.translate("Uploading file…");
                    // A "group" label means the stored academy id is really a group id, so it is
                    // passed in the groupId position to get the group's pending intent.
                    if ("group".equalsIgnoreCase(uploadItem.getLabel())) {
                        showNotification(parseFileId(transferObserver), title, resourceDetails, 0, uploadItem.getAcadId());
                    } else {
                        showNotification(parseFileId(transferObserver), title, resourceDetails, uploadItem.getAcadId(), 0);
                    }
                }
                if (callback != null) {
                    callback.onUploadProgress(resourceDetails);
                }
            }

            @Override
            public void onError(int id, Exception e) {
                // Notifications are posted under the record's offset, which is the transfer id, so
                // this removes that upload's notification. The callback is not told about the
                // error.
                notificationManager.cancel(id);
            }
        };
    }

    public static void init() {
        // Must run before getInstance(); each call creates a new instance that replaces the
        // previous one.
        instance = new UploadManager(Application_Schoox.getInstance());
    }

    private void showNotification(String fileId, String title, ResourceDetails resourceDetails, int acadId, int groupId) {
        Notification mBuilder;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notify_002");
        String channelId = "notify_002";
        String channelName = "Channel1";
        // Recreating an existing channel keeps its importance, so calling this on every progress
        // update has no further effect.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
        mBuilder = builder.setContentTitle(title)
                .setContentText(fileId)
                .setColor(notificationColor)
                .setContentIntent(buildPendingIntent(acadId, groupId))
                .setSmallIcon(DrawableRes.notificationSmallIcon)
                .setProgress(100, resourceDetails.getLimit(), false)
                .build();
        // Assigning flags replaces any flags the builder set. FLAG_ONLY_ALERT_ONCE stops repeated
        // progress updates from alerting again, and FLAG_AUTO_CANCEL removes the notification when
        // it is tapped.
        mBuilder.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        // Using the transfer id as the notification id makes each update replace the same
        // notification for that upload.
        notificationManager.notify(resourceDetails.getOffset(), mBuilder);
    }

    private void cancelNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public void resumeRecord(UploadItem uploadItem, UploadListener callback) {
        // The stored upload's id is used as the transfer id to find the existing transfer; no
        // payload is restored.
        ResourceDetails resourceDetails = buildUploadRecord(uploadItem.getMimeType(), uploadItem.getPath(), uploadItem.getFilename(), uploadItem.getId(), null);
        resumeUpload(resourceDetails, callback);
    }

    public void resumeUpload(ResourceDetails resourceDetails, UploadListener callback) {
        TransferObserver transferObserver = transferUtility.getTransferById(resourceDetails.getOffset());
        if (transferObserver == null) {
            AppUtils.log("Observer with id:" + resourceDetails.getOffset() + " does not exist");
            return;
        }
        // The listener is attached before resuming so that state and progress events from the
        // resumed transfer reach it; notifications are enabled for resumed uploads.
        transferObserver.setTransferListener(createTransferListener(transferObserver, resourceDetails, true, true, callback));
        resumeTransfer(transferObserver.getId());
    }

    public void cleanupCancelledUploads() {
        List<TransferObserver> observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        for (TransferObserver observer : observers) {
            TransferState state = observer.getState();
            // Only cancelled transfers lose their stored upload row; transfers in the listed
            // states keep theirs.
            if (state == TransferState.CANCELED) {
                UploadsDao.deleteUpload(context, observer.getId());
            } else if (state == TransferState.COMPLETED || state == TransferState.FAILED || state == TransferState.IN_PROGRESS || state == TransferState.PART_COMPLETED || state == TransferState.PAUSED || state == TransferState.PENDING_CANCEL || state == TransferState.PENDING_NETWORK_DISCONNECT || state == TransferState.PENDING_PAUSE || state == TransferState.RESUMED_WAITING) {
                // Залишаємо запис
            } else {
                TransferState waitingState = TransferState.WAITING;
            }
        }
    }

    public ResourceDetails uploadFile(File file, String S3Key, int acadId, boolean sendNotification, boolean dismissOnDone, UploadListener callback) {
        String bucket = resolveBucket(acadId);
        // TransferUtility.upload starts the transfer, and the listener is attached afterwards; the
        // returned record tracks the upload by its transfer id.
        TransferObserver transferObserver = transferUtility.upload(bucket, S3Key, file);
        String fileName = FileUtils.getFileName(file);
        ResourceDetails resourceDetails = buildUploadRecord(fileName, file.getAbsolutePath(), S3Key, transferObserver.getId(), null);
        transferObserver.setTransferListener(createTransferListener(transferObserver, resourceDetails, sendNotification, dismissOnDone, callback));
        return resourceDetails;
    }

    public ResourceDetails uploadFileWithData(File file, String S3Key, int acadId, boolean sendNotification, boolean dismissOnDone, UploadListener callback, Object payload, String uploadType) {
        String bucket = resolveBucket(acadId);
        TransferObserver transferObserver = transferUtility.upload(bucket, S3Key, file);
        String fileName = FileUtils.getFileName(file);
        ResourceDetails resourceDetails = buildUploadRecord(fileName, file.getAbsolutePath(), S3Key, transferObserver.getId(), payload);
        transferObserver.setTransferListener(createTransferListener(transferObserver, resourceDetails, sendNotification, dismissOnDone, callback));
        return resourceDetails;
    }

    public void reattachListener(ResourceDetails resourceDetails, UploadListener callback) {
        // Attaches a new listener to an existing transfer without resuming it; a missing transfer
        // is ignored without a log entry.
        TransferObserver transferObserver = transferUtility.getTransferById(resourceDetails.getOffset());
        if (transferObserver == null) {
            return;
        }
        transferObserver.setTransferListener(createTransferListener(transferObserver, resourceDetails, true, true, callback));
    }

    public void cancelUploadByKey(String S3Key) {
        UploadItem uploadItem = UploadsDao.findUpload(context, S3Key);
        if (uploadItem != null) {
            transferUtility.cancel(uploadItem.getId());
            transferUtility.deleteTransferRecord(uploadItem.getId());
        }
    }

    public void cancelUploadsBySource(String source) {
        ArrayList<UploadItem> uploads = UploadsDao.getAllUploads(context);
        for (UploadItem upload : uploads) {
            // Matches the stored upload label without regard to case, for example "group", then
            // cancels each matching transfer and deletes its record.
            if (source.equalsIgnoreCase(upload.getLabel())) {
                transferUtility.cancel(upload.getId());
                transferUtility.deleteTransferRecord(upload.getId());
            }
        }
    }

    public int toStatusCode(int transferId) {
        // A missing transfer record yields 3, the same code as the cancelled, completed, failed
        // and unknown states. Active and waiting states give 2, and paused gives 5.
        if (transferUtility.getTransferById(transferId) == null) {
            return 3;
        }
        TransferState state = transferUtility.getTransferById(transferId).getState();
        if (state == TransferState.CANCELED) {
            return 3;
        } else if (state == TransferState.COMPLETED) {
            return 3;
        } else if (state == TransferState.FAILED) {
            return 3;
        } else if (state == TransferState.IN_PROGRESS) {
            return 2;
        } else if (state == TransferState.PART_COMPLETED) {
            return 2;
        } else if (state == TransferState.PAUSED) {
            return 5;
        } else if (state == TransferState.PENDING_CANCEL) {
            return 3;
        } else if (state == TransferState.PENDING_NETWORK_DISCONNECT) {
            return 2;
        } else if (state == TransferState.PENDING_PAUSE) {
            return 2;
        } else if (state == TransferState.RESUMED_WAITING) {
            return 2;
        } else if (state == TransferState.UNKNOWN) {
            return 3;
        } else if (state == TransferState.WAITING_FOR_NETWORK) {
            return 2;
        } else {
            return 3;
        }
    }

    public boolean pauseUpload(int uploadId) {
        return transferUtility.pause(uploadId);
    }

    public void removeUpload(int uploadId) {
        // Failures from cancelling or deleting the record are logged rather than thrown to the
        // caller.
        try {
            transferUtility.cancel(uploadId);
            transferUtility.deleteTransferRecord(uploadId);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public void cancelAllUploads() {
        transferUtility.cancelAllWithType(TransferType.UPLOAD);
    }

    public void resumeTransfer(int transferId) {
        transferUtility.resume(transferId);
    }

    public void restoreUploads() {
        // With no stored uploads the transfer service is stopped, but the cleanup loop below still
        // runs. Each stored upload is resumed with notifications on and no callback.
        ArrayList<UploadItem> uploads = UploadsDao.getAllUploads(context);
        if (uploads.size() == 0) {
            Application_Schoox.getInstance().stopService(new Intent(Application_Schoox.getInstance(), TransferService.class));
        }
        for (UploadItem upload : uploads) {
            AppUtils.log(upload.toString());
            resumeRecord(upload, null);
        }
        List<TransferObserver> observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        for (TransferObserver observer : observers) {
            AppUtils.log("id:" + observer.getId() + " state:" + observer.getState().toString());
            // Failed and completed transfer records are cancelled and deleted so they aren't
            // listed again on the next restore.
            if (observer.getState() == TransferState.FAILED || observer.getState() == TransferState.COMPLETED) {
                transferUtility.cancel(observer.getId());
                transferUtility.deleteTransferRecord(observer.getId());
            }
        }
    }

    /**
     * These callbacks run from the transfer listener. Canceled and completed events come before
     * onUploadStateChanged for the same state, except on the stored-upload completion path, which
     * doesn't call it at all.
     */
    public interface UploadListener {
        void onUploadProgress(ResourceDetails resourceDetails);

        void onUploadCompleted(ResourceDetails resourceDetails);

        void onUploadCanceled(ResourceDetails resourceDetails);

        void onUploadStateChanged(ResourceDetails resourceDetails, TransferState state);
    }

    private static class ConversionRequestTask extends AsyncTask {

        protected String fetch(String... strings) {
            String url = strings[0];
            return HttpClient.INSTANCE.doGetRequest(url, true);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute receives the String[] built in notifyConversion as its varargs array, so
            // casting the parameter array to String[] succeeds.
            String[] strings = (String[]) objects;
            return fetch(strings);
        }
    }
}
