/*
 * Receives S3 transfer callbacks as a process-wide singleton and writes each transfer's progress
 * to the offline content store, keyed by file name and course id. onStarted and onCompleted write
 * their values for any transfer. Progress, error and cancel events are recorded only for transfers
 * registered through enqueue. Completion, error and cancel remove the key, and listeners are told
 * when a tracked transfer reports exactly 100 percent.
 */
package core.schoox.offline.course_card;

import app.data.local.OfflineContentManager;

import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.S3TransferManager;

import java.util.ArrayList;
import java.util.List;

public class OfflineDownloadTracker implements S3TransferManager.TransferCallback {
    public interface ProgressListener {
        public void onComplete(String fileName, long courseId);
    }
    private List queuedKeys;
    private List listeners;
    private OfflineContentManager store;
    /**
     * Created on first getInstance call.
     */
    private static OfflineDownloadTracker instance;
    private OfflineDownloadTracker() {
        queuedKeys = new ArrayList();
        listeners = new ArrayList();
        store = new OfflineContentManager(Database_Offline.getInstance(Application_Schoox.getInstance()).getOfflineDao());
    }
    private String buildKey(String fileName, long courseId) {
        return courseId + "@" + fileName;
    }
    public static OfflineDownloadTracker getInstance() {
        if (instance == null) {
            instance = new OfflineDownloadTracker();
        }
        return instance;
    }
    @Override
    public void onStarted(String fileName, long courseId) {
        // Records 1 for every started transfer, whether or not it was enqueued.
        store.enqueueDownload(fileName, courseId, 1);
    }
    @Override
    public void onCompleted(String fileName, long courseId) {
        // Writes 100 and stops tracking the key, so later progress events for this transfer are
        // ignored.
        store.enqueueDownload(fileName, courseId, 100);
        dequeue(fileName, courseId);
    }
    @Override
    public void onProgress(String fileName, long courseId, int percent, long duration) {
        if (!queuedKeys.contains(buildKey(fileName, courseId))) {
            return;
        }
        // Values of 0 and 1 are not written, which keeps the 1 recorded by onStarted.
        if (percent > 1) {
            store.enqueueDownloadAt(fileName, courseId, percent, duration);
        }
        if (percent == 100) {
            for (ProgressListener listener : (List<ProgressListener>) listeners) {
                listener.onComplete(fileName, courseId);
            }
        }
    }
    @Override
    public void onPaused(String fileName, long courseId) {
    }
    @Override
    public void onError(String fileName, long courseId, Exception e) {
        if (!queuedKeys.contains(buildKey(fileName, courseId))) {
            return;
        }
        // Error is recorded as -1 and cancel as 0, and both stop tracking the key.
        store.enqueueDownload(fileName, courseId, -1);
        dequeue(fileName, courseId);
    }
    @Override
    public void onCanceled(String fileName, long courseId) {
        if (!queuedKeys.contains(buildKey(fileName, courseId))) {
            return;
        }
        store.enqueueDownload(fileName, courseId, 0);
        dequeue(fileName, courseId);
    }
    public void addListener(ProgressListener listener) {
        // Ignores a listener that is already registered, so each completion notifies it once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    public void enqueue(String fileName, long courseId) {
        // Duplicate registrations are ignored, so one dequeue fully untracks a transfer.
        if (queuedKeys.contains(buildKey(fileName, courseId))) {
            return;
        }
        queuedKeys.add(buildKey(fileName, courseId));
    }
    public void removeListener(ProgressListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
    public void dequeue(String fileName, long courseId) {
        if (!queuedKeys.contains(buildKey(fileName, courseId))) {
            return;
        }
        queuedKeys.remove(buildKey(fileName, courseId));
    }
}
