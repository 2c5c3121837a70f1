/*
 * Loads the main leaderboard page for one academy in the background and reports it through a
 * LeaderboardCallback. doInBackground posts a set of form fields to the page action and parses the
 * reply with LeaderboardPage.fromJson, returning null when parsing throws. onPostExecute hands the
 * result to deliverResult, which calls onFailure for null and onSuccess otherwise. A cancelled
 * task reports only onTaskCancelled.
 */
package leaderboard2;

import android.os.AsyncTask;

import core.schoox.leaderboard.LeaderboardPage;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class MainLeaderboardTask extends AsyncTask<Void, Void, LeaderboardPage> {
    private final LeaderboardCallback callback;
    private final long academyId;

    public MainLeaderboardTask(long academyId, LeaderboardCallback callback) {
        this.academyId = academyId;
        this.callback = callback;
    }

    @Override
    protected LeaderboardPage doInBackground(Void ... params) {
        LeaderboardPage leaderboardPage;
        String BASE_URL = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getMain&page=leaderboard";
        HashMap<String, Object> postDataParams = new HashMap<>();
        // Only academyId varies between calls; each field below is a constant sent with every
        // request.
        postDataParams.put("academyId", String.valueOf(this.academyId));
        postDataParams.put("num", "");
        postDataParams.put("membersType", "undefined");
        postDataParams.put("sDropDowns[sType]", "0");
        postDataParams.put("sDropDowns[sAboveUnit]", "0");
        postDataParams.put("sDropDowns[sUnit]", "0");
        postDataParams.put("sDropDowns[sJob]", "0");
        postDataParams.put("order", "undefined");
        postDataParams.put("returnDropDowns", "1");
        postDataParams.put("which", "");
        postDataParams.put("firstTime", "1");
        postDataParams.put("import_log_id", "0");
        postDataParams.put("fetchSkills", "");
        postDataParams.put("noMembers", "1");
        String postResponse = ApiService.INSTANCE.doPostRequest(BASE_URL, 1, postDataParams, null, true);
        try {
            // Errors of any kind in parsing, not only JSONException, fall into the catch and
            // produce null.
            leaderboardPage = LeaderboardPage.fromJson(new JSONObject(postResponse));
        } catch (Throwable station) {
            leaderboardPage = null;
        }
        return leaderboardPage;
    }

    protected void deliverResult(LeaderboardPage result) {
        if(result == null) {
            this.callback.onFailure(MainLeaderboardTask.this, result);
        } else {
            this.callback.onSuccess(MainLeaderboardTask.this, result);
        }
    }

    @Override
    protected void onCancelled() {
        this.callback.onTaskCancelled(MainLeaderboardTask.this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(LeaderboardPage result) {
        deliverResult(result);
    }
}
