/*
 * Sends two kinds of form POST in the background and hands each result back through a LiveData
 * that the caller observes. requestCredits submits a credit claim and reports how many entries the
 * server returns under data.requests. uploadFile registers a stored file and reports the
 * server-side filename. Each call creates its own MutableLiveData and its own AsyncTask, so
 * separate calls share no state. In both tasks the parameter map is filled in onPreExecute and
 * read by doInBackground. The outcome, or null on failure or cancel, is then posted from
 * onPostExecute or onCancelled.
 */
package credits2;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.UploadManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreditRequests {

    public static LiveData requestCredits(long acadId, long userId, String typeId, String appId,
                                          int amount, String earnedAt, String filename, String originalPath,
                                          double filesize) {
        // The returned LiveData stays empty until the task finishes. Its value is then an Integer
        // count or null.
        MutableLiveData liveData = new MutableLiveData();
        new UserCreditsTask(acadId, userId, typeId, appId, amount, earnedAt, filename, originalPath,
                filesize, liveData).execute();

        return liveData;
    }

    /**
     * An AsyncTask instance runs only once, so the params map it fills belongs to a single
     * request.
     */
    private static class UserCreditsTask extends AsyncTask<Void, Void, Integer> {
        public static String action = "uploadUserCredits";
        private String url = AppUtils.baseUrl + "profile/ajax/actions.php";
        private HashMap<String, Object> params = new HashMap<>();
        private long acadId;
        private long userId;
        private int amount;
        private String typeId;
        private String appId;
        private String earnedAt;
        private String originalPath;
        private String filename;
        private double filesize;
        private MutableLiveData liveData;

        public UserCreditsTask(long acadId, long userId, String typeId, String appId, int amount,
                               String earnedAt, String filename, String originalPath, double filesize,
                               MutableLiveData liveData) {
            this.acadId = acadId;
            this.userId = userId;
            this.typeId = typeId;
            this.appId = appId;
            this.amount = amount;
            this.earnedAt = earnedAt;
            this.filename = filename;
            this.originalPath = originalPath;
            this.filesize = filesize;
            this.liveData = liveData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so params is complete by the time
            // countRequests reads it. Ids and credits are sent as decimal strings.
            params.put("academyId", String.valueOf(acadId));
            params.put("action", action);
            params.put("userId", String.valueOf(userId));
            params.put("typeId", typeId);
            params.put("source", appId);
            params.put("credits", String.valueOf(amount));
            params.put("earnedAt", earnedAt);

            // Filename, original path and size are optional. Each is sent only when non-empty, or
            // for size only when above zero, so a credit without an attachment carries none of
            // them.
            if (!TextUtils.isEmpty(filename)) {
                params.put("filename", filename);
            }

            if (!TextUtils.isEmpty(originalPath)) {
                params.put("original", originalPath);
            }

            if (filesize > 0) {
                params.put("size", String.valueOf(filesize));
            }

        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return countRequests();
        }

        protected Integer countRequests() {
            ApiService service = ApiService.INSTANCE;
            // This is a blocking network call, which is why it is reached only from
            // doInBackground.
            String responseString = service.doPostRequest(url, 1, params, null, true);
            int count = 0;

            try {
                JSONObject response = new JSONObject(responseString);
                // A missing status defaults to 1, so only an explicit status of 0 counts as
                // success. Any other value falls through to the null return. For example,
                // {"status":0,"data":{"requests":[{},{}]}} yields 2, and a success with no
                // requests array yields 0.
                if (response.optInt("status", 1) == 0) {
                    JSONArray array = response.optJSONObject("data").optJSONArray("requests");
                    if (array != null) {
                        count = array.length();
                    }
                    return count;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Returning null rather than zero tells observers the response could not be
                // parsed, which keeps it distinct from a successful response with no requests.
                return null;
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Posting null on cancel means observers still receive a value when no result was
            // produced.
            liveData.postValue(null);
        }

        protected void deliverResult(Integer requestCount) {
            super.onPostExecute(requestCount);
            // postValue hands the count over to the main thread for observers of the LiveData
            // returned by requestCredits.
            liveData.postValue(requestCount);
        }

        @Override
        protected void onPostExecute(Integer requestCount) {
            deliverResult(requestCount);
        }
    }

    /**
     * Registers an already stored file with the server under the customCredit source. Every field
     * describes entry 0 of a files array, so one task handles one file.
     */
    private static class FileUploadTask extends AsyncTask<Void, Void, String> {
        public static String source = "customCredit";
        private String url = AppUtils.baseUrl + "common/upload/savefiles.php";
        private HashMap<String, Object> params = new HashMap<>();
        private String filename;
        private String key;
        private String extension;
        private MutableLiveData liveData;

        public FileUploadTask(String filename, String key, String extension, MutableLiveData liveData) {
            this.filename = filename;
            this.key = key;
            this.extension = extension;
            this.liveData = liveData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The container name comes from UploadManager, and the given filename is sent both as
            // filename and as originalPath.
            params.put("files[0][container]", UploadManager.getBucketName());
            params.put("files[0][extension]", extension);
            params.put("files[0][filename]", filename);
            params.put("files[0][key]", key);
            params.put("files[0][originalPath]", filename);
            params.put(" files[0][status]", "Stored");
            params.put("source", source);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return uploadAndGetFilename();
        }

        protected String uploadAndGetFilename() {
            ApiService service = ApiService.INSTANCE;
            String responseString = service.doPostRequest(url, 1, params, null, true);

            try {
                JSONObject response = new JSONObject(responseString);
                // On success the response carries a src array, and the filename of its first entry
                // is returned. That value is an empty string if the entry has no filename, since
                // optString defaults to "". Without src the result is null.
                if (response.has("src")) {
                    JSONArray array = response.optJSONArray("src");
                    JSONObject object = array.optJSONObject(0);
                    return object.optString("filename");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            liveData.postValue(null);
        }

        protected void deliverResult(String filename) {
            super.onPostExecute(filename);
            liveData.postValue(filename);
        }

        @Override
        protected void onPostExecute(String filename) {
            deliverResult(filename);
        }
    }

    /**
     * Returns at once, like requestCredits. The value arrives later as the server filename or
     * null.
     */
    public static LiveData uploadFile(String filename, String key, String extension) {
        MutableLiveData liveData = new MutableLiveData();
        new FileUploadTask(filename, key, extension, liveData).execute();

        return liveData;
    }
}
