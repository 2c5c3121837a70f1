/*
 * Runs the library's block listing and favorite toggle as background POST requests and hands each
 * result to the caller through a fresh LiveData. Each public method creates its own
 * MutableLiveData and task, starts the task, and returns the LiveData at once, so the value
 * arrives later. Each task first builds a default response with status 0 and a generic message. It
 * replaces that default with the parsed server JSON when a body is present and parses, then posts
 * the final object from onPostExecute. Callers therefore always receive a non-null response and
 * must tell failure from success by its status.
 */
package app.library2;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.HttpClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BlockRepository {

    /**
     * A new LiveData and task are made per call, so repeated calls never share results; the
     * returned LiveData holds no value until the request finishes.
     */
    public static LiveData<BlocksResponse> fetchBlocks(long acadId) {
        MutableLiveData<BlocksResponse> liveData = new MutableLiveData<BlocksResponse>();
        BlocksLoadTask blocksLoadTask = new BlocksLoadTask(acadId, liveData);
        blocksLoadTask.execute();
        return liveData;
    }

    /**
     * newFavoriteState is sent as the wanted state, not flipped here; the returned LiveData later
     * receives the server's answer.
     */
    public static LiveData<FavoriteResponse> toggleFavorite(long acadId, long id, boolean newFavoriteState) {
        MutableLiveData<FavoriteResponse> liveData = new MutableLiveData<FavoriteResponse>();
        ToggleFavoriteTask toggleFavoriteTask = new ToggleFavoriteTask(acadId, id, newFavoriteState, liveData);
        toggleFavoriteTask.execute();
        return liveData;
    }

    private static class BlocksLoadTask extends AsyncTask<String, Void, BlocksResponse> {

        private long acadId;
        private MutableLiveData<BlocksResponse> result;

        BlocksLoadTask(long acadId, MutableLiveData<BlocksResponse> result) {
            this.acadId = acadId;
            this.result = result;
        }

        @Override
        protected BlocksResponse doInBackground(String... args) {
            String json = null;
            // The page size is appended to the query string: on a tablet the URL ends with
            // "limit=12", otherwise with "limit=8".
            String url = AppUtils.baseUrl + "library/ajax/v2/actions.php?action=getAllBlocks&limit=";
            if (AppUtils.isTablet(Application_Schoox.getInstance())) {
                url += 12;
            } else {
                url += 8;
            }
            HashMap<String, Object> params = new HashMap<>();
            // acadId is sent as a decimal string, so 42 is posted as "42".
            params.put("acad_id", String.valueOf(acadId));

            json = HttpClient.INSTANCE.doPostRequest(url, 1, params, null, true);

            // Fallback kept when the request yields null or the body fails to parse; its status 0
            // makes BlocksViewModel treat it as an error, since that accepts only status 200.
            BlocksResponse blocksResponse = new BlocksResponse();
            blocksResponse.setStatus(0);
            blocksResponse.setData(new BlocksResponse.BlocksData());
            blocksResponse.setMessage("Something unexpected happened");

            if (json != null) {
                try {
                    blocksResponse = BlocksResponse.fromJson(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return blocksResponse;
        }

        protected void deliver(BlocksResponse blocksResponse) {
            result.postValue(blocksResponse);
        }

        /**
         * Runs on the main thread after doInBackground and passes its never-null result to
         * deliver.
         */
        protected void onPostExecute(BlocksResponse blocksResponse) {
            deliver(blocksResponse);
        }
    }

    private static class ToggleFavoriteTask extends AsyncTask<String, Void, FavoriteResponse> {

        private long acadId;
        private long id;
        private boolean newFavoriteState;
        private MutableLiveData<FavoriteResponse> result;

        public ToggleFavoriteTask(long acadId, long id, boolean newFavoriteState, MutableLiveData<FavoriteResponse> result) {
            this.acadId = acadId;
            this.id = id;
            this.newFavoriteState = newFavoriteState;
            this.result = result;
        }

        @Override
        protected FavoriteResponse doInBackground(String... params) {
            String json = null;
            String url = AppUtils.baseUrl + "library/ajax/v2/actions.php?action=toggleFavorite";
            HashMap<String, Object> args = new HashMap<>();
            args.put("acad_id", String.valueOf(acadId));
            args.put("id", String.valueOf(id));
            // The flag is sent as the text "true" or "false".
            args.put("isFavorite", String.valueOf(newFavoriteState));

            json = HttpClient.INSTANCE.doPostRequest(url, 1, args, null, true);

            // Same fallback as the block load: status 0 with an empty FavoriteData, whose flag
            // defaults to false.
            FavoriteResponse favoriteResponse = new FavoriteResponse();
            favoriteResponse.setStatus(0);
            favoriteResponse.setData(new FavoriteResponse.FavoriteData());
            favoriteResponse.setMessage("Something unexpected happened");

            if (json != null) {
                try {
                    favoriteResponse = FavoriteResponse.fromJson(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return favoriteResponse;
        }

        @Override
        protected void onPostExecute(FavoriteResponse favoriteResponse) {
            deliver(favoriteResponse);
        }

        protected void deliver(FavoriteResponse favoriteResponse) {
            result.postValue(favoriteResponse);
        }
    }

}
