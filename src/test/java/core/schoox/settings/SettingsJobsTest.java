package core.schoox.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.ResourceDetails;
import app.resources2.ViewIds;
import core.schoox.app_rating.Activity_AppRatingFeedback;
import core.schoox.settings.my_settings.PrivacySettingsRepository;
import core.schoox.support.Activity_ContactSupport;
import core.schoox.support.Activity_Help;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import dashboard.DashboardSettings;
import viewmodels.PermissionViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part settings against stubs/server, signed in as learner@example.com (user 1001, academy 501):
 * T1 change the date format; T2 send a support ticket with an image from the help menu; T3 send
 * the feedback of the rating prompt. Then the privacy setting save and the rules the screens keep.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        // A real device always has an ANDROID_ID; the sign-in sends it as deviceId.
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        app = Application_Schoox.getInstance();
        // The academy's help widget (seed/settings.json "helpWidget") travels in its "melnoVik".
        server.store().update("academies", 501, new JSONObject().put("melnoVik", server.store().get("helpWidget")));
        // What the sign-in screen does: the custom domain, the credentials, the token request,
        // then the user's academies and date format kept as the app keeps them.
        AppUtils.setCustomDomain(server.url());
        SharedPreferences prefs = AppUtils.getPrefs(app);
        prefs.edit().putString("email", "learner@example.com").putString("password", "Passw0rd!").apply();
        assertTrue(ApiService.INSTANCE.sendLoginRequest(app));
        String academies = ApiService.INSTANCE.doGetRequest(AppUtils.baseUrl + "mobile/login.php?action=get_academies", true);
        JSONObject me = new JSONObject(ApiService.INSTANCE.doGetRequest(AppUtils.serverUrl + "api/v2/auth/me?embed=dateFormat", true));
        JSONObject format = me.getJSONObject("_embedded").getJSONObject("dateFormat");
        prefs.edit().putString("newAcademiesJson", academies)
                .putString("userid", String.valueOf(new JSONObject(academies).getLong("userId")))
                .putInt("date_format_code", format.getInt("id"))
                .putString("date_format", format.getString("formatClient")).apply();
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    @Test
    public void changeDateFormat() throws Exception {
        Activity_ChangeDateFormat screen = Robolectric.buildActivity(Activity_ChangeDateFormat.class,
                new Intent(app, Activity_ChangeDateFormat.class)).setup().get();
        ListView list = screen.findViewById(ViewIds.date_format_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        Button save = screen.findViewById(ViewIds.save_button);
        assertFalse(save.isEnabled());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(save.isEnabled());
        save.performClick();
        waitUntil(() -> server.store().byId("users", 1001).optInt("dateFormatId") == 2);
        waitUntil(() -> app.getDateFormat().getId() == 2);
        assertEquals("dd/MM/yyyy", app.getDateFormat().getFormatClient());
        assertEquals("dd/MM/yyyy hh:mm aa", app.getDateFormat().getShortDateTimeFormat());
        JSONObject me = new JSONObject(ApiService.INSTANCE.doGetRequest(AppUtils.serverUrl + "api/v2/auth/me?embed=dateFormat", true));
        assertEquals(2, me.getInt("dateFormatId"));
    }

    @Test
    public void sendSupportTicketWithImage() throws Exception {
        Intent helpIntent = new Intent(app, Activity_Help.class);
        helpIntent.putExtra("origin", "Mobile");
        Activity_Help help = Robolectric.buildActivity(Activity_Help.class, helpIntent).setup().get();
        RecyclerView items = help.findViewById(ViewIds.help_list);
        // "show_me_how" is left out of the menu.
        assertEquals(3, items.getAdapter().getItemCount());
        bind(items, 1).itemView.findViewById(ViewIds.help_item_container).performClick();
        Intent open = shadowOf(help).getNextStartedActivity();
        assertEquals(501L, open.getLongExtra("academy_id", 0));

        Activity_ContactSupport form = Robolectric.buildActivity(Activity_ContactSupport.class, open).setup().get();
        ((EditText) form.findViewById(ViewIds.name_input)).setText("Alex Learner");
        ((EditText) form.findViewById(ViewIds.email_input)).setText("learner@example.com");
        ((EditText) form.findViewById(ViewIds.message_input)).setText("The certificate page stays blank.");
        form.onActionSelected("courses", "subjectsDropdown", "Courses and training");

        // The uploader reports the stored image; the form registers it with the tickets endpoint.
        ResourceDetails uploaded = new ResourceDetails();
        uploaded.setOffset(1);
        uploaded.setAuthorName("screen.png");
        uploaded.setSourcePath("/sdcard/screen.png");
        uploaded.setScore(1.0);
        uploaded.setLimit(100);
        form.onUploadCompleted(uploaded);
        waitUntil(() -> server.store().list("ticketImages").size() == 1);
        waitUntil(() -> form.findViewById(ViewIds.upload_button).getVisibility() == View.GONE);

        form.findViewById(ViewIds.send_button).performClick();
        waitUntil(form::isFinishing);
        List<JSONObject> tickets = server.store().where("supportTickets", "comment", "The certificate page stays blank.");
        assertEquals(1, tickets.size());
        JSONObject ticket = tickets.get(0);
        assertEquals("Courses and training", ticket.getString("subject"));
        assertEquals("screen.png", ticket.getString("filename"));
        assertEquals(501, ticket.getLong("academyId"));
        assertEquals("Mobile", ticket.getString("origin"));
    }

    @Test
    public void sendRatingFeedback() throws Exception {
        Intent intent = new Intent(app, Activity_AppRatingFeedback.class);
        intent.putExtra("state", new Activity_AppRatingFeedback.FeedbackState(app.getUserId(), "Alex"));
        Activity_AppRatingFeedback screen = Robolectric.buildActivity(Activity_AppRatingFeedback.class, intent).setup().get();
        List<EditText> fields = all(screen.getWindow().getDecorView(), EditText.class, new ArrayList<>());
        EditText comment = fields.get(0);
        EditText email = fields.get(1);
        comment.setText("Offline videos would help.");
        email.setText("learner@example.com");
        ((SwitchCompat) screen.findViewById(ViewIds.contactSwitch)).setChecked(true);
        for (Button b : all(screen.getWindow().getDecorView(), Button.class, new ArrayList<>())) {
            if (!(b instanceof android.widget.CompoundButton)) b.performClick();
        }
        waitUntil(screen::isFinishing);
        JSONObject sent = server.store().first("appFeedback", "comment", "Offline videos would help.");
        assertNotNull(sent);
        assertEquals(501, sent.getLong("acadId"));
        assertTrue(sent.getBoolean("shouldContact"));
        assertEquals("learner@example.com", sent.getString("email"));
    }

    @Test
    public void privacyOptionIsSavedAndReadBack() throws Exception {
        PermissionViewModel model = new PermissionViewModel(app);
        model.saveSetting(501, 111, "1");
        waitUntil(() -> Boolean.TRUE.equals(model.getSaveResult().getValue()));
        LiveData settings = PrivacySettingsRepository.fetchPrivacySettings(501);
        waitUntil(() -> settings.getValue() != null);
        dashboard.SettingsBlock profile = (dashboard.SettingsBlock) ((DashboardSettings) settings.getValue()).getBlocks().get(0);
        core.schoox.settings.my_settings.PrivacySettingGroup basic =
                (core.schoox.settings.my_settings.PrivacySettingGroup) profile.getSubBlocks().get(0);
        assertEquals("1", ((core.schoox.settings.my_settings.PrivacySettingGroup.PrivacySettingItem) basic.getSettings().get(0)).getLabel());
    }

    @Test
    public void ticketWithoutMessageIsNotSent() throws Exception {
        Intent open = new Intent(app, Activity_ContactSupport.class);
        open.putExtra("origin", "Mobile");
        open.putExtra("academy_id", 501L);
        open.putExtra("contactSupportForm", app.getAcademy().getMelnoVik().getDefaultContactForm());
        Activity_ContactSupport form = Robolectric.buildActivity(Activity_ContactSupport.class, open).setup().get();
        ((EditText) form.findViewById(ViewIds.name_input)).setText("Alex Learner");
        ((EditText) form.findViewById(ViewIds.email_input)).setText("learner@example.com");
        form.findViewById(ViewIds.send_button).performClick();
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

    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** Runs the main looper while the app's tasks talk to the server, until the condition holds. */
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
