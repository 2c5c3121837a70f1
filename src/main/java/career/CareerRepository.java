/*
 * Runs the career-path server calls on AsyncTask threads and hands each result back through
 * LiveData. Each public static method creates an empty MutableLiveData, starts a task that builds
 * a GET URL from the ids, and returns the LiveData at once. The task parses the JSON reply in
 * doInBackground and posts it from onPostExecute. When there is no response or the reply is not
 * valid JSON, the posted value is null, so observers have to read null as failure.
 */
package career;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CareerRepository {

    /**
     * The LiveData stays empty until the task finishes. levelId is not sent to the server; it is
     * copied into the FollowResult so the caller gets back the level it asked for.
     */
    public static LiveData followPath(long userId, long academyId, long jobId, int levelId) {
        MutableLiveData<FollowResult> result = new MutableLiveData<>();
        new FollowPathTask(userId, academyId, jobId, levelId, result).execute();
        return result;
    }

    public static LiveData fetchEvleDor(long userId, long academyId, long jobId) {
        MutableLiveData<EvleDor> result = new MutableLiveData<>();
        new FetchEvleDorTask(userId, academyId, jobId, result).execute();
        return result;
    }

    /**
     * Posts true when the reply's "result" is "success" in any letter case. Any other value, or a
     * missing key, posts false. Posts null when there is no response or the JSON is bad.
     */
    public static LiveData unfollowPath(long userId, long academyId, long jobId) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        new UnfollowPathTask(userId, academyId, jobId, result).execute();
        return result;
    }

    /**
     * The list is paired with courseId so an observer can tell which course a reply belongs to.
     */
    public static LiveData fetchSkills(long userId, long academyId, long jobId, long courseId) {
        MutableLiveData<androidx.core.util.Pair<Long, List<Skill>>> result = new MutableLiveData<>();
        new FetchSkillsTask(userId, academyId, jobId, courseId, result).execute();
        return result;
    }

    private static class FollowPathTask extends AsyncTask<String, Void, FollowResult> {

        /**
         * The URL already carries a query, so each parameter is added with "&". For example,
         * userId 5 and jobId 9 give path.php?follow=true&userId=5&jobId=9.
         */
        String url = AppUtils.baseUrl + "academies/career/path.php?follow=true";
        private long userId;
        private long jobId;
        private int skillLevel;
        private MutableLiveData<FollowResult> callback;

        // the academy id is not part of the follow request
        FollowPathTask(long userId, long academyId, long jobId, int skillLevel, @NonNull MutableLiveData<FollowResult> callback) {
            this.userId = userId;
            this.jobId = jobId;
            this.skillLevel = skillLevel;
            this.callback = callback;
        }

        protected FollowResult request(String... input) {
            String response = ApiService.INSTANCE.doGetRequest(url + "&userId=" + userId + "&jobId=" + jobId, true);
            if (response != null) {
                try {
                    // optString defaults to "", so a missing "result" key gives a false result
                    // rather than an exception.
                    return new FollowResult("success".equalsIgnoreCase(new JSONObject(response).optString("result", "")), skillLevel);
                } catch (JSONException e) {
                }
            }
            // Reached when there is no response or a JSONException is thrown; the null is posted
            // unchanged.
            return null;
        }

        protected void deliverResult(FollowResult result) {
            // postValue hands the value to the main thread for observers of the LiveData returned
            // by followPath.
            callback.postValue(result);
        }

        @Override
        protected FollowResult doInBackground(String... input) {
            return request(input);
        }

        /**
         * Runs on the main thread after doInBackground returns, including when the result is null.
         */
        protected void onPostExecute(FollowResult result) {
            deliverResult(result);
        }
    }

    private static class FetchEvleDorTask extends AsyncTask<String, Void, EvleDor> {

        String url = AppUtils.baseUrl + "academies/career/actions.php?action=getEvleDor";
        private long userId;
        private long academyId;
        private long jobId;
        private MutableLiveData<EvleDor> callback;

        FetchEvleDorTask(long userId, long academyId, long jobId, @NonNull MutableLiveData<EvleDor> callback) {
            this.userId = userId;
            this.academyId = academyId;
            this.callback = callback;
            this.jobId = jobId;
        }

        /**
         * Missing "job" or "steps" keys do not fail here; EvleDor.fromJson leaves the job unset
         * and the steps empty.
         */
        protected EvleDor request(String... input) {
            String response = ApiService.INSTANCE.doGetRequest(url + "&acadId=" + academyId + "&userId=" + userId + "&jobId=" + jobId, true);
            if (response != null) {
                try {
                    // new JSONObject throws JSONException when the text is not a JSON object,
                    // which leads to the null below.
                    return EvleDor.fromJson(new JSONObject(response));
                } catch (JSONException e) {
                }
            }
            return null;
        }

        protected void deliverResult(EvleDor result) {
            callback.postValue(result);
        }

        @Override
        protected EvleDor doInBackground(String... input) {
            return request(input);
        }

        protected void onPostExecute(EvleDor result) {
            deliverResult(result);
        }
    }

    private static class UnfollowPathTask extends AsyncTask<String, Void, Boolean> {

        String url = AppUtils.baseUrl + "academies/career/actions.php?action=unfollowPath";

        private long userId;
        private long academyId;
        private long jobId;
        private MutableLiveData<Boolean> callback;

        UnfollowPathTask(long userId, long academyId, long jobId, @NonNull MutableLiveData<Boolean> callback) {
            this.userId = userId;
            this.academyId = academyId;
            this.jobId = jobId;
            this.callback = callback;
        }


        protected Boolean request(String... input) {
            String response = ApiService.INSTANCE.doGetRequest(url + "&acadId=" + academyId + "&userId=" + userId + "&jobId=" + jobId, true);
            if (response != null) {
                try {
                    // A plain false means the server answered without "success"; the null below
                    // means the call or the parsing failed.
                    return "success".equalsIgnoreCase(new JSONObject(response).optString("result", ""));
                } catch (JSONException e) {
                }
            }
            return null;
        }

        protected void deliverResult(Boolean result) {
            callback.postValue(result);
        }

        @Override
        protected Boolean doInBackground(String... input) {
            return request(input);
        }

        protected void onPostExecute(Boolean result) {
            deliverResult(result);
        }
    }

    private static class FetchSkillsTask extends AsyncTask<String, Void, androidx.core.util.Pair<Long, List<Skill>>> {

        String url = AppUtils.baseUrl + "academies/career/actions.php?action=viewCourseSkills";

        private long userId;
        private long academyId;
        private long jobId;
        private long courseId;
        private MutableLiveData<androidx.core.util.Pair<Long, List<Skill>>> callback;

        FetchSkillsTask(long userId, long academyId, long jobId, long courseId, @NonNull MutableLiveData<androidx.core.util.Pair<Long, List<Skill>>> callback) {
            this.userId = userId;
            this.academyId = academyId;
            this.jobId = jobId;
            this.courseId = courseId;
            this.callback = callback;
        }

        protected androidx.core.util.Pair<Long, List<Skill>> request(String... input) {
            String response = ApiService.INSTANCE.doGetRequest(url + "&acadId=" + academyId + "&userId=" + userId + "&jobId=" + jobId + "&courseId=" + courseId, true);
            if (response != null) {
                try {
                    List<Skill> skills = new ArrayList<>();
                    // getJSONArray throws when "skills" is missing or is not an array, so that
                    // reply ends as null, not as an empty list.
                    JSONArray arraySkills = new JSONObject(response).getJSONArray("skills");
                    for (int i = 0; i < arraySkills.length(); i++) {
                        skills.add(Skill.fromJson(arraySkills.optJSONObject(i)));
                    }
                    // courseId is taken from the task, not from the reply.
                    return new androidx.core.util.Pair<>(courseId, skills);
                } catch (JSONException e) {
                }
            }
            return null;
        }

        protected void deliverResult(androidx.core.util.Pair<Long, List<Skill>> result) {
            callback.postValue(result);
        }

        @Override
        protected androidx.core.util.Pair<Long, List<Skill>> doInBackground(String... input) {
            return request(input);
        }

        protected void onPostExecute(androidx.core.util.Pair<Long, List<Skill>> result) {
            deliverResult(result);
        }
    }
}
