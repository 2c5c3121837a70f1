/*
 * Receives the file copied from the picked URI and posts a SaveFileRunnable onto the activity's
 * main looper, carrying the activity and the picker result it needs.
 */
package core.schoox.job_training;

import android.os.Handler;

import androidx.activity.result.ActivityResult;

import core.schoox.utils.FileUtils;

import java.io.File;

class FileCallback implements FileUtils.FileResultListener {

	final Activity_Tasks tasks;
	final ActivityResult result;

	FileCallback(Activity_Tasks manager, ActivityResult result) {
		this.tasks = manager;
		this.result = result;
	}

	@Override
	public void onFileReady(File file) {
		Handler handler = new Handler(this.tasks.getMainLooper());
		handler.post(new SaveFileRunnable(this, file));
	}
}
