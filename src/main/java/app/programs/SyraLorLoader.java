/*
 * Requests one page of on-the-job training elements in the background and hands back LiveData that
 * later receives the parsed ElementPage. loadElements creates the LiveData and starts a
 * FetchElementsTask. The task builds form parameters from its fields and the filter map, posts
 * them and parses the reply. It then posts the page to the LiveData, or null if the request fails
 * or is cancelled.
 */
package app.programs;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class SyraLorLoader {

    /**
     * Returns at once with empty LiveData; the page argument becomes the task's start offset, and
     * every call starts its own task.
     */
    public static LiveData loadElements(int page, int count, String query, String categoryId,
                                        int acadId,
                                        int packageId, String mine,
                                        HashMap filters, String type) {
        MutableLiveData<ElementPage> liveData = new MutableLiveData<>();
        new SyraLorLoader.FetchElementsTask(liveData,
                page,
                count,
                query,
                categoryId,
                acadId,
                packageId,
                mine,
                filters,
                type).execute();

        return liveData;
    }

    private static class FetchElementsTask extends AsyncTask<Void, Void, ElementPage> {

        private int start;
        private String query, categoryId;
        private int acadId, packageId;
        private int count;
        final MutableLiveData<ElementPage> liveData;
        String endpoint = AppUtils.baseUrl + "ajax/ojt/actions.php?action=getElements";
        private String mine;
        private HashMap filters;
        private String type;

        public FetchElementsTask(MutableLiveData<ElementPage> liveData,
                                 int start, int count, String query, String categoryId,
                                 int acadId, int packageId,
                                 String mine, HashMap filters, String type) {
            this.liveData = liveData;
            this.start = start;
            this.query = query;
            this.categoryId = categoryId;
            this.acadId = acadId;
            this.packageId = packageId;
            this.count = count;
            this.mine = mine;
            this.filters = filters;
            this.type = type;
        }

        @Override
        protected ElementPage doInBackground(Void... voids) {
            return fetchPage(voids);
        }

        /**
         * Runs on the background thread and returns null if the reply is missing or unusable.
         */
        protected ElementPage fetchPage(Void... voids) {
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("type", "ojt");
                params.put("start", String.valueOf(this.start));
                params.put("count", String.valueOf(this.count));
                params.put("acadId", String.valueOf(this.acadId));
                // String.valueOf turns a null categoryId into the text "null".
                params.put("category_id", String.valueOf(this.categoryId));
                params.put("mine", mine);
                // Skill categories send the category type and an empty package.
                if (type.equalsIgnoreCase("skills") || type.equalsIgnoreCase("grouped_skills")) {
                    params.put("categoriesType", "skill");
                    params.put("package", "");
                } else {
                    params.put("package", String.valueOf(this.packageId));
                }
                params.put("q", query);
                params.put("page", "listing");
                if (!params.containsKey("package")) params.put("package", String.valueOf(this.packageId));

                // An academy id of 0 sends the current user's id; any other academy sends an empty
                // user_id.
                if (acadId == 0) {
                    params.put("user_id", String.valueOf(
                            Application_Schoox.getInstance().getUserId()));
                } else {
                    params.put("user_id", "");
                }

                // Filters are copied so that removing the sort keys leaves the caller's map
                // unchanged; a null map throws here and ends in the NullPointerException handler,
                // which returns null.
                HashMap sorting = new HashMap<>();
                sorting.putAll(filters);

                // The sort keys become one JSON-like entry: sortBy "title" with sort "asc" gives
                // {"title":1}, any other or missing sort gives 2, and a lone sort key yields
                // {"null":2}.
                if (sorting.containsKey("sortBy") || sorting.containsKey("sort")) {
                    String upDown = "";
                    if ("asc".equalsIgnoreCase((String) sorting.get("sort"))) {
                        upDown = "1";
                    } else {
                        upDown = "2";
                    }

                    String sorter = "{\"" + sorting.get("sortBy") + "\":" + upDown + "}";
                    params.put("sorting", sorter);

                    sorting.remove("sortBy");
                    sorting.remove("sort");
                }

                // Remaining filter entries are merged last, so a filter with the same key as a
                // fixed parameter replaces it.
                params.putAll(sorting);
                String response = ApiService.INSTANCE.doPostRequest(
                        endpoint, 1, params, null, true);

                // A null or empty reply, or one that fails to parse, yields null.
                if (response != null && !response.equalsIgnoreCase("")) {
                    try {
                        JSONObject json = new JSONObject(response);
                        return ElementPage.parse(json);
                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                    }
                }
            } catch (NullPointerException ex) {
                AppUtils.logException(ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(ElementPage elementPage) {
            deliverResult(elementPage);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            deliverResult(null);
        }

        /**
         * postValue may be called from any thread.
         */
        protected void deliverResult(ElementPage elementPage) {
            liveData.postValue(elementPage);
        }

    }

}
