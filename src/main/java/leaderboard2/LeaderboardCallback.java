/*
 * Three hooks through which leaderboard tasks report success, failure or cancellation, each
 * passing back the task itself.
 */
package leaderboard2;

import android.os.AsyncTask;

public interface LeaderboardCallback {
    public void onFailure(AsyncTask task, Object response);
    public void onTaskCancelled(AsyncTask task);
    public void onSuccess(AsyncTask task, Object response);
}
