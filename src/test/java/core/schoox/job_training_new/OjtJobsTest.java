package core.schoox.job_training_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static fgu.schoox.FromLauncher.waitUntil;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import app.task.TaskEntry;
import app.task.TaskTrainerAdapter;
import app.task.TaskUpdate;
import app.task.UserTask;
import core.schoox.Activity_Home;
import fgu.schoox.FromLauncher;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part ojt against stubs/server, academy 501's job training 301 (seed/ojt.json), which
 * learner@example.com learns and maria.trainer@example.com trains: O1 a learner's tasks are listed and
 * the learner signs one off; O2 the trainer passes a pass/fail task and the reloaded list shows the pass;
 * picks a member from the training's members, signs a task off and resets its e-signature; opens a
 * learner's past completions from home's trainings to sign off; grades a task by a performance level
 * and reads the levels' descriptions.
 */
@RunWith(RobolectricTestRunner.class)
public class OjtJobsTest {

    private StubServer server;
    private Application_Schoox app;
    private SyraLorViewModel viewModel;
    private long academyId;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
    }

    /** Signs the user in from the launcher and opens the side menu's On-the-Job Training. */
    private Activity_Home openTrainings(String email) {
        Activity_Home home = FromLauncher.signIn(email, "Passw0rd!");
        viewModel = new SyraLorViewModel(app);
        academyId = app.getCurrentUser().getId();
        FromLauncher.openMenu(home, "Training");
        FromLauncher.openMenu(home, "On-the-Job Training");
        return home;
    }

    /** Taps the training of the list; returns the screen it opens. */
    private static android.app.Activity openTraining(Activity_Home home) {
        RecyclerView list = home.findViewById(ViewIds.syraLorRecycler);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        FromLauncher.tapRow(list, "Barista on-the-job training");
        return FromLauncher.next(home);
    }

    /** Lays the screen out and waits until the view with this id is shown; returns it. */
    static View shown(android.app.Activity screen, int id) {
        waitUntil(() -> {
            View root = screen.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            View view = screen.findViewById(id);
            return view != null && view.isShown();
        });
        return screen.findViewById(id);
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    /** O1: the learner opens the training from the side menu, reads its progress and tasks and signs a task off on its screen. */
    @Test
    public void learnerSignsOffATask() {
        Activity_Home home = openTrainings("learner@example.com");
        android.app.Activity card = openTraining(home);
        TextView cover = (TextView) shown(card, ViewIds.cover_title);
        waitUntil(() -> "Barista on-the-job training".equals(cover.getText().toString()));
        ((androidx.viewpager2.widget.ViewPager2) card.findViewById(ViewIds.view_pager)).setCurrentItem(1, false);
        RecyclerView tasks = (RecyclerView) shown(card, ViewIds.TASKS_RECYCLER);
        waitUntil(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 3);
        FromLauncher.tapRow(tasks, "Grind the beans");
        android.app.Activity task = FromLauncher.next(card);
        assertEquals("Grind the beans", ((TextView) task.findViewById(ViewIds.titleText)).getText().toString());
        task.findViewById(ViewIds.actionFrame).performClick();
        waitUntil(() -> {
            for (org.json.JSONObject c : server.store().where("ojtCompletions", "userId", 1001)) {
                if (c.optLong("taskId") == 1 && c.optBoolean("byStudent")) return true;
            }
            return false;
        });
    }

    @Test
    public void trainerPassesAPassFailTask() {
        openTrainings("maria.trainer@example.com");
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
        assertEquals("Maria Trainer", reloaded.getCompleted().getByTrainerName());
    }

    @Test
    public void revokedTrainerSignOffDropsTheScore() {
        openTrainings("maria.trainer@example.com");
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

    /** As the trainer: Sam Secure picked from the training's members, the card's Tasks tab, the task's row tapped. */
    private Activity_SyraLorTaskTrainer openMembersTask(String title) {
        Activity_SyraLorMembers screen = (Activity_SyraLorMembers) openTraining(openTrainings("maria.trainer@example.com"));
        ListView list = screen.findViewById(ViewIds.memberList);
        waitUntil(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        View sam = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("Sam Secure", ((TextView) sam.findViewById(ViewIds.title)).getText().toString());
        sam.performClick();
        android.app.Activity card = FromLauncher.next(screen);
        // The tabs come with the card's header: the Tasks tab is picked once they are there.
        androidx.viewpager2.widget.ViewPager2 tabs = (androidx.viewpager2.widget.ViewPager2) shown(card, ViewIds.view_pager);
        waitUntil(() -> tabs.getAdapter() != null && tabs.getAdapter().getItemCount() > 1);
        tabs.setCurrentItem(1, false);
        RecyclerView rows = (RecyclerView) shown(card, ViewIds.TASKS_RECYCLER);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        FromLauncher.tapRow(rows, title);
        return (Activity_SyraLorTaskTrainer) FromLauncher.next(card);
    }

    /** O2: the trainer picks a member of the training, signs a task off and resets its e-signature. */
    @Test
    public void trainerSignsOffAMembersTaskAndResetsTheSignature() {
        Activity_SyraLorTaskTrainer task = openMembersTask("Steam milk");
        assertEquals("Steam milk", ((TextView) task.findViewById(ViewIds.titleText)).getText().toString());
        assertEquals(View.VISIBLE, task.findViewById(ViewIds.coachResetButton).getVisibility());

        task.findViewById(ViewIds.checkbox_container).performClick();
        waitUntil(() -> ((TextView) task.findViewById(ViewIds.trainerText)).getText().toString().startsWith("Signed by Maria Trainer"));
        assertTrue(load(1002).getTasks().get(2).getCompleted().isByTrainerValue());

        task.findViewById(ViewIds.coachResetButton).performClick();
        waitUntil(() -> task.findViewById(ViewIds.coachResetButton).getVisibility() == View.GONE);
        assertEquals("", server.store().byId("ojtCompletions", 2).optString("signatureFile"));
    }

    /**
     * O2: the trainer opens a training of home's "to sign off" block, picks a learner with earlier
     * completions, and the card's past-completions button lists them.
     */
    @Test
    public void pastCompletionsListTheEarlierSignOffs() {
        Activity_Home home = FromLauncher.signIn("maria.trainer@example.com", "Passw0rd!");
        // HomePageFragment gives each block's frame its block type as id: 26, trainings to sign off.
        RecyclerView block = (RecyclerView) shown(home, 26).findViewById(ViewIds.recyclerView);
        FromLauncher.tapRow(block, "Barista on-the-job training");
        android.app.Activity members = FromLauncher.next(home);
        RecyclerView learners = (RecyclerView) shown(members, ViewIds.member_list);
        waitUntil(() -> learners.getAdapter() != null && learners.getAdapter().getItemCount() == 2);
        FromLauncher.tapRow(learners, "Sam Rivera");
        android.app.Activity card = FromLauncher.next(members);
        shown(card, ViewIds.past_completions_button).performClick();
        android.app.Activity screen = FromLauncher.next(card);
        waitUntil(() -> {
            RecyclerView list = screen.findViewById(ViewIds.pastCompletionsList);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        RecyclerView list = screen.findViewById(ViewIds.pastCompletionsList);
        RecyclerView.ViewHolder grind = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(grind, 0);
        assertEquals("Grind the beans", ((TextView) grind.itemView.findViewById(ViewIds.taskTitle)).getText().toString());
        assertEquals("Meets expectations", ((TextView) grind.itemView.findViewById(ViewIds.performanceValue)).getText().toString());
        assertEquals("grind-check-1002.pdf", ((TextView) grind.itemView.findViewById(ViewIds.uploadedFileName)).getText().toString());
    }

    /** O2: the trainer grades a task by a performance level of the training and reads the levels' descriptions. */
    @Test
    public void trainerPicksAPerformanceLevelAndReadsTheLevels() {
        Activity_SyraLorTaskTrainer task = openMembersTask("Grind the beans");
        TextView level = task.findViewById(ViewIds.performanceDetailText);
        assertEquals(View.VISIBLE, task.findViewById(ViewIds.performanceLayout).getVisibility());
        assertEquals("--", level.getText().toString());

        task.findViewById(ViewIds.performanceDetailMainLayout).performClick();
        ListView levels = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, levels.getAdapter().getCount());
        levels.performItemClick(levels.getAdapter().getView(2, null, levels), 2, 2);
        waitUntil(() -> level.getText().toString().equals("Meets expectations"));
        assertEquals(12, server.store().byId("ojtCompletions", 1).optLong("performanceId"));

        task.findViewById(ViewIds.infoIcon).performClick();
        android.app.Activity info = FromLauncher.next(task);
        RecyclerView list = info.findViewById(ViewIds.performanceLevelsList);
        assertEquals(3, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder meets = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(meets, 1);
        assertEquals("Level 2 - Meets expectations", ((TextView) meets.itemView.findViewById(ViewIds.level_title)).getText().toString());
        assertEquals("Finishes the task alone, to standard.", ((TextView) meets.itemView.findViewById(ViewIds.level_description)).getText().toString());
    }

    private UserTask load(long memberId) {
        viewModel.tasks.setValue(null);
        viewModel.loadTasks(academyId, memberId, 301, true, 1);
        waitUntil(() -> viewModel.tasks.getValue() != null);
        assertNotNull(viewModel.tasks.getValue());
        return viewModel.tasks.getValue();
    }
}
