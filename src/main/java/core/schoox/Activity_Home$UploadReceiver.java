/*
 * Takes a broadcast that wraps another intent and uploads the content that intent's data URI
 * points to. FileUtils.FileCopyTask first copies that content into a local file. The rest then
 * runs on the main looper: the MIME type is checked, and if it is allowed the upload is started, a
 * row is written through UploadsDao, and a delayed refresh is scheduled. Both this class and its
 * upload callback find the library fragment by tag and ask it to refetch upload status.
 */
package core.schoox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.UploadsDao;
import core.schoox.utils.AppUtils;
import core.schoox.utils.FileUtils;
import core.schoox.utils.TextFormatter;
import core.schoox.utils.UploadManager;

import java.io.File;

import app.catalog.LibraryFragment;
import app.catalog.ResourceDetails;

import mime.MimeTypes;

class Activity_Home$UploadReceiver extends BroadcastReceiver {
    final Activity_Home activity;

    Activity_Home$UploadReceiver(Activity_Home activity) {
        this.activity = activity;
    }

    private void refreshFragment() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(Activity_Home.getLibraryFragmentTag());
        if (fragment instanceof LibraryFragment) {
            ((LibraryFragment) fragment).fetchUploadStatus();
        }
    }

    private void handleSelectedFile(File file, Intent serviceIntent) {
        String fileName = TextFormatter.makeFileName(file.getName());
        String mime = FileUtils.getMimeType(Application_Schoox.getInstance().getApplicationContext(), serviceIntent.getData());
        AppUtils.log("mime:" + mime);
        // Two types are checked: one resolved from the content URI and one guessed from the
        // cleaned file name. If the check fails, a message is shown and nothing is uploaded or
        // stored.
        boolean isTypeSupported = FileUtils.isMimeTypeAllowed(mime, MimeTypes.getMimeType(fileName));
        if (!isTypeSupported) {
            AppUtils.showMessage(activity, AppUtils.localize("File type not supported"));
        } else {
            ResourceDetails details = UploadManager.getInstance().uploadFile(file, fileName, 0, true, true, new Activity_Home$UploadReceiver$UploadCallback(this));
            // The row is built from the ResourceDetails that uploadFile returns, so it is written
            // only after the upload has been started.
            UploadsDao.insertUpload(Activity_Home.getUploadContext(activity), details.getOffset(), mime, details.getPreviewPath(), details.getAuthorName(), Activity_Home.getUserSession(activity).getUserId(), null);

            // This refresh is timed from the start of the upload; the callback schedules its own
            // refresh when the upload completes.
            new Handler(Looper.getMainLooper()).postDelayed(() -> refreshFragment(),2000);
        }
    }

    private void handleFileOnMainThread(Intent serviceIntent, File file) {
        // Reposts the work to the activity's main looper, so the message, the upload start and the
        // fragment lookup all run on the UI thread.
        new Handler(activity.getMainLooper()).post(() -> handleSelectedFile(file, serviceIntent));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A broadcast without extras is ignored. The parcelable stored under "intent" is used
            // directly, so it must be present.
            if (intent.getExtras() != null) {
                Intent serviceIntent = (Intent) intent.getExtras().getParcelable("intent");
                // Copy the shared content to a local file before uploading it.
                new FileUtils.FileCopyTask(activity, serviceIntent.getData(),
                        file -> handleFileOnMainThread(serviceIntent, file)
                ).execute();
            }
        }
    }
}
