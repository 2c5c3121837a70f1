/*
 * Runs career actions against the server on background AsyncTasks and reports each reply through a
 * LiveData. Each public method creates an empty MutableLiveData, hands it to a new task, starts
 * the task and returns the LiveData at once, before any value exists. The task builds a GET URL
 * from the base address, the action and the ids, calls ApiService in doInBackground, parses the
 * JSON body, and posts the outcome to that LiveData in onPostExecute. A null response or text that
 * is not a JSON object ends as a posted null, so observers must treat null as failure.
 */
package app.evledor;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CareerApi {

    public static LiveData fetchPaths(long userId, long acadId) {
        MutableLiveData<CareerOverview> result = new MutableLiveData<>();
        new FetchPathsTask(userId, acadId, result).execute();
        return result;
    }

    public static LiveData setJob(long userId, long acadId, long jobId) {
        MutableLiveData<Job> result = new MutableLiveData<>();
        new SetJobTask(userId, acadId, jobId, result).execute();
        return result;
    }

    public static LiveData unfollowPath(long userId, long acadId, long jobId) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        new UnfollowPathTask(userId, acadId, jobId, result).execute();
        return result;
    }

    private static class FetchPathsTask extends AsyncTask<String, Void, CareerOverview> {
        /**
         * Each task keeps the action in the query string and appends the ids as further
         * parameters, so userId 5 and acadId 9 give a URL ending in
         * getCareerPaths&acadId=9&userId=5.
         */
        String url = AppUtils.baseUrl + "academies/career/actions.php?action=getCareerPaths";
        private MutableLiveData<CareerOverview> result;
        private long acadId;
        private long userId;

        FetchPathsTask(long userId, long acadId, MutableLiveData<CareerOverview> result) {
            this.acadId = acadId;
            this.userId = userId;
            this.result = result;
        }

        @Override
        protected CareerOverview doInBackground(String... strings) {
            String url = this.url + "&acadId=" + acadId + "&userId=" + userId;
            // The local String named result shadows the LiveData field of the same name until the
            // method returns.
            String result = ApiService.INSTANCE.doGetRequest(url, true);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    return CareerOverview.parse(json);
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Runs on the main thread after doInBackground; this.result is needed because the
         * parameter shadows the field.
         */
        protected void onPostExecute(CareerOverview result) {
            this.result.postValue(result);
        }
    }

    private static class SetJobTask extends AsyncTask<String, Void, Job> {
        String url = AppUtils.baseUrl + "academies/career/actions.php?action=setJob";
        private MutableLiveData<Job> result;
        private long acadId;
        private long userId;
        private long jobId;

        SetJobTask(long userId, long acadId, long jobId, MutableLiveData<Job> result) {
            this.acadId = acadId;
            this.userId = userId;
            this.jobId = jobId;
            this.result = result;
        }

        @Override
        protected Job doInBackground(String... strings) {
            String url = this.url + "&acadId=" + acadId + "&userId=" + userId + "&jobId=" + jobId;
            String result = ApiService.INSTANCE.doGetRequest(url, true);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // An empty object such as {} still yields a Job with default values, so only
                    // unparseable text or no response gives null.
                    return Job.parse(json);
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        protected void onPostExecute(Job result) {
            this.result.postValue(result);
        }
    }

    private static class UnfollowPathTask extends AsyncTask<String, Void, Boolean> {
        String url = AppUtils.baseUrl + "academies/career/actions.php?action=unfollowPath";
        private MutableLiveData<Boolean> result;
        private long acadId;
        private long userId;
        private long jobId;

        UnfollowPathTask(long userId, long acadId, long jobId, MutableLiveData<Boolean> result) {
            this.acadId = acadId;
            this.userId = userId;
            this.jobId = jobId;
            this.result = result;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String url = this.url + "&acadId=" + acadId + "&userId=" + userId + "&jobId=" + jobId;
            String result = ApiService.INSTANCE.doGetRequest(url, true);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // True only when the reply's "result" equals "success" in any letter case,
                    // such as "SUCCESS"; a missing key compares the empty default and gives false,
                    // while a failed request gives null.
                    return "success".equalsIgnoreCase(json.optString("result", ""));
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        protected void onPostExecute(Boolean result) {
            this.result.postValue(result);
        }
    }
}
