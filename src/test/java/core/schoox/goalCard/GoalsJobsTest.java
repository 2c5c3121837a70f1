package core.schoox.goalCard;

import static fgu.schoox.FromLauncher.findText;
import static fgu.schoox.FromLauncher.fragment;
import static fgu.schoox.FromLauncher.tap;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.model2.GoalList;
import app.model2.GoalListItem;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part goals against stubs/server, signed in from the launcher as learner@example.com (user
 * 1001, academy 501): My, Teams and Organizational Goals from home's side menu, and a team
 * member's goals on Activity_TeamGoals; the goal card opened from My Goals (its manage tab deletes
 * the goal), progress updated on its About tab, its tasks (a new task's title and description,
 * deleting one), a link added to its materials, archiving, a chat message and the cascaded goals.
 * Then the rules the listing rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class GoalsJobsTest {

    private StubServer server;
    private core.schoox.Activity_Home home;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        AppUtils.setCustomDomain(server.url());
        home = fgu.schoox.FromLauncher.signIn("learner@example.com", "Passw0rd!");
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    /** Home's side menu opens My Goals, Organizational Goals and Teams Goals, each listing its goals or members. */
    @Test
    public void myTeamAndOrganisationalGoalsFromTheSideMenu() {
        fgu.schoox.FromLauncher.openMenu(home, "Goals");
        fgu.schoox.FromLauncher.openMenu(home, "My Goals");
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(app.resources2.ViewIds.schooxFrame) instanceof core.schoox.goalListing.GoalListingFragment);
        androidx.recyclerview.widget.RecyclerView mine = home.findViewById(app.resources2.ViewIds.xr);
        waitUntil(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() >= 2 && laidOut(mine) && findText(mine, "Raise store NPS") != null);
        assertNotNull(findText(mine, "Finish safety certification"));
        assertNull(findText(mine, "Train two new hires"));
        // The search field, beside the sort button (no filter here): a word of a title narrows the list.
        mine.requestLayout(); // laidOut placed the list alone: the window places it below the field again
        fgu.schoox.FromLauncher.type(home.findViewById(app.resources2.ViewIds.qE), "safety");
        fgu.schoox.FromLauncher.pause(1100);
        waitUntil(() -> laidOut(mine) && findText(mine, "Raise store NPS") == null && findText(mine, "Finish safety certification") != null);
        assertEquals("Finish safety certification", fgu.schoox.FromLauncher.read(findText(mine, "Finish safety certification")));

        fgu.schoox.FromLauncher.openMenu(home, "Organizational Goals");
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(app.resources2.ViewIds.schooxFrame) instanceof core.schoox.goalListing.GoalsListingFragment);
        androidx.recyclerview.widget.RecyclerView org = home.findViewById(app.resources2.ViewIds.goalsRecycler);
        waitUntil(() -> org.getAdapter() != null && org.getAdapter().getItemCount() > 0 && laidOut(org) && findText(org, "Raise store NPS") != null);
        assertNull(findText(org, "Finish safety certification"));

        fgu.schoox.FromLauncher.openMenu(home, "Teams Goals");
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(app.resources2.ViewIds.schooxFrame) instanceof core.schoox.goalListing.TeamGoalsFragment);
        androidx.recyclerview.widget.RecyclerView team = home.findViewById(app.resources2.ViewIds.goals_list);
        // One team member, Nora Peer (1503), has goals.
        waitUntil(() -> team.getAdapter() != null && team.getAdapter().getItemCount() == 1 && laidOut(team) && findText(team, "Nora Peer") != null);
        android.view.View teams = home.getSupportFragmentManager().findFragmentById(app.resources2.ViewIds.schooxFrame).getView();
        team.requestLayout(); // as above
        // Its search field: a word that no member's name or goal holds leaves no member; Nora's name lists her again.
        fgu.schoox.FromLauncher.type(teams.findViewById(app.resources2.ViewIds.search_edit_text), "Quokka");
        fgu.schoox.FromLauncher.pause(1100);
        waitUntil(() -> fgu.schoox.FromLauncher.findShown(teams, "No employees to show") != null);
        fgu.schoox.FromLauncher.type(teams.findViewById(app.resources2.ViewIds.search_edit_text), "Nora");
        fgu.schoox.FromLauncher.pause(1100);
        waitUntil(() -> team.isShown() && laidOut(team) && findText(team, "Nora Peer") != null);
        // Its sort and filter: Status "In progress" leaves no member, Nora's one goal being completed.
        team.requestLayout(); // as above
        tap(teams.findViewById(app.resources2.ViewIds.sort_filter_button));
        android.app.Dialog filters = ShadowDialog.getLatestDialog();
        fgu.schoox.FromLauncher.clickText(filters.getWindow().getDecorView(), "In progress");
        tap(filters.findViewById(app.resources2.ViewIds.applyButton));
        waitUntil(() -> fgu.schoox.FromLauncher.findShown(teams, "No employees to show") != null);
        assertFalse(team.isShown());
    }

    /** A goal's e-mail link that names no academy opens that goal's card. */
    @Test
    public void goalLinkWithoutAcademyOpensTheGoal() {
        android.app.Activity link = fgu.schoox.FromLauncher.openLink("https://app.learning.example/goal?goalId=801");
        waitUntil(link::isFinishing);
        Activity_GoalCard card = (Activity_GoalCard) fgu.schoox.FromLauncher.next(link);
        assertEquals(801L, card.getIntent().getLongExtra("goal_id", 0));
        waitUntil(() -> findText(card.getWindow().getDecorView(), "Finish safety certification") != null);
    }

    /** A goal tapped in My Goals opens its card; the card's manage tab deletes the goal. */
    @Test
    public void goalCardFromMyGoalsDeletesTheGoal() {
        fgu.schoox.FromLauncher.openMenu(home, "Goals");
        fgu.schoox.FromLauncher.openMenu(home, "My Goals");
        waitUntil(() -> home.findViewById(app.resources2.ViewIds.xr) != null);
        androidx.recyclerview.widget.RecyclerView mine = home.findViewById(app.resources2.ViewIds.xr);
        waitUntil(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() >= 2 && laidOut(mine) && findText(mine, "Finish safety certification") != null);
        tap(fgu.schoox.FromLauncher.row(mine, 0));
        android.content.Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_GoalCard.class.getName(), opened.getComponent().getClassName());
        assertEquals(801, opened.getLongExtra("goal_id", 0));

        Activity_GoalCard card = org.robolectric.Robolectric.buildActivity(Activity_GoalCard.class, opened).setup().get();
        androidx.viewpager.widget.ViewPager pager = card.findViewById(app.resources2.ViewIds.goalViewPager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View delete = card.findViewById(app.resources2.ViewIds.delete_button);
        waitUntil(delete::isEnabled);
        assertNotNull(findText(card.findViewById(app.resources2.ViewIds.delete_container), "Delete goal"));
        tap(delete);
        confirm();
        waitUntil(card::isFinishing);
        assertEquals(null, server.store().byId("goals", 801));
    }

    /** Progress: Update Goal Status on the card's About tab saves the new percentage. */
    @Test
    public void goalProgressIsUpdatedFromTheCard() {
        Activity_GoalCard card = openCard(myGoals(), "Finish safety certification");
        waitUntil(() -> laidOut(card.getWindow().getDecorView()) && fgu.schoox.FromLauncher.findText(card.getWindow().getDecorView(), "Update Goal Status") != null
                && fgu.schoox.FromLauncher.findText(card.getWindow().getDecorView(), "Update Goal Status").isShown()
                // the card binds the goal (and the button's listener) once its details arrive
                && fgu.schoox.FromLauncher.findText(card.getWindow().getDecorView(), "Update Goal Status").hasOnClickListeners());
        tap(fgu.schoox.FromLauncher.findText(card.getWindow().getDecorView(), "Update Goal Status"));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(app.resources2.ViewIds.textview_value)).setText("70");
        tap(dialog.findViewById(app.resources2.ViewIds.textview_ok));
        waitUntil(() -> server.store().byId("goals", 801).optLong("progress") == 70);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(card.isFinishing());
    }

    /** Create task: the card's Tasks tab's "+" opens a new task, which keeps the typed name as its title and the typed description; Save waits for a name. */
    @Test
    public void newTaskKeepsItsTitleAndDescription() {
        Activity_GoalCard card = openCard(myGoals(), "Finish safety certification");
        ((androidx.viewpager.widget.ViewPager) card.findViewById(app.resources2.ViewIds.goalViewPager)).setCurrentItem(1);
        waitUntil(() -> fragment(card, goal.tasks.GoalTasksFragment.class).getView().findViewById(app.resources2.ViewIds.fab).isShown());
        tap(fragment(card, goal.tasks.GoalTasksFragment.class).getView().findViewById(app.resources2.ViewIds.fab));
        android.app.Activity screen = fgu.schoox.FromLauncher.start(shadowOf(card).getNextStartedActivityForResult().intent);
        android.widget.EditText name = screen.findViewById(app.resources2.ViewIds.nameInput);
        android.widget.Button save = fgu.schoox.FromLauncher.find(screen.getWindow().getDecorView(), android.widget.Button.class);
        ((android.widget.EditText) screen.findViewById(app.resources2.ViewIds.descriptionInput)).setText("Ask the store manager");
        assertFalse(save.isEnabled());
        name.setText("Book the ladder course");
        assertTrue(save.isEnabled());
        tap(save);
        waitUntil(screen::isFinishing);
        JSONObject saved = server.store().first("goalTasks", "title", "Book the ladder course");
        assertEquals("Ask the store manager", saved.optString("description"));
    }

    /** Materials: a link added on the card's links screen is attached to the goal and listed. */
    @Test
    public void linkAddedToTheGoalsMaterials() {
        // The card's About tab: the links' "View More".
        Activity_GoalCard card = openCard(myGoals(), "Finish safety certification");
        android.view.View links = card.findViewById(app.resources2.ViewIds.goalLinksLayout);
        waitUntil(() -> fgu.schoox.FromLauncher.findShown(links, "View More") != null);
        fgu.schoox.FromLauncher.clickText(links, "View More");
        Activity_EditGoalMaterials screen = (Activity_EditGoalMaterials) fgu.schoox.FromLauncher.next(card);
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(app.resources2.ViewIds.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        tap(screen.findViewById(app.resources2.ViewIds.addButton));
        LinkFetchDialog dialog = (LinkFetchDialog) screen.getSupportFragmentManager().findFragmentByTag(LinkFetchDialog.TAG);
        ((android.widget.EditText) dialog.getDialog().findViewById(app.resources2.ViewIds.linkInput)).setText("https://www.example.com/ladder-guide");
        tap(dialog.getDialog().findViewById(app.resources2.ViewIds.fetchButton));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, server.store().where("goalLinks", "goalId", 801).size());
    }

    /** The card turned as the phone turns, its manage tab's image button still asks for a picture. */
    @Test
    public void turnedCardStillEditsTheGoalImage() {
        Activity_GoalCard card = fgu.schoox.FromLauncher.turned(openCard(myGoals(), "Finish safety certification"));
        tap(manageButton(card, app.resources2.ViewIds.edit_image_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(card).getLastRequestedPermission() != null || shadowOf(card).getNextStartedActivityForResult() != null);
    }

    /** Tasks: the card's Tasks tab lists the goal's three tasks; one deleted from its row stays gone when the card opens again. */
    @Test
    public void goalCardTasksThenDeleteOne() {
        androidx.recyclerview.widget.RecyclerView mine = myGoals();
        androidx.recyclerview.widget.RecyclerView tasks = tasksTab(openCard(mine, "Finish safety certification"), 3);
        android.view.View second = fgu.schoox.FromLauncher.row(tasks, 1);
        assertNotNull(findText(second, "First aid course"));
        tap(second.findViewById(app.resources2.ViewIds.deleteButton));
        // The delete goes to the server once the snackbar's time to undo it has passed.
        waitUntil(() -> server.store().where("goalTasks", "goalId", 801).size() == 2, java.time.Duration.ofMillis(500), 10000);

        androidx.recyclerview.widget.RecyclerView again = tasksTab(openCard(mine, "Finish safety certification"), 2);
        laidOut(again);
        assertNull(findText(again, "First aid course"));
        assertNotNull(findText(again, "Ladder safety course"));
    }

    /** Tasks: a task deleted and brought back with Undo stays when another task is deleted right after. */
    @Test
    public void undoneTaskStaysWhenAnotherIsDeleted() {
        Activity_GoalCard card = openCard(myGoals(), "Finish safety certification");
        androidx.recyclerview.widget.RecyclerView tasks = tasksTab(card, 3);
        tap(fgu.schoox.FromLauncher.row(tasks, 1).findViewById(app.resources2.ViewIds.deleteButton)); // First aid course
        waitUntil(() -> tasks.getAdapter().getItemCount() == 2);
        tap(card.findViewById(com.google.android.material.R.id.snackbar_action));
        waitUntil(() -> tasks.getAdapter().getItemCount() == 3);
        android.view.View ladder = fgu.schoox.FromLauncher.row(tasks, 2);
        assertNotNull(findText(ladder, "Ladder safety course"));
        tap(ladder.findViewById(app.resources2.ViewIds.deleteButton));
        waitUntil(() -> server.store().byId("goalTasks", 3) == null, java.time.Duration.ofMillis(500), 10000);
        assertNotNull(server.store().byId("goalTasks", 2));
    }

    @Test
    public void teamGoalsScreenListsTheMembersGoals() {
        // Teams Goals from home's side menu: the team member's row opens the member's goals.
        fgu.schoox.FromLauncher.openMenu(home, "Goals");
        fgu.schoox.FromLauncher.openMenu(home, "Teams Goals");
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(app.resources2.ViewIds.schooxFrame) instanceof core.schoox.goalListing.TeamGoalsFragment);
        androidx.recyclerview.widget.RecyclerView team = home.findViewById(app.resources2.ViewIds.goals_list);
        waitUntil(() -> team.getAdapter() != null && team.getAdapter().getItemCount() == 1);
        fgu.schoox.FromLauncher.tapRow(team, "Nora Peer");
        android.app.Activity screen = fgu.schoox.FromLauncher.next(home);
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(app.resources2.ViewIds.goalsList);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        fgu.schoox.FromLauncher.layOut(list);
        assertNotNull(findText(list, "Train two new hires"));
        waitUntil(() -> ((android.widget.ImageView) screen.findViewById(app.resources2.ViewIds.block_arrow)).getImageAlpha() == 0); // the pillars drawer's one block: no arrow
    }

    /** Chat: the card's chat offers the goal's other people (not its owner, the user) as recipients; a message sent shows in it. */
    @Test
    public void newChatMessageReachesTheServerAndShows() {
        Activity_GoalCard card = openCard(myGoals(), "Finish safety certification");
        androidx.viewpager.widget.ViewPager pager = card.findViewById(app.resources2.ViewIds.goalViewPager);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        goal.tasks.PostsFragment chat = (goal.tasks.PostsFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        androidx.recyclerview.widget.RecyclerView messages = fgu.schoox.FromLauncher.find(chat.getView(), androidx.recyclerview.widget.RecyclerView.class);
        waitUntil(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1);
        tap(chat.getView().findViewById(app.resources2.ViewIds.fab));
        android.content.Intent write = shadowOf(card).getNextStartedActivityForResult().intent;
        android.app.Activity screen = fgu.schoox.FromLauncher.start(write);
        androidx.recyclerview.widget.RecyclerView to = screen.findViewById(app.resources2.ViewIds.listView);
        assertEquals(1, to.getAdapter().getItemCount());
        assertEquals("Maria Trainer", ((android.widget.TextView) fgu.schoox.FromLauncher.bind(to, 0).itemView.findViewById(app.resources2.ViewIds.nameText)).getText().toString());
        ((android.widget.EditText) screen.findViewById(app.resources2.ViewIds.messageInput)).setText("Keep it up");
        android.widget.Button send = fgu.schoox.FromLauncher.find(screen.getWindow().getDecorView(), android.widget.Button.class);
        tap(send);
        waitUntil(screen::isFinishing);
        shadowOf(card).receiveResult(write, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitUntil(() -> messages.getAdapter().getItemCount() == 2 && laidOut(messages) && findText(messages, "Keep it up") != null);
        assertEquals(1501, server.store().first("goalMessages", "text", "Keep it up").optLong("toId"));
    }

    /** The card's manage tab archives the goal; opened again from My Goals, the card offers Restore, which restores it. */
    @Test
    public void archivedGoalIsRestoredFromTheCard() {
        androidx.recyclerview.widget.RecyclerView mine = myGoals();
        Activity_GoalCard card = openCard(mine, "Finish safety certification");
        tap(manageButton(card, app.resources2.ViewIds.archive_button));
        confirm();
        waitUntil(card::isFinishing);
        assertTrue(server.store().byId("goals", 801).optBoolean("isArchived"));

        Activity_GoalCard again = openCard(mine, "Finish safety certification");
        android.view.View restore = manageButton(again, app.resources2.ViewIds.restore_button);
        assertTrue(again.findViewById(app.resources2.ViewIds.restore_container).isShown());
        assertFalse(again.findViewById(app.resources2.ViewIds.archive_container).isShown());
        tap(restore);
        confirm();
        waitUntil(again::isFinishing);
        assertFalse(server.store().byId("goals", 801).optBoolean("isArchived"));
    }

    /** My Goals from home's side menu, its goals listed. */
    private androidx.recyclerview.widget.RecyclerView myGoals() {
        fgu.schoox.FromLauncher.openMenu(home, "Goals");
        fgu.schoox.FromLauncher.openMenu(home, "My Goals");
        waitUntil(() -> home.findViewById(app.resources2.ViewIds.xr) != null);
        androidx.recyclerview.widget.RecyclerView mine = home.findViewById(app.resources2.ViewIds.xr);
        waitUntil(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() >= 2 && laidOut(mine) && findText(mine, "Finish safety certification") != null);
        return mine;
    }

    /** The card of the listed goal with this title, tapped in the list, its tabs loaded. */
    private Activity_GoalCard openCard(androidx.recyclerview.widget.RecyclerView list, String title) {
        waitUntil(() -> laidOut(list) && list.isShown() && findText(list, title) != null);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), title) != null) {
                tap(list.getChildAt(i));
                break;
            }
        }
        Activity_GoalCard card = (Activity_GoalCard) fgu.schoox.FromLauncher.next(home);
        androidx.viewpager.widget.ViewPager pager = card.findViewById(app.resources2.ViewIds.goalViewPager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        return card;
    }

    /** The card's Tasks tab, once its list shows count tasks. */
    private static androidx.recyclerview.widget.RecyclerView tasksTab(Activity_GoalCard card, int count) {
        ((androidx.viewpager.widget.ViewPager) card.findViewById(app.resources2.ViewIds.goalViewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView list = fragment(card, goal.tasks.GoalTasksFragment.class).getView().findViewById(app.resources2.ViewIds.secondaryList);
        waitUntil(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The manage tab's button with this id, once the card has bound the goal to it. */
    private static android.view.View manageButton(Activity_GoalCard card, int id) {
        androidx.viewpager.widget.ViewPager pager = card.findViewById(app.resources2.ViewIds.goalViewPager);
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> card.findViewById(id) != null && card.findViewById(id).isEnabled());
        return card.findViewById(id);
    }

    /** Answers the card's confirmation with OK. */
    private static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        tap(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void cascadedGoalsListTheGoalsBelowTheCard() {
        // The card's About tab: its "Cascaded Goals" header.
        Activity_GoalCard card = openCard(myGoals(), "Raise store NPS");
        waitUntil(() -> fgu.schoox.FromLauncher.findShown(card.getWindow().getDecorView(), "Cascaded Goals") != null);
        fgu.schoox.FromLauncher.clickText(card.getWindow().getDecorView(), "Cascaded Goals");
        android.app.Activity screen = fgu.schoox.FromLauncher.next(card);
        assertEquals(Activity_CascadedGoals.class, screen.getClass());
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(app.resources2.ViewIds.cascaded_goals_list);
        assertEquals(1, list.getAdapter().getItemCount());
        fgu.schoox.FromLauncher.layOut(list);
        assertNotNull(findText(list, "Train two new hires"));
    }

    private static boolean laidOut(android.view.View view) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return true;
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
}
