package core.schoox.settings;

import static fgu.schoox.FromLauncher.bind;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import core.schoox.Activity_Home;
import core.schoox.quick_tour.Activity_QuickTour;
import fgu.schoox.FromLauncher;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.RatePromptBinding;
import app.binding.TermsConsentBinding;
import app.feedback.RatingDialog;
import app.resources2.ViewIds;
import core.schoox.app_rating.Activity_AppRatingFeedback;
import core.schoox.support.Activity_ContactSupport;
import core.schoox.support.Activity_Help;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part settings against stubs/server, signed in from the launcher as learner@example.com (user
 * 1001, academy 501): date format, the settings list, My Settings' landing page and permission
 * list, the terms at sign-in; a support ticket with an image and accessibility feedback from the
 * side bar's Help; the rating prompt leading to feedback. Then the rules the screens keep.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private StubServer server;
    private Application_Schoox app;

    private Activity_Home home;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        // Uploads go to the server's S3 store.
        System.setProperty("s3.endpoint", server.url());
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
    }

    @After
    public void stop() {
        System.clearProperty("s3.endpoint");
        OpenScreens.close();
        server.stop();
    }

    /** Side menu, Date Format: the user's format is marked, another one chosen and saved. */
    @Test
    public void changeDateFormat() throws Exception {
        FromLauncher.openAccountEntries(home);
        Activity_ChangeDateFormat screen = (Activity_ChangeDateFormat) FromLauncher.openMenu(home, "Date Format");
        ListView list = screen.findViewById(ViewIds.date_format_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        Button save = screen.findViewById(ViewIds.save_button);
        assertFalse(save.isEnabled());

        // The user's format (the first) shows its check; the second format's row, tapped, takes it.
        FromLauncher.layOut(list.getRootView());
        FromLauncher.reachable(list.getChildAt(0).findViewById(ViewIds.check_icon));
        FromLauncher.clickText(list, FromLauncher.text(list.getChildAt(1), ViewIds.date_format_title));
        FromLauncher.layOut(list.getRootView());
        FromLauncher.reachable(list.getChildAt(1).findViewById(ViewIds.check_icon));
        assertFalse(list.getChildAt(0).findViewById(ViewIds.check_icon).isShown());
        assertTrue(save.isEnabled());
        FromLauncher.tap(save);
        waitUntil(() -> server.store().byId("users", 1001).optInt("dateFormatId") == 2);
        waitUntil(() -> app.getDateFormat().getId() == 2);
        assertEquals("dd/MM/yyyy", app.getDateFormat().getFormatClient());
        assertEquals("dd/MM/yyyy hh:mm aa", app.getDateFormat().getShortDateTimeFormat());
        JSONObject me = new JSONObject(ApiService.INSTANCE.doGetRequest(AppUtils.serverUrl + "api/v2/auth/me?embed=dateFormat", true));
        assertEquals(2, me.getInt("dateFormatId"));
    }

    /** Side menu, Date Format: the format in use, tapped, keeps its check and leaves Save off. */
    @Test
    public void dateFormatInUseTappedLeavesSaveOff() throws Exception {
        FromLauncher.openAccountEntries(home);
        Activity_ChangeDateFormat screen = (Activity_ChangeDateFormat) FromLauncher.openMenu(home, "Date Format");
        ListView list = screen.findViewById(ViewIds.date_format_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        FromLauncher.layOut(list.getRootView());
        FromLauncher.clickText(list, FromLauncher.text(list.getChildAt(0), ViewIds.date_format_title));
        FromLauncher.layOut(list.getRootView());
        FromLauncher.reachable(list.getChildAt(0).findViewById(ViewIds.check_icon));
        assertFalse(((Button) screen.findViewById(ViewIds.save_button)).isEnabled());
    }

    /** The side bar's Settings lists every kind of row; the quick tour row opens the tour again. */
    @Test
    public void settingsListRowsAndQuickTour() throws Exception {
        fromSideBar(ViewIds.settingsLayout);
        Activity settings = FromLauncher.next(home);
        RecyclerView rows = settings.findViewById(ViewIds.recyclerView);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) bind(rows, i);
        FromLauncher.tapRow(rows, "Quick Tour");
        assertEquals(Activity_QuickTour.class, FromLauncher.next(settings).getClass());
    }

    /** The account entries' My Settings, its rows loaded. */
    private Activity mySettings() {
        FromLauncher.openAccountEntries(home);
        Activity mySettings = FromLauncher.openMenu(home, "My Settings");
        RecyclerView rows = mySettings.findViewById(ViewIds.recyclerView);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 3);
        return mySettings;
    }

    /** My Settings' row with this title, tapped: the screen that the row starts. */
    private static Activity fromMySettings(Activity mySettings, String row) {
        FromLauncher.tapRow(mySettings.findViewById(ViewIds.recyclerView), row);
        return FromLauncher.next(mySettings);
    }

    /**
     * My Settings, Change Landing Page: the academy chosen there becomes the default one, is signed in to and is
     * marked there next time; the first one is chosen back by a tap on its name in its cell, as Select does.
     */
    @Test
    public void landingPageChosenFromMySettings() throws Exception {
        chooseLandingPage("Second Academy", "Example Academy", false);
        assertEquals(502, server.store().byId("users", 1001).getInt("currentAcademyId"));
        assertEquals(502, app.getAcademy().getId());
        chooseLandingPage("Example Academy", "Second Academy", true);
        assertEquals(501, app.getAcademy().getId());
        assertTrue(landingSelect(landingPages(), "Example Academy").isPressed());
    }

    /** My Settings' landing page: the academy marked there, then this one's Select (or its name), tapped; home again once signed in to it. */
    private void chooseLandingPage(String academy, String marked, boolean byName) {
        RecyclerView academies = landingPages();
        assertTrue(landingSelect(academies, marked).isPressed());
        assertFalse(landingSelect(academies, academy).isPressed());
        Activity landing = (Activity) academies.getContext();
        if (byName) FromLauncher.clickText(academies, academy);
        else FromLauncher.tap(landingSelect(academies, academy));
        waitUntil(() -> shadowOf(landing).peekNextStartedActivity() != null);
        Activity signingIn = FromLauncher.next(landing);
        waitUntil(signingIn::isFinishing);
        home = (Activity_Home) FromLauncher.next(signingIn);
    }

    /** My Settings' landing page: its academies, listed. */
    private RecyclerView landingPages() {
        RecyclerView academies = fromMySettings(mySettings(), "Choose your default academy").findViewById(ViewIds.landing_page_list);
        waitUntil(() -> academies.getAdapter() != null && academies.getAdapter().getItemCount() == 2);
        return academies;
    }

    /** The Select button of the academy whose name the landing page's grid shows, as a user reads it. */
    private static Button landingSelect(RecyclerView academies, String name) {
        for (int i = 0; i < 2; i++) {
            View row = FromLauncher.row(academies, i);
            if (name.equals(FromLauncher.read(row.findViewById(ViewIds.title)))) return row.findViewById(ViewIds.selectButton);
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * My Settings, a privacy group: its permission list shows each setting's title with its
     * option; the option chosen for one is saved and shown, also when the list is opened again.
     */
    @Test
    public void permissionChosenFromMySettings() throws Exception {
        Activity mySettings = mySettings();
        androidx.fragment.app.FragmentActivity permissions = (androidx.fragment.app.FragmentActivity) fromMySettings(mySettings, "Basic information");
        RecyclerView list = permissions.findViewById(ViewIds.recyclerView);
        assertEquals("E-mail address | Only me", rowTexts(list, 1));
        assertEquals("Job title | Everyone", rowTexts(list, 2));

        FromLauncher.tapRow(list, "E-mail address");
        FromLauncher.chooseInSheet(permissions.getSupportFragmentManager(), "Everyone");
        waitUntil(() -> "E-mail address | Everyone".equals(rowTexts(list, 1)));
        JSONObject saved = server.store().byId("privacySettings", 1001).getJSONArray("blocks").getJSONObject(0)
                .getJSONArray("sub_blocks").getJSONObject(0).getJSONArray("settings").getJSONObject(0);
        assertEquals("1", saved.getString("label"));
        assertEquals("Job title | Everyone", rowTexts(list, 2));

        permissions.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(permissions.isFinishing());
        RecyclerView again = fromMySettings(mySettings, "Basic information").findViewById(ViewIds.recyclerView);
        assertEquals("E-mail address | Everyone", rowTexts(again, 1));
    }

    /** My Settings and a group's permission list, each turned: they show their rows again. */
    @Test
    public void mySettingsAndPermissionListTurned() throws Exception {
        Activity mySettings = FromLauncher.turned(mySettings());
        RecyclerView rows = mySettings.findViewById(ViewIds.recyclerView);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 3);
        Activity permissions = FromLauncher.turned(fromMySettings(mySettings, "Basic information"));
        assertEquals("E-mail address | Only me", rowTexts(permissions.findViewById(ViewIds.recyclerView), 1));
    }

    /** The texts that the list's row at this position shows, joined with " | ". */
    private static String rowTexts(RecyclerView list, int position) {
        View row = bind(list, position).itemView;
        androidx.databinding.DataBindingUtil.getBinding(row).executePendingBindings();
        StringBuilder shown = new StringBuilder();
        for (android.widget.TextView text : all(row, android.widget.TextView.class, new ArrayList<>())) {
            if (text.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
                shown.append(shown.length() > 0 ? " | " : "").append(text.getText());
            }
        }
        return shown.toString();
    }

    /** Terms waiting for acceptance at sign-in: accepted on the terms screen, then home. */
    @Test
    public void termsAcceptedAtSignIn() throws Exception {
        OpenScreens.close();
        OpenScreens.track();
        AppUtils.clearSession(home);
        server.store().update("users", 1001, new JSONObject().put("acceptedTerms", false));
        Activity terms = FromLauncher.next(FromLauncher.logIn("learner@example.com", "Passw0rd!"));
        assertEquals(Activity_MySchooxTerms.class, terms.getClass());
        TermsConsentBinding consent = androidx.databinding.DataBindingUtil.getBinding(terms.findViewById(android.R.id.content)
                instanceof ViewGroup ? ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0) : null);
        assertFalse(consent.continueButton.isEnabled());
        FromLauncher.tap(consent.acceptCheckBox);
        assertTrue(consent.acceptCheckBox.isChecked());
        FromLauncher.tap(consent.continueButton);
        // once tapped, Continue takes no second tap that would send the acceptance again
        assertFalse(consent.continueButton.isEnabled());
        waitUntil(terms::isFinishing);
        assertTrue(server.store().byId("users", 1001).optBoolean("acceptedTerms"));
        Activity again = FromLauncher.next(terms);
        waitUntil(again::isFinishing);
        assertEquals(Activity_Home.class, FromLauncher.next(again).getClass());
    }

    /** The side bar's entry with this id, tapped with the side menu opened. */
    private void fromSideBar(int id) {
        FromLauncher.openDrawer(home);
        FromLauncher.tap(home.findViewById(id));
    }

    /** The side bar's Help, its Contact support row: the support form. */
    private Activity_ContactSupport contactSupport() {
        fromSideBar(ViewIds.helpLayout);
        Activity_Help help = (Activity_Help) FromLauncher.next(home);
        RecyclerView items = help.findViewById(ViewIds.help_list);
        // "show_me_how" is left out of the menu.
        assertEquals(3, items.getAdapter().getItemCount());
        FromLauncher.tap(FromLauncher.row(items, 1).findViewById(ViewIds.help_item_container));
        return (Activity_ContactSupport) FromLauncher.next(help);
    }

    /** The side bar's Help, Contact support: a ticket with an image is sent for the academy. */
    @Test
    public void sendSupportTicketWithImage() throws Exception {
        Activity_ContactSupport form = contactSupport();
        ((EditText) form.findViewById(ViewIds.name_input)).setText("Alex Learner");
        ((EditText) form.findViewById(ViewIds.email_input)).setText("learner@example.com");
        ((EditText) form.findViewById(ViewIds.message_input)).setText("The certificate page stays blank.");
        FromLauncher.tap(form.findViewById(ViewIds.subject_dropdown));
        FromLauncher.chooseInSheet(form.getSupportFragmentManager(), "Courses and training");

        // Upload, a picture picked from another app's documents (the picker needs a network): it
        // goes to the file store, then the form registers it with the tickets endpoint.
        FromLauncher.online(true);
        android.net.Uri picture = android.net.Uri.parse("content://com.example.files/pictures/screen.png");
        shadowOf(app.getContentResolver()).registerInputStream(picture, new java.io.ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        FromLauncher.tap(form.findViewById(ViewIds.upload_button));
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
        waitUntil(() -> server.store().list("ticketImages").size() == 1);
        waitUntil(() -> form.findViewById(ViewIds.upload_button).getVisibility() == View.GONE);

        FromLauncher.tap(form.findViewById(ViewIds.send_button));
        waitUntil(form::isFinishing);
        List<JSONObject> tickets = server.store().where("supportTickets", "comment", "The certificate page stays blank.");
        assertEquals(1, tickets.size());
        JSONObject ticket = tickets.get(0);
        assertEquals("Courses and training", ticket.getString("subject"));
        assertTrue(ticket.getString("filename"), ticket.getString("filename").matches("android\\d+_screen\\.png"));
        assertEquals(501, ticket.getLong("academyId"));
        assertEquals("Mobile", ticket.getString("origin"));
    }

    /** The side bar's Help, Accessibility feedback: the feedback is sent. */
    @Test
    public void sendAccessibilityFeedback() throws Exception {
        fromSideBar(ViewIds.helpLayout);
        Activity_Help help = (Activity_Help) FromLauncher.next(home);
        RecyclerView items = help.findViewById(ViewIds.help_list);
        FromLauncher.tap(FromLauncher.row(items, 2).findViewById(ViewIds.help_item_container));
        Activity form = FromLauncher.next(help);
        assertEquals("Activity_AccessibilityFeedback", form.getClass().getSimpleName());
        ((EditText) form.findViewById(ViewIds.name_input)).setText("Alex Learner");
        ((EditText) form.findViewById(ViewIds.email_input)).setText("learner@example.com");
        ((EditText) form.findViewById(ViewIds.message_input)).setText("The menu icons have no labels for my screen reader.");
        FromLauncher.tap(form.findViewById(ViewIds.send_button));
        waitUntil(() -> !server.store().list("accessibilityFeedback").isEmpty());
        assertEquals("The menu icons have no labels for my screen reader.", server.store().list("accessibilityFeedback").get(0).getString("message"));
    }

    /**
     * After home and my training were each opened ten times from the side menu, the rating
     * prompt shows; "not really" leads to the feedback screen, whose answer is sent.
     */
    @Test
    public void ratingPromptLeadsToFeedback() throws Exception {
        FromLauncher.openMenu(home, "Training");
        for (int i = 0; i < 10; i++) {
            FromLauncher.openMenu(home, "My Training");
            FromLauncher.openMenu(home, "Home");
        }
        androidx.fragment.app.DialogFragment prompt = (androidx.fragment.app.DialogFragment)
                home.getSupportFragmentManager().findFragmentByTag(RatingDialog.TAG);
        assertNotNull(prompt);
        RatePromptBinding buttons = null;
        for (View view : all(prompt.getDialog().getWindow().getDecorView(), View.class, new ArrayList<>())) {
            if (androidx.databinding.DataBindingUtil.getBinding(view) instanceof RatePromptBinding) {
                buttons = androidx.databinding.DataBindingUtil.getBinding(view);
            }
        }
        FromLauncher.tap(buttons.noButton);
        FromLauncher.tap(buttons.submitButton);
        Activity_AppRatingFeedback screen = (Activity_AppRatingFeedback) FromLauncher.next(home);

        List<EditText> fields = all(screen.getWindow().getDecorView(), EditText.class, new ArrayList<>());
        fields.get(0).setText("Offline videos would help.");
        fields.get(1).setText("learner@example.com");
        FromLauncher.tap(screen.findViewById(ViewIds.contactSwitch));
        assertTrue(((SwitchCompat) screen.findViewById(ViewIds.contactSwitch)).isChecked());
        for (Button b : all(screen.getWindow().getDecorView(), Button.class, new ArrayList<>())) {
            if (!(b instanceof android.widget.CompoundButton)) FromLauncher.tap(b);
        }
        waitUntil(screen::isFinishing);
        JSONObject sent = server.store().first("appFeedback", "comment", "Offline videos would help.");
        assertNotNull(sent);
        assertEquals(501, sent.getLong("acadId"));
        assertTrue(sent.getBoolean("shouldContact"));
        assertEquals("learner@example.com", sent.getString("email"));
    }

    /** A ticket without a message, from Help's Contact support, stays on the form and is not sent. */
    @Test
    public void ticketWithoutMessageIsNotSent() throws Exception {
        Activity_ContactSupport form = contactSupport();
        ((EditText) form.findViewById(ViewIds.name_input)).setText("Alex Learner");
        ((EditText) form.findViewById(ViewIds.email_input)).setText("learner@example.com");
        FromLauncher.tap(form.findViewById(ViewIds.send_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        for (String call : server.calls()) assertFalse(call, call.startsWith("POST /api/v2/tickets"));
    }

    /** The views of a type under root, in layout order. */
    private static <T> List<T> all(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

}
