/*
 * Registers an already-stored file as a curriculum notification attachment and posts the parsed
 * FileAttachment to a MutableLiveData. doInBackground describes the single file as files[0] in a
 * POST to the save-files endpoint. It then builds the result from the reply with
 * FileAttachment.fromJson and the resultId given to the constructor. Failure or cancellation posts
 * null.
 */
package app.academy.tasks;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;
import core.schoox.utils.UploadManager;

import java.util.HashMap;

public class FileUploadTask extends AsyncTask<String, Void, FileAttachment> {

    private MutableLiveData listener;
    /**
     * This is public, static and non-final, so a change to it affects every later upload.
     */
    public static String SOURCE_NAME = "curriculumNotificationAttachment";
    private long sourceId, size, resultId;
    private String fileName, key, mimeType;
    /**
     * These fields are filled in doInBackground rather than in the constructor.
     */
    private HashMap params = new HashMap();

    public FileUploadTask(MutableLiveData listener, long sourceId, String fileName, String key, long size, String mimeType, long resultId) {
        this.listener = listener;
        this.sourceId = sourceId;
        this.fileName = fileName;
        this.key = key;
        this.size = size;
        this.mimeType = mimeType;
        this.resultId = resultId;
    }


    @Override
    protected FileAttachment doInBackground(String... strings) {
        try {
            String url = AppUtils.baseUrl + "common/upload/savefiles.php";

            Application_Schoox.getInstance().getUser().getAcademyId();

            params.put("sourceId", String.valueOf(sourceId));
            params.put("source", SOURCE_NAME);
            // Exactly one file is described, always at index 0, with a fixed source and a status
            // of Stored.
            params.put("files[0][key]", key);
            params.put("files[0][filename]", fileName);
            params.put("files[0][size]", String.valueOf(size));
            params.put("files[0][mimetype]", mimeType);
            params.put("files[0][originalPath]", String.valueOf(fileName));
            params.put("files[0][source]", "local_file_system");
            params.put("files[0][status]", "Stored");
            // The container value is taken from UploadManager at send time.
            params.put("files[0][container]", UploadManager.getBucketName());

            String response = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);

            // An empty or missing reply yields null without trying to parse it.
            if (response == null || response.equalsIgnoreCase("")) {
                return null;
            }

            // resultId is not sent to the server and only goes into building the result.
            return FileAttachment.fromJson(response, resultId);
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in the request or parse is logged, and the task
            // returns null.
            AppUtils.logException(e);
            return null;
        }
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        listener.postValue(null);
    }


    @Override
    protected void onPostExecute(FileAttachment result) {
        deliverResult(result);
    }

    protected void deliverResult(FileAttachment result) {
        super.onPostExecute(result);
        listener.postValue(result);
    }
}
