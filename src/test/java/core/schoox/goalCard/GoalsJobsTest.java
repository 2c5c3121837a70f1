package core.schoox.goalCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.model2.GoalList;
import app.model2.GoalListItem;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import goal.tasks.GoalTask;
import goal.tasks.GoalTasksResponse;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Part goals against stubs/server, signed in as learner@example.com (user 1001, academy 501): Q2
 * the goal card's tasks, deleting one, through GoalCardViewModel as the card drives it. Then the
 * rules the listing rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class GoalsJobsTest {

    private StubServer server;
    private GoalCardViewModel viewModel;

    @Before
    public void signIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = StubServer.start(0);
        Application_Schoox app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        SharedPreferences prefs = AppUtils.getPrefs(app);
        prefs.edit().putString("email", "learner@example.com").putString("password", "Passw0rd!").apply();
        assertTrue(ApiService.INSTANCE.sendLoginRequest(app));
        String academies = ApiService.INSTANCE.doGetRequest(AppUtils.baseUrl + "mobile/login.php?action=get_academies", true);
        prefs.edit().putString("newAcademiesJson", academies)
                .putString("userid", String.valueOf(new JSONObject(academies).getLong("userId"))).apply();
        viewModel = new GoalCardViewModel(app);
        viewModel.setGoalId(801);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void goalCardTasksThenDeleteOne() {
        GoalTasksResponse tasks = (GoalTasksResponse) load(viewModel.getTeamResult(), () -> viewModel.loadTeamGoalsWithProgress(0, null));
        assertEquals(3, tasks.getTasks().size());
        assertTrue(tasks.isCanEdit());
        GoalTask second = (GoalTask) tasks.getTasks().get(1);
        assertEquals("First aid course", second.getTitle());

        assertEquals(Boolean.TRUE, load(viewModel.getStatusData(), () -> viewModel.submitRemark(801, second.getId())));
        tasks = (GoalTasksResponse) load(viewModel.getTeamResult(), () -> viewModel.loadTeamGoalsWithProgress(0, null));
        assertEquals(2, tasks.getTasks().size());
    }

    @Test
    public void listedGoalsCarryCategoryNotesAndOwner() throws Exception {
        GoalList list = GoalList.fromJson(new JSONObject().put("data", new JSONObject().put("items", new JSONObject()
                .put("more", false).put("data", new org.json.JSONArray().put(new JSONObject().put("id", 5).put("title", "Sell more")
                        .put("notes", "weekly").put("category", "Sales").put("is_continuous", true)
                        .put("user", new JSONObject().put("id", 1001).put("name", "Alex Learner")))))).toString());
        GoalListItem goal = list.getItems().get(0);
        assertEquals("weekly", goal.getNotes());
        assertTrue(goal.hasCategoryIcon());
        assertTrue(goal.isContinuous());
        assertEquals("Alex Learner", goal.getUser().getName());
    }

    @Test
    public void aListedGoalWithoutUserIsDropped() throws Exception {
        assertEquals(null, GoalListItem.fromJson(new JSONObject().put("id", 5)));
        assertFalse(GoalListItem.fromJson(new JSONObject().put("user", new JSONObject())).hasCategoryIcon());
    }

    private static Object load(LiveData data, Runnable start) {
        final Object[] last = new Object[1];
        final boolean[] got = new boolean[1];
        Observer observer = value -> { last[0] = value; got[0] = true; };
        start.run();
        data.observeForever(observer);
        got[0] = false;
        waitUntil(() -> got[0] && last[0] != null);
        data.removeObserver(observer);
        return last[0];
    }

    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
