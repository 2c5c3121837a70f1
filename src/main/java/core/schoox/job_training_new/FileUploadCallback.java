/*
 * Handles a file picked for upload on the task trainer screen. Once the file is ready, it checks
 * the type derived from the file name and reports an unsupported type through a toast and
 * showUploadError. Otherwise it uploads the file and adds the result to the activity's pending
 * uploads, as a LabeledValue labelled with the activity's pending action.
 */
package core.schoox.job_training_new;

import android.net.Uri;

import app.catalog.ResourceDetails;
import app.task.LabeledValue;

import core.schoox.utils.AppUtils;
import core.schoox.utils.FileUtils;
import core.schoox.utils.TextFormatter;
import core.schoox.utils.UploadManager;

import java.io.File;

import mime.MimeTypes;

class FileUploadCallback implements FileUtils.FileResultListener {

    final Uri uri;

    final Activity_SyraLorTaskTrainer activity;

    FileUploadCallback(Activity_SyraLorTaskTrainer activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onFileReady(File file) {
        // A null file ends the call without any message or error state.
        if (file == null) {
            return;
        }
        String extension = TextFormatter.makeFileName(file.getName());
        AppUtils.log("mime:" + FileUtils.getMimeType(activity, uri));

        if (FileUtils.isSupportedMimeType(MimeTypes.getMimeType(extension)) == false) {
            AppUtils.showToast(activity, AppUtils.localize("File type not supported"));
            activity.showUploadError();
            return;
        }

        // The returned ResourceDetails becomes the source of the pending entry. The literal
        // arguments are passed as they stand.
        ResourceDetails resourceDetails = UploadManager.getInstance()
                .uploadFileWithData(file, extension, 9, false, false, activity, null, "");
        LabeledValue labeledValue = new LabeledValue();
        labeledValue.setSource(resourceDetails);
        labeledValue.setLabel(Activity_SyraLorTaskTrainer.getPendingAction(activity));
        Activity_SyraLorTaskTrainer.getPendingUploads(activity).add(labeledValue);
        // For a supporting document, the same details are also kept as the cancel button's tag.
        if (Activity_SyraLorTaskTrainer.getPendingAction(activity).equals("saveSupportingDocument")) {
            Activity_SyraLorTaskTrainer.getSupportingCancelButton(activity).setTag(resourceDetails);
        }
    }
}
