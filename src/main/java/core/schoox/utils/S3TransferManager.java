package core.schoox.utils;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.util.List;

import core.schoox.offline.course_card.OfflineDownloadTracker;

/**
 * Process-wide holder for the S3 downloads of offline content, through TransferUtility with the
 * same credentials and bucket as {@link UploadManager}. A download is identified by its transfer
 * id, which the offline store keeps; its progress goes to the {@link OfflineDownloadTracker}.
 */
public class S3TransferManager {

    /**
     * Told about one download, named by its file name and the course it belongs to.
     */
    public interface TransferCallback {
        void onStarted(String fileName, long courseId);

        void onCompleted(String fileName, long courseId);

        void onProgress(String fileName, long courseId, int percent, long duration);

        void onPaused(String fileName, long courseId);

        void onError(String fileName, long courseId, Exception e);

        void onCanceled(String fileName, long courseId);
    }

    private static S3TransferManager instance;

    private final TransferUtility transferUtility;

    private S3TransferManager(Context context) {
        AmazonS3Client s3Client = new AmazonS3Client(new CognitoCachingCredentialsProvider(context, AppUtils.getIdentityPoolId(), AppUtils.getCognitoRegion()), Region.getRegion(AppUtils.getCognitoRegion()));
        this.transferUtility = TransferUtility.builder().s3Client(s3Client).context(context).build();
    }

    public static synchronized S3TransferManager getInstance() {
        if (instance == null)
            instance = new S3TransferManager(Application_Schoox.getInstance());
        return instance;
    }

    /**
     * Builds the holder again, e.g. after a sign-in changed the server and so the bucket.
     */
    public static synchronized void reinitialize() {
        instance = new S3TransferManager(Application_Schoox.getInstance());
    }

    /**
     * Starts downloading the object named fileName into filePath.
     *
     * @param courseId the course the file belongs to, passed back in every callback
     * @param scorm    whether the file is a SCORM package (its archive is unpacked by the caller
     *                 once the download completed)
     * @return the transfer id, for pause, resume and the state queries
     */
    public int download(String fileName, String filePath, long courseId, boolean scorm) {
        AppUtils.logInfo("S3 download of " + fileName + (scorm ? " (SCORM package)" : "") + " to " + filePath);
        TransferObserver observer = transferUtility.download(UploadManager.getBucketName(), fileName, new File(filePath),
                createListener(fileName, courseId, OfflineDownloadTracker.getInstance()));
        return observer.getId();
    }

    private TransferListener createListener(final String fileName, final long courseId, final TransferCallback callback) {
        final long startedAt = System.currentTimeMillis();
        return new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.IN_PROGRESS) {
                    callback.onStarted(fileName, courseId);
                } else if (state == TransferState.COMPLETED) {
                    callback.onCompleted(fileName, courseId);
                } else if (state == TransferState.PAUSED) {
                    callback.onPaused(fileName, courseId);
                } else if (state == TransferState.CANCELED) {
                    callback.onCanceled(fileName, courseId);
                } else if (state == TransferState.FAILED) {
                    callback.onError(fileName, courseId, new IllegalStateException("Transfer " + id + " failed"));
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                if (bytesTotal <= 0)
                    return;
                int percent = (int) (bytesCurrent * 100 / bytesTotal);
                callback.onProgress(fileName, courseId, percent, System.currentTimeMillis() - startedAt);
            }

            @Override
            public void onError(int id, Exception ex) {
                callback.onError(fileName, courseId, ex);
            }
        };
    }

    /**
     * Whether the transfer exists and has not ended (completed, failed or canceled).
     */
    public boolean isDownloading(int transferId) {
        TransferObserver observer = transferUtility.getTransferById(transferId);
        if (observer == null)
            return false;
        TransferState state = observer.getState();
        return state != TransferState.COMPLETED && state != TransferState.FAILED && state != TransferState.CANCELED;
    }

    public boolean isPaused(int transferId) {
        TransferObserver observer = transferUtility.getTransferById(transferId);
        return observer != null && (observer.getState() == TransferState.PAUSED || observer.getState() == TransferState.PENDING_PAUSE);
    }

    public boolean pause(int transferId) {
        return transferUtility.pause(transferId);
    }

    /**
     * @return false when there is no such transfer to resume, so the caller starts a new one
     */
    public boolean resume(int transferId) {
        if (transferUtility.getTransferById(transferId) == null)
            return false;
        return transferUtility.resume(transferId) != null;
    }

    /**
     * Drops the download records that a previous process left unfinished; their offline items
     * are reset at start-up and downloaded again when asked for.
     */
    public void clearUnfinished() {
        List<TransferObserver> observers = transferUtility.getTransfersWithType(TransferType.DOWNLOAD);
        for (TransferObserver observer : observers) {
            if (observer.getState() != TransferState.COMPLETED) {
                transferUtility.cancel(observer.getId());
                transferUtility.deleteTransferRecord(observer.getId());
            }
        }
    }
}
