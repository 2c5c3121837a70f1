package core.schoox.job_training_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import app.task.TaskEntry;
import app.task.TaskTrainerAdapter;
import app.task.TaskUpdate;
import app.task.UserTask;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Part ojt against stubs/server, signed in as learner@example.com (academy 501), who trains job
 * training 301 (seed/ojt.json): O1 a learner's tasks are listed and the learner signs one off; O2 the
 * trainer passes a pass/fail task and the reloaded list shows the pass.
 */
@RunWith(RobolectricTestRunner.class)
public class OjtJobsTest {

    private StubServer server;
    private Application_Schoox app;
    private SyraLorViewModel viewModel;
    private long academyId;

    @Before
    public void signIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = StubServer.start(0);
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        AppUtils.getPrefs(app).edit().putString("email", "learner@example.com").putString("password", "Passw0rd!").apply();
        AppUtils.setLoginState(app, 0);
        Activity_LoggingIn signingIn = Robolectric.buildActivity(Activity_LoggingIn.class, new Intent(app, Activity_LoggingIn.class)).setup().get();
        waitUntil(signingIn::isFinishing);
        assertTrue(AppUtils.isLoggedIn(app));
        viewModel = new SyraLorViewModel(app);
        academyId = app.getCurrentUser().getId();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void learnerSignsOffATask() {
        UserTask list = load(1001);
        assertEquals(3, list.getTasks().size());
        TaskEntry steam = list.getTasks().get(2);
        assertFalse(steam.getCompleted().isByStudentValue());

        viewModel.toggleTask(academyId, 301, 1001, steam.getId(), true, -1, 2, 1);
        waitUntil(() -> viewModel.traineeTaskResult.getValue() != null);
        TaskUpdate update = viewModel.traineeTaskResult.getValue();
        assertEquals(1, update.getCode());
        assertEquals(2, update.getTaskId());
        assertTrue(update.isCompletedByStudent());
        assertTrue(load(1001).getTasks().get(2).getCompleted().isByStudentValue());
    }

    @Test
    public void trainerPassesAPassFailTask() {
        TaskEntry shot = load(1002).getTasks().get(1);
        assertTrue(shot.isPassFail());

        viewModel.updateTaskResult(academyId, 301, 1002, shot.getId(), true, 100, 1, 1);
        waitUntil(() -> viewModel.trainerTaskResult.getValue() != null);
        TaskUpdate update = viewModel.trainerTaskResult.getValue();
        // Code 2 answers a scored mark; the score sent comes back in the user id slot.
        assertEquals(2, update.getCode());
        assertEquals(100, update.getUserId());
        assertEquals(1, update.getPosition());
        TaskEntry reloaded = load(1002).getTasks().get(1);
        assertTrue(reloaded.getCompleted().isByTrainerValue());
        assertEquals(100, reloaded.getScoreValue());
        assertEquals("Alex Learner", reloaded.getCompleted().getByTrainerName());
    }

    @Test
    public void revokedTrainerSignOffDropsTheScore() {
        viewModel.updateTaskResult(academyId, 301, 1002, 2, true, 0, 1, 1);
        waitUntil(() -> viewModel.trainerTaskResult.getValue() != null);
        UserTask list = load(1002);
        assertEquals(0, list.getTasks().get(1).getScoreValue());
        TaskTrainerAdapter adapter = new TaskTrainerAdapter();
        adapter.configure(app, list.getTasks(), list.getPerformances(), false, 301, 1002, "Barista",
                true, true, 1, (task, completed, score, position) -> { });

        viewModel.trainerTaskResult.setValue(null);
        viewModel.updateTaskResult(academyId, 301, 1002, 2, false, 0, 1, 1);
        waitUntil(() -> viewModel.trainerTaskResult.getValue() != null);
        adapter.applyTaskUpdate(viewModel.trainerTaskResult.getValue());
        // A revoked sign-off shows no result, not the Fail it carried.
        assertEquals(-1, list.getTasks().get(1).getScoreValue());
        assertFalse(list.getTasks().get(1).getCompleted().isByTrainerValue());
    }

    private UserTask load(long memberId) {
        viewModel.tasks.setValue(null);
        viewModel.loadTasks(academyId, memberId, 301, true, 1);
        waitUntil(() -> viewModel.tasks.getValue() != null);
        assertNotNull(viewModel.tasks.getValue());
        return viewModel.tasks.getValue();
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
