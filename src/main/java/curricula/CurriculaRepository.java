/*
 * Runs the network calls behind the curricula list on AsyncTask threads and reports each outcome
 * through a new MutableLiveData handed back to the caller. enrollCurriculum sends a GET to enroll
 * in one curriculum and posts a Pair of its id and a success flag. fetchCurricula sends a POST for
 * one page and delivers a CurriculaPage, or null on failure or cancel. Each call starts its own
 * task, so overlapping calls report on separate LiveData objects.
 */
package curricula;

import android.os.AsyncTask;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CurriculaRepository {
    /**
     * The LiveData stays empty until the task finishes; since this task has no cancel handler, a
     * cancelled enrollment posts nothing.
     */
    public static LiveData enrollCurriculum(long tpId, long acadId) {
        MutableLiveData liveData = new MutableLiveData();
        new EnrollCurriculumTask(tpId, acadId, liveData).execute();
        return liveData;
    }

    /**
     * Fetches a page of curricula starting at the given offset.
     */
    public static LiveData fetchCurricula(
            int page,
            String keyword,
            int progress,
            int acadId,
            int level,
            String mine,
            HashMap filters
    ) {
        // Arguments map by position onto the task, so progress is sent as category_id and level as
        // package.
        MutableLiveData liveData = new MutableLiveData();
        new CurriculaListTask(
                liveData,
                page,
                keyword,
                progress,
                acadId,
                level,
                mine,
                filters
        ).execute();
        return liveData;
    }

    private static class EnrollCurriculumTask extends AsyncTask<String, Void, Boolean> {
        private long tpId;
        private long acadId;
        private MutableLiveData result;

        /**
         * Initializes a new EnrollCurriculumTask.
         */
        EnrollCurriculumTask(long tpId, long acadId, MutableLiveData result) {
            this.tpId = tpId;
            this.acadId = acadId;
            this.result = result;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Construct the API URL.
            String url = AppUtils.baseUrl + "mobile/tp.php?acadId=" + acadId + "&tpId=" + tpId + "&action=enroll_curriculum";
            String response = ApiService.INSTANCE.doGetRequest(url, true);
            // Every failure gives false: no response, invalid JSON, a missing success key or a
            // value that can't be read as a boolean.
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("success")) {
                        try {
                            return json.getBoolean("success");
                        } catch (JSONException ex) {
                            return false;
                        }
                    }
                } catch (JSONException ex) {
                    // Nothing.
                    // Just return false.
                }
            }
            return Boolean.FALSE;
        }

        protected void deliverResult(Boolean response) {
            // The curriculum id travels with the outcome so an observer can find the matching
            // item.
            result.postValue(new Pair<>(tpId, response));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            deliverResult(result);
        }
    }

    /**
     * Task for fetching a page of curricula from the host's API.
     */
    private static class CurriculaListTask extends AsyncTask<Void, Void, CurriculaPage> {
        /**
         * API url to perform request.
         */
        String url;

        /**
         * State variables.
         */
        private int start;
        private String query;
        private int categoryId;
        private int acadId;
        private int packageId;
        private String mine;

        private HashMap extraParams;

        /**
         * LiveData for the operation.
         */
        final MutableLiveData liveData;

        /**
         * Initializes a new CurriculaListTask for fetching data.
         */
        public CurriculaListTask(
                MutableLiveData liveData,
                int start,
                String query,
                int categoryId,
                int acadId,
                int packageId,
                String mine,
                HashMap extraParams
        ) {
            this.url = AppUtils.baseUrl + "course/ajax/v2/get_tp_elements.php";
            this.liveData = liveData;
            this.start = start;
            this.query = query;
            this.categoryId = categoryId;
            this.acadId = acadId;
            this.packageId = packageId;
            this.mine = mine;
            this.extraParams = extraParams;
        }

        @Override
        protected CurriculaPage doInBackground(Void... voids) {
            try {
                HashMap<String, Object> hashParams = new HashMap<>();
                hashParams.put("type", "curricula");
                hashParams.put("start", String.valueOf(start));
                hashParams.put("acad_id", String.valueOf(acadId));
                hashParams.put("category_id", String.valueOf(categoryId));
                hashParams.put("mine", mine);

                hashParams.put("q", query);
                hashParams.put("package", String.valueOf(packageId));

                // The current app user's id is sent only when acadId is 0; otherwise user_id is
                // sent empty.
                if (acadId == 0) {
                    hashParams.put("user_id", String.valueOf(Application_Schoox.getInstance().getUserId()));
                } else {
                    hashParams.put("user_id", "");
                }

                HashMap<String, String> params = new HashMap();
                // A null extraParams throws NullPointerException here, which the outer catch logs
                // before the task returns null.
                params.putAll(extraParams);

                // Merge the sort parameters into a single sorting value.
                if (params.containsKey("sortBy") || params.containsKey("sort")) {
                    if (params.get("sortBy") != null) hashParams.put("sorting", "{\""
                            + params.get("sortBy") + "\":"
                            + (("asc".equalsIgnoreCase(params.get("sort"))) ? "1" : "2") + "}");
                    params.remove("sortBy");
                    params.remove("sort");
                }
                // Remaining extras are added last, so a key matching a base parameter such as q
                // replaces it.
                hashParams.putAll(params);

                // Perform POST request.
                String response = ApiService.INSTANCE.doPostRequest(url, 1, hashParams, null, true);
                // A null or empty response and any parse error all end in a null page.
                if (response != null && !response.equalsIgnoreCase("")) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        return CurriculaPage.fromJson(responseObject);
                    } catch (Exception ignored) {
                        AppUtils.logException(ignored);
                    }
                }
            } catch (NullPointerException ignored) {
                AppUtils.logException(ignored);
            }
            return null;
        }

        protected void deliverResult(CurriculaPage page) {
            liveData.postValue(page);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task still posts null, so observers receive an outcome either way.
            liveData.postValue(null);
        }

        @Override
        protected void onPostExecute(CurriculaPage curricula) {
            // Runs on the main thread with the parsed page, or null.
            deliverResult(curricula);
        }
    }
}
