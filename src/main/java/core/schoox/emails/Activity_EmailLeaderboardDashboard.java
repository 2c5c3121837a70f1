/*
 * Reads the role, academy, user and board ids from arguments, a link or saved state. After the
 * academy check it starts the dashboard with them packed into a DashboardState, plus the board id
 * as a separate extra.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.leaderboard.Activity_LeaderboardDashboard;

/**
 * Opens the leaderboard dashboard of the academy named in a gamification push or e-mail link, at
 * the board (leaderboardId) the message is about, after the base activity has checked the login
 * session.
 */
public class Activity_EmailLeaderboardDashboard extends Activity_EmailBase {
    /**
     * Role passed to the dashboard as DashboardState.role; it is "learner" when neither the
     * arguments nor the link give one.
     */
    private String type;
    private int academyId;
    private long userId;
    private long leaderboardId;

    @Override
    protected Bundle buildArguments() {
        Bundle arguments = super.buildArguments();
        arguments.putString("type", type);
        arguments.putInt("academyId", academyId);
        arguments.putLong("userId", userId);
        arguments.putLong("leaderboardId", leaderboardId);
        return arguments;
    }

    @Override
    protected void onRetry() {
        // A failed check stops here without opening the dashboard.
        if (!checkAcademy(academyId)) {
            return;
        }
        openTarget();
    }

    @Override
    protected void openTarget() {
        super.openTarget();

        Activity_LeaderboardDashboard.DashboardState state = new Activity_LeaderboardDashboard.DashboardState();
        state.academyId = academyId;
        state.userId = userId;
        state.role = type;
        Intent intent = new Intent(this, Activity_LeaderboardDashboard.class);
        intent.putExtra("state", state);
        intent.putExtra("leaderboardId", leaderboardId);
        // The retry flag is read from the base class's own arguments. Only a retried open clears
        // the task; otherwise the dashboard opens on top of the current stack.
        if (super.buildArguments().getBoolean("retry")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        type = arguments.getString("type", "learner");
        academyId = arguments.getInt("academyId");
        userId = arguments.getLong("userId");
        leaderboardId = arguments.getLong("leaderboardId");
    }

    @Override
    protected void readUriArguments(Uri data) {
        super.readUriArguments(data);
        // Link keys differ from the bundle keys: acadId and gameId here map to academyId and
        // leaderboardId, and the int results of getIntParam are widened to long.
        type = data.getQueryParameter("type") != null ? data.getQueryParameter("type") : "learner";
        academyId = getIntParam(data, "acadId", -1);
        userId = getIntParam(data, "userId", 0);
        leaderboardId = getIntParam(data, "gameId", 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
        outState.putInt("academyId", academyId);
        outState.putLong("userId", userId);
        outState.putLong("leaderboardId", leaderboardId);
    }
}
