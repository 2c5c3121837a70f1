/*
 * Runs on the main thread once the shared file has been copied to a local File, and updates
 * Activity_ExternalShareFile with the outcome. It puts the file size in the title, works out the
 * MIME type from the content resolver or else from the file extension, and either reports an
 * unsupported type or queues the upload and records it with the chosen academy's id. In both cases
 * it schedules FinishActivityRunnable to close the activity two seconds later.
 */
package core.schoox.content_library;

import android.os.Handler;
import android.view.View;
import android.webkit.MimeTypeMap;

import app.catalog.ResourceDetails;
import core.schoox.utils.AppUtils;
import core.schoox.utils.FileUtils;
import core.schoox.utils.TextFormatter;
import core.schoox.utils.UploadManager;
import core.schoox.utils.UploadsDao;
import app.resources2.DrawableRes;
import app.resources2.StringIds;

import java.io.File;

import mime.MimeTypes;

class FileReadyRunnable implements Runnable {

    final ShareFileCallback callback;
    final File file;

    FileReadyRunnable(ShareFileCallback callback, File file) {
        this.callback = callback;
        this.file = file;
    }


    @Override
    public void run() {
        // For example, the title becomes the share title followed by the formatted size in
        // parentheses.
        callback.fileActivity.setTitle(callback.fileActivity.getString(StringIds.shareTitle) + " (" + FileUtils.formatFileSize(this.file.length()) + ")");
        String filename = TextFormatter.makeFileName(this.file.getName());
        String ext = MimeTypes.getExtension(filename);
        String mime = "";
        // A resolver failure leaves an empty string, which makes the extension lookup below run.
        try {
            mime = FileUtils.getMimeType(this.callback.activity, this.callback.uri);
            AppUtils.log("mime:" + mime);
        } catch (Exception e) {
            mime = "";
        }

        if (mime == null || mime.isEmpty() || mime.equals("")) {
            // The extension lookup can still return null for an unknown extension; isSupportedType
            // then receives null as the MIME type.
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            mime = mimeTypeMap.getMimeTypeFromExtension(ext);
        }

        if (!FileUtils.isSupportedType(mime, ext)) {
            AppUtils.showMessage(this.callback.activity, AppUtils.translate("File type not supported"));
        } else {
            ResourceDetails rd = UploadManager.getInstance().uploadFile(this.file, filename, 0, true, true, null);
            // The academy id comes from the selection made in onSelectionChanged, which is always
            // set before the copy task that leads here is started.
            UploadsDao.insertUpload(this.callback.activity, rd.getOffset(), mime, rd.getPreviewPath(), rd.getAuthorName(), Activity_ExternalShareFile.getAcademy(this.callback.fileActivity).getId(), null);
            this.callback.fileActivity.setTitle("");
            Activity_ExternalShareFile.getContainer(this.callback.fileActivity).setVisibility(View.GONE);
            Activity_ExternalShareFile.getProgressBar(this.callback.fileActivity).setVisibility(View.GONE);
            Activity_ExternalShareFile.getPreviewImage(this.callback.fileActivity).setImageResource(DrawableRes.uploadAdded);
            Activity_ExternalShareFile.getStatusText(this.callback.fileActivity).setVisibility(View.VISIBLE);
            Activity_ExternalShareFile.getStatusText(this.callback.fileActivity).setText(this.callback.fileActivity.getString(StringIds.uploadAdded));
        }

        Handler hdlNewHandler = new Handler();
        // The two-second delay applies whether or not the file was accepted, so the message stays
        // readable before the activity closes.
        hdlNewHandler.postDelayed(new FinishActivityRunnable(this), 2000L);
    }
}
