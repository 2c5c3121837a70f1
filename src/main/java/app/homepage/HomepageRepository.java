/*
 * Fetches the user's homepage off the main thread and hands the parsed Homepage to a LiveData that
 * load returns at once.
 */
package app.homepage;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public abstract class HomepageRepository {

    /**
     * The returned LiveData stays empty until the background request finishes; each call starts a
     * new task with its own LiveData.
     */
    public static LiveData load(HashMap params) {
        MutableLiveData homepage = new MutableLiveData<>();
        HomepageTask task = new HomepageTask(params, homepage);
        task.execute();
        return homepage;
    }

    private static class HomepageTask extends AsyncTask<String, String, Homepage> {

        private long userId;
        private long academyId;
        String url = AppUtils.baseUrl + "academies/panel/homepage/actions.php?&action=getUserHomepage";
        private MutableLiveData result;

        public HomepageTask(HashMap params, MutableLiveData liveData) {
            // The map must hold Long values under "userId" and "academyId"; any other type fails
            // the cast and a missing key fails the unboxing, both on the calling thread.
            userId = (long) params.get("userId");
            academyId = (long) params.get("academyId");
            result = liveData;
        }

        protected Homepage doInBackground(String... params) {
            String url_ = url + "&acadId=" + academyId + "&userId=" + userId;
            String response = ApiService.INSTANCE.doGetRequest(url_, true);
            // May be null when the response is null or is not valid JSON, and that null is still
            // posted.
            return Homepage.fromJson(response);
        }

        @Override
        protected void onPostExecute(Homepage homepage) {
            result.postValue(homepage);
        }
    }

}
