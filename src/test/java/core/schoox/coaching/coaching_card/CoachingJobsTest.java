package core.schoox.coaching.coaching_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static fgu.schoox.FromLauncher.row;
import static fgu.schoox.FromLauncher.tap;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.FromLauncher;
import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part coaching against stubs/server, signed in from the launcher as learner@example.com (user 1001, academy 501),
 * each job from Coaching Sessions in home's side menu: the coaching card of a session the user coaches, tapped
 * in the list, with its notes, its form questions answered and counted, its sign-off ticked, editing it, a session of a
 * weekly series edited or deleted for one date, the later ones or all; declining a session
 * the user is coached in; a new session from the list's "+": the user choice, its topic, its form, the
 * schedule check and the creation.
 */
@RunWith(RobolectricTestRunner.class)
public class CoachingJobsTest {

    private StubServer server;
    private core.schoox.Activity_Home home;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        AppUtils.setCustomDomain(server.url());
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    /**
     * The card of a session the user coaches names both people; its sign-off tab, the session's form
     * filled (its progress 100), offers the coach's sign-off: a checkbox by "Check this to sign off", which
     * ticked signs the session off.
     */
    @Test
    public void coachSignsOffInTheSignOffTab() {
        Activity_CoachingCard card = card("Casey Nguyen");
        assertEquals("Casey Nguyen", FromLauncher.shownText(card, ViewIds.learnerName));
        assertEquals(server.store().byId("users", 1001).optString("firstName") + " "
                + server.store().byId("users", 1001).optString("lastName"), FromLauncher.shownText(card, ViewIds.coachName));
        assertTrue(server.calls().toString(), server.calls().toString().contains("/sessions/62"));
        // The coach's details tab does not offer "Decline Session".
        waitUntil(() -> ((TextView) card.findViewById(ViewIds.cP)).getText().length() > 0);
        assertFalse(card.findViewById(ViewIds.lO).isShown());
        selectTab(card, "sign");
        waitUntil(() -> signOff(card) != null);
        // Turned (made again from its saved state) on its sign-off tab.
        Activity_CoachingCard turned = FromLauncher.turned(card);
        waitUntil(() -> signOff(turned) != null);
        android.view.View tab = signOff(turned).getView();
        TextView status = tab.findViewById(ViewIds.coachStatus);
        waitUntil(status::isShown);
        assertTrue(server.calls().toString(), server.calls().toString().contains("/sessions/62/progress"));
        assertEquals("You (Coach)", ((TextView) tab.findViewById(ViewIds.coachLabel)).getText().toString());
        assertEquals("Check this to sign off", status.getText().toString());
        assertTrue(tab.findViewById(ViewIds.coachCheckBox).isShown());
        assertFalse(tab.findViewById(ViewIds.coachViewButton).isShown());
        // The session's sign-off is the coach's only.
        assertFalse(tab.findViewById(ViewIds.learnerContainer).isShown());
        android.widget.CheckBox tick = tab.findViewById(ViewIds.coachCheckBox);
        tap(tick);
        waitUntil(() -> status.getText().toString().startsWith("You Signed Off on "));
        assertTrue(tick.isChecked());
        assertFalse(server.store().byId("coachingSessions", 62).optString("coachSignOffAt").isEmpty());
    }

