package core.schoox.events.eventCard;

import static fgu.schoox.FromLauncher.dayView;
import static fgu.schoox.FromLauncher.field;
import static fgu.schoox.FromLauncher.row;
import static fgu.schoox.FromLauncher.shown;
import static fgu.schoox.FromLauncher.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources2.ViewIds;
import core.schoox.Activity_Home;
import core.schoox.utils.AppUtils;
import fgu.schoox.FromLauncher;
import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part events against stubs/server, each job from the launcher screen and home's side menu: the
 * events list and the home page's calendar; the event card: register, agenda, waiting list,
 * contact the instructor; check-in by a scanned code; an event bundle's sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        AppUtils.setCustomDomain(server.url());
        // The device has a back camera.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        OpenScreens.close();
        server.stop();
    }

    /** The side menu's Events lists the academy's events; a search narrows the list and clearing it brings them back. */
    @Test
    public void eventsListSearchesAndClears() {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        FromLauncher.openMenu(home, "Training");
        FromLauncher.openMenu(home, "Events");
        RecyclerView list = home.findViewById(ViewIds.eventsList);
        FromLauncher.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        ((EditText) home.findViewById(ViewIds.searchField)).setText("forklift");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        FromLauncher.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        ((EditText) home.findViewById(ViewIds.searchField)).setText("");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        FromLauncher.waitUntil(() -> list.getAdapter().getItemCount() == 3);
    }

    /**
     * A learner opens an event from the list, registers on its card and reads its agenda; its Supplemental
     * Materials and Equivalencies tabs list the event's materials (a language picked in the filter narrows them) and
     * its equivalent event.
     */
    @Test
    public void eventCardRegistersAndShowsAgenda() {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Activity card = openEvent(home, "Welcome Workshop");
        FromLauncher.waitUntil(() -> "Welcome Workshop".equals(((TextView) card.findViewById(ViewIds.event_title)).getText().toString()));
        View register = shown(card, ViewIds.registerButton);
        assertEquals("Register", ((TextView) register).getText().toString());
        assertEquals(View.GONE, card.findViewById(ViewIds.unregisterButton).getVisibility());
        assertEquals(View.GONE, card.findViewById(ViewIds.responseSection).getVisibility());
        assertEquals(View.GONE, card.findViewById(ViewIds.joinSection).getVisibility());

        tap(register);
        FromLauncher.waitUntil(card::isFinishing);
        Activity again = FromLauncher.next(card);
        shown(again, ViewIds.unregisterButton);
        assertEquals("You are registered", ((TextView) again.findViewById(ViewIds.dateText)).getText().toString());
        assertEquals(View.GONE, again.findViewById(ViewIds.registerButton).getVisibility());

        openTab(again, ViewIds.tab_layout, ViewIds.view_pager, "Agenda");
        shown(again, ViewIds.sectionTime);
        // The agenda opens in the member's time zone; the switch shows the event's own times.
        tap(again.findViewById(ViewIds.timeZoneSwitch));
        TextView time = (TextView) shown(again, ViewIds.sectionTime);
        assertEquals("09:00 - 12:00", time.getText().toString());
        assertEquals("Welcome and site tour", ((TextView) ((View) time.getParent().getParent()).findViewById(ViewIds.itemTitle)).getText().toString());

        openTab(again, ViewIds.tab_layout, ViewIds.view_pager, "Supplemental Materials");
        List<String> materials = new ArrayList<>();
        for (org.json.JSONObject m : server.store().where("eventMaterials", "eventId", 5101)) materials.add(m.optString("name"));
        assertEquals(2, materials.size());
        RecyclerView materialsList = (RecyclerView) shown(again, ViewIds.materialsList);
        assertEquals(materials, titles(materialsList, ViewIds.itemTitle));
        // A language picked in the tab's filter narrows the list to the materials in that language.
        tap(shown(again, ViewIds.filterButton));
        androidx.fragment.app.DialogFragment filter = (androidx.fragment.app.DialogFragment) FromLauncher.fragment(
                (androidx.fragment.app.FragmentActivity) again, EventSupplementalFragment.class).getChildFragmentManager().getFragments().get(0);
        FromLauncher.clickText(filter.getDialog().getWindow().getDecorView(), "Greek");
        tap(filter.getDialog().findViewById(ViewIds.applyButton));
        List<String> greek = new ArrayList<>();
        for (org.json.JSONObject m : server.store().where("eventMaterials", "langId", server.store().first("materialLanguages", "name", "Greek").optLong("id"))) greek.add(m.optString("name"));
        assertEquals(1, greek.size());
        FromLauncher.waitUntil(() -> materialsList.getAdapter().getItemCount() == 1);
        assertEquals(greek, titles(materialsList, ViewIds.itemTitle));

        openTab(again, ViewIds.tab_layout, ViewIds.view_pager, "Equivalencies");
        RecyclerView equivalents = FromLauncher.fragment((androidx.fragment.app.FragmentActivity) again, EventEquivalenciesFragment.class)
                .getView().findViewById(ViewIds.recyclerView);
        FromLauncher.waitUntil(equivalents::isShown);
        assertEquals(List.of(server.store().byId("events", 5102).optString("title")), titles(equivalents, ViewIds.event_title));
    }

    /** The texts of the text view with this id in each row of the list as the screen shows it, once the list has rows. */
    static List<String> titles(RecyclerView list, int id) {
        FromLauncher.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Taps the tab with this title in the screen's tab row, as a finger picks a tab, and waits until its page has settled. */
    static void openTab(Activity screen, int tabsId, int pagerId, String title) {
        ViewPager2 pager = screen.findViewById(pagerId);
        int page = FromLauncher.tapTab((TabLayout) shown(screen, tabsId), title);
        // the pager scrolls to the page as the screen draws its frames
        FromLauncher.waitUntil(() -> pager.getCurrentItem() == page && pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE,
                Duration.ofMillis(16), 5000);
    }

    /** The event's instructor opens its waiting list from the manage tab and approves a member, who gets a seat. */
    @Test
    public void instructorApprovesAWaitingMember() {
        Activity_Home home = FromLauncher.signIn("maria.trainer@example.com", "Passw0rd!");
        Activity card = openEvent(home, "Welcome Workshop");
        shown(card, ViewIds.registerButton);
        openTab(card, ViewIds.tab_layout, ViewIds.view_pager, "Manage");
        tap(shown(card, ViewIds.waitingListLayout));
        Activity waiting = FromLauncher.next(card);
        RecyclerView list = waiting.findViewById(ViewIds.registrantsList);
        TextView count = (TextView) shown(waiting, ViewIds.usersCountText);
        FromLauncher.waitUntil(() -> "2 Registrants".equals(count.getText().toString()));
        View nora = row(list, 0);
        assertEquals("Nora Peer", ((TextView) nora.findViewById(ViewIds.userName)).getText().toString());

        tap(nora.findViewById(ViewIds.approveButton));
        FromLauncher.waitUntil(() -> "1 Registrants".equals(count.getText().toString()));
        assertEquals("Sam Manager", ((TextView) row(list, 0).findViewById(ViewIds.userName)).getText().toString());
        assertEquals("registered", server.store().first("eventRegistrations", "userId", 1503).optString("status"));
    }

    /**
     * The instructor scans a registered member's check-in code from the manage tab; the camera's
     * frame holds the code that the member's card shows, and the member is marked as attended.
     */
    @Test
    public void scannedCodeMarksTheMemberAttended() throws Exception {
        Activity_Home home = FromLauncher.signIn("sam.manager@example.com", "Passw0rd!");
        Activity card = openEvent(home, "Customer Service Live Q&A");
        shown(card, ViewIds.registerButton);
        // An online event has no address: its label goes with the address section.
        assertFalse(card.findViewById(ViewIds.addressLabel).isShown());
        openTab(card, ViewIds.tab_layout, ViewIds.view_pager, "Manage");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        scanAtCard(card, "?eventId=5102&userId=1001");

        FromLauncher.waitUntil(() -> !server.store().where("eventAttendance", "userId", 1001).isEmpty());
        org.json.JSONObject attended = server.store().first("eventAttendance", "userId", 1001);
        assertEquals(5102, attended.getLong("eventId"));
        assertEquals(60, attended.getInt("attendance"));
        assertEquals(70, attended.getInt("score"));
    }

    /** A scanned code of another event is refused on the card and sends nothing. */
    @Test
    public void codeOfAnotherEventIsInvalid() {
        Activity_Home home = FromLauncher.signIn("sam.manager@example.com", "Passw0rd!");
        Activity card = openEvent(home, "Customer Service Live Q&A");
        shown(card, ViewIds.registerButton);
        openTab(card, ViewIds.tab_layout, ViewIds.view_pager, "Manage");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        scanAtCard(card, "?eventId=5101&userId=1503");
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                ((androidx.fragment.app.FragmentActivity) card).getSupportFragmentManager().findFragmentByTag("qrCodeInvalid");
        assertTrue(dialog != null && dialog.isAdded());
        assertTrue(server.store().list("eventAttendance").isEmpty());

        // A code of something else, whose event is no number, is refused the same way.
        dialog.dismiss();
        scanAtCard(card, "https://example.com/visit?eventId=open-day");
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment refused = ((androidx.fragment.app.FragmentActivity) card).getSupportFragmentManager().findFragmentByTag("qrCodeInvalid");
        assertTrue(refused != null && refused != dialog && refused.isAdded());
        assertTrue(server.store().list("eventAttendance").isEmpty());
    }

    /** Taps the card's attendance scan, shows the scanner this code and hands its result back to the card. */
    static void scanAtCard(Activity card, String text) {
        tap(shown(card, ViewIds.attendanceQrText));
        Intent scan = shadowOf(card).getNextStartedActivityForResult().intent;
        Activity scanner = FromLauncher.start(scan);
        showToCamera(scanner, text);
        shadowOf(card).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /**
     * Brings the scanner's camera preview up as the system would (a back camera, the preview's
     * surface ready) and has the camera deliver frames in which this text is a QR code until the
     * scanner has read it and closes.
     */
    static void showToCamera(Activity scanner, String text) {
        shown(scanner, ViewIds.barcode_scanner);
        com.journeyapps.barcodescanner.BarcodeView preview = ((com.journeyapps.barcodescanner.DecoratedBarcodeView)
                scanner.findViewById(ViewIds.barcode_scanner)).getBarcodeView();
        android.view.TextureView surface = FromLauncher.find(preview, android.view.TextureView.class);
        surface.setSurfaceTexture(new android.graphics.SurfaceTexture(0));
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(surface.getSurfaceTexture(), surface.getWidth(), surface.getHeight());
        final android.hardware.Camera[] camera = new android.hardware.Camera[1];
        FromLauncher.waitUntil(() -> {
            camera[0] = (android.hardware.Camera) field(field(preview.getCameraInstance(), "cameraManager"), "camera");
            return camera[0] != null && shadowOf(camera[0]).isPreviewing() && preview.isPreviewActive();
        });
        android.hardware.Camera.Size size = camera[0].getParameters().getPreviewSize();
        byte[] frame = frame(text, size.width, size.height);
        // The camera delivers frames while the preview runs; the scanner takes one when it asks.
        FromLauncher.waitUntil(() -> {
            shadowOf(camera[0]).invokePreviewCallback(frame);
            return scanner.isFinishing();
        });
    }

    /** An NV21 camera frame of this size: white, with the QR code of the text in its middle. */
    static byte[] frame(String text, int width, int height) {
        try {
            int side = Math.min(width, height) / 2;
            com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side);
            byte[] frame = new byte[width * height * 3 / 2];
            java.util.Arrays.fill(frame, (byte) 0xff);
            int left = (width - side) / 2, top = (height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) frame[(top + y) * width + left + x] = 0;
                }
            }
            java.util.Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
            return frame;
        } catch (com.google.zxing.WriterException e) {
            throw new AssertionError(e);
        }
    }

    /** A bundle from the events list lists its sessions; a session's Contact Instructor sends the instructor a message. */
    @Test
    public void bundleSessionContactsItsInstructor() throws Exception {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Activity bundle = openEvent(home, "Forklift Certification Sessions");
        FromLauncher.waitUntil(() -> "Forklift Certification Sessions".equals(((TextView) bundle.findViewById(ViewIds.eventTitle)).getText().toString()));
        openTab(bundle, ViewIds.eventsTabs, ViewIds.eventsPager, "Offers");
        RecyclerView sessions = (RecyclerView) shown(bundle, ViewIds.eventsRecyclerView);
        FromLauncher.waitUntil(() -> sessions.getAdapter() != null && sessions.getAdapter().getItemCount() == 2);
        View morning = row(sessions, 0);
        assertEquals("Forklift practice - morning", ((TextView) morning.findViewById(ViewIds.sessionTitle)).getText().toString());

        tap(morning.findViewById(ViewIds.contactInstructorButton));
        // The screen turned as it opens keeps its event and shows one form.
        Activity contact = FromLauncher.turned(FromLauncher.next(bundle));
        assertEquals(1, ((androidx.fragment.app.FragmentActivity) contact).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof core.schoox.events.eventBundle.EventDetailFragment).count());
        RecyclerView instructors = (RecyclerView) shown(contact, ViewIds.recyclerView);
        FromLauncher.waitUntil(() -> instructors.getAdapter() != null && instructors.getAdapter().getItemCount() == 1);
        tap(row(instructors, 0));
        EditText message = FromLauncher.find(contact.findViewById(ViewIds.messageLayout), EditText.class);
        message.setText("Is the morning session full-day?");
        Button send = FromLauncher.find(contact.findViewById(ViewIds.messageLayout), Button.class);
        FromLauncher.waitUntil(send::isEnabled);
        tap(send);
        FromLauncher.waitUntil(contact::isFinishing);
        org.json.JSONObject sent = server.store().first("eventMessages", "eventId", 5201);
        assertEquals(1001, sent.getLong("senderId"));
        assertEquals(1501, sent.getJSONArray("receiverIds").getLong(0));
        assertEquals("Is the morning session full-day?", sent.getString("message"));
    }

    /**
     * The Q&A's Polls tab lists its two polls on the screen, the first pending; the learner answers it, the answer is stored, and back
     * on the card the poll shows completed; the second, answered as well, shows its results.
     */
    @Test
    public void eventPollAnsweredFromTheCard() throws Exception {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Activity card = openEvent(home, "Customer Service Live Q&A");
        openTab(card, ViewIds.tab_layout, ViewIds.view_pager, "Polls");
        org.json.JSONObject seeded = server.store().first("polls", "eventId", 5102);
        RecyclerView polls = (RecyclerView) shown(card, ViewIds.polls_list);
        FromLauncher.waitUntil(() -> polls.getAdapter() != null && polls.getAdapter().getItemCount() == 2);
        FromLauncher.layOut(card.getWindow().getDecorView());
        // Both polls on the screen as the tab opens, with no scroll.
        RecyclerView.ViewHolder second = polls.findViewHolderForAdapterPosition(1);
        assertTrue("second poll off the screen", second != null && second.itemView.getBottom() <= polls.getHeight());
        assertEquals(List.of(seeded.optString("title"), "Session feedback"), titles(polls, ViewIds.question_title));
        assertEquals("Pending", FromLauncher.read(row(polls, 0).findViewById(ViewIds.question_status)));
        assertNull(FromLauncher.findShown(card.getWindow().getDecorView(), "No Polls to show")); // no empty-list button under the poll

        core.schoox.polls.Activity_Poll poll = answerPoll(card, polls, seeded.optString("title"), "Returns");
        FromLauncher.waitUntil(() -> server.store().where("pollAnswers", "pollId", seeded.optLong("id")).size() == 1);
        org.json.JSONObject answer = server.store().first("pollAnswers", "pollId", seeded.optLong("id"));
        assertEquals(1001, answer.optLong("userId"));
        org.json.JSONArray options = server.store().byId("pollQuestions", answer.optLong("questionId")).getJSONArray("options");
        long returns = -1;
        for (int i = 0; i < options.length(); i++) if ("Returns".equals(options.getJSONObject(i).optString("description"))) returns = options.getJSONObject(i).optLong("id");
        assertEquals(returns, answer.optLong("optionId"));
        FromLauncher.waitUntil(() -> shadowOf(poll).getResultCode() == Activity.RESULT_OK);
        poll.finish();
        shadowOf(card).receiveResult(poll.getIntent(), shadowOf(poll).getResultCode(), shadowOf(poll).getResultIntent());
        FromLauncher.waitUntil(() -> "Completed - View Results".equals(((TextView) row(polls, 0).findViewById(ViewIds.question_status)).getText().toString()));

        // The second, Session feedback, answered too; its results follow, its question tapped shows the learner's choice at 100 %.
        core.schoox.polls.Activity_Poll feedback = answerPoll(card, polls, "Session feedback", "Very useful");
        RecyclerView results = FromLauncher.listOf(feedback, ViewIds.results_list, 1);
        assertEquals("How useful was the session?", FromLauncher.text(row(results, 0), ViewIds.question_text));
        tap(row(results, 0).findViewById(ViewIds.question_item));
        FromLauncher.waitUntil(() -> "\u2022 1 participant".equals(FromLauncher.text(row(results, 0), ViewIds.participants_text)));
        com.github.mikephil.charting.data.BarData bars = ((com.github.mikephil.charting.charts.BarChart) row(results, 0).findViewById(ViewIds.results_chart)).getData();
        List<String> shownBars = new ArrayList<>();
        for (int i = 0; i < bars.getDataSetCount(); i++) {
            com.github.mikephil.charting.data.Entry bar = bars.getDataSetByIndex(i).getEntryForIndex(0);
            shownBars.add(bars.getDataSetByIndex(i).getLabel() + " " + bars.getDataSetByIndex(i).getValueFormatter().getFormattedValue(bar.getY(), bar, i, null));
        }
        assertEquals(List.of("Very useful 100 %", "Somewhat useful ", "Not useful "), shownBars);
    }

    /** Opens the card's poll with this title, starts it, picks the option of its one question and submits it. */
    private static core.schoox.polls.Activity_Poll answerPoll(Activity card, RecyclerView polls, String title, String option) {
        FromLauncher.tapRow(polls, title);
        core.schoox.polls.Activity_Poll poll = (core.schoox.polls.Activity_Poll) FromLauncher.next(card);
        FromLauncher.waitUntil(() -> poll.findViewById(ViewIds.start_button) != null && poll.findViewById(ViewIds.start_button).isShown()
                && poll.findViewById(ViewIds.start_button).isEnabled());
        tap(poll.findViewById(ViewIds.start_button));
        FromLauncher.waitUntil(() -> poll.findViewById(ViewIds.answers_list) != null && poll.findViewById(ViewIds.answers_list).isShown());
        FromLauncher.tapRow(poll.findViewById(ViewIds.answers_list), option);
        FromLauncher.waitUntil(() -> poll.findViewById(ViewIds.thank_you_container) != null);
        tap(poll.findViewById(ViewIds.poll_container).findViewById(ViewIds.submit_button));
        return poll;
    }

    /** The forklift bundle, which names the workshop as its equivalent, has an Equivalencies tab that lists it; the row opens its card. */
    @Test
    public void bundleListsItsEquivalentEvent() throws Exception {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Activity bundle = openEvent(home, "Forklift Certification Sessions");
        openTab(bundle, ViewIds.eventsTabs, ViewIds.eventsPager, "Equivalencies");
        RecyclerView equivalents = FromLauncher.fragment((androidx.fragment.app.FragmentActivity) bundle,
                core.schoox.events.eventBundle.EventBundleListFragment.class).getView().findViewById(ViewIds.recycler_view);
        String workshop = server.store().byId("events", server.store().byId("eventBundles", 6101).getJSONArray("equivalentIds").getLong(0)).getString("title");
        assertEquals("Welcome Workshop", workshop);
        assertEquals(List.of(workshop), titles(equivalents, ViewIds.event_title));
        FromLauncher.tapRow(equivalents, workshop);
        Activity card = FromLauncher.next(bundle);
        FromLauncher.waitUntil(() -> workshop.equals(((TextView) card.findViewById(ViewIds.event_title)).getText().toString()));
    }

    /** An equivalent event that has no picture is still listed in the bundle's Equivalencies tab. */
    @Test
    public void equivalentEventWithoutPictureIsListed() throws Exception {
        server.store().update("events", 5101, new org.json.JSONObject().put("picture", ""));
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Activity bundle = openEvent(home, "Forklift Certification Sessions");
        openTab(bundle, ViewIds.eventsTabs, ViewIds.eventsPager, "Equivalencies");
        RecyclerView equivalents = FromLauncher.fragment((androidx.fragment.app.FragmentActivity) bundle,
                core.schoox.events.eventBundle.EventBundleListFragment.class).getView().findViewById(ViewIds.recycler_view);
        assertEquals(List.of("Welcome Workshop"), titles(equivalents, ViewIds.event_title));
    }

    /** The bundle's Equivalencies tab, opened again after the phone is turned, lists its equivalent event once. */
    @Test
    public void equivalenciesOpenedAgainAfterTurnListTheEventOnce() throws Exception {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Activity bundle = openEvent(home, "Forklift Certification Sessions");
        openTab(bundle, ViewIds.eventsTabs, ViewIds.eventsPager, "Equivalencies");
        FromLauncher.waitUntil(() -> equivalentsAsked() == 1);
        Activity turned = FromLauncher.turned(bundle);
        openTab(turned, ViewIds.eventsTabs, ViewIds.eventsPager, "Offers");
        openTab(turned, ViewIds.eventsTabs, ViewIds.eventsPager, "Equivalencies");
        FromLauncher.waitUntil(() -> equivalentsAsked() == 2);
        View page = FromLauncher.fragment((androidx.fragment.app.FragmentActivity) turned,
                core.schoox.events.eventBundle.EventBundleListFragment.class).getView();
        FromLauncher.waitUntil(() -> !page.findViewById(ViewIds.progress_bar).isShown()); // the answer is in
        RecyclerView equivalents = page.findViewById(ViewIds.recycler_view);
        assertEquals(List.of("Welcome Workshop"), titles(equivalents, ViewIds.event_title));
    }

    /** How many times the app has asked the server for a bundle's equivalent events. */
    private long equivalentsAsked() {
        return server.calls().stream().filter(c -> c.contains("eventEquivalent.php")).count();
    }

    /** The home page's calendar goes to the month of the workshop; tapping its day lists it, and the event opens its card. */
    @Test
    public void calendarDayListsItsEvents() {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        com.prolificinteractive.materialcalendarview.MaterialCalendarView calendar =
                (com.prolificinteractive.materialcalendarview.MaterialCalendarView) shown(home, ViewIds.calendarView);
        calendar.setCurrentDate(com.prolificinteractive.materialcalendarview.CalendarDay.from(2027, 0, 1), false);
        FromLauncher.waitUntil(() -> server.calls().stream().anyMatch(c -> c.contains("currentMonth=1&currentYear=2027")));
        // The My Events tab refetches the month on show, not the month of today's selected date.
        tap(shown(home, ViewIds.myEventsTab));
        FromLauncher.waitUntil(() -> server.calls().stream().anyMatch(c -> c.contains("currentMonth=1&currentYear=2027&myEvents=true")));
        shown(home, ViewIds.legendList);
        View day = shownDay(calendar, com.prolificinteractive.materialcalendarview.CalendarDay.from(2027, 0, 1));
        tap(day);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView events = (RecyclerView) shown(home, ViewIds.eventsList);
        FromLauncher.waitUntil(() -> events.getAdapter() != null && events.getAdapter().getItemCount() == 1);
        View workshop = row(events, 0);
        assertEquals("Welcome Workshop", ((TextView) workshop.findViewById(ViewIds.eventTitle)).getText().toString());
        tap(workshop);
        Activity card = FromLauncher.next(home);
        FromLauncher.waitUntil(() -> "Welcome Workshop".equals(((TextView) card.findViewById(ViewIds.event_title)).getText().toString()));
    }

    /** The calendar's cell of this day among those it shows (the months beside the shown one hide theirs), or null. */
    static View shownDay(View view, com.prolificinteractive.materialcalendarview.CalendarDay day) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if ("DayView".equals(view.getClass().getSimpleName())) return dayView(view, day);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = shownDay(((android.view.ViewGroup) view).getChildAt(i), day);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the row of the side menu's Events list that holds this title; returns the screen it opens. */
    static Activity openEvent(Activity_Home home, String title) {
        FromLauncher.openMenu(home, "Training");
        FromLauncher.openMenu(home, "Events");
        RecyclerView list = home.findViewById(ViewIds.eventsList);
        FromLauncher.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        FromLauncher.tapRow(list, title);
        return FromLauncher.next(home);
    }
}
