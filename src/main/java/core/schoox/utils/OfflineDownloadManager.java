package core.schoox.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application's manager of offline downloads: the space they take and the downloads that a
 * previous process left unfinished.
 */
public class OfflineDownloadManager {

    private final Application_Schoox app;

    public OfflineDownloadManager(Application_Schoox app) {
        this.app = app;
    }

    /**
     * Bytes taken by downloaded offline content: the lecture files and their video subtitles.
     */
    public static long getOfflineContentSize(Application application) {
        return FileUtils.getFolderSize(application.getDir("offline-content", Context.MODE_PRIVATE))
                + FileUtils.getFolderSize(application.getDir("video-subtitles", Context.MODE_PRIVATE));
    }

    /**
     * Drops the downloads left unfinished by a previous process (run once at start-up).
     */
    public void clearUnfinished() {
        AppUtils.logInfo("Clearing unfinished offline downloads of " + app.getPackageName());
        S3TransferManager.getInstance().clearUnfinished();
    }
}
