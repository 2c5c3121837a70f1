package core.schoox;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import core.schoox.utils.UploadManager;

import app.catalog.LibraryFragment;
import app.catalog.ResourceDetails;

class Activity_Home$UploadReceiver$UploadCallback implements UploadManager.UploadListener {
    final Activity_Home$UploadReceiver receiver;

    Activity_Home$UploadReceiver$UploadCallback(Activity_Home$UploadReceiver uploadReceiver) {
        receiver = uploadReceiver;
    }

    /**
     * Refreshes only when the fragment under the library tag is a LibraryFragment; a null or
     * different fragment is ignored.
     */
    private void refreshFragmentDelayed() {
        Fragment fragment = receiver.activity.getSupportFragmentManager().findFragmentByTag(Activity_Home.getLibraryFragmentTag());
        if (fragment instanceof LibraryFragment) {
            ((LibraryFragment) fragment).fetchUploadStatus();
        }
    }

    @Override
    public void onUploadCompleted(ResourceDetails details) {
        // The lambda runs on the main looper two seconds after completion. The fragment is
        // therefore looked up at that moment, not held from when the upload started.
        // Give the server a moment before the library list is refreshed.
        new Handler(Looper.getMainLooper()).postDelayed(() -> refreshFragmentDelayed(),2000);
    }

    /**
     * Cancel, state and progress events are ignored here; only completion triggers a refresh.
     */
    @Override
    public void onUploadCanceled(ResourceDetails details) {
    }

    @Override
    public void onUploadStateChanged(ResourceDetails details, TransferState state) {
    }

    @Override
    public void onUploadProgress(ResourceDetails details) {
    }
}
