package core.schoox.leaderboard;

import static fgu.schoox.FromLauncher.text;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.FromLauncher;
import fgu.schoox.OpenScreens;
import server.StubServer;

/** Part leaderboard against stubs/server, signed in from the launcher as learner@example.com: the boards and the games card. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardJobsTest {

    private StubServer server;
    private Application_Schoox app;

    private core.schoox.Activity_Home home;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    /** The leaderboard dashboard as the member's side-menu entry opens it. */
    private Activity_LeaderboardDashboard openDashboard() {
        // The entry sits in the member's own section, opened by tapping the member's row.
        FromLauncher.openAccountEntries(home);
        Activity_LeaderboardDashboard dashboard = (Activity_LeaderboardDashboard) FromLauncher.openMenu(home, "Leaderboard");
        waitUntil(() -> dashboard.findViewById(ViewIds.scrollView).getVisibility() == View.VISIBLE);
        return dashboard;
    }

    /** The side menu's dashboard shows the member's ranks; its Global Leaderboard card opens the academy's board, this month then all time. */
    @Test
    public void academyBoardFromDashboard() {
        Activity_LeaderboardDashboard dashboard = openDashboard();
        assertEquals("Alex Learner", ((TextView) dashboard.findViewById(ViewIds.userName)).getText().toString());
        // All time, learners: 740 (Maria), 420 (Alex), so second and 320 points to the top; first in Customer Service.
        assertEquals("2", ((TextView) dashboard.findViewById(ViewIds.generalRank)).getText().toString());
        assertEquals("320", ((TextView) dashboard.findViewById(ViewIds.generalPointsToTarget)).getText().toString());
        assertEquals("Customer Service", ((TextView) dashboard.findViewById(ViewIds.categoryName)).getText().toString());

        FromLauncher.tap(dashboard.findViewById(ViewIds.globalLeaderboardLayout));
        Activity_Leaderboard board = (Activity_Leaderboard) FromLauncher.next(dashboard);
        assertEquals(501, ((Activity_Leaderboard.LeaderboardState) board.getIntent().getSerializableExtra("state")).academyId);
        waitUntil(() -> board.findViewById(ViewIds.sz).getVisibility() == View.VISIBLE);
        RecyclerView rows = board.findViewById(ViewIds.vz);
        assertTrue(rows.getAdapter().getItemCount() > 0);
        // This month Maria Brooks leads with 160: her row shows its rank, name and points side by side.
        View first = FromLauncher.row(rows, 0);
        assertEquals("1", FromLauncher.read(first.findViewById(ViewIds.rankText)));
        assertEquals("Maria Brooks", FromLauncher.read(first.findViewById(ViewIds.nameText)));
        assertEquals("160", FromLauncher.read(first.findViewById(ViewIds.pointsText)));
        assertEquals(View.VISIBLE, board.findViewById(ViewIds.qq).getVisibility());
        assertFalse(((TextView) board.findViewById(ViewIds.YK)).getText().toString().isEmpty());

        FromLauncher.tap(board.findViewById(ViewIds.l1));
        assertTrue(((android.widget.ToggleButton) board.findViewById(ViewIds.l1)).isChecked());
        assertFalse(((android.widget.ToggleButton) board.findViewById(ViewIds.HJ)).isChecked());
        waitUntil(() -> board.findViewById(ViewIds.sz).getVisibility() == View.VISIBLE
                && board.findViewById(ViewIds.Iz).getVisibility() != View.VISIBLE);
        assertTrue(rows.getAdapter().getItemCount() > 0);
    }

    /** A leaderboard e-mail link for every academy (acadId 0) opens the overall board, whose Instructors toggle ranks the instructors. */
    @Test
    public void overallBoardByRole() {
        android.app.Activity link = FromLauncher.openLink("https://app.learning.example/leaderboard?acadId=0");
        waitUntil(link::isFinishing);
        Activity_LeaderboardDashboard dashboard = (Activity_LeaderboardDashboard) FromLauncher.next(link);
        waitUntil(() -> dashboard.findViewById(ViewIds.previewLayout).isShown());
        assertEquals("Maria Brooks", FromLauncher.read(FromLauncher.row(dashboard.findViewById(ViewIds.previewList), 0).findViewById(ViewIds.nameText)));

        FromLauncher.tap(dashboard.findViewById(ViewIds.instructorsToggle));
        assertTrue(((android.widget.ToggleButton) dashboard.findViewById(ViewIds.instructorsToggle)).isChecked());
        assertFalse(((android.widget.ToggleButton) dashboard.findViewById(ViewIds.learnersToggle)).isChecked());
        // No instructor has points: once the board is back, it has no ranking to preview.
        waitUntil(() -> dashboard.findViewById(ViewIds.roleToggles).isShown());
        assertFalse(dashboard.findViewById(ViewIds.previewLayout).isShown());
    }

    /** The dashboard's tabs are the academy's boards; the Contributors tab ranks contributors; a unit opens its local board. */
    @Test
    public void dashboardTabsAndUnitBoard() {
        Activity_LeaderboardDashboard dashboard = openDashboard();
        // This month, learners: Maria Brooks leads with 160.
        assertEquals("Maria Brooks", ((TextView) dashboard.findViewById(ViewIds.topRankedName)).getText().toString());
        RecyclerView tabs = dashboard.findViewById(ViewIds.leaderboardTabs);
        assertEquals(2, tabs.getAdapter().getItemCount());
        FromLauncher.tap(FromLauncher.row(tabs, 1).findViewById(ViewIds.t10));
        // Contributors this month: Priya Anand alone, 20; Alex is no contributor, so no general standing.
        waitUntil(() -> "Priya Anand".equals(((TextView) dashboard.findViewById(ViewIds.topRankedName)).getText().toString()));
        assertEquals("20", ((TextView) dashboard.findViewById(ViewIds.topRankedPoints)).getText().toString());
        assertEquals(View.GONE, dashboard.findViewById(ViewIds.generalLayout).getVisibility());

        waitUntil(() -> {
            RecyclerView units = dashboard.findViewById(ViewIds.unitList);
            return units.getAdapter() != null && units.getAdapter().getItemCount() == 2;
        });
        RecyclerView units = dashboard.findViewById(ViewIds.unitList);
        FromLauncher.tap(FromLauncher.row(units, 1));
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Activity_Leaderboard.class.getName(), open.getComponent().getClassName());
        Activity_Leaderboard.LeaderboardState state = (Activity_Leaderboard.LeaderboardState) open.getSerializableExtra("state");
        assertEquals(72, state.unitId);
        assertEquals("South Store", state.unitName);
        // The unit's board heads its ranking with the unit's name over its divider.
        Activity_Leaderboard board = (Activity_Leaderboard) FromLauncher.start(open);
        waitUntil(() -> board.findViewById(ViewIds.T10).getVisibility() == View.VISIBLE);
        assertEquals("South Store", ((TextView) FromLauncher.reachable(board.findViewById(ViewIds.m20))).getText().toString());
        FromLauncher.reachable(board.findViewById(ViewIds.nr));
    }

    /** Gamification: the home page's games card shows the member's level in the first game; picking another game loads its levels; the selector opens all games. */
    @Test
    public void gamesCardLevelsAndGameChoice() {
        waitUntil(() -> {
            View card = home.findViewById(31);
            return card != null && card.findViewById(ViewIds.current_level_title) != null;
        });
        View card = home.findViewById(31);
        // Safety Champion: 420 points, Guardian from 300, Champion from 600.
        assertEquals("Safety Champion", text(card, ViewIds.points_title));
        assertEquals("Guardian", text(card, ViewIds.current_level_title));
        assertEquals("2", text(card, ViewIds.current_level));
        assertEquals("420 pt", text(card, ViewIds.current_points));
        assertEquals("Champion", text(card, ViewIds.next_level_title));
        assertEquals("180 points to reach Champion", text(card, ViewIds.needs_text));
        // the two levels with the divider between them
        FromLauncher.reachable(card.findViewById(ViewIds.level_divider));

        FromLauncher.tap(card.findViewById(ViewIds.points_title));
        androidx.fragment.app.Fragment games = home.getSupportFragmentManager().findFragmentByTag("academy-homePage")
                .getChildFragmentManager().findFragmentByTag("gamification");
        app.gamification.ui.GameSelectionDialog dialog = null;
        for (androidx.fragment.app.Fragment f : games.getParentFragmentManager().getFragments()) {
            if (f instanceof app.gamification.ui.GameSelectionDialog) dialog = (app.gamification.ui.GameSelectionDialog) f;
        }
        RecyclerView list = dialog.getView().findViewById(ViewIds.recycler_view);
        View service = FromLauncher.row(list, 1);
        assertEquals("Service Star", text(service, ViewIds.game_title));
        FromLauncher.tap(service.findViewById(ViewIds.container));
        // Service Star: 120 points, Star from 100, Superstar from 500.
        waitUntil(() -> "Star".equals(text(card, ViewIds.current_level_title)));
        assertEquals("Service Star", text(card, ViewIds.points_title));
        assertEquals("380 points to reach Superstar", text(card, ViewIds.needs_text));

        FromLauncher.tap(card.findViewById(ViewIds.game_selector));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(core.schoox.profile.Activity_SystemBadges.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("games", false));
        assertEquals(1001L, open.getLongExtra("userId", 0));
    }

    /** Row position of the list listId in the home page's open sheet of this type. */
    private View sheetRow(Class<?> type, int listId, int position) {
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().findFragmentByTag("academy-homePage").getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return FromLauncher.row(f.getView().findViewById(listId), position);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Picking the other game on home's games card, then opening All games and coming back: the card still shows that game with its own levels and needs. */
    @Test
    public void gamesCardKeepsPickedGameBackOnHome() {
        waitUntil(() -> home.findViewById(31) != null && text(home.findViewById(31), ViewIds.current_level_title) != null);
        FromLauncher.tap(home.findViewById(31).findViewById(ViewIds.points_title));
        FromLauncher.tap(sheetRow(app.gamification.ui.GameSelectionDialog.class, ViewIds.recycler_view, 1).findViewById(ViewIds.container));
        waitUntil(() -> "Star".equals(text(home.findViewById(31), ViewIds.current_level_title)));
        FromLauncher.tap(home.findViewById(31).findViewById(ViewIds.game_selector));
        FromLauncher.next(home).finish();
        FromLauncher.returnTo(home);
        waitUntil(() -> home.findViewById(31) != null && text(home.findViewById(31), ViewIds.current_level_title) != null);
        assertEquals("Service Star", text(home.findViewById(31), ViewIds.points_title));
        assertEquals("Star", text(home.findViewById(31), ViewIds.current_level_title));
        assertEquals("380 points to reach Superstar", text(home.findViewById(31), ViewIds.needs_text));
    }

    /** Picking the Contributors board on home's leaderboard card, then opening View leaderboard and coming back: the card still shows that board, where Alex has no rank. */
    @Test
    public void leaderboardCardKeepsPickedBoardBackOnHome() {
        waitUntil(() -> home.findViewById(30) != null && text(home.findViewById(30), ViewIds.meRank) != null);
        assertEquals("3rd", text(home.findViewById(30), ViewIds.meRank));
        FromLauncher.tap(home.findViewById(30).findViewById(ViewIds.roleButton));
        FromLauncher.tap(sheetRow(leaderboard.LeaderboardPickerSheet.class, ViewIds.recyclerView, 1).findViewById(ViewIds.container));
        waitUntil(() -> "As Contributors".equals(text(home.findViewById(30), ViewIds.roleButton)));
        FromLauncher.tap(home.findViewById(30).findViewById(ViewIds.showMoreButton));
        FromLauncher.next(home).finish();
        FromLauncher.returnTo(home);
        waitUntil(() -> home.findViewById(30) != null && text(home.findViewById(30), ViewIds.meRank) != null);
        assertEquals("As Contributors", text(home.findViewById(30), ViewIds.roleButton));
        assertEquals("-", text(home.findViewById(30), ViewIds.meRank));
    }
}
