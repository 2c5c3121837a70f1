/*
 * Receives the file prepared from a picker result and posts a FileUploadRunnable on the activity's
 * main looper, so the check and upload start on the main thread. The ActivityResult is kept for
 * the runnable's MIME lookup.
 */
package core.schoox.wall;

import android.os.Handler;

import androidx.activity.result.ActivityResult;

import core.schoox.utils.FileUtils;

import java.io.File;

class FilePickedCallback implements FileUtils.FileResultListener {
  final ActivityResult result;
  final Activity_NewWallPost activity;

  FilePickedCallback(Activity_NewWallPost activity, ActivityResult result) {
    this.activity = activity;
    this.result = result;
  }

  @Override
  public void onFileReady(File file) {
    Handler handler = new Handler(this.activity.getMainLooper());
    handler.post(new FileUploadRunnable(this, file));
  }
}
