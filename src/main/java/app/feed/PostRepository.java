/*
 * Loads one wall post on a background thread and hands it back through LiveData. fetchPost creates
 * an empty MutableLiveData, starts a FetchPostTask bound to it and returns it at once. The task
 * requests the post by id and user, parses the reply, and posts the first parsed post into that
 * same LiveData. It posts null when the server reports no post or parsing fails.
 */
package app.feed;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.wall.WallPost;

import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.List;

public abstract class PostRepository {

    /**
     * The returned object holds no value until the task finishes, so callers must observe it
     * rather than read it right away.
     */
    public static LiveData fetchPost(int postId, String userId) {
        MutableLiveData data = new MutableLiveData();
        new FetchPostTask(postId, userId, data).execute();
        return data;
    }

    public static class FetchPostTask extends AsyncTask<String, Void, WallPost> {

        private MutableLiveData liveData;
        private final int streamId;
        private final String userId;

        FetchPostTask(int streamId, String userId, MutableLiveData liveData) {
            this.streamId = streamId;
            this.userId = userId;
            this.liveData = liveData;
        }

        /**
         * Called from doInBackground on a worker thread. The passed arguments play no part, and
         * the same id fills both the streamId and wall query parameters.
         */
        protected WallPost requestPost(String... padding) {
            String url = AppUtils.baseUrl + "stream/wall.php?streamId=" + streamId + "&wall=" + streamId + "&type=getPost&user=" + userId;
            String data = ApiService.INSTANCE.doGetRequest(url, true);
            // the server answers "error" or an empty list when there is no post
            if (data != null && (data.trim().equalsIgnoreCase("error") || data.trim().equalsIgnoreCase("[]"))) {
                return null;
            }

            // Any exception here, such as get(0) on an empty parsed list, is logged and turns into
            // null. Observers then see the same null as for an "error" reply.
            try {
                List<WallPost> posts = ApiJsonParser.parsePostList(data);
                return posts.get(0);
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }

        protected void deliverPost(WallPost wallPost) {
            liveData.postValue(wallPost);
        }

        @Override
        protected WallPost doInBackground(String... params) {
            return requestPost(params);
        }

        /**
         * Runs on the main thread after doInBackground returns, so the LiveData gets its value
         * only once the request is done.
         */
        @Override
        protected void onPostExecute(WallPost wallPost) {
            deliverPost(wallPost);
        }
    }
}