    /** Coaching Sessions offers "+" for a new session, which lists the academy's users to coach. */
    @Test
    public void newSessionStartsWithTheAcademyUsers() {
        sessions();
        tap(home.findViewById(ViewIds.add_session_button));
        android.app.Activity users = FromLauncher.next(home);
        assertEquals(core.schoox.coaching.coaching_new_session.Activity_CoachingSelectUsers.class, users.getClass());
        waitUntil(() -> {
            RecyclerView list = users.findViewById(ViewIds.user_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 3;
        });
        assertTrue(server.calls().toString(), server.calls().toString().contains("/coaching/academies/501/users"));
    }

    @Test
    public void coachingCardListsTheSessionNotes() {
        Activity_CoachingCard card = card("Jordan Reyes");
        selectTab(card, "note");
        waitUntil(() -> {
            RecyclerView list = card.findViewById(ViewIds.notes_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
        assertTrue(server.calls().toString(), server.calls().toString().contains("/sessions/61/notes"));
        // A new note, its text saved as typed.
        tap(FromLauncher.shown(card, ViewIds.add_note_button));
        android.app.Activity note = FromLauncher.next(card);
        FromLauncher.type(note.findViewById(ViewIds.noteText), "Gloves & goggles first");
        tap(note.findViewById(ViewIds.saveButton));
        waitUntil(() -> server.store().where("coachingNotes", "text", "Gloves & goggles first").size() == 1);
    }

    /**
     * The Previous Session tab of Jordan's "Food safety refresher" (session 63) shows Jordan's earlier session
     * with the same coach (61, "Customer greeting"); its View Session opens that session, whose notes tab lists its notes.
     */
    @Test
    public void previousSessionOpensWithItsNotes() {
        FromLauncher.tapRow(sessions(), "Topic: Food safety refresher");
        Activity_CoachingCard card = (Activity_CoachingCard) FromLauncher.next(home);
        waitUntil(() -> ((TextView) card.findViewById(ViewIds.learnerName)).getText().length() > 0);
        selectTab(card, "previous");
        waitUntil(() -> {
            RecyclerView list = card.findViewById(ViewIds.sessions_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        android.view.View previous = row(card.findViewById(ViewIds.sessions_list), 0);
        assertEquals("Topic: Customer greeting", FromLauncher.read(previous.findViewById(ViewIds.sessionTopic)));
        assertEquals("View Session", FromLauncher.read(previous.findViewById(ViewIds.viewSession)));
        tap(previous);
        Activity_CoachingCard earlier = (Activity_CoachingCard) FromLauncher.next(card);
        waitUntil(() -> ((TextView) earlier.findViewById(ViewIds.learnerName)).getText().length() > 0);
        selectTab(earlier, "note");
        waitUntil(() -> FromLauncher.reveal(earlier.findViewById(ViewIds.notes_list), "Greets guests within ten seconds."));
        assertEquals("Greets guests within ten seconds.", FromLauncher.read(FromLauncher.findShown(earlier.findViewById(ViewIds.notes_list), "Greets guests within ten seconds.")));
    }

    /**
     * The coach answers the form of Jordan's session from its form tab, as its question screens take the
     * answers: the first (open-ended) typed, the second (close-ended) its "Yes" tapped. Back on the card each
     * time, the details tab counts the form items answered; the session opened again shows the typed answer.
     */
    @Test
    public void coachAnswersTheFormQuestions() {
        // The answers go to the server when the device is online.
        FromLauncher.online(true);
        Activity_CoachingCard card = card("Jordan Reyes");
        waitUntil(() -> "0 out of 3 form items".equals(FromLauncher.shownText(card, ViewIds.nP)));
        selectTab(card, "form");
        waitUntil(() -> {
            RecyclerView sections = card.findViewById(ViewIds.FA);
            return sections != null && sections.getAdapter() != null && sections.getAdapter().getItemCount() == 2;
        });
        assertFalse(card.findViewById(ViewIds.VR).isShown());
        assertFalse(card.findViewById(ViewIds.ay).isShown()); // the form loaded, its progress bar gone
        Activity_CoachingQuestion first = question(card, 0);
        ((android.widget.EditText) first.findViewById(ViewIds.answer_input)).setText("Warm and quick");
        // The answer is kept three seconds after the edit.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
        first.getOnBackPressedDispatcher().onBackPressed();
        FromLauncher.returnTo(card);
        Activity_CoachingQuestion second = question(card, 1);
        FromLauncher.clickText(FromLauncher.row(second.findViewById(ViewIds.options_list), 0), "Yes");
        second.getOnBackPressedDispatcher().onBackPressed();
        FromLauncher.returnTo(card);
        waitUntil(() -> "2 out of 3 form items".equals(FromLauncher.text(card, ViewIds.nP)));
        assertEquals("66%", FromLauncher.text(card, ViewIds.WW));
        // The card left and the session opened again: from its details tab, its form shows the first question
        // answered, with the answer typed.
        card.getOnBackPressedDispatcher().onBackPressed();
        FromLauncher.returnTo(home);
        RecyclerView list = home.findViewById(ViewIds.sessions_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        FromLauncher.tapRow(list, "Jordan Reyes");
        Activity_CoachingCard again = (Activity_CoachingCard) FromLauncher.next(home);
        waitUntil(() -> "2 out of 3 form items".equals(FromLauncher.shownText(again, ViewIds.nP)));
        selectTab(again, "form");
        waitUntil(() -> {
            RecyclerView sections = again.findViewById(ViewIds.FA);
            return sections != null && sections.getAdapter() != null && sections.getAdapter().getItemCount() == 2;
        });
        Activity_CoachingQuestion reopened = question(again, 0);
        assertEquals("Warm and quick", ((android.widget.EditText) reopened.findViewById(ViewIds.answer_input)).getText().toString());
    }

    @Test
    public void learnerDeclinesASession() {
        // The list shows the user's sessions as coach; its filter's "As Learner" shows session 64, Sam's,
        // whose details tab offers "Decline Session".
        RecyclerView list = sessions();
        tap(home.findViewById(ViewIds.filter_icon));
        android.app.Dialog filters = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        FromLauncher.tapRow(filters.findViewById(ViewIds.recyclerView), "As Learner");
        tap(filters.findViewById(ViewIds.applyButton));
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        FromLauncher.tapRow(list, "Sam Manager");
        Activity_CoachingCard card = (Activity_CoachingCard) FromLauncher.next(home);
        waitUntil(() -> card.findViewById(ViewIds.Vr) != null && card.findViewById(ViewIds.Vr).getVisibility() == android.view.View.VISIBLE);
        assertTrue(card.findViewById(ViewIds.lO).isShown());
        tap(card.findViewById(ViewIds.lO));
        Activity_DeclineSession screen = (Activity_DeclineSession) FromLauncher.next(card);
        ((android.widget.EditText) screen.findViewById(ViewIds.comment_input)).setText("On leave that day");
        tap(screen.findViewById(ViewIds.saveButton));
        waitUntil(screen::isFinishing);
        org.json.JSONObject stored = server.store().byId("coachingSessions", 64);
        assertEquals(2, stored.optInt("status"));
        assertEquals("On leave that day", stored.optString("declineReason"));
    }

    @Test
    public void coachEditsTheSession() {
        Activity_CoachingCard card = card("Jordan Reyes");
        selectTab(card, "manage");
        waitUntil(() -> card.findViewById(ViewIds.edit_session_row) != null && card.findViewById(ViewIds.edit_session_row).getVisibility() == android.view.View.VISIBLE);
        tap(card.findViewById(ViewIds.edit_session_row));
        Activity_CoachingEditSession screen = (Activity_CoachingEditSession) FromLauncher.next(card);
        waitUntil(() -> "12 Main St".equals(((TextView) screen.findViewById(ViewIds.location_value)).getText().toString()));
        assertFalse(screen.findViewById(ViewIds.location_error).isShown());
        ((android.widget.EditText) screen.findViewById(ViewIds.description_input)).setText("Greeting and farewell");
        tap(screen.findViewById(ViewIds.done_button));
        tap(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitUntil(screen::isFinishing);
        assertEquals("Greeting and farewell", server.store().byId("coachingSessions", 61).optString("description"));
    }

    /** Editing the session, a day and then a time picked for a date-and-time field: the field shows both and the session stores both. */
    @Test
    public void coachEditsADateAndTimeField() throws Exception {
        server.store().insert("coachingCustomFields", new org.json.JSONObject().put("id", 8451).put("academyId", 501)
                .put("name", "Visit time").put("fieldType", 5).put("editable", true));
        Activity_CoachingEditSession screen = editScreen(card("Jordan Reyes"));
        RecyclerView fields = screen.findViewById(ViewIds.custom_fields_list);
        waitUntil(() -> fields.getAdapter() != null && fields.getAdapter().getItemCount() == 3);
        tap(row(fields, 2).findViewById(ViewIds.field_date_time_text));
        pickDateAndTime();
        assertEquals("Dec 18, 2026 02:30 PM", ((TextView) row(fields, 2).findViewById(ViewIds.field_date_time_text)).getText().toString());
        tap(screen.findViewById(ViewIds.done_button));
        tap(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitUntil(screen::isFinishing);
        assertEquals("Dec 18, 2026 02:30 PM", fieldValue(server.store().byId("coachingSessions", 61), 8451));
    }

    /**
     * A weekly series: Morgan's four January sessions (6971-6974, series 6970). Edited for one date (12 January),
     * deleted from 19 January on, then edited for all: the scope dialog comes each time, and the server changes the
     * sessions of the scope chosen only.
     */
    @Test
    public void recurringSessionEditedAndDeletedByScope() {
        RecyclerView list = sessions();
        calendarMonth(2027, 0);
        waitUntil(() -> list.getAdapter().getItemCount() == 4);

        Activity_CoachingCard card = recurringCard(list, 12);
        Activity_CoachingEditSession edit = editScreen(card);
        ((android.widget.EditText) edit.findViewById(ViewIds.description_input)).setText("Till count, one week");
        tap(edit.findViewById(ViewIds.done_button));
        chooseScope(edit.getSupportFragmentManager(), "Edit recurring session?", "This session");
        waitUntil(edit::isFinishing);
        assertEquals("Till count, one week", server.store().byId("coachingSessions", 6972).optString("description"));
        for (long other : new long[]{6971, 6973, 6974}) {
            assertEquals("Weekly till check-in", server.store().byId("coachingSessions", other).optString("description"));
        }
        card.finish(); // back to the list

        Activity_CoachingCard later = recurringCard(list, 19);
        selectTab(later, "manage");
        waitUntil(() -> later.findViewById(ViewIds.delete_session_row) != null && later.findViewById(ViewIds.delete_session_row).isShown());
        tap(later.findViewById(ViewIds.delete_session_row));
        chooseScope(later.getSupportFragmentManager(), "Delete recurring session?", "This and future sessions");
        waitUntil(() -> server.store().where("coachingSessions", "recurrenceId", 6970).size() == 2);
        assertTrue(server.store().byId("coachingSessions", 6971) != null && server.store().byId("coachingSessions", 6972) != null);
        later.finish();

        edit = editScreen(recurringCard(list, 5));
        ((android.widget.EditText) edit.findViewById(ViewIds.description_input)).setText("Till count");
        tap(edit.findViewById(ViewIds.done_button));
        chooseScope(edit.getSupportFragmentManager(), "Edit recurring session?", "All sessions");
        waitUntil(edit::isFinishing);
        assertEquals(2, server.store().where("coachingSessions", "recurrenceId", 6970).size());
        for (org.json.JSONObject left : server.store().where("coachingSessions", "recurrenceId", 6970)) {
            assertEquals("Till count", left.optString("description"));
        }
        // Each keeps its own day.
        assertTrue(server.store().byId("coachingSessions", 6972).optString("start").startsWith("2027-01-12T09:00"));
    }

    /** The calendar paged to this month (as a swipe pages it). */
    private void calendarMonth(int year, int month) {
        ((com.prolificinteractive.materialcalendarview.MaterialCalendarView) home.findViewById(ViewIds.calendar_view))
                .setCurrentDate(com.prolificinteractive.materialcalendarview.CalendarDay.from(year, month, 1));
    }

    /** On the calendar (paged to January), January's day tapped, then its one session (Morgan's): its card, loaded. */
    private Activity_CoachingCard recurringCard(RecyclerView list, int day) {
        FromLauncher.layOut(home.getWindow().getDecorView());
        calendarMonth(2027, 0);
        tap(shownDay(home.findViewById(ViewIds.calendar_view), com.prolificinteractive.materialcalendarview.CalendarDay.from(2027, 0, day)));
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        FromLauncher.tapRow(list, "Morgan Blake");
        Activity_CoachingCard card = (Activity_CoachingCard) FromLauncher.next(home);
        waitUntil(() -> ((TextView) card.findViewById(ViewIds.learnerName)).getText().length() > 0);
        return card;
    }

    /** The calendar's shown cell of this day (December's page holds early January's days too, hidden). */
    private static android.view.View shownDay(android.view.View view, com.prolificinteractive.materialcalendarview.CalendarDay day) {
        android.view.View found = FromLauncher.dayView(view, day);
        if (found != null && found.isShown()) return found;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View child = shownDay(((android.view.ViewGroup) view).getChildAt(i), day);
            if (child != null) return child;
        }
        return null;
    }

    /** The card's manage tab, its edit row: the edit screen, loaded. */
    private static Activity_CoachingEditSession editScreen(Activity_CoachingCard card) {
        selectTab(card, "manage");
        waitUntil(() -> card.findViewById(ViewIds.edit_session_row) != null && card.findViewById(ViewIds.edit_session_row).getVisibility() == android.view.View.VISIBLE);
        tap(card.findViewById(ViewIds.edit_session_row));
        Activity_CoachingEditSession screen = (Activity_CoachingEditSession) FromLauncher.next(card);
        waitUntil(() -> "12 Main St".equals(((TextView) screen.findViewById(ViewIds.location_value)).getText().toString()));
        return screen;
    }

    /** The scope dialog (RecurringEditDialog) with this title: its option with this label chosen, then its positive button. */
    private static void chooseScope(androidx.fragment.app.FragmentManager fragments, String title, String option) {
        waitUntil(() -> fragments.getFragments().stream().anyMatch(f -> f instanceof dialogs.RecurringEditDialog
                && ((dialogs.RecurringEditDialog) f).getDialog() != null && ((dialogs.RecurringEditDialog) f).getDialog().isShowing()));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ((dialogs.RecurringEditDialog) fragments.getFragments().stream()
                .filter(f -> f instanceof dialogs.RecurringEditDialog).findFirst().get()).getDialog();
        assertTrue(FromLauncher.findText(dialog.getWindow().getDecorView(), title) != null);
        tap(FromLauncher.findShown(dialog.getWindow().getDecorView(), option));
        tap(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void scheduleCheckListsBothPeoplesSessionsOfTheDay() {
        core.schoox.coaching.coaching_new_session.Activity_CoachingNewSession form = newSessionForm();
        tap(form.findViewById(ViewIds.checkSchedule));
        android.app.Activity schedule = FromLauncher.next(form);
        // Session 61 (09:00 on the chosen day) is the coach's and Jordan's.
        waitUntil(() -> {
            RecyclerView own = schedule.findViewById(ViewIds.recyclerOwn);
            RecyclerView coachee = schedule.findViewById(ViewIds.recyclerCoachee);
            return own.getAdapter().getItemCount() == 1 && coachee.getAdapter().getItemCount() == 1;
        });
        assertTrue(server.calls().toString(), server.calls().toString().contains("/coaching/academies/501/sessions?"));
    }

    /** The form's topic, form and place chosen from their pickers, a description typed, Done: the session is stored for Jordan. */
    @Test
    public void newSessionIsCreatedForTheChosenLearner() {
        core.schoox.coaching.coaching_new_session.Activity_CoachingNewSession form = newSessionForm();
        // No place is asked for before Done.
        assertFalse(form.findViewById(ViewIds.locationError).isShown());
        int before = server.store().list("coachingSessions").size();
        // Row 0 of the topics is "Without Topic"; the academy's topics follow.
        pick(form, ViewIds.topicSelect, 4, "Closing procedures");
        assertEquals("Closing procedures", FromLauncher.shownText(form, ViewIds.topicValue));
        pick(form, ViewIds.formSelect, 2, "Quarterly check-in");
        assertEquals("Quarterly check-in", FromLauncher.shownText(form, ViewIds.formValue));
        tap(form.findViewById(ViewIds.locationValue));
        Intent place = shadowOf(form).getNextStartedActivity();
        android.app.Activity picker = FromLauncher.start(place);
        android.widget.EditText search = (android.widget.EditText) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        search.setText("12 Main St");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(picker.isFinishing());
        // The place comes with its coordinates (the stand-in picker finds none on this host); the form's geocoder has no address for them.
        shadowOf(picker).getResultIntent().putExtra("places/lat", 40.7128).putExtra("places/lng", -74.006);
        shadowOf(form).receiveResult(place, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((android.widget.EditText) form.findViewById(ViewIds.descriptionInput)).setText("Till handover");
        tap(form.findViewById(ViewIds.doneButton));
        waitUntil(form::isFinishing);
        java.util.List<org.json.JSONObject> sessions = server.store().list("coachingSessions");
        assertEquals(before + 1, sessions.size());
        org.json.JSONObject created = sessions.get(sessions.size() - 1);
        assertEquals(2101, created.optLong("coacheeId"));
        assertEquals(1001, created.optLong("coachId"));
        assertEquals(32, created.optLong("topicId"));
        assertEquals(42, created.optLong("formId"));
        assertEquals("Till handover", created.optString("description"));
        assertEquals(40.7128, created.optJSONObject("location").optDouble("latitude"), 0);
        assertEquals(-74.006, created.optJSONObject("location").optDouble("longitude"), 0);
    }

    /** A date-and-time field of the form: a day, then a time picked; the field shows both and the session stores both. */
    @Test
    public void newSessionKeepsThePickedDateAndTime() throws Exception {
        server.store().insert("coachingCustomFields", new org.json.JSONObject().put("id", 8450).put("academyId", 501)
                .put("name", "Visit time").put("fieldType", 5).put("editable", true));
        core.schoox.coaching.coaching_new_session.Activity_CoachingNewSession form = newSessionForm();
        RecyclerView fields = form.findViewById(ViewIds.customFieldsList);
        waitUntil(() -> fields.getAdapter() != null && fields.getAdapter().getItemCount() == 3);
        tap(row(fields, 2).findViewById(ViewIds.field_date_time));
        pickDateAndTime();
        assertEquals("Dec 18, 2026 02:30 PM", ((TextView) row(fields, 2).findViewById(ViewIds.field_date_time)).getText().toString());
        // Done needs a place.
        tap(form.findViewById(ViewIds.locationValue));
        Intent place = shadowOf(form).getNextStartedActivity();
        android.app.Activity picker = FromLauncher.start(place);
        android.widget.EditText search = (android.widget.EditText) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        search.setText("12 Main St");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shadowOf(form).receiveResult(place, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        tap(form.findViewById(ViewIds.doneButton));
        waitUntil(form::isFinishing);
        java.util.List<org.json.JSONObject> sessions = server.store().list("coachingSessions");
        assertEquals("Dec 18, 2026 02:30 PM", fieldValue(sessions.get(sessions.size() - 1), 8450));
    }

    /**
     * Coaching Sessions from home's side menu (Training), its calendar on the seeded sessions' month
     * (December 2026, as a swipe pages it); the month's sessions loaded.
     */
    private RecyclerView sessions() {
        FromLauncher.openMenu(home, "Training");
        FromLauncher.openMenu(home, "Coaching Sessions");
        ((com.prolificinteractive.materialcalendarview.MaterialCalendarView) home.findViewById(ViewIds.calendar_view))
                .setCurrentDate(com.prolificinteractive.materialcalendarview.CalendarDay.from(2026, 11, 1));
        RecyclerView list = home.findViewById(ViewIds.sessions_list);
        // As coach (the coach's default): sessions 61, 62 and 63.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && home.findViewById(ViewIds.add_session_button).getVisibility() == android.view.View.VISIBLE);
        return list;
    }

    /** The coaching card that the sessions list opens for the (first) session with this person, loaded. */
    private Activity_CoachingCard card(String person) {
        FromLauncher.tapRow(sessions(), person);
        Activity_CoachingCard card = (Activity_CoachingCard) FromLauncher.next(home);
        waitUntil(() -> ((TextView) card.findViewById(ViewIds.learnerName)).getText().length() > 0);
        return card;
    }

    /**
     * The new session form, as the sessions list's "+" starts it: the calendar's December 15 (the day of
     * session 61) tapped, "+", then Jordan Reyes tapped in the user list.
     */
    private core.schoox.coaching.coaching_new_session.Activity_CoachingNewSession newSessionForm() {
        sessions();
        tap(FromLauncher.dayView(home.findViewById(ViewIds.calendar_view), com.prolificinteractive.materialcalendarview.CalendarDay.from(2026, 11, 15)));
        tap(home.findViewById(ViewIds.add_session_button));
        android.app.Activity users = FromLauncher.next(home);
        waitUntil(() -> {
            RecyclerView list = users.findViewById(ViewIds.user_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 3;
        });
        FromLauncher.tapRow(users.findViewById(ViewIds.user_list), "Jordan Reyes");
        core.schoox.coaching.coaching_new_session.Activity_CoachingNewSession form =
                (core.schoox.coaching.coaching_new_session.Activity_CoachingNewSession) FromLauncher.next(users);
        // The form binds its views once the academy's session custom fields are in.
        waitUntil(() -> form.findViewById(ViewIds.topicValue) != null
                && "Without Topic".equals(((TextView) form.findViewById(ViewIds.topicValue)).getText().toString()));
        return form;
    }

    /** Taps the form's selector, then the picker's row with this text and its Select; hands the choice back to the form. */
    private static void pick(android.app.Activity form, int selector, int rows, String text) {
        tap(form.findViewById(selector));
        Intent pick = shadowOf(form).getNextStartedActivity();
        android.app.Activity picker = FromLauncher.start(pick);
        waitUntil(() -> {
            RecyclerView list = picker.findViewById(ViewIds.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= rows;
        });
        FromLauncher.tapRow(picker.findViewById(ViewIds.recyclerView), text);
        tap(picker.findViewById(ViewIds.select_button));
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The date picker that the field opened: 18 December 2026, then the time picker after it: 2:30 PM. */
    private static void pickDateAndTime() {
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog);
        android.app.DatePickerDialog day = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        day.updateDate(2026, java.util.Calendar.DECEMBER, 18);
        tap(day.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.TimePickerDialog);
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        tap(time.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
    }

    /** The value a stored session holds for a custom field, or null. */
    private static String fieldValue(org.json.JSONObject session, long fieldId) throws Exception {
        org.json.JSONArray values = session.getJSONArray("customFieldValues");
        for (int i = 0; i < values.length(); i++) {
            if (values.getJSONObject(i).optLong("fieldId") == fieldId) return values.getJSONObject(i).optString("value");
        }
        return null;
    }

    /** The form tab's "Greeting" section (opened by a tap while closed) and its question at this position tapped: the question screen. */
    private static Activity_CoachingQuestion question(Activity_CoachingCard card, int position) {
        android.view.View greeting = row(card.findViewById(ViewIds.FA), 0);
        if (greeting.findViewById(ViewIds.sectionQuestions).getVisibility() != android.view.View.VISIBLE) {
            tap(greeting.findViewById(ViewIds.sectionContainer));
            greeting = row(card.findViewById(ViewIds.FA), 0);
        }
        tap(row(greeting.findViewById(ViewIds.sectionQuestions), position));
        return (Activity_CoachingQuestion) FromLauncher.next(card);
    }

    private static SignOffFragment signOff(Activity_CoachingCard card) {
        for (androidx.fragment.app.Fragment f : card.getSupportFragmentManager().getFragments()) {
            if (f instanceof SignOffFragment && f.getView() != null) return (SignOffFragment) f;
        }
        return null;
    }

    /** Taps the card's tab whose title holds this word; its page slides in as the screen draws its frames. */
    private static void selectTab(Activity_CoachingCard card, String name) {
        com.google.android.material.tabs.TabLayout tabs = card.findViewById(ViewIds.tabLayout);
        androidx.viewpager2.widget.ViewPager2 pages = card.findViewById(ViewIds.viewPager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            CharSequence title = tabs.getTabAt(i).getText();
            if (title == null || !title.toString().toLowerCase().contains(name)) continue;
            int page = i;
            tap(tabs.getTabAt(i).view);
            waitUntil(() -> pages.getCurrentItem() == page && pages.getScrollState() == androidx.viewpager2.widget.ViewPager2.SCROLL_STATE_IDLE,
                    java.time.Duration.ofMillis(50), 5000);
        }
    }
}
