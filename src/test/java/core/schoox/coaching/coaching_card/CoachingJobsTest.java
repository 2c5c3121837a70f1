package core.schoox.coaching.coaching_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part coaching against stubs/server, signed in from the launcher as learner@example.com (user 1001, academy 501):
 * Z1 the coaching card of a session the user coaches, with its notes, its sign-off progress, a form question
 * answered, editing it; declining a session the user is coached in; Z2 a new session from Coaching Sessions in
 * home's side menu: the user choice, its topic, its form, the schedule check and the creation.
 */
@RunWith(RobolectricTestRunner.class)
public class CoachingJobsTest {

    private StubServer server;
    private core.schoox.Activity_Home home;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        home = fgu.schoox.FromLauncher.signIn("learner@example.com", "Passw0rd!");
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    @Test
    public void coachingCardShowsCoachAndLearner() throws Exception {
        // As the sessions list and the push notification open it: the session's id.
        Intent open = new Intent(app, Activity_CoachingCard.class);
        open.putExtra("sessionId", 61L);
        Activity_CoachingCard card = Robolectric.buildActivity(Activity_CoachingCard.class, open).setup().get();
        waitUntil(() -> "Jordan Reyes".equals(((TextView) card.findViewById(ViewIds.learnerName)).getText().toString()));
        String coach = ((TextView) card.findViewById(ViewIds.coachName)).getText().toString();
        assertEquals(server.store().byId("users", 1001).optString("firstName") + " "
                + server.store().byId("users", 1001).optString("lastName"), coach);
        assertTrue(server.calls().toString(), server.calls().toString().contains("/sessions/61"));
    }

