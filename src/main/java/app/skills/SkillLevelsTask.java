/*
 * Fetches skill level descriptions in the background and reports them through a LoadCallback.
 * doInBackground posts a JSON body built from the constructor's ids to the talent-management
 * actions endpoint and parses the reply with JobsResponse.fromJson. onPostExecute hands that
 * result to deliverResult, which calls onSuccess for a parsed response and onError for null. When
 * the task is cancelled, AsyncTask runs onCancelled instead of onPostExecute, and the callback's
 * onCancelled is invoked.
 */
package app.skills;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillLevelsTask extends AsyncTask {
    private LoadCallback callback;
    private int acadId;
    private int skillId;
    private long userId;

    public SkillLevelsTask(LoadCallback callback, int acadId, int skillId, long userId) {
        this.callback = callback;
        this.acadId = acadId;
        this.skillId = skillId;
        this.userId = userId;
    }

    /**
     * A JSONException here is only logged, so the body may lack the keys after the failing put.
     */
    private JSONObject buildRequestBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("acadId", acadId);
            body.put("page", "skills");
            body.put("skillId", skillId);
            body.put("userId", userId);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return body;
    }

    /**
     * Runs on the background thread; the request body comes from the fields, not from params. A
     * null from JobsResponse.fromJson reaches the callback as an error.
     */
    protected JobsResponse fetchSkillLevels(String... params) {
        String url = AppUtils.baseUrl + "talentManagement/ajax/actions.php?action=getSkillLevelsDescriptions";
        String responseString = ApiService.INSTANCE.doPostRequest(url, 0, null, buildRequestBody().toString(), true);
        return JobsResponse.fromJson(responseString);
    }

    protected void deliverResult(JobsResponse response) {
        // AsyncTask's own onPostExecute does nothing, so this call leaves the result unchanged.
        super.onPostExecute(response);
        // An exception thrown from onSuccess is caught and reported as onError, so the callback
        // can receive both calls for one task.
        try {
            if (response != null) {
                callback.onSuccess(this, response);
            } else {
                callback.onError(this, null);
            }
        } catch (Exception e) {
            callback.onError(this, null);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Copies the varargs into a String array; a non-String argument makes copyOf throw
        // ArrayStoreException.
        return fetchSkillLevels(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((JobsResponse) result);
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
