/*
 * Checks a picked file and passes it to UploadManager. The MIME type resolved from the picker's
 * content URI must match the type guessed from the formatted file name, and it must be neither
 * audio nor video. Otherwise a "File type not supported" toast is shown and nothing is uploaded.
 */
package core.schoox.wall;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.FileUtils;
import core.schoox.utils.TextFormatter;
import core.schoox.utils.UploadManager;

import java.io.File;

import mime.MimeTypes;

class FileUploadRunnable implements Runnable {
  final FilePickedCallback picker;
  final File file;

  FileUploadRunnable(FilePickedCallback picker, File file) {
    this.picker = picker;
    this.file = file;
  }

  @Override
  public void run() {
    // The formatted name is built first because the extension-based type comparison uses it.
    String filename = TextFormatter.makeFileName(this.file.getName());
    String mime = FileUtils.resolveMimeType(Application_Schoox.getInstance().getApplicationContext(), this.picker.result.getData().getData());
    AppUtils.logDebug("mime:" + mime);
    boolean isValidMime = FileUtils.mimeMatches(mime, MimeTypes.getMimeType(filename));
    // Audio and video files are rejected
    if (!isValidMime || mime.contains("audio/") || mime.contains("video/")) {
      AppUtils.showToast(this.picker.activity, AppUtils.translate("File type not supported"));
      return;
    }
    UploadManager.getInstance().uploadFileWithData(this.file, filename, 0, false, false, this.picker.activity, null, "");
  }
}
