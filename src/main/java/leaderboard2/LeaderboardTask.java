/*
 * Fetches one leaderboard from the server on a background thread and hands the parsed result to a
 * LeaderboardCallback. The constructor fixes every request parameter, and doInBackground turns
 * them into a POST body, sends it through ApiService and parses the reply with
 * LeaderboardResponse.fromJson. onPostExecute routes the result through deliverResult, which picks
 * onSuccess or onFailure with a null check. A cancelled task reports through onTaskCancelled
 * instead. Every callback receives the task itself, so the listener can match it against its own
 * bookkeeping.
 */
package leaderboard2;

import android.os.AsyncTask;

import core.schoox.leaderboard.LeaderboardResponse;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class LeaderboardTask extends AsyncTask<Void, Void, LeaderboardResponse> {
    private final LeaderboardCallback callback;
    private final long academyId;
    private final long userId;
    private final String type;
    private long leaderboardId;
    private final String view;
    private final String period;
    private final long categoryId;
    private final String filter;
    private final long aboveId;
    private final long unitId;

    public LeaderboardTask(long leaderboardId, long academyId, long userId, String type, String view, String period, long categoryId, String filter, long aboveId, long unitId, LeaderboardCallback callback) {
        this.academyId = academyId;
        this.userId = userId;
        this.type = type;
        this.view = view;
        this.period = period;
        this.categoryId = categoryId;
        this.filter = filter;
        this.aboveId = aboveId;
        this.unitId = unitId;
        this.callback = callback;
        this.leaderboardId = leaderboardId;
    }

    @Override
    protected LeaderboardResponse doInBackground(Void ... params) {
        LeaderboardResponse leaderboardResponse;
        String BASE_URL = AppUtils.baseUrl + "gamification/actions/index.php";
        HashMap<String, Object> postDataParams = new HashMap<>();
        // academyId is sent here only when positive, but it still goes into params[academyId]
        // below whenever a leaderboard id is given.
        if(this.academyId > 0) {
            postDataParams.put("academyId", String.valueOf(this.academyId));
        }
        postDataParams.put("userId", String.valueOf(this.userId));
        postDataParams.put("type", this.type);
        postDataParams.put("view", this.view);
        postDataParams.put("period", this.period);
        // Negative category ids are clamped to 0, so a -1 meaning no category is sent as "0".
        postDataParams.put("categoryId", String.valueOf(this.categoryId > 0 ? this.categoryId : 0));
        postDataParams.put("filter", this.filter);
        postDataParams.put("aboveId", String.valueOf(this.aboveId));
        if(this.unitId > 0) {
            postDataParams.put("unitId", String.valueOf(unitId));
        }
        postDataParams.put("action", "leaderboard");
        // A leaderboardId of 0 or more adds three keys; -1 or lower sends the request without a
        // specific leaderboard.
        if(this.leaderboardId > -1) {
            postDataParams.put("leaderboardId", String.valueOf(this.leaderboardId));
            postDataParams.put("params[academyId]", String.valueOf(this.academyId));
            postDataParams.put("params[leaderboard]", String.valueOf(this.leaderboardId));
        }
        String postResponse = ApiService.INSTANCE.doPostRequest(BASE_URL, 1, postDataParams, null, true);
        try {
            JSONObject jsonObject = new JSONObject(postResponse);
            leaderboardResponse = LeaderboardResponse.fromJson(jsonObject);
        } catch (Throwable station) {
            leaderboardResponse = null;
        }
        return leaderboardResponse;
    }

    protected void deliverResult(LeaderboardResponse result) {
        // Null goes to onFailure as the response argument, and only a non-null response reaches
        // onSuccess.
        if(result == null) this.callback.onFailure(LeaderboardTask.this, result);
        else this.callback.onSuccess(LeaderboardTask.this, result);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask skips onPostExecute for cancelled tasks, so this is the only callback the
        // listener gets for them.
        this.callback.onTaskCancelled(LeaderboardTask.this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(LeaderboardResponse result) {
        deliverResult(result);
    }
}
