/*
 * Runs on the main thread after a picked file is copied. It derives a file name and MIME type,
 * rejects unsupported types with a message, and otherwise starts an upload through UploadManager
 * with the activity as listener.
 */
package core.schoox.job_training;

import app.catalog.ResourceDetails;

import core.schoox.utils.AppUtils;
import core.schoox.utils.FileUtils;
import core.schoox.utils.TextFormatter;
import core.schoox.utils.UploadManager;

import java.io.File;

import mime.MimeTypes;

class SaveFileRunnable implements Runnable {

	final FileCallback callback;

	final File file;

	SaveFileRunnable(FileCallback callback, File file) {
		this.callback = callback;
		this.file = file;
	}

	@Override
	public void run() {
		String filename = TextFormatter.makeFileName(file.getName());
		var path = FileUtils.getPath(callback.tasks, callback.result.getData().getData());

		String mimeType = MimeTypes.getMimeType(filename);
		if (!FileUtils.isSupported(path, mimeType)) {
			AppUtils.showMessage(callback.tasks, AppUtils.translate("File type not supported"));

			return;
		}

		UploadManager manager = UploadManager.getInstance();
		ResourceDetails resource = manager.uploadFile(
			file,
			filename,
			4,
			false,
			false,
			callback.tasks
		);

		// The task is stored under the resource offset because onUploadProgress and
		// onUploadCompleted look it up by that key.
		callback.tasks.pendingUploads.put(resource.getOffset(), callback.tasks.selectedTask);
	}
}
