/*
 * Sends the metadata of a file already held in storage so that it is attached to a goal, and posts
 * the server's raw reply to a LiveData. The constructor keeps the file's name, type, path, size,
 * url and key; uploadFile, run by doInBackground, sends them in one POST and returns a non-empty
 * reply or null. The result, or null on cancellation, reaches the callback through postValue.
 */
package goal.tasks;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.UploadManager;

import java.util.HashMap;

public class UploadAttachmentTask extends AsyncTask<String, Void, String> {

    private HashMap<String, Object> params = new HashMap<>();
    private String fileName;
    private String originalPath;
    /**
     * Size kept as a string and sent unchanged.
     */
    private String fileSize;
    private String fileUrl;
    private String fileKey;
    private long goalId;
    private String mimeType;

    private MutableLiveData<String> callback;


    public UploadAttachmentTask(MutableLiveData<String> callback, long goalId, String fileName, String mimeType, String originalPath, String fileSize, String fileUrl, String fileKey) {
        this.callback = callback;

        this.goalId = goalId;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.originalPath = originalPath;
        this.fileSize = fileSize;
        this.fileUrl = fileUrl;
        this.fileKey = fileKey;
    }


    protected String uploadFile(String... arg) {

        try {

            String url = AppUtils.baseUrl + "common/upload/savefiles.php?";

            // source and sourceId tie the stored file to this goal.
            params.put("source", "goalAttachment");
            params.put("sourceId", String.valueOf(goalId));
            // Bracketed keys describe the first entry of a files array; each task sends exactly
            // one file, with fixed source and status values.
            params.put("files[0][source]", "local_file_system");
            params.put("files[0][status]", "Stored");
            // Container is the bucket name read from UploadManager at send time, not when the task
            // is built.
            params.put("files[0][container]", UploadManager.getBucketName());
            params.put("files[0][filename]", fileName);
            params.put("files[0][mimetype]", mimeType);
            params.put("files[0][originalPath]", originalPath);
            params.put("files[0][size]", fileSize);
            params.put("files[0][url]", fileUrl);
            params.put("files[0][key]", fileKey);

            String response = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);

            // An empty reply is treated like none, so observers never receive an empty string.
            if (response != null && !response.equalsIgnoreCase("")) {

                return response;

            }

        } catch (NullPointerException e) {
            // Only NullPointerException is caught, such as one thrown from a null field; other
            // exceptions escape doInBackground.
            AppUtils.logException(e);
        }

        return null;

    }


    @Override
    protected String doInBackground(String... arg) {
        return uploadFile(arg);
    }


    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }


    protected void deliverResult(String result) {
        super.onPostExecute(result);

        // Raw reply text, or null on failure; parsing is left to the observer.
        callback.postValue(result);
    }


    @Override
    protected void onCancelled() {

        super.onCancelled();

        callback.postValue(null);

    }

}
