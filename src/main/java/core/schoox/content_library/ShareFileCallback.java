/*
 * Receives the copied file from FileUtils.FileCopyTask and passes it to FileReadyRunnable for the
 * view updates.
 */
package core.schoox.content_library;

import android.net.Uri;
import android.os.Handler;

import core.schoox.utils.FileUtils;
import core.schoox.utils.SchooxActivity;

import java.io.File;

class ShareFileCallback implements FileUtils.FileResultListener {

    final Activity_ExternalShareFile fileActivity;
    final SchooxActivity activity;
    final Uri uri;

    ShareFileCallback(Activity_ExternalShareFile fileActivity, SchooxActivity activity, Uri uri) {
        this.fileActivity = fileActivity;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onFileReady(File result) {
        // Bound to the activity's main looper, so FileReadyRunnable touches views on the main
        // thread whichever thread calls onFileReady.
        Handler h = new Handler(fileActivity.getMainLooper());

        FileReadyRunnable runnable = new FileReadyRunnable(this, result);
        h.post(runnable);
    }
}
