/*
 * Hosts a LeaderboardFragment in a container view. It logs an analytics event for the screen, then
 * takes a DashboardState and a leaderboard id from the saved bundle, or else from the intent
 * extras, and builds the fragment from the academy, course and role. The back button opens the
 * home screen and is hidden when the session reports that the leaderboard is hidden. The state and
 * id are saved again so recreation rebuilds the same fragment.
 */
package core.schoox.leaderboard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.NotificationHelper;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Analytics;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_LeaderboardDashboard extends SchooxActivity{

    private long leaderboardId;
    private Activity_LeaderboardDashboard.DashboardState dashboardState;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(LayoutIds2.activity_leaderboard_dashboard);

        Bundle params = new Bundle();
        params.putString("selected_screen", "leaderboard");
        Analytics.logEvent("pathway_screen", params);

        Bundle extras = getIntent().getExtras();

        // If neither bundle holds a state, this empty default is used, so the ids are 0 and the
        // role is null.
        dashboardState = new Activity_LeaderboardDashboard.DashboardState();

        // The saved bundle takes precedence over the extras; on first launch the extras must be
        // present, since they are read directly.
        if (savedState != null) {
            dashboardState = (Activity_LeaderboardDashboard.DashboardState) savedState.getSerializable("state");
            // A missing id defaults to 0 here, whereas Activity_Leaderboard defaults it to -1.
            leaderboardId = savedState.getLong("leaderboardId", 0L);
        } else if (extras.getSerializable("state") != null) {
            dashboardState = (Activity_LeaderboardDashboard.DashboardState) extras.getSerializable("state");
            leaderboardId = extras.getLong("leaderboardId", 0L);
        }
        LeaderboardFragment leaderboardFragment =
                LeaderboardFragment.newInstance(
                        new LeaderboardFragment.LeaderboardArgs(dashboardState.academyId, dashboardState. courseId, dashboardState.role),
                        leaderboardId
                );

        // This runs on every onCreate, recreation included, so the container always ends up with a
        // newly built fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.lb, leaderboardFragment);
        transaction.commit();

        ImageButton backButton = findViewById(ViewIds.Qm);
        backButton.setImageDrawable(AppUtils.getBackIcon());
        TextView title = findViewById(ViewIds.F7);
        title.setTextColor(AppUtils.getHeaderTextColor());
        title.setText(AppUtils.translate("Leaderboard"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationHelper.openHome(Activity_LeaderboardDashboard.this);
            }
        });
        backButton.setVisibility(Application_Schoox.getInstance().getSession().isLeaderboardHidden() ? View.GONE : View.VISIBLE);

        renderHeader("");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("leaderboardId", leaderboardId);
        outState.putSerializable("state", dashboardState);
    }

    /**
     * Only academyId, courseId and role are read in this class; userId and name are stored and
     * saved but not read here.
     */
    public static class DashboardState implements Serializable {
        public long academyId,courseId,userId;
        public String role;
        public String name;
    }

}
