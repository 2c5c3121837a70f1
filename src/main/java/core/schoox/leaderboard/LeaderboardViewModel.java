package core.schoox.leaderboard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import core.schoox.utils.Application_Schoox;

import leaderboard2.LeaderboardCallback;
import leaderboard2.LeaderboardTask;
import leaderboard2.MainLeaderboardTask;

/**
 * Data of the leaderboard dashboard (LeaderboardFragment): the board of the signed-in user, the
 * units of a group board, and the requests to open a full board (Activity_Leaderboard).
 */
public class LeaderboardViewModel extends ViewModel {
    public final MutableLiveData<LeaderboardResponse> leaderboardData = new MutableLiveData<>();
    public final MutableLiveData<LeaderboardPage> tabData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public final MutableLiveData<Integer> errorState = new MutableLiveData<>();
    public final MutableLiveData<Activity_Leaderboard.LeaderboardState> filterRequest = new MutableLiveData<>();

    /**
     * Loads the board leaderboardId (-1: the overall board) of group groupId for the role type;
     * a group board showing its local ranking also loads the group's units.
     */
    public void loadLeaderboard(long leaderboardId, final long groupId, long categoryId, String type) {
        loading.setValue(true);
        String view = categoryId > 0 ? "categories" : "general";
        new LeaderboardTask(leaderboardId, groupId, Application_Schoox.getInstance().getUserId(), type, view, "month", categoryId, "academy", 0, -1, new LeaderboardCallback() {
            @Override
            public void onFailure(AsyncTask task, Object response) {
                loading.setValue(false);
                errorState.setValue(0);
            }

            @Override
            public void onTaskCancelled(AsyncTask task) {
                loading.setValue(false);
            }

            @Override
            public void onSuccess(AsyncTask task, Object response) {
                LeaderboardResponse board = (LeaderboardResponse) response;
                if (groupId != 0 && board.showLocal) loadUnits(groupId);
                loading.setValue(false);
                leaderboardData.setValue(board);
            }
        }).execute();
    }

    private void loadUnits(long groupId) {
        new MainLeaderboardTask(groupId, new LeaderboardCallback() {
            @Override
            public void onFailure(AsyncTask task, Object response) {
                errorState.setValue(0);
            }

            @Override
            public void onTaskCancelled(AsyncTask task) {
            }

            @Override
            public void onSuccess(AsyncTask task, Object response) {
                tabData.setValue((LeaderboardPage) response);
            }
        }).execute();
    }

    /**
     * Asks to open the full board of the group (group 0: the board of the role type) for the
     * current month.
     */
    public void loadLeaderboardForTab(long groupId, long categoryId, String type) {
        Activity_Leaderboard.LeaderboardState state = new Activity_Leaderboard.LeaderboardState();
        state.academyId = groupId;
        state.courseId = categoryId;
        state.role = type;
        state.period = "month";
        filterRequest.setValue(state);
    }

    /**
     * Asks to open the local board of unit unitId; aboveId is the unit level the units were
     * listed under.
     */
    public void requestLeaderboard(long groupId, long categoryId, String type, long aboveId, long unitId, String unitName) {
        Activity_Leaderboard.LeaderboardState state = new Activity_Leaderboard.LeaderboardState();
        state.academyId = groupId;
        state.courseId = categoryId;
        state.role = type;
        state.period = "month";
        state.groupId = aboveId;
        state.unitId = unitId;
        state.unitName = unitName;
        filterRequest.setValue(state);
    }
}