    /** Z1: the coach's sign-off tab loads the session's progress. */
    @Test
    public void signOffTabLoadsTheSessionProgress() throws Exception {
        Intent open = new Intent(app, Activity_CoachingCard.class);
        open.putExtra("sessionId", 61L);
        Activity_CoachingCard card = Robolectric.buildActivity(Activity_CoachingCard.class, open).setup().get();
        waitUntil(() -> "Jordan Reyes".equals(((TextView) card.findViewById(ViewIds.learnerName)).getText().toString()));
        com.google.android.material.tabs.TabLayout tabs = card.findViewById(ViewIds.tabLayout);
        boolean found = false;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            CharSequence title = tabs.getTabAt(i).getText();
            if (title != null && title.toString().toLowerCase().contains("sign")) {
                tabs.getTabAt(i).select();
                found = true;
            }
        }
        assertTrue(found);
        waitUntil(() -> server.calls().toString().contains("/sessions/61/progress"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(card.isFinishing());
    }

    /** Z2: Coaching Sessions, from the Training rows of home's side menu, offers "+" for a new session, which opens the user choice. */
    @Test
    public void newSessionFromTheCoachingSessionsMenu() {
        fgu.schoox.FromLauncher.openMenu(home, "Training");
        fgu.schoox.FromLauncher.openMenu(home, "Coaching Sessions");
        waitUntil(() -> home.findViewById(ViewIds.add_session_button) != null && home.findViewById(ViewIds.add_session_button).getVisibility() == android.view.View.VISIBLE);
        home.findViewById(ViewIds.add_session_button).performClick();
        assertEquals(core.schoox.coaching.coaching_new_session.Activity_CoachingSelectUsers.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coachingCardListsTheSessionNotes() throws Exception {
        Intent open = new Intent(app, Activity_CoachingCard.class);
        open.putExtra("sessionId", 61L);
        Activity_CoachingCard card = Robolectric.buildActivity(Activity_CoachingCard.class, open).setup().get();
        waitUntil(() -> "Jordan Reyes".equals(((TextView) card.findViewById(ViewIds.learnerName)).getText().toString()));
        com.google.android.material.tabs.TabLayout tabs = card.findViewById(ViewIds.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            CharSequence title = tabs.getTabAt(i).getText();
            if (title != null && title.toString().toLowerCase().contains("note")) tabs.getTabAt(i).select();
        }
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView list = card.findViewById(ViewIds.notes_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
        assertTrue(server.calls().toString(), server.calls().toString().contains("/sessions/61/notes"));
    }

    @Test
    public void newSessionStartsWithTheAcademyUsers() throws Exception {
        // As the coaching sessions calendar starts it for the chosen day.
        Intent start = new Intent(app, core.schoox.coaching.coaching_new_session.Activity_CoachingSelectUsers.class);
        start.putExtra("selectedDate", System.currentTimeMillis());
        android.app.Activity users = Robolectric.buildActivity(core.schoox.coaching.coaching_new_session.Activity_CoachingSelectUsers.class, start).setup().get();
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView list = users.findViewById(ViewIds.user_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 3;
        });
        assertTrue(server.calls().toString(), server.calls().toString().contains("/coaching/academies/501/users"));
    }

    @Test
    public void coachAnswersAFormQuestion() throws Exception {
        Intent open = new Intent(app, Activity_CoachingCard.class);
        open.putExtra("sessionId", 61L);
        Activity_CoachingCard card = Robolectric.buildActivity(Activity_CoachingCard.class, open).setup().get();
        waitUntil(() -> "Jordan Reyes".equals(((TextView) card.findViewById(ViewIds.learnerName)).getText().toString()));
        selectTab(card, "form");
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView sections = card.findViewById(ViewIds.FA);
            return sections != null && sections.getAdapter() != null && sections.getAdapter().getItemCount() == 2;
        });
        // The "Greeting" section opens on a tap; its first question is open-ended.
        android.view.View greeting = row(card.findViewById(ViewIds.FA), 0).itemView;
        greeting.findViewById(ViewIds.sectionContainer).performClick();
        row(greeting.findViewById(ViewIds.sectionQuestions), 0).itemView.performClick();
        Intent ask = shadowOf(card).getNextStartedActivity();
        Activity_CoachingQuestion screen = Robolectric.buildActivity(Activity_CoachingQuestion.class, ask).setup().get();
        ((android.widget.EditText) screen.findViewById(ViewIds.answer_input)).setText("Warm and quick");
        // The answer is kept offline three seconds after the edit, for the next sync.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
        java.util.concurrent.ExecutorService db = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            waitUntil(() -> {
                try {
                    return db.submit(() -> {
                        for (Object o : core.schoox.db.offline.Database_Offline.getInstance(app).getOfflineDao().getTimeRecords(1001L, 0, 20)) {
                            app.data.local.FormOutcome saved = (app.data.local.FormOutcome) o;
                            if (saved.getSessionId() == 61 && saved.getItemId() == 81 && "Warm and quick".equals(saved.getOpenEndedText())) return true;
                        }
                        return false;
                    }).get();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        } finally {
            db.shutdown();
        }
    }

    @Test
    public void learnerDeclinesASession() {
        // Session 64: the signed-in user is the learner; the details tab offers "Decline Session".
        Intent open = new Intent(app, Activity_CoachingCard.class);
        open.putExtra("sessionId", 64L);
        Activity_CoachingCard card = Robolectric.buildActivity(Activity_CoachingCard.class, open).setup().get();
        waitUntil(() -> card.findViewById(ViewIds.Vr) != null && card.findViewById(ViewIds.Vr).getVisibility() == android.view.View.VISIBLE);
        card.findViewById(ViewIds.lO).performClick();
        Intent decline = shadowOf(card).getNextStartedActivity();
        Activity_DeclineSession screen = Robolectric.buildActivity(Activity_DeclineSession.class, decline).setup().get();
        ((android.widget.EditText) screen.findViewById(ViewIds.comment_input)).setText("On leave that day");
        screen.findViewById(ViewIds.saveButton).performClick();
        waitUntil(screen::isFinishing);
        org.json.JSONObject stored = server.store().byId("coachingSessions", 64);
        assertEquals(2, stored.optInt("status"));
        assertEquals("On leave that day", stored.optString("declineReason"));
    }

    @Test
    public void coachEditsTheSession() {
        Intent open = new Intent(app, Activity_CoachingCard.class);
        open.putExtra("sessionId", 61L);
        Activity_CoachingCard card = Robolectric.buildActivity(Activity_CoachingCard.class, open).setup().get();
        waitUntil(() -> "Jordan Reyes".equals(((TextView) card.findViewById(ViewIds.learnerName)).getText().toString()));
        selectTab(card, "manage");
        waitUntil(() -> card.findViewById(ViewIds.edit_session_row) != null && card.findViewById(ViewIds.edit_session_row).getVisibility() == android.view.View.VISIBLE);
        card.findViewById(ViewIds.edit_session_row).performClick();
        Intent edit = shadowOf(card).getNextStartedActivity();
        Activity_CoachingEditSession screen = Robolectric.buildActivity(Activity_CoachingEditSession.class, edit).setup().get();
        waitUntil(() -> "12 Main St".equals(((TextView) screen.findViewById(ViewIds.location_value)).getText().toString()));
        ((android.widget.EditText) screen.findViewById(ViewIds.description_input)).setText("Greeting and farewell");
        screen.findViewById(ViewIds.done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("Greeting and farewell", server.store().byId("coachingSessions", 61).optString("description"));
    }

    @Test
    public void newSessionTopicIsChosenFromTheAcademyTopics() {
        core.schoox.coaching.coaching_new_session.Activity_CoachingNewSession form = newSessionForm();
        form.findViewById(ViewIds.topicSelect).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        android.app.Activity topics = Robolectric.buildActivity(core.schoox.coaching.coaching_new_session.Activity_CoachingSelectTopic.class, pick).setup().get();
        androidx.recyclerview.widget.RecyclerView list = waitForRows(topics, 4);
        // Row 0 is "Without Topic"; the academy's topics follow.
        row(list, 2).itemView.performClick();
        topics.findViewById(ViewIds.select_button).performClick();
        assertTrue(topics.isFinishing());
        shadowOf(form).receiveResult(pick, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        assertEquals("Closing procedures", ((TextView) form.findViewById(ViewIds.topicValue)).getText().toString());
    }

    @Test
    public void newSessionFormIsChosenFromTheAcademyForms() {
        core.schoox.coaching.coaching_new_session.Activity_CoachingNewSession form = newSessionForm();
        form.findViewById(ViewIds.formSelect).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        android.app.Activity forms = Robolectric.buildActivity(core.schoox.coaching.coaching_new_session.Activity_CoachingSelectForm.class, pick).setup().get();
        androidx.recyclerview.widget.RecyclerView list = waitForRows(forms, 2);
        row(list, 1).itemView.performClick();
        forms.findViewById(ViewIds.select_button).performClick();
        assertTrue(forms.isFinishing());
        shadowOf(form).receiveResult(pick, shadowOf(forms).getResultCode(), shadowOf(forms).getResultIntent());
        assertEquals("Quarterly check-in", ((TextView) form.findViewById(ViewIds.formValue)).getText().toString());
    }

    @Test
    public void scheduleCheckListsBothPeoplesSessionsOfTheDay() {
        core.schoox.coaching.coaching_new_session.Activity_CoachingNewSession form = newSessionForm();
        form.findViewById(ViewIds.checkSchedule).performClick();
        Intent check = shadowOf(form).getNextStartedActivity();
        android.app.Activity schedule = Robolectric.buildActivity(core.schoox.coaching.coaching_new_session.Activity_CoachingCheckSchedule.class, check).setup().get();
        // Session 61 (09:00 on the chosen day) is the coach's and Jordan's.
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView own = schedule.findViewById(ViewIds.recyclerOwn);
            androidx.recyclerview.widget.RecyclerView coachee = schedule.findViewById(ViewIds.recyclerCoachee);
            return own.getAdapter().getItemCount() == 1 && coachee.getAdapter().getItemCount() == 1;
        });
        assertTrue(server.calls().toString(), server.calls().toString().contains("/coaching/academies/501/sessions?"));
    }

    @Test
    public void newSessionIsCreatedForTheChosenLearner() {
        core.schoox.coaching.coaching_new_session.Activity_CoachingNewSession form = newSessionForm();
        int before = server.store().list("coachingSessions").size();
        form.findViewById(ViewIds.locationValue).performClick();
        Intent place = shadowOf(form).getNextStartedActivity();
        android.app.Activity picker = Robolectric.buildActivity(com.google.android.libraries.places.widget.AutocompleteActivity.class, place).setup().get();
        android.widget.EditText search = (android.widget.EditText) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        search.setText("12 Main St");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(place, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((android.widget.EditText) form.findViewById(ViewIds.descriptionInput)).setText("Till handover");
        form.findViewById(ViewIds.doneButton).performClick();
        waitUntil(form::isFinishing);
        java.util.List<org.json.JSONObject> sessions = server.store().list("coachingSessions");
        assertEquals(before + 1, sessions.size());
        org.json.JSONObject created = sessions.get(sessions.size() - 1);
        assertEquals(2101, created.optLong("coacheeId"));
        assertEquals(1001, created.optLong("coachId"));
        assertEquals("Till handover", created.optString("description"));
    }

    /** The new session form, as the user picker starts it for Jordan Reyes on the day of session 61. */
    private core.schoox.coaching.coaching_new_session.Activity_CoachingNewSession newSessionForm() {
        Intent start = new Intent(app, core.schoox.coaching.coaching_new_session.Activity_CoachingNewSession.class);
        start.putExtra("selectedUserId", 2101L);
        start.putExtra("selectedUserImage", "https://files.example.com/avatars/default.png");
        start.putExtra("selectedUserName", "Jordan Reyes");
        start.putExtra("selectedTimestamp", java.time.OffsetDateTime.parse("2026-12-15T09:00:00Z").toInstant().toEpochMilli());
        core.schoox.coaching.coaching_new_session.Activity_CoachingNewSession form = Robolectric.buildActivity(
                core.schoox.coaching.coaching_new_session.Activity_CoachingNewSession.class, start).setup().get();
        // The form binds its views once the academy's session custom fields are in.
        waitUntil(() -> form.findViewById(ViewIds.topicValue) != null
                && "Without Topic".equals(((TextView) form.findViewById(ViewIds.topicValue)).getText().toString()));
        return form;
    }

    private static androidx.recyclerview.widget.RecyclerView.ViewHolder row(androidx.recyclerview.widget.RecyclerView list, int position) {
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    /** Waits for the option list of a picker to hold that many rows. */
    private static androidx.recyclerview.widget.RecyclerView waitForRows(android.app.Activity picker, int rows) {
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView list = picker.findViewById(ViewIds.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= rows;
        });
        return picker.findViewById(ViewIds.recyclerView);
    }

    private static void selectTab(Activity_CoachingCard card, String name) {
        com.google.android.material.tabs.TabLayout tabs = card.findViewById(ViewIds.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            CharSequence title = tabs.getTabAt(i).getText();
            if (title != null && title.toString().toLowerCase().contains(name)) tabs.getTabAt(i).select();
        }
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
